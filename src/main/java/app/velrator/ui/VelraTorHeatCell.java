package app.velrator.ui;

import engine.Actor;
import app.dialog.TileCell;
import app.guild.FightStep;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/**
 * One row of the heats list, showing one FightStep: the two guilds and which one won. Laid out
 * like the enrolment rows (VelraTorSlotPanel); copies are made through newCell, each with its own
 * layout. A tap hands the list's listener the heat, whose report is then asked for.
 */
public final class VelraTorHeatCell extends TileCell {
    public UiCache rootNode;

    public LayoutNode layout;

    public FightStep data;

    public TiledImageLayer nameText;

    public TiledImageLayer countText;

    public TiledImageLayer bonusIcon;

    public TiledImageLayer penaltyIcon;

    public TiledImageLayer penaltyGlow;

    public TiledImageLayer statusIcon;

    // The heat the labels were last filled for; onShow runs again when another one is set.
    public FightStep shown;

    // The list width given by the panel, used as the row width.
    public int slot;

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        if (this.rootNode != null) this.rootNode.clear();
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action t) {
        Widget.addTask(this, t);
    }

    @Override
    public final void addChild(Widget w, Action cb) {
        Group.addChild(this, w, cb);
    }

    @Override
    public final void draw(Canvas2 g) {
        this.layout.posX = (short) Widget.originX(this);
        this.layout.posY = (short) Widget.originY(this);
        this.layout.width2 = (short) this.screenX;
        this.layout.height2 = (short) this.screenY;
        this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.layout.draw(g);
        Group.drawChildren(this, g);
    }

    @Override
    public final void onLayout(Canvas2 g, int maxWidth, int maxHeight) {
    }

    @Override
    public final void setItem(Actor item) {
        this.data = (FightStep) item;
    }

    public final void init(LayoutNode layout, int slot) {
        this.layout = layout;
        this.layout.resourceId = 9;
        this.layout.hasPendingTasks();
        this.nameText = (TiledImageLayer) this.layout.findById(71);
        this.countText = (TiledImageLayer) this.layout.findById(76);
        this.bonusIcon = (TiledImageLayer) this.layout.findById(72);
        this.penaltyIcon = (TiledImageLayer) this.layout.findById(74);
        this.penaltyGlow = (TiledImageLayer) this.layout.findById(73);
        this.statusIcon = (TiledImageLayer) this.layout.findById(75);
        this.slot = slot;
        this.layout.width2 = (short) slot;
        this.screenX = this.layout.width2;
        this.screenY = 26;
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        if (this.data != this.shown) this.onShow();
        this.layout.renderFrame();
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action callback) {
        Group.removeChild(this, child, callback);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean isTappable() {
        return this.data != null;
    }

    @Override
    public final Actor getItem() {
        return this.data;
    }

    @Override
    public final TileCell newCell() {
        LayoutNode copy = this.layout.createCopy();
        VelraTorHeatCell cell = new VelraTorHeatCell();
        cell.init(copy, this.slot);
        return cell;
    }

    @Override
    public final void onHide() {
    }

    // Fills the guild names; the sign of win picks the icons as on the enrolment rows: positive
    // shows the bonus and status icons, negative the penalty icon and glow, zero none.
    @Override
    public final void onShow() {
        this.shown = this.data;
        if (this.data == null) {
            return;
        }
        this.nameText.image = this.data.guildName1;
        this.countText.image = this.data.guildName2;
        this.bonusIcon.visible = this.data.win > 0;
        this.statusIcon.visible = this.data.win > 0;
        this.penaltyIcon.visible = this.data.win < 0;
        this.penaltyGlow.visible = this.data.win < 0;
    }
}

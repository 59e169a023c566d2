/*
 * Renders one login-reward entry in a tiled list. init binds the layout elements and templates,
 * setItem binds the VillageData, and draw rebuilds the reward text, icon, panel visibility and day
 * label from that data on every frame. newCell makes further cells by running init on createCopy
 * of the layout node. The cell is not tappable, and its show, hide, layout and task hooks do
 * nothing.
 */
package app.village2;

import engine.Actor;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.TileCell;
import app.layout2.AnimatedLayer;
import app.layout2.CenteredImageElement;
import app.layout2.LayoutNode;
import app.layout2.SpriteElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Response;
import app.mathutil.Text;
import app.ui.Group;
import app.ui.Action;
import app.ui.Widget;
import app.village.VillageData;

/**
 * List cell showing one village login reward: the reward summary,
 * its icon and the day label.
 */
public final class VillagePanel extends TileCell {

    public UiCache clock;
    /** Layout of the cell. */
    public LayoutNode state;
    /** Bound data object. */
    public VillageData rewards;
    public CenteredImageElement button;
    public AnimatedLayer label;
    public SpriteElement panel;
    public TiledImageLayer icon;
    /** Day label template. */
    public Text formatter;
    /** Reward icons. */
    public ObjectList attribute = null;

    public VillagePanel() {}

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void update() {
        if (this.clock != null) {
            this.clock.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public void addChild(Widget child, Action callback) {
        Group.addChild(this, child, callback);
    }

    @Override
    public void draw(Canvas2 canvas) {
        this.state.posX = (short) Widget.originX(this);
        this.state.posY = (short) Widget.originY(this);
        // The cell's size comes from screenX and screenY, which init copied from the layout.
        this.state.width2 = (short) this.screenX;
        this.state.height2 = (short) this.screenY;
        this.state.alpha = Canvas2.blend(this.opacity, this.pointerState);

        // Each positive reward adds one to total, appends "name value|" to the text and sets the
        // icon to its own frame. With gold 100 alone, for example, the icon is frame 0 and the
        // text is the gold name, a space, 100 and a bar.
        int total = 0;
        Text text = new Text();
        if (this.rewards.gold > 0) {
            total++;
            this.button.image = (Response) this.attribute.get(0);
            text = text.append(NameResolver.nameOf(22044).append(" ").append(this.rewards.gold).append("|"));
        }
        if (this.rewards.diamonds > 0) {
            total++;
            this.button.image = (Response) this.attribute.get(2);
            text = text.append(NameResolver.nameOf(22063).append(" ").append(this.rewards.diamonds).append("|"));
        }
        if (this.rewards.energy > 0) {
            total++;
            this.button.image = (Response) this.attribute.get(1);
            text = text.append(NameResolver.nameOf(22110).append(" ").append(this.rewards.energy).append("|"));
        }
        if (this.rewards.tickets > 0) {
            total++;
            this.button.image = (Response) this.attribute.get(3);
            text = text.append(NameResolver.nameOf(22018).append(" ").append(this.rewards.tickets).append("|"));
        }
        if (this.rewards.cards > 0) {
            total++;
            this.button.image = (Response) this.attribute.get(4);
            text = text.append(NameResolver.nameOf(22058).append(" ").append(this.rewards.cards).append("|"));
        }
        // Coins count toward total but add no text and no icon. So coins plus gold gives total 2
        // and the combined icon, while only gold is listed.
        if (this.rewards.coins > 0) {
            total++;
        }
        if (this.rewards.keys > 0) {
            total++;
            this.button.image = (Response) this.attribute.get(5);
            text = text.append(NameResolver.nameOf(22046).append(" ").append(this.rewards.keys).append("|"));
        }
        // More than one reward replaces the last single icon with frame 6. Frames 0 to 6 are read,
        // so the frame list needs seven entries.
        if (total > 1) {
            this.button.image = (Response) this.attribute.get(6);
        }
        this.label.name = text;
        this.panel.visible = this.rewards.initialized;

        // Both timestamps are shifted by timeZoneOffset * 3600 and divided by 86400 separately.
        // With zero offset, registerDate 869000 and now 950500 give 11 - 10 = 1: lastDay 1 shows
        // text 22101, while lastDay 0 shows the template filled with 1.
        int cursor = game.player.registerDate + game.timeZoneOffset * 0xE10;
        // Text 22101 when the days since the start equal lastDay, else the day number lastDay + 1
        boolean gray;
        if ((game.clock.now() + game.timeZoneOffset * 0xE10) / 86400 - cursor / 86400 != this.rewards.lastDay) {
            gray = false;
        } else {
            gray = true;
        }
        if (gray) {
            this.icon.image = NameResolver.nameOf(22101);
        } else {
            Text word = Text.valueOf(this.rewards.lastDay + 1);
            // The template's placeholder is replaced by lastDay + 1, which gives a one-based day
            // number.
            this.icon.image = this.formatter.replace(game.placeholder0, word);

        }
        this.state.draw(canvas);
    }

    @Override
    public boolean isTappable() {
        return false;
    }

    @Override
    public Actor getItem() {
        return this.rewards;
    }

    @Override
    public void onHide() {

    }

    @Override
    public void runTasks() {}

    @Override
    public void onShow() {

    }

    @Override
    public void onLayout(Canvas2 canvas, int orientation, int size) {

    }

    @Override
    public void removeChild(Widget child, Action callback) {
        Group.removeChild(this, child, callback);
    }

    @Override
    public TileCell newCell() {
        LayoutNode copy = this.state.createCopy();
        VillagePanel cell = new VillagePanel();
        cell.init(copy);
        return cell;
    }

    @Override
    public void setItem(Actor object) {
        // Only stores the data. draw reads it on the next frame, so it must be set before drawing.
        this.rewards = (VillageData) object;
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    /**
     * Must run before draw. It looks up elements 4, 6, 7 and 8, loads the day template from the
     * name table and the icon frames from frame set 3, and takes the cell size from the layout.
     */
    public void init(LayoutNode state) {
        this.state = state;
        this.state.resourceId = 2;
        this.state.hasPendingTasks();
        this.button = (CenteredImageElement) this.state.findById(4);
        this.label = (AnimatedLayer) this.state.findById(6);
        this.panel = (SpriteElement) this.state.findById(7);
        this.icon = (TiledImageLayer) this.state.findById(8);
        this.formatter = GameState.getInstance().nameTable.nameOf(301594);
        this.attribute = this.state.owner.getFrames(3);
        this.screenX = this.state.width2;
        this.screenY = this.state.height2;
    }
}

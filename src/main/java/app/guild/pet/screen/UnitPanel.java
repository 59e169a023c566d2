/*
 * Shows one pet's summary as a tiled cell bound to layout screen 152, resource 7. createScene
 * builds a fresh layout, and newCell copies the current one; both go through bindScene, which
 * caches the nine elements and takes the cell size. draw refreshes every field through onShow
 * whenever the target's petId differs from the last one shown. It also shows the pet effect once
 * loaded and not highlighted. onLayout draws the same scene centered on a point with only the
 * effect visible.
 */
package app.guild.pet.screen;

import app.config.GameState;
import app.dialog.TileCell;
import app.layout2.CenteredImageElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import engine.Actor;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class UnitPanel extends TileCell {
    public LayoutNode scene;
    public TextLayer levelText;
    public TextLayer statText;
    public TiledImageLayer badge;
    public TextLayer costText;
    public TextLayer timeText;
    public TextLayer countText;
    public NestedEffectLayer progressButton;
    public CenteredImageElement flagA;
    public CenteredImageElement flagB;
    public Pet target;
    public UiCache view;
    /**
     * Starts at -1 so the first draw runs onShow for any real pet id.
     */
    public int lastStamp = -1;

    @Override
    public final void onShow() {
        lastStamp = target.petId;
        // Shown values are offsets of template fields: rank - 1, element - 1 and type - 101. For
        // example, type 103 is shown as 2.
        Text levelLabel = Text.valueOf(target.template.rank - 1);
        levelText.setShiftedText(levelLabel, '0');
        progressButton.visible = false;
        // The effect is fetched for each new pet and stays hidden until its stage loads.
        progressButton.effect = game.pakCache.getPakById(target.template.id, null);
        statText.size = -1;
        int starLevel = target.getStarLevel();
        Text statString = game.starText(starLevel);
        statText.setShiftedText(statString, '0');
        badge.image = target.template.name;
        badge.originX = game.mapView.getColor(target.template.rank);
        costText.size = -1;
        Text costString = Text.valueOf(target.getLevel());
        costText.setShiftedText(costString, '0');
        Text timeString = Text.valueOf(target.template.element - 1);
        timeText.setShiftedText(timeString, '0');
        Text countString = Text.valueOf(target.template.type - 101);
        countText.setShiftedText(countString, '0');
        flagA.visible = target.isFormation();
        // flagB is shown whenever cdIsRed is anything other than 1.
        flagB.visible = MathUtil.notEqual(target.cdIsRed, 1);
    }

    @Override
    public final void onHide() {
    }

    /**
     * Cells made by newCell skip this method, so only this path sets view.
     */
    public final void createScene() {
        view = game.createUiCache();
        view.loadScreen(152, -1);
        LayoutNode createdView = view.createView(152);
        bindScene(createdView);
    }

    private void bindScene(LayoutNode node) {
        scene = node;
        scene.resourceId = 7;
        scene.hasPendingTasks();
        progressButton = (NestedEffectLayer)scene.findById(35);
        levelText = (TextLayer)scene.findById(34);
        statText = (TextLayer)scene.findById(40);
        badge = (TiledImageLayer)scene.findById(4);
        costText = (TextLayer)scene.findById(37);
        timeText = (TextLayer)scene.findById(39);
        countText = (TextLayer)scene.findById(36);
        flagA = (CenteredImageElement)scene.findById(41);
        flagB = (CenteredImageElement)scene.findById(38);
        // The cell takes its size from the layout element.
        this.screenX = scene.width2;
        this.screenY = scene.height2;
    }

    @Override
    public final void draw(Canvas2 canvas) {
        scene.posX = (short)Widget.originX(this);
        scene.posY = (short)Widget.originY(this);
        scene.width2 = (short)this.screenX;
        scene.height2 = (short)this.screenY;
        scene.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // target must be set before drawing; a new pet given through setItem takes effect here on
        // the next draw.
        if (this.lastStamp != this.target.petId) {
            onShow();
        }

        // The effect is hidden while highlighted and shown only after its stage has loaded, the
        // same rule CastlePanel uses.
        if (!highlighted) {
            if (!progressButton.visible) {
                if (progressButton.effect.stage.isLoaded()) {
                    Rect rect = scene.computeRect(35);
                    GameState.adjustCamera(progressButton, rect, 3);
                    progressButton.visible = true;
                }
                else {
                    progressButton.visible = false;
                }
            }
        }
        else {
            progressButton.visible = false;
        }

        // draw turns back on every layer that onLayout hides, so either call can follow the other.
        levelText.visible = true;
        statText.visible = true;
        costText.visible = true;
        timeText.visible = true;
        countText.visible = true;
        badge.visible = true;
        flagA.visible = this.target.isFormation();
        flagB.visible = MathUtil.notEqual(this.target.cdIsRed, 1);
        scene.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int x, int y) {
        // The scene is centered on the given point: for example, x 200 with screenX 120 gives posX
        // 140.
        scene.posX = (short)(x - this.screenX / 2);
        scene.posY = (short)(y - this.screenY / 2);
        scene.width2 = (short)this.screenX;
        scene.height2 = (short)this.screenY;
        scene.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // Unlike draw, this path does not check highlighted, so the effect is shown here as soon
        // as it has loaded.
        if (!progressButton.visible) {
            if (progressButton.effect.stage.isLoaded()) {
                Rect rect = scene.computeRect(35);
                GameState.adjustCamera(progressButton, rect, 3);
                progressButton.visible = true;
            }
            else {
                progressButton.visible = false;
            }
        }

        levelText.visible = false;
        statText.visible = false;
        costText.visible = false;
        timeText.visible = false;
        countText.visible = false;
        flagA.visible = false;
        badge.visible = false;
        flagB.visible = false;
        scene.draw(canvas);
    }

    @Override
    public final Widget findChild(Text id, boolean path) {
        return Group.findChildAt(this, id, path);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        // Cells made by newCell have no view, so the null check keeps update working for them.
        if (view != null) {
            view.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget child, Action parent) {
        Group.addChild(this, child, parent);
    }

    @Override
    public final void runTasks() {
        // Only renders the scene; the result is not used, so this cell handles no taps itself.
        scene.renderFrame();
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void removeChild(Widget child, Action parent) {
        Group.removeChild(this, child, parent);
    }

    public UnitPanel() {
    }

    @Override
    public final boolean isTappable() { return true; }
    @Override
    public final Actor getItem() { return this.target; }
    /**
     * Grid items must be Pet instances, or this cast throws ClassCastException.
     */
    @Override
    public final void setItem(Actor item) { target = (Pet)item; }

    @Override
    public final TileCell newCell() {
        // The new cell gets a copy of this cell's layout instead of loading screen 152 again, and
        // its view stays null.
        LayoutNode copy = this.scene.createCopy();
        UnitPanel instance = new UnitPanel();
        instance.bindScene(copy);
        return instance;
    }
}

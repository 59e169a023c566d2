/*
 * A list cell that shows one AttributeBonus through a copy of a layout node and plays a buff-icon
 * effect once per show. init binds the layout, finds effect element 28 and sizes the cell to the
 * layout. onShow reloads the effect and rearms it. Each draw copies the cell's position, size and
 * alpha into the layout, then starts the effect the first time its stage is loaded. newCell clones
 * the layout so each cell owns its own node.
 */
package app.battle;

import engine.Actor;
import app.dialog.TileCell;
import app.grid.AttributeBonus;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/**
 * Tile cell that shows a layout for an {@link AttributeBonus} and plays its buff icon effect once.
 */
public final class BattleStage extends TileCell {

    /**
     * UI cache released on update, if set.
     */
    public UiCache bgm;
    /**
     * This layout node hides the inherited game field, which is why onShow writes Actor.game to
     * reach the pak cache.
     */
    public LayoutNode game;
    public AttributeBonus battle;
    public NestedEffectLayer buffEffect;
    /**
     * Reset in onShow, so the effect plays once each time the cell is shown.
     */
    public boolean effectPlayed;

    public BattleStage() {
    }

    @Override
    public final Widget findChild(Text id, boolean recursive) {
        return Group.findChildAt(this, id, recursive);
    }

    @Override
    public final Rect findById(int i) {
        return null;
    }

    @Override
    public final void update() {
        if (this.bgm != null) {
            this.bgm.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget x, Action fn) {
        Group.addChild(this, x, fn);
    }

    @Override
    public final void removeChild(Widget widget, Action callback) {
        Group.removeChild(this, widget, callback);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // These are copied every frame because the cell can move, resize or fade.
        this.game.posX = (short) Widget.originX(this);
        this.game.posY = (short) Widget.originY(this);
        this.game.width2 = (short) this.screenX;
        this.game.height2 = (short) this.screenY;
        this.game.alpha = Canvas2.blend(this.opacity, this.pointerState);

        if (!this.effectPlayed && this.buffEffect.effect.stage.isLoaded()) {
            this.buffEffect.visible = true;
            this.effectPlayed = true;
            // The bonus type picks the second setFrame argument. The effect is non-looping, so it
            // plays once.
            this.buffEffect.effect.setFrame(0, this.battle.type);
        }
        this.game.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int maxWidth, int maxHeight) {
    }

    @Override
    public final void setItem(Actor surFace) {
        this.battle = (AttributeBonus) surFace;
    }

    public final void init(LayoutNode mainLayer) {
        this.game = mainLayer;
        // hasPendingTasks is called below before the size is read.
        this.game.resourceId = 42;
        this.buffEffect = (NestedEffectLayer) mainLayer.findById(28);
        this.buffEffect.loop = false;
        this.buffEffect.visible = false;
        this.game.hasPendingTasks();
        // The cell takes its size from the layout.
        this.screenX = this.game.width2;
        this.screenY = this.game.height2;
    }

    @Override
    public final void runTasks() {
        this.game.renderFrame();
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean isTappable() {
        return false;
    }

    @Override
    public final Actor getItem() {
        return this.battle;
    }

    @Override
    public final TileCell newCell() {
        // Each new cell gets its own layout copy, and with it its own effect element.
        LayoutNode newLayer = this.game.createCopy();
        BattleStage newCell = new BattleStage();
        newCell.init(newLayer);
        return newCell;
    }

    @Override
    public final void onHide() {
        this.ready = false;
    }

    @Override
    public final void onShow() {
        this.effectPlayed = false;
        Text buffIcon = new Text("tmeffect_bufficon");
        // A fresh effect is fetched on every show. It stays hidden until draw sees its stage
        // loaded.
        this.buffEffect.effect = Actor.game.pakCache.getPakByName(buffIcon, null);
        this.buffEffect.visible = false;
    }

}

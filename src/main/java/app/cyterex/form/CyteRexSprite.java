/*
 * A right-panel cell draws one segment of the level line. It holds a DragonPair of neighbouring
 * levels and, on top of its layout sprite, draws a line from the left edge at the first level to
 * the right edge at the second. newCell clones the sprite for each new cell. onShow loads the
 * sky_CyteRex pack into icon and keeps icon hidden.
 */
package app.cyterex.form;

import app.dialog.TileCell;
import app.dragon.data.DragonPair;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import engine.Actor;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class CyteRexSprite extends TileCell {
    public UiCache animator;
    public LayoutNode sprite;
    public DragonPair vein;
    public NestedEffectLayer icon;

    public void init(LayoutNode sprite) {
        this.sprite  = sprite;
        // Resource 2 selects the cell layout, and the cell then takes the sprite's size as its
        // own.
        sprite.resourceId  = 2;
        this.icon = (NestedEffectLayer)sprite.findById( 5);
        sprite.hasPendingTasks();
        this.screenX = sprite.width2;
        this.screenY = sprite.height2;
    }

    @Override
    public boolean hasPendingTasks() { return Widget.hasPending(this); }

    @Override
    public void runTasks() {

    }

    @Override
    public void draw(Canvas2 canvas) {
        sprite.posX = (short) Widget.originX(this);
        sprite.posY = (short) Widget.originY(this);
        sprite.width2  = (short) this.screenX;
        sprite.height2  = (short) this.screenY;
        sprite.alpha   = Canvas2.blend(opacity, pointerState);
        sprite.draw(canvas);

        // Levels from 0 to 10000 are mapped into the cell height minus 20 px margins at top and
        // bottom. With screenY 140, level 5000 gives posY + 20 + 5000*100/10000 = posY + 70.
        int y1 = sprite.posY + 20 + vein.first * (this.screenY-40) / 10000;
        int y2 = sprite.posY + 20 + vein.second * (this.screenY-40) / 10000;

        canvas.drawLine(sprite.posX, y1, sprite.posX+sprite.width2, y2, -1);
    }

    @Override
    public void onLayout(Canvas2 canvas, int a, int b) {

    }

    @Override
    public void update() {
        // Only the template cell built by CyteRexScene has an animator; cells made by newCell
        // leave it null.
        if( animator != null )
            animator.clear();
        Group.updateChildren(this);
    }

    @Override
    public Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void addChild(Widget widget, Action action) {
        Group.addChild(this,widget,action);
    }

    @Override
    public void removeChild(Widget widget, Action action) {
        Group.removeChild(this,widget,action);
    }

    @Override
    public void queueTask(Action task) {
        Widget.addTask(this,task);
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {
        Text uniName = new Text("sky_CyteRex");
        this.icon.effect = this.game.pakCache.getPakByName(uniName, null);
        this.icon.visible = false;
    }

    @Override
    public boolean isTappable() {
        // Only cells holding a pair can be tapped, and getItem returns that pair.
        return vein != null;
    }

    @Override
    public Actor getItem() {
        return vein;
    }

    @Override
    public void setItem(Actor value) {
        this.vein = (DragonPair)value;
    }

    @Override
    public TileCell newCell() {
        // Each cell gets its own copy of the sprite, because draw rewrites the sprite's position
        // and size for each cell.
        LayoutNode s = this.sprite.createCopy();
        CyteRexSprite sp = new CyteRexSprite();
        sp.init(s);
        return sp;
    }
}

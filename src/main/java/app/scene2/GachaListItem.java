package app.scene2;

import engine.Actor;
import app.config.GameState;
import app.dialog.TileCell;
import app.gacha.GachaEntry;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Text;
import app.ui.Group;
import app.ui.Widget;

/**
 * One row of the gacha list: the row layout with the option's name, its price in gold and its
 * description drawn over it. The template row owns the UI cache; each row the list makes gets
 * its own copy of the layout.
 */
public final class GachaListItem extends TileCell {
    public UiCache ui;
    public GameState gameState = GameState.getInstance();
    public LayoutNode layout;
    public GachaEntry entry;

    public void setLayout(LayoutNode layout) {
        this.layout = layout;
        // The row takes its size from the layout, so this runs before the row is measured.
        screenX = layout.width2;
        screenY = layout.height2;
    }

    @Override
    public TileCell newCell() {
        GachaListItem copy = new GachaListItem();
        copy.setLayout(this.layout.createCopy());
        return copy;
    }

    @Override
    public void setItem(Actor item) {
        this.entry = (GachaEntry) item;
    }

    @Override
    public Actor getItem() {
        return this.entry;
    }

    @Override
    public void update() {
        if (this.ui != null) {
            this.ui.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public void draw(Canvas2 canvas) {
        int x = Widget.originX(this);
        int y = Widget.originY(this);
        this.layout.posX = (short) x;
        this.layout.posY = (short) y;
        this.layout.width2 = (short) screenX;
        this.layout.height2 = (short) screenY;
        this.layout.alpha = Canvas2.blend(opacity, pointerState);
        this.layout.draw(canvas);
        if (this.entry != null) {
            // Name and price on the upper half, the description on the lower half.
            Text title = this.entry.name.append(" ").append(this.entry.fbMoney);
            canvas.drawTextAligned(title, -1, -16777216, x, y, screenX, screenY / 2, 495, 33);
            canvas.drawTextAligned(this.entry.desc, -1, -16777216, x, y + screenY / 2, screenX, screenY / 2, 495, 33);
        }
        Group.drawChildren(this, canvas);
    }
}

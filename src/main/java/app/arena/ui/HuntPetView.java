/*
 * A scrolling-list cell that shows one hunt entry's pet inside a layout node. setup builds a UI
 * cache and binds the layout, and setItem stores the HuntSceneParams. onShow then picks the layout
 * variant and, for an active entry, starts loading the pet's sprite file. Each draw copies the
 * widget's position, size and alpha into the layout. Once the sprite has loaded, draw places and
 * reveals the pet image, and onHide drops it again. newCell clones the bound layout for more
 * cells, so setup or newCell must run before setItem, onShow or draw.
 */
package app.arena.ui;

import engine.Actor;
import app.config.GameState;
import app.dialog.TileCell;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class HuntPetView extends TileCell {

    public AnimatedLayer petFrame;
    public NestedEffectLayer petImage;
    public TextLayer textBox;
    public UiCache drawer;
    public LayoutNode sprite;
    public HuntSceneParams params;

    /**
     * Shared by setup and newCell: uses variant 2, caches the frame layer (id 8) and image layer
     * (id 2), and hides the image with looping off until draw reveals it. The widget takes its
     * size from the layout.
     */
    private void bindSprite(LayoutNode layout) {
        sprite = layout;
        sprite.resourceId = 2;
        sprite.hasPendingTasks();
        petFrame = (AnimatedLayer) sprite.findById(8);
        petImage = (NestedEffectLayer) sprite.findById(2);
        petImage.loop = false;
        petImage.visible = false;
        screenX = sprite.width2;
        screenY = sprite.height2;
    }

    @Override
    public Widget findChild(Text id, boolean includeHidden) {
        return Group.findChildAt(this, id, includeHidden);
    }

    @Override
    public Rect findById(int id) {
        // Cells expose no rectangles by id.
        return null;
    }

    @Override
    public void update() {
        // Cells made by newCell never get a cache of their own, so drawer can be null here.
        if (drawer != null) {
            drawer.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public void queueTask(Action a) {
        Widget.addTask(this, a);
    }

    @Override
    public void addChild(Widget w, Action a) {
        Group.addChild(this, w, a);
    }

    @Override
    public void draw(Canvas2 c) {
        Group.drawChildren(this, c);
        // The widget's origin and size go into the layout every frame, narrowed to short, so the
        // layout follows any move or resize.
        sprite.posX = (short) Widget.originX(this);
        sprite.posY = (short) Widget.originY(this);
        sprite.width2 = (short) screenX;
        sprite.height2 = (short) screenY;
        sprite.alpha = Canvas2.blend(this.opacity, pointerState);
        // place the pet image once its sprite has finished loading
        if (params.active && !petImage.visible && petImage.effect.stage.isLoaded()) {
            Rect pos = sprite.computeRect(2);
            GameState.adjustCamera(petImage, pos, 3);
            // Setting visible makes this placement run once per show; onHide clears it so the next
            // show places the image again.
            petImage.visible = true;
        }
        sprite.draw(c);
    }

    @Override
    public void onLayout(Canvas2 c, int pass, int slot) {
    }

    @Override
    public void setItem(Actor item) {
        // Any item that is not a HuntSceneParams fails with ClassCastException.
        params = (HuntSceneParams) item;
    }

    @Override
    public void runTasks() {
        // Children are laid out before the layout advances its animation, and input is dispatched
        // last.
        Group.layoutChildren(this);
        sprite.renderFrame();
        Group.dispatchInput(this);
    }

    @Override
    public void removeChild(Widget w, Action a) {
        Group.removeChild(this, w, a);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public boolean isTappable() {
        return false;
    }

    @Override
    public Actor getItem() {
        return params;
    }

    @Override
    public TileCell newCell() {
        // The copy gives each new cell its own layout node, so cells never share position or
        // visibility fields.
        LayoutNode template = sprite.createCopy();
        HuntPetView cell = new HuntPetView();
        cell.bindSprite(template);
        return cell;
    }

    @Override
    public void onHide() {
        // Clearing the effect and hiding the image resets the cell for reuse; onShow must assign a
        // new effect before an active cell is drawn again.
        petImage.effect = null;
        petImage.visible = false;
    }

    @Override
    public void onShow() {
        if (params.active) {
            sprite.resourceId = 2;
            // For hunt id 1203 this builds the path "1203.pak", loaded with no listener; draw
            // polls the stage until it reports loaded.
            Text path = Text.valueOf(params.hunt.id).append(".pak");
            SpriteFile file = new SpriteFile();
            file.loadWithListener(path, null);
            petImage.effect = Sprite.create(file);
            petFrame.name = host.nameTable.nameOf(params.hunt.id);
            // Layer 0x0f receives the hunt id as text, passed through setShiftedText with '0'.
            textBox = (TextLayer) sprite.findById(0x0f);
            Text nameText = Text.valueOf(params.hunt.id);
            textBox.setShiftedText(nameText, '0');
        } else {
            // Inactive entries use variant 1 and load no sprite.
            sprite.resourceId = 1;
        }
    }

    public void setup() {
        // Loads and creates screen 0x68, the same layout id HuntScene uses for its main sprite.
        drawer = host.createUiCache();
        drawer.loadScreen(0x68, -1);
        LayoutNode layout = drawer.createView(0x68);
        bindSprite(layout);
    }
}

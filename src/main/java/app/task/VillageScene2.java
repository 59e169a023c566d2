/*
 * A reusable list cell that shows one player for an id text. init binds title element 7 and info
 * element 8 from a layout and sizes the cell to it. newCell builds each further cell the same way
 * from createCopy of this layout. setItem only stores the id text, and draw calls onShow when that
 * text object has changed. onShow parses the id and shows the avatar and name from the item store,
 * falling back to the raw text.
 */
package app.task;

import engine.Actor;
import app.dialog.TileCell;

import app.config.AppState;
import app.config.image.ImageRef;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.layout2.LayoutNode;
import app.model3.PlayerInfo;
import app.ui.Group;
import app.ui.Widget;
import app.ui.Action;

public final class VillageScene2 extends TileCell {
    public Text petData;
    public Text lastPetData;
    public UiCache view;
    public LayoutNode state;
    public TextureElement titleView;
    public TiledImageLayer infoView;

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final Rect findById(int id) {
        // This cell resolves no ids and always returns null.
        return null;
    }

    @Override
    public final void update() {
        // init does not set view, so update guards against null.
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
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        Group.drawChildren(this, canvas);
        // The check compares references, so a new Text with the same content still refreshes.
        // lastPetData starts null, so the first non-null item always refreshes.
        if (petData != lastPetData) {
            onShow();
        }
        // The layout is moved to the widget's origin and resized to the cell's size on every draw.
        this.state.posX = (short) Widget.originX(this);
        this.state.posY = (short) Widget.originY(this);
        this.state.width2 = (short) this.screenX;
        this.state.height2 = (short) this.screenY;
        this.state.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.state.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int x, int y) {
    }

    @Override
    public final void setItem(Actor item) {
        this.petData = (Text) item;
    }

    /**
     * Must run before the first draw, since draw uses state without a null check.
     */
    public final void init(LayoutNode layout) {
        this.state = layout;
        layout.visible = true;
        this.titleView = (TextureElement) layout.findById(7);
        this.infoView = (TiledImageLayer) layout.findById(8);
        layout.hasPendingTasks();
        // The cell's size comes from the layout's size, so the layout fixes each row's dimensions.
        this.screenX = layout.width2;
        this.screenY = layout.height2;
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget node, Action action) {
        Group.removeChild(this, node, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean isTappable() {
        // Cells never take taps, so a list of them is display-only.
        return false;
    }

    @Override
    public final Actor getItem() {
        return this.petData;
    }

    @Override
    public final TileCell newCell() {
        // New cells get their own layout from createCopy, passed through init like the first cell.
        LayoutNode layoutCopy = this.state.createCopy();
        VillageScene2 cell = new VillageScene2();
        cell.init(layoutCopy);
        return cell;
    }

    @Override
    public final void onHide() {
    }

    // Shows the known player's avatar and name for the id text, or the id text itself.
    @Override
    public final void onShow() {
        AppState appState = AppState.getInstance();
        this.lastPetData = this.petData;
        // lastPetData is updated before parsing, so an id that is not a decimal integer throws
        // NumberFormatException once and is not retried on the next draw.
        int petId = Integer.parseInt(this.petData.value);
        PlayerInfo info = appState.itemStore.getRecord(petId);
        if (info != null) {
            // The current image is passed along with the avatar key when fetching from the image
            // cache.
            ImageRef avatarRef = game.imageCache.fetch(info.avatar, this.titleView.image);
            this.titleView.image = avatarRef.getImage();
            this.infoView.image = info.userName;
            return;
        }
        // For an unknown id, the info element shows the id text itself and the title image is left
        // unchanged.
        this.infoView.image = this.petData;
    }
}

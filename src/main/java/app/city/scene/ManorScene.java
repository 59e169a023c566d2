/*
 * A list cell that shows one placement request's pet. setItem binds the request, onShow fills the
 * layout's text and image layers from the request's target pet, and draw repositions the layout
 * and paints it each frame. setLayout must run before onShow or draw, because it caches the image
 * and effect layers both use. newCell builds a new cell around a copy from createCopy instead of
 * this cell's own layout. draw calls onShow again whenever the bound request's target or kind no
 * longer matches the cached current and mode. It shows the pet effect only once that effect's
 * stage has loaded.
 */
package app.city.scene;

import app.config.GameState;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ManorScene extends TileCell {

    /**
     * Bound request, set by setItem; onShow and draw read its target and kind.
     */
    public PlacementRequest state;
    /**
     * The kind and target that onShow last rendered; draw compares them with the bound request to
     * decide on a rebuild.
     */
    public int mode;
    public Pet current;
    public LayoutNode layout;
    public UiCache root;
    public TiledImageLayer image;
    public NestedEffectLayer petData;

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public void update() {
        // root may be null here, so it is only cleared when set.
        if (root != null) {
            root.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public void runTasks() {
        layout.renderFrame();
    }

    @Override
    public void setItem(Actor b) {
        // The cast assumes the list only holds PlacementRequest items.
        state = (PlacementRequest) b;
    }

    @Override
    public TileCell newCell() {
        // The new cell gets a copy from createCopy, not this cell's layout object.
        LayoutNode layout1 = this.layout.createCopy();
        ManorScene cell = new ManorScene();
        cell.setLayout(layout1);
        return cell;
    }

    @Override
    public void onShow() {
        this.current = state.target;
        this.mode = state.kind;
        // Only kind 0 fills the layers; any other kind leaves the layout as it was.
        switch (state.kind) {
            case 0:
                // resourceId is 22 while the layers below are looked up and becomes 25 once they
                // are filled, the same set-then-switch pattern that setLayout uses with 22 and 11.
                this.layout.resourceId = 22;
                {
                    TextLayer levelLabel = (TextLayer) this.layout.findById(31);
                    // The rank is shown minus one, so rank 3 displays 2.
                    levelLabel.setShiftedText(Text.valueOf(current.template.rank - 1), '0');
                }
                // The effect stays hidden until draw finds its stage loaded and fits the camera.
                this.petData.effect = game.pakCache.getPakById(this.current.template.id, null);
                this.petData.visible = false;
                {
                    TiledImageLayer petImage = (TiledImageLayer) this.layout.findById(29);
                    int imageId = this.current.template.id;
                    petImage.image = game.nameTable.nameOf(imageId);
                    // The colour comes from the pet's rank.
                    petImage.originX = game.mapView.getColor(this.current.template.rank);
                }
                {
                    TextLayer petStars = (TextLayer) this.layout.findById(21);
                    Text stars = new Text();
                    int starCount = this.current.getStarLevel();
                    // One "0" is appended per star, so a pet with 3 stars gets "000".
                    for (int i = 0; i < starCount; i++) {
                        stars = stars.append("0");
                    }
                    petStars.setShiftedText(stars, '0');
                }
                {
                    TextLayer petPower = (TextLayer) this.layout.findById(28);
                    // The type is shown minus 101, so type 103 displays 2.
                    petPower.setShiftedText(Text.valueOf(this.current.template.type - 101), '0');
                }
                {
                    TextLayer petMaxLevel = (TextLayer) this.layout.findById(20);
                    petMaxLevel.setShiftedText(Text.valueOf(this.current.template.maxLevel - 1), '0');
                }
                {
                    TextLayer statusLabel = (TextLayer) this.layout.findById(27);
                    statusLabel.setShiftedText(Text.valueOf(this.current.getLevel()), '0');
                    statusLabel.size = -1;
                }

                // A negative index means the pet is not in buildingLimits, and the image keeps its
                // previous text.
                int pos = game.buildingLimits.indexOf(this.current);
                if (pos >= 0) {
                    this.image.image = Text.formatTime(pos, 1, 3);
                }
                this.layout.resourceId = 25;
        }
    }

    @Override
    public void onHide() {
    }

    @Override
    public void draw(Canvas2 canvas) {
        // The widget's current origin and size are copied into the layout each frame before
        // drawing.
        this.layout.posX = (short) Widget.originX(this);
        this.layout.posY = (short) Widget.originY(this);
        this.layout.width2 = (short) this.screenX;
        this.layout.height2 = (short) this.screenY;
        this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);

        // rebuild the cell when the bound request changed
        if (this.state.target != this.current) {
            onShow();
        } else if (this.state.kind != this.mode) {
            onShow();
        }

        switch(this.state.kind) {
            case 0:
                // The camera is fitted into layout rect 30 only once: setting visible stops this
                // branch on later frames.
                if ((!petData.visible) && petData.effect.stage.isLoaded()) {
                    Rect bounds = this.layout.computeRect(30);
                    GameState.adjustCamera(petData, bounds, 3);
                    petData.visible = true;
                }
                break;
        }
        {
            // The position is read again every frame from the bound target, so a change in
            // buildingLimits order shows without a rebuild.
            int pos = game.buildingLimits.indexOf(this.state.target);
            if (pos >= 0) {
                this.image.image = Text.formatTime(pos, 1, 3);
            }
        }
        this.layout.draw(canvas);
    }

    @Override
    public void onLayout(Canvas2 canvas, int maxWidth, int maxHeight) {
    }

    /**
     * The image layer (22) and effect layer (30) are looked up while resourceId is 22, before it
     * switches to 11. The cell's screen size is then copied from the layout. The result of
     * hasPendingTasks is ignored.
     */
    public void setLayout(LayoutNode layout) {
        this.layout = layout;
        this.layout.resourceId = 22;
        this.layout.hasPendingTasks();
        this.image = (TiledImageLayer) this.layout.findById(22);
        this.petData = (NestedEffectLayer) this.layout.findById(30);
        this.layout.resourceId = 11;
        this.screenX = this.layout.width2;
        this.screenY = this.layout.height2;
    }

    @Override
    public Actor getItem() {
        return state;
    }

    @Override
    public void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public Widget findChild(Text id, boolean deep) {
        return Group.findChildAt(this, id, deep);
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public Rect findById(int id) {
        // Returns no rect for any id, and isTappable reports false, so the cell exposes neither.
        return null;
    }

    @Override
    public boolean isTappable() {
        return false;
    }
}

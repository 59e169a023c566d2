/*
 * A mode handler that builds the pet screen. prepare loads layout screen 31 and creates three
 * views from it: the background, a PetFace and a ClaimScene. It centres each child in its slot
 * rect and slides it into place with a BoundsAction. setModel later rebinds both children to
 * another pet and rebuilds the stats popup. runTasks dispatches input while the host screen's
 * modeHandler is this handler, and otherwise fades the handler out and removes it from its
 * container.
 */
package app.petcare;

import app.anim.BoundsAction;
import app.anim.FadeAction;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.screen.GameScreen;
import app.screen.ModeHandler;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class PetScene extends ModeHandler {

    public LayoutNode petLayer;
    /**
     * Both children are placeholders until prepare replaces them; setModel checks them for null
     * before use.
     */
    public PetFace petView = (PetFace) placeholder;
    public ClaimScene claimView = (ClaimScene) placeholder;
    public UiCache root;

    public PetScene() {
        this.root = game.createUiCache();
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public void setModel(Pet model) {
        this.model = model;
        if (this.petView != null) {
            this.petView.location = model;
            // Rebuilding the popup makes the stats panel show the new pet.
            this.petView.showPopup();
        }
        if (this.claimView != null) {
            this.claimView.location = model;
        }
    }

    @Override
    public void prepare(GameScreen host, Pet model) {
        this.model = model;
        this.root.loadScreen(31, -1);
        this.petLayer = this.root.createView(31);
        // Each view from screen 31 gets its own resourceId: 0 for the background, 6 for the face
        // and 5 for the claim panel.
        this.petLayer.resourceId = 0;
        this.petLayer.setBounds(0, 0, this.screenX, this.screenY);
        // This handler is attached to the host before its children are built.
        Group.addChild(host, this, null);
        this.enabled = true;

        // Rect 3 of the background is the slot the face is centred in.
        Rect bounds = this.petLayer.computeRect(3);
        PetFace petView1 = null;

        BoundsAction action = null;
        petView1 = new PetFace();
        petView1.location = model;
        petView1.root.loadScreen(31, -1);
        petView1.layer = petView1.root.createView(31);
        petView1.layer.resourceId = 6;
        petView1.layer.hasPendingTasks();
        petView1.bounds18 = petView1.layer.computeRect(1);
        petView1.image = (TiledImageLayer) petView1.layer.findById(2);
        petView1.showPopup();

        // center the face panel inside its slot
        {
            // A slot 200 wide with a layer 160 wide gives an offset of 20, and the rect shrinks to
            // the layer's size.
            int ofsx = (bounds.width - petView1.layer.width2) / 2;
            int ofsy = (bounds.height - petView1.layer.height2) / 2;
            bounds.x += ofsx;
            bounds.y += ofsy;
            bounds.width = petView1.layer.width2;
            bounds.height = petView1.layer.height2;
        }

        action = new BoundsAction();
        // The face starts at x equal to its screenX, at the target y, and moves to the centred
        // rect.
        BoundsAction.start(action, petView1, false, 6, petView1.screenX, bounds.y, bounds.width, bounds.height, bounds.x, bounds.y, bounds.width, bounds.height);
        this.petView = petView1;
        Group.addChild(this, petView1, action);

        {
            Rect subBounds = this.petLayer.computeRect(5);
            ClaimScene view1 = null;

            BoundsAction action1 = null;
            view1 = new ClaimScene();
            view1.location = model;
            view1.root.loadScreen(31, -1);
            view1.layer = view1.root.createView(31);
            view1.layer.resourceId = 5;
            view1.layer.hasPendingTasks();
            view1.button = (GroupElement) view1.layer.findById(7);
            view1.image = (TiledImageLayer) view1.layer.findById(8);

            int ofsx = (subBounds.width - view1.layer.width2) / 2;
            int ofsy = (subBounds.height - view1.layer.height2) / 2;
            subBounds.x += ofsx;
            subBounds.y += ofsy;
            subBounds.width = view1.layer.width2;
            subBounds.height = view1.layer.height2;

            action1 = new BoundsAction();
            // The claim panel starts one width left of zero, just off the left edge, and slides in
            // to its centred slot.
            BoundsAction.start(action1, view1, false, 6, 0 - subBounds.width, subBounds.y, subBounds.width, subBounds.height, subBounds.x, subBounds.y, subBounds.width, subBounds.height);
            this.claimView = view1;
            Group.addChild(this, view1, action1);
            // The label is looked up after the panel is added; ClaimScene.draw writes into it
            // every frame.
            view1.label = (AnimatedLayer) view1.layer.findById(9);
        }
    }

    @Override
    public void draw(Canvas2 canvas) {
        this.petLayer.posX = (short) Widget.originX(this);
        this.petLayer.posY = (short) Widget.originY(this);
        this.petLayer.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.petLayer.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);

        // fade out once the screen switched to another mode handler
        if (Widget.hasPending(this) || (this.container == null) || ((GameScreen) this.container).modeHandler == this) {
            // Input also keeps flowing while tasks are pending or before the handler has a
            // container.
            Group.dispatchInput(this);
        } else {
            FadeAction action = null;
            action = new FadeAction();
            // The fade runs alpha from 255 down to 0 and is handed to the container along with the
            // removal.
            FadeAction.start(action, this, true, 6, 255, 0);
            this.container.removeChild(this, action);
        }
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
    public void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public void update() {
        root.clear();
        Group.updateChildren(this);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }
}

/*
 * A panel showing a pet's yield and a stats popup. draw recomputes the yield from the pet pool
 * every frame, writes it into the image layer's message and colours it by the pet's star level.
 * showPopup replaces any earlier StatsPanel with a new one placed at bounds18, then sets text box
 * 4 to a message naming the pet's power. location, layer, image and bounds18 must be set before
 * draw or showPopup is called; PetScene.prepare sets all four.
 */
package app.petcare;

import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.MessageLookup;
import app.model2.Pet;
import app.model2.PetLookup;
import app.pet.feed.StatsPanel;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class PetFace extends Group {

    public Pet location;
    public LayoutNode layer;
    public TiledImageLayer image;
    public UiCache root;
    public StatsPanel popup;
    public Rect bounds18;

    public PetFace() {
        this.root = game.createUiCache();
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public void update() {
        root.clear();
        Group.updateChildren(this);
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        Group.dispatchInput(this);
    }

    @Override
    public void addChild(Widget b, Action action) {
        Group.addChild(this, b, action);
    }

    @Override
    public void removeChild(Widget b, Action action) {
        Group.removeChild(this, b, action);
    }

    @Override
    public void draw(Canvas2 canvas) {
        this.layer.posX = (short) Widget.originX(this);
        this.layer.posY = (short) Widget.originY(this);
        this.layer.alpha = Canvas2.blend(this.opacity, this.pointerState);

        // The yield is fetched again every frame, so changes in the pool show at once.
        int earnings = game.petData.pets.calcPetYield(this.location.petId, true);
        Text amount = Text.valueOf(earnings);

        int id = this.location.getStarLevel();
        Text message = MessageLookup.getMessage(438900);
        Text body = message.replace(game.placeholder0, amount);
        this.image.image = body;
        // The colour comes from the star level, through the same getColor that ManorScene uses
        // with the rank.
        this.image.originX = game.mapView.getColor(id);
        this.layer.draw(canvas);
        Group.drawChildren(this, canvas);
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
        return null;
    }

    public void showPopup() {
        // replace the previous stats panel
        if (this.popup != null) {
            Group.removeChild(this, this.popup, null);
            this.popup = null;
        }

        this.popup = new StatsPanel();
        this.popup.applyStats(this.location);
        Group.addChild(this, this.popup, null);
        // bounds18 is layout rect 1, computed in PetScene.prepare.
        Widget.setBounds(this.popup, this.bounds18.x, this.bounds18.y, this.bounds18.width, this.bounds18.height);

        AnimatedLayer textBox = (AnimatedLayer) this.layer.findById(4);
        Text message = MessageLookup.getMessage(438922);
        // The pet's power value is looked up first and then turned into the name that replaces
        // placeholder0.
        Text szText = PetLookup.getPetNameById(PetLookup.getPetPower(location));
        Text text = message.replace(game.placeholder0, szText);
        textBox.name = text;
    }
}

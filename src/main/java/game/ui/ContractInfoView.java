package game.ui;

import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.MessageLookup;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ContractInfoView extends Group {

    // ── Backing layout ──
    public LayoutNode layout;

    // ── Backing model ──
    public Pet model;
    /**
     * This panel's own UI cache, cleared on every update.
     */
    public UiCache surface;
    public TiledImageLayer infoText;

    public ContractInfoView() {
        surface = game.createUiCache();
    }


    @Override
    public final Widget findChild(Text id, boolean last) {
        return Group.findChildAt(this, id, last);
    }

    @Override
    public final Rect findById(int widgetId) { return null; }

    /**
     * Per-frame update: clears the UI cache, then updates the children.
     */
    @Override
    public final void update() {
        // Clears the cache every frame, before the children update.
        surface.clear();

        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action behavior) {
        Widget.addTask(this, behavior);
    }

    @Override
    public final void addChild(Widget child, Action animation) {
        Group.addChild(this, child, animation);
    }

    /**
     * Binds the pet and shows its succession/inheritance info text,
     * hiding the layer when there is none.
     */
    public final void setContract(Pet data) {
        model = data;

        // ── Set up succession/inheritance info text ──
        Text t = new Text();
        // succession and inherit only add text when they are positive; the two messages are joined
        // with a single space when both apply.
        if (model.succession > 0) {
            t = t.append(app.model2.MessageLookup.getMessage(438917));
        }
        if (model.inherit > 0) {
            if (t.length() > 0) {
                t = t.append(" ");
            }
            t = t.append(app.model2.MessageLookup.getMessage(438908));
        }

        // An empty result hides the layer instead of showing a blank label, so infoText must
        // already be found before setContract is called.
        if (t.length() > 0) {
            infoText.visible = true;
            infoText.image = t;
        } else {
            infoText.visible = false;
        }
    }

    /**
     * Renders the contract info panel. Positions the layout at this node's
     * accumulated coordinates, sets alpha, and delegates to attached children.
     */
    @Override
    public final void draw(Canvas2 g) {
        layout.posX = (short) Widget.originX(this);
        layout.posY = (short) Widget.originY(this);
        // Alpha is derived from the current view size. The slide and fade actions change that
        // size, so the panel fades along with them.
        layout.alpha = Canvas2.blend(opacity, pointerState);
        layout.draw(g);
        Group.drawChildren(this, g);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action animation) {
        Group.removeChild(this, child, animation);
    }

    @Override public final boolean hasPendingTasks() { return Widget.hasPending(this); }
}

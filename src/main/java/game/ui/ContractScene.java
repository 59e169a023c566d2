/*
 * Runs the mode screen that shows a pet's contract. prepare measures layout screen 0x25, builds a
 * detail panel and an info panel, centers each one on an anchor rectangle and slides them in from
 * opposite edges. setModel later rebinds both panels to another pet. runTasks fades the scene out
 * and removes it once it is idle and another mode handler is active on its screen. detailView and
 * infoView hold casts of the inherited placeholder until prepare assigns the panels, so prepare
 * must run before the panels are relied on.
 */
package game.ui;

import app.anim.BoundsAction;
import app.anim.FadeAction;
import app.layout2.AnimatedLayer;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.model2.Pet;
import app.screen.GameScreen;
import app.screen.ModeHandler;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ContractScene extends ModeHandler {

    // ── ContractDetailView — full contract panel with stats/cost/upgrade ──
    public ContractDetailView detailView = (ContractDetailView) placeholder;

    // ── ContractInfoView — compact contract info overlay ──
    public ContractInfoView infoView = (ContractInfoView) placeholder;

    @Override
    public final Widget findChild(app.mathutil.Text name, boolean exact) {
        return Group.findChildAt(this, name, exact);
    }

    @Override public final Rect findById(int widgetId) { return null; }

    @Override
    public final void update() {
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action animation) {
        Group.addChild(this, child, animation);
    }


    /**
     * Rebinds the scene and both panels to a new pet, and each panel refreshes its displayed text
     * from that pet.
     */
    @Override
    public final void setModel(Pet data) {
        model = data;
        if (detailView != null) {
            detailView.setContract(data);
        }
        if (infoView != null) {
            infoView.setContract(data);
        }
    }

    // region prepare()

    /**
     * Builds the scene: lays out the detail and info panels from screen 0x25,
     * centers each on its anchor bounds and slides them in.
     */
    @Override
    public final void prepare(GameScreen parent, Pet data) {
        model = data;

        // A temporary cache is used only to measure the anchor rectangles and is cleared at the
        // end; each panel keeps its own surface cache.
        UiCache cache = game.createUiCache();

        // ── Load the screen layout template and compute bounds from the overview widgets ──
        cache.loadScreen(0x25, -1);
        LayoutNode panel = cache.createView(0x25);
        // With resource 0 selected and the node sized to the whole screen, computeRect below
        // yields the areas the two panels are centered in.
        panel.resourceId = 0;
        panel.setBounds(0, 0, screenX, screenY);

        // Register this scene and enable it
        Group.addChild(parent, this, null);
        enabled = true;

        // Rect 3 anchors the detail panel, and its fields are changed in place below to become the
        // panel's final bounds.
        Rect boundsA = panel.computeRect(3);
        {
            detailView = new ContractDetailView();
            // ── Load the detail panel layout ──
            ContractDetailView widget = detailView;
            UiCache ps = widget.surface;

            ps.loadScreen(0x25, -1);

            widget.layout = ps.createView(0x25);
            // The layers are read with resourceId 7 for the upgrade-cost state, 8 for the
            // final-tier state and 4 for the title and the state switch, in that order.
            widget.layout.resourceId = 0x7;

            // ── Layer accessors ──
            widget.currentSoulLabel = (TiledImageLayer) widget.layout.findById(4);
            widget.nextSoulLabel = (TiledImageLayer) widget.layout.findById(9);
            widget.hpCostLabel = (TextLayer) widget.layout.findById(0xa);
            widget.hpCostLabel.size = -1;
            widget.hpCurrentLabel = (TextLayer) widget.layout.findById(0xb);
            widget.hpCurrentLabel.size = -1;
            widget.hpNextLabel = (TextLayer) widget.layout.findById(0xc);
            widget.hpNextLabel.size = -1;
            widget.statsWidget = (AnimatedLayer) widget.layout.findById(7);
            // refreshStats starts from this untouched template each time and writes the filled
            // result to statsWidget.name.
            widget.statsMarkup = widget.statsWidget.name;
            widget.layout.resourceId = 0x8;
            widget.soulNameLabel = (TiledImageLayer) widget.layout.findById(6);
            widget.hpLabel = (TextLayer) widget.layout.findById(0xd);
            widget.hpLabel.size = -1;
            widget.layout.resourceId = 4;
            widget.layout.hasPendingTasks();
            widget.infoText = (TiledImageLayer) widget.layout.findById(0x3d);
            widget.levelLabel = (IndexedElement) widget.layout.findById(1);

            // Center the panel on the anchor bounds
            boundsA.x += (boundsA.width - widget.layout.width2) / 2;
            // For example, an anchor at x 100 with width 300 and a panel width of 200 gives x 150.
            // Integer division drops any odd leftover pixel.
            boundsA.y += (boundsA.height - widget.layout.height2) / 2;
            boundsA.width = widget.layout.width2;
            boundsA.height = widget.layout.height2;

            // Slide in from the right edge
            BoundsAction slideIn = new BoundsAction();
            // The slide starts at x widget.screenX and ends at the centered rectangle, with the
            // same y, width and height at both ends.
            BoundsAction.start(slideIn, widget, false, 6, widget.screenX, boundsA.y, boundsA.width, boundsA.height,
                    boundsA.x, boundsA.y, boundsA.width, boundsA.height);

            Group.addChild(this, widget, slideIn);
            // Must follow every layer lookup above, because refreshStats writes straight into
            // those fields.
            widget.setContract(data);
        }
            // Rect 5 anchors the info panel in the same way.
            Rect boundsB = panel.computeRect(5);
        {
            infoView = new ContractInfoView();
            ContractInfoView widget = infoView;
            UiCache ps = widget.surface;

            ps.loadScreen(0x25, -1);

            widget.layout = ps.createView(0x25);
            widget.layout.resourceId = 0x3;

            // ── Layer accessors ──
            widget.layout.hasPendingTasks();
            // This is the only layer the info panel needs. setContract shows or hides it from the
            // pet's succession and inherit values.
            widget.infoText = (TiledImageLayer) widget.layout.findById(0x3c);

            // Center the panel on the anchor bounds
            boundsB.x += (boundsB.width - widget.layout.width2) / 2;
            boundsB.y += (boundsB.height - widget.layout.height2) / 2;
            boundsB.width = widget.layout.width2;
            boundsB.height = widget.layout.height2;

            // Slide in from the left edge
            BoundsAction slideIn = new BoundsAction();
            // Starting at minus the panel width puts the panel fully off the left edge before it
            // moves to its centered x.
            BoundsAction.start(slideIn, widget, false, 6, 0 - boundsB.width, boundsB.y, boundsB.width, boundsB.height,
                    boundsB.x, boundsB.y, boundsB.width, boundsB.height);

            Group.addChild(this, widget, slideIn);
            widget.setContract(data);
        }
        // Only the measuring cache is cleared here; each panel keeps the cache its layout was
        // created from.
        cache.clear();
    } // endregion

    @Override
    public final void draw(Canvas2 canvas) {
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // Once idle, fade out and leave the screen if another handler became active
        if (!Widget.hasPending(this)) {
            // This branch is reached only when the scene has no pending tasks. The cast expects
            // container to be a GameScreen or null.
            GameScreen screen = (GameScreen) container;
            if (screen != null && screen.modeHandler != this) {
                FadeAction fadeOut = new FadeAction();
                // Alpha fades from 255 to 0, and the fade is handed to the container's removeChild
                // so the removal is animated.
                FadeAction.start(fadeOut, this, true, 6, 255, 0);
                container.removeChild(this, fadeOut);
                // Returning early skips dispatchInput, so the scene takes no input on the frame it
                // starts leaving.
                return;
            }
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action animation) {
        Group.removeChild(this, child, animation);
    }

    @Override public final boolean hasPendingTasks() { return Widget.hasPending(this); }
}

/*
 * Builds and draws a detail card for one Pet from a layout screen. populate must run before draw,
 * because it creates the UiCache, the view and the effect layer that draw dereferences. A non-null
 * pet fills the name, rank, type and stat slots from its template. A null pet shows zeros and
 * question marks and hides the other parts. draw copies the widget's position, size and alpha into
 * the view each frame, and reveals the pet effect once its resource is loaded.
 */
package app.dragon.ui;

import app.config.GameState;
import app.layout2.AnimatedLayer;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class PetDetailScreen extends Group {
    public UiCache layout;
    public LayoutNode view;
    public Pet petInfo;
    public NestedEffectLayer levelLabel;

    @Override
    public final Widget findChild(Text query, boolean recursive) {
        return findChildAt(this, query, recursive);
    }

    @Override
    public final void update() {
        // layout is null until populate runs; the check lets update still refresh the children
        // before then.
        if (this.layout != null) {
            this.layout.clear();
        }
        updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) {
        addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action position) {
        Group.addChild(this, child, position);
    }

    @Override
    public final void runTasks() {
        this.view.renderFrame();
    }

    @Override
    public final void removeChild(Widget child, Action position) {
        Group.removeChild(this, child, position);
    }

    @Override
    public final boolean hasPendingTasks() {
        return hasPending(this);
    }

    @Override
    public final void draw(Canvas2 graphics) {
        this.view.posX = (short) Widget.originX(this);
        this.view.posY = (short) Widget.originY(this);
        this.view.width2 = (short) this.screenX;
        this.view.height2 = (short) this.screenY;
        this.view.alpha = graphics.blend(this.opacity, this.pointerState);
        // Show the pet's effect once its resource has finished loading
        if (!this.levelLabel.visible && this.petInfo != null && this.levelLabel.effect.stage.isLoaded()) {
            // The effect is fitted to the rectangle of element 36, which is the effect layer's own
            // element. Setting visible makes this placement run once per populate.
            Rect bounds = this.view.computeRect(36);
            GameState.adjustCamera(this.levelLabel, bounds, 3);
            this.levelLabel.visible = true;
        }
        this.view.draw(graphics);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    public final void populate(Pet data) {
        this.petInfo = data;
        this.layout = game.createUiCache();
        // Screen 176 is loaded before createView(176) builds the view from it.
        this.layout.loadScreen(176, -1);
        this.view = this.layout.createView(176);
        this.view.resourceId = 4;
        this.view.hasPendingTasks();
        this.levelLabel = (NestedEffectLayer) this.view.findById(36);
        this.screenX = this.view.width2;
        this.screenY = this.view.height2;
        // petInfo stays null here, so draw never reveals the effect for an empty card.
        if (data == null) {
            ((TextLayer) this.view.findById(37)).setShiftedText(Text.valueOf(0), '0');
            this.levelLabel.visible = false;
            ((AnimatedLayer) this.view.findById(10)).name = new Text("????");
            ((TextLayer) this.view.findById(35)).visible = false;
            ((TextLayer) this.view.findById(11)).visible = false;
            ((IndexedElement) this.view.findById(5)).visible = false;
            return;
        }
        ((TextLayer) this.view.findById(37)).setShiftedText(Text.valueOf(data.template.rank), '0');
        this.levelLabel.effect = game.pakCache.getPakById(data.template.id, null);
        // Kept hidden until draw sees this resource loaded.
        this.levelLabel.visible = false;
        AnimatedLayer label = (AnimatedLayer) this.view.findById(10);
        // The label reads the name plus " Lv." and the level, for example "<name> Lv.5" at level
        // 5. Its frameWidth gets the colour looked up for the rank.
        label.name = game.nameTable.nameOf(data.template.id).append(" Lv.").append(data.getLevel());
        // Below, slot 35 shows type minus 101 and slot 11 shows rank minus 1, so type 103 gives 2
        // and rank 1 gives 0.
        label.frameWidth = game.mapView.getColor(data.template.rank);
        ((TextLayer) this.view.findById(35)).setShiftedText(Text.valueOf(data.template.type - 101), '0');
        ((TextLayer) this.view.findById(11)).setShiftedText(Text.valueOf(data.template.rank - 1), '0');
        ((AnimatedLayer) this.view.findById(38)).name = Text.valueOf(data.template.attack);
        ((AnimatedLayer) this.view.findById(41)).name = Text.valueOf(data.template.power);
        ((AnimatedLayer) this.view.findById(40)).name = Text.valueOf(data.template.health);
        ((AnimatedLayer) this.view.findById(43)).name = Text.valueOf(data.template.defense);
        ((AnimatedLayer) this.view.findById(39)).name = Text.valueOf(data.template.speed);
        ((AnimatedLayer) this.view.findById(42)).name = Text.valueOf(data.template.luck);
    }
}

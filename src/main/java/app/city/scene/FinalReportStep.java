package app.city.scene;

import engine.Actor;
import app.config.GameState;

import app.mathutil.Text;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.dialog.TileCell;
import app.model2.Pet;
import app.ui.Widget;

/**
 * A cell of the storage tab of the strengthen screen's pet list (CityMapScene mode 1): a stored
 * pet that can be placed on the board, shown by its sprite in element 30 of layout 30.
 */
public final class FinalReportStep extends TileCell {

    public UiCache animator;
    public LayoutNode view;
    public PlacementRequest input;
    public Pet building;
    public NestedEffectLayer panel;

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        if (this.animator != null) {
            this.animator.clear();
        }
        super.update();
    }

    @Override
    public final void draw(Canvas2 canvas) {
        this.view.posX = (short) Widget.originX(this);
        this.view.posY = (short) Widget.originY(this);
        this.view.width2 = (short) this.screenX;
        this.view.height2 = (short) this.screenY;
        this.view.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // rebuild the cell when it now shows another pet
        if (this.input.target != this.building) {
            onShow();
        }
        // The sprite is shown once its effect resource is ready, fitted to rect 30.
        if (!this.panel.visible && this.panel.effect.stage.isLoaded()) {
            Rect rect = this.view.computeRect(30);
            GameState.adjustCamera(this.panel, rect, 3);
            this.panel.visible = true;
        }
        this.view.draw(canvas);
    }

    @Override
    public final void setItem(Actor actor) {
        this.input = (PlacementRequest) actor;
    }

    @Override
    public final Actor getItem() {
        return this.input;
    }

    public final void init(LayoutNode layoutNode) {
        this.view = layoutNode;
        this.view.hasPendingTasks();
        this.panel = (NestedEffectLayer) this.view.findById(30);
        this.screenX = this.view.width2;
        this.screenY = this.view.height2;
    }

    @Override
    public final void runTasks() {
        this.view.renderFrame();
    }

    @Override
    public final boolean isTappable() {
        return false;
    }

    @Override
    public final TileCell newCell() {
        // Each new cell gets its own copy of the layout.
        FinalReportStep cell = new FinalReportStep();
        cell.init(this.view.createCopy());
        return cell;
    }

    @Override
    public final void onShow() {
        this.building = this.input.target;
        this.panel.effect = this.game.pakCache.getPakById(this.building.template.id, null);
        this.panel.visible = false;
    }
}

/*
 * Renders one cell of the city map's grids as a layout view bound to a PlacementRequest. init
 * caches the panel, level label and icon layers from the layout and takes the cell size from it.
 * newCell builds further cells for the grid from a copy of that layout. Each draw compares the
 * request's target pet and kind with those last built for and calls onShow only when one changed,
 * so the field filling does not repeat every frame. Kind 0 fills the pet's details, kind 1 hides
 * the effect panel and kind 2 switches the view's resource id.
 */
package app.city.scene;

import engine.Actor;
import app.config.GameState;

import app.mathutil.Text;
import app.mathutil.MathUtil;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.layout2.LayoutNode;
import app.layout2.LayoutElement;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.dialog.TileCell;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class CityMapDetailScene extends TileCell {

    /**
     * Optional UI cache cleared on each update. switchMode gives the prototype cell one, while
     * cells made by newCell leave it null.
     */
    public UiCache animator;
    public LayoutNode view;
    public PlacementRequest input;
    /**
     * Pet the view was last filled for by onShow. draw compares it with the request's target by
     * identity.
     */
    public Pet building;
    /**
     * Request kind seen at the last onShow. A change forces a rebuild on the next draw.
     */
    public int stateKind;
    public NestedEffectLayer panel;
    public TextLayer label;
    public LayoutElement icon;

    public CityMapDetailScene() {
    }

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        if (this.animator != null) {
            this.animator.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action onDone) {
        Group.addChild(this, child, onDone);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // Copies the widget's position, size and blended alpha into the layout on every frame
        // before anything is drawn.
        this.view.posX = (short) Widget.originX(this);
        this.view.posY = (short) Widget.originY(this);
        this.view.width2 = (short) this.screenX;
        this.view.height2 = (short) this.screenY;
        this.view.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // rebuild the cell when it now shows another request
        if (this.input.target != this.building) {
            onShow();
        } else if (this.input.kind != this.stateKind) {
            onShow();
        }
        switch (this.input.kind) {
        case 0:
            // After onShow the effect panel stays hidden until its stage reports loaded. It is
            // then positioned over rect 18 and made visible once.
            if (!this.panel.visible && this.panel.effect.stage.isLoaded()) {
                Rect rect =
                    this.view.computeRect(18);
                GameState.adjustCamera(this.panel, rect, 3);
                this.panel.visible = true;
            }
            this.icon.visible = MathUtil.notEqual(this.input.target.cdIsRed, 1);
            // The level label is refreshed on every kind 0 draw, not only in onShow, so level
            // changes appear without a rebuild.
            this.label.setShiftedText(Text.valueOf(this.input.target.getLevel()),
                                      '0');
            this.label.size = -1;
            break;
        }
        this.view.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int x, int y) {
    }

    @Override
    public final void setItem(Actor actor) {
        this.input = (PlacementRequest) actor;
    }

    /**
     * Must run before draw or onShow, which use view, panel, label and icon without null checks.
     */
    public final void init(LayoutNode layoutNode) {
        this.view = layoutNode;
        // The layer lookups run with resourceId 18. Afterwards it is set to 2 and the cell size is
        // read from the layout.
        this.view.resourceId = 18;
        this.view.hasPendingTasks();
        this.panel = (NestedEffectLayer) this.view.
                      findById(18);
        this.label = (TextLayer) this.view.findById(
            11);
        this.icon = this.view.findById(12);
        this.view.resourceId = 2;
        this.screenX = this.view.width2;
        this.screenY = this.view.height2;
    }

    @Override
    public final void runTasks() {
        this.view.renderFrame();
    }

    @Override
    public final void removeChild(Widget child, Action onDone) {
        Group.removeChild(this, child, onDone);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean isTappable() {
        return false;
    }

    @Override
    public final Actor getItem() {
        return this.input;
    }

    @Override
    public final TileCell newCell() {
        // Each new cell is initialised from createCopy of this cell's layout rather than from the
        // same node, and gets no animator.
        LayoutNode layoutNode = this.view.createCopy();
        CityMapDetailScene buildDetail = new CityMapDetailScene();
        buildDetail.init(layoutNode);
        return buildDetail;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        // Records what is being built so draw can detect the next change.
        this.building = this.input.target;
        this.stateKind = this.input.kind;
        switch (this.input.kind) {
        case 0:
            this.view.resourceId = 21;
            TextLayer bx =
                ( (TextLayer) (this.view.findById(13)));
            // Text fields show the template index minus 1 here, then template type minus 101 and
            // element minus 1 below, each set with '0' as the shift character.
            bx.setShiftedText(Text.valueOf(this.building.template.index - 1),
                              '0');
            // The panel gets the effect pak for the pet's template and is hidden until draw sees
            // its stage loaded.
            this.panel.effect =
                this.game.pakCache.getPakById(this.building.template.id, null);
            this.panel.visible = false;
            TiledImageLayer sprite =
                ( (TiledImageLayer) (this.view.
                                     findById(4)));
            sprite.image =
                this.game.nameTable.nameOf(this.building.template.id);
            sprite.originX = this.game.mapView.getColor(this.building.template.index);
            bx = (TextLayer) (this.view.findById(
                26));
            Text replace = new Text();
            // Builds one '0' per star level: star level 3 gives "000", and zero stars give an
            // empty text.
            for (int i = 0, c = this.building.getStarLevel(); i < c; ++i) {
                replace = replace.append("0");
            }
            bx.size = -1;
            bx.setShiftedText(replace, '0');
            bx = (TextLayer) (this.view.findById(
                17));
            bx.setShiftedText(Text.valueOf(this.building.
                                         template.type -
                                         101), '0');
            bx = (TextLayer) (this.view.
                               findById(16));
            bx.setShiftedText(Text.valueOf(this.building.
                                         template.element -
                                         1), '0');
            (this.view.findById(
                10)).visible = this.building.isFormation();
            break;
        case 1:
            this.panel.visible = false;
            break;
        case 2:
            // Kind 2 only changes the resource id; the fields keep whatever values an earlier
            // onShow set.
            this.view.resourceId = 3;
            break;
        }
    }

}

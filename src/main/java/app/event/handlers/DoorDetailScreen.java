/*
 * Displays one door's detail panel inside a tile cell, driven by a door id (a HeatList value from
 * 49001) and a layout scene. setScene installs the scene, takes the cell size from it and calls
 * onShow. onShow reads doorData to set the background text and the visibility of element 2, so the
 * door data must be set before setScene. Each frame, draw pushes the cell's position, size and
 * alpha into the scene. runTasks polls the scene's render frame and reports a selection through
 * onSelect.
 */
package app.event.handlers;

import engine.Actor;
import app.dialog.TileCell;
import app.dragon.data.TextLookup;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class DoorDetailScreen extends TileCell {
    public UiCache ui;
    public LayoutNode scene;
    /**
     * Holds the door id in value; onShow subtracts 49001 from it to get an index from 0 to 8.
     */
    public HeatList doorData;
    /**
     * May be null; runTasks checks it before calling. DoorWorldScreen sets it to a
     * DoorFightListener.
     */
    public Listener onSelect;

    @Override
    public Widget findChild(Text name, boolean flag) {
        return Group.findChildAt(this, name, flag);
    }

    @Override
    public Rect findById(int id) {
        // Only id 1 resolves, to the rect of scene element 2. DoorWorldScreen.findById(1) forwards
        // here while a panel is open.
        Rect result = null;
        switch (id) {
            case 1:
                result = this.scene.computeRect(2);
                break;
            default:
                result = null;
        }
        return result;
    }

    @Override
    public void update() {
        // ui is null on cells made by newCell; only DoorWorldScreen gives its panel a UiCache.
        if (this.ui != null) {
            this.ui.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public boolean isTappable() {
        return false;
    }

    @Override
    public Actor getItem() {
        return this.doorData;
    }

    /**
     * The copy shares this cell's scene layout and starts with this cell's door data; setItem
     * replaces it.
     */
    @Override
    public TileCell newCell() {
        // doorData is copied before setScene because setScene ends with onShow, which dereferences
        // doorData.value.
        LayoutNode copy = this.scene.createCopy();
        DoorDetailScreen cell = new DoorDetailScreen();
        cell.doorData = this.doorData;
        cell.setScene(copy);
        return cell;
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
    public void draw(Canvas2 canvas) {
        // Position and size are rewritten on every draw, so moving or resizing the widget takes
        // effect without touching the scene. The short casts truncate values above 32767.
        this.scene.posX = (short) Widget.originX(this);
        this.scene.posY = (short) Widget.originY(this);
        this.scene.width2 = (short) this.screenX;
        this.scene.height2 = (short) this.screenY;
        // Scene alpha combines the widget's opacity with its pointer state.
        this.scene.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.scene.draw(canvas);
    }

    @Override
    public void onLayout(Canvas2 canvas, int scrollX, int scrollY) {
    }

    @Override
    public void onShow() {
        // Requires scene elements 26 and 1 to be TiledImageLayers and element 2 to be a
        // GroupElement; otherwise the casts throw.
        TiledImageLayer bgLayer = (TiledImageLayer) this.scene.findById(26);
        TiledImageLayer mask = (TiledImageLayer) this.scene.findById(1);
        mask.visible = false;
        GroupElement group = (GroupElement) this.scene.findById(2);
        // Doors below the current dungeon id hide group 2, and doors above show it with hasStates
        // off. For the door equal to dunId, the group keeps its layout defaults. Example: with
        // dunId 49003, door 49001 is hidden and door 49005 is visible.
        if (this.doorData.value < game.dragonData.dunId) {
            group.visible = false;
        } else if (this.doorData.value > game.dragonData.dunId) {
            group.visible = true;
            group.hasStates = false;
        }
        // Offsets 0 to 8 pick texts 494041 to 494049, so door 49004 gives case 3 and text 494044.
        // An id outside 49001 to 49009 leaves the background image unchanged.
        switch (this.doorData.value - 49001) {
            case 0:
                bgLayer.image = TextLookup.getText(494041);
                break;
            case 1:
                bgLayer.image = TextLookup.getText(494042);
                break;
            case 2:
                bgLayer.image = TextLookup.getText(494043);
                break;
            case 3:
                bgLayer.image = TextLookup.getText(494044);
                break;
            case 4:
                bgLayer.image = TextLookup.getText(494045);
                break;
            case 5:
                bgLayer.image = TextLookup.getText(494046);
                break;
            case 6:
                bgLayer.image = TextLookup.getText(494047);
                break;
            case 7:
                bgLayer.image = TextLookup.getText(494048);
                break;
            case 8:
                bgLayer.image = TextLookup.getText(494049);
                break;
        }
    }

    @Override
    public void onHide() {
    }

    @Override
    public void runTasks() {
        // Frame 2 is a door selection. It plays the click, then passes doorData to onSelect.
        switch (this.scene.renderFrame()) {
            case 2:
                game.sound.play(0);
                if (this.onSelect != null) {
                    this.onSelect.onComplete(this.doorData);
                }
                break;
        }
    }

    @Override
    public void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

	@Override
	public void setItem(Actor data) {
		// The cast throws if data is not a HeatList. The scene is not refreshed here; only
		// setScene runs onShow.
		this.doorData = (HeatList)data;
		
	}

	public void setScene(LayoutNode scene) {
		// The cell's screenX and screenY are taken from the scene's own width2 and height2. draw
		// later writes them back into the scene.
		this.scene = scene;
		this.scene.resourceId = 2;
		this.scene.hasPendingTasks();
		this.screenX = this.scene.width2;
		this.screenY = this.scene.height2;
		// Runs last, so the scene and doorData must both be in place.
		onShow();
	}
}

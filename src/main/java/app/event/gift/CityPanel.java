/*
 * Renders one building of the city list as a scroll-list tile and reacts to taps on it. onShow
 * rebuilds the child widgets from the current BuildingRequirements: a DetailScreen for
 * requiredResource, two HuntPetViews for the pets whose ids are stored in resourceId and
 * resourceAmount, and two BuildingPanels for the gift-count minimums. It also fills the money line
 * and the action button. draw lays the children into layout rectangles and tints unmet
 * requirements. runTasks rebuilds when needed, forwards the action command to the listener and
 * opens detail views for tapped regions. onShow must run before draw and runTasks, since both use
 * the children it creates.
 */
package app.event.gift;

import engine.Actor;
import app.config.GameState;
import app.dialog.TileCell;
import m.aj.gift.PetGiftCounter;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.scheduler.DetailScreen;
import app.scheduler.QueueEntry;
import app.sprite.SlotPanel;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.model2.Pet;
import app.arena.ui.HuntPetView;
import app.arena.ui.HuntScene;
import app.arena.ui.HuntSceneParams;
import app.village.data.BuildingRequirements;
import app.village.data.TextLookup;

public final class CityPanel extends TileCell {
    public UiCache view;
    public LayoutNode scene;
    /**
     * The item on display; set by setItem and compared with previousBuilding to detect a new item.
     */
    public BuildingRequirements currentBuilding;
    /**
     * The item that onShow last built children for.
     */
    public BuildingRequirements previousBuilding;
    /**
     * Layout element 34, whose resourceIndex picks the tile background for the met and selected
     * state.
     */
    public IndexedElement sprite;
    /**
     * Receives the building on command 31; newCell passes it on to every copied cell.
     */
    public Listener listener;
    public DetailScreen resourceSlot;
    public HuntPetView firstCostView;
    public HuntPetView secondCostView;
    /**
     * Each stat panel reports its own needsRefresh, which runTasks uses to rebuild this cell when
     * a gift count changes.
     */
    public BuildingPanel firstStatPanel;
    public BuildingPanel secondStatPanel;

    @Override
    public Widget findChild(Text name, boolean onSubtree) {
        return Group.findChildAt(this, name, onSubtree);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void update() {
        if (view != null) {
            view.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public void addChild(Widget child, Action onComplete) {
        Group.addChild(this, child, onComplete);
    }

    @Override
    public void draw(Canvas2 g) {
        scene.posX = (short) Widget.originX(this);
        scene.posY = (short) Widget.originY(this);
        scene.width2 = (short) screenX;
        scene.height2 = (short) screenY;
        scene.alpha = Canvas2.blend(opacity, pointerState);
        // Each layout rectangle is turned into an offset from the scene origin before it becomes
        // the child's bounds: rect x 130 with posX 100 gives 30.
        Rect firstCostBounds = scene.computeRect(28);
        int firstCostX = firstCostBounds.x - scene.posX;
        int firstCostY = firstCostBounds.y - scene.posY;
        Widget.setBounds(firstCostView, firstCostX, firstCostY, firstCostBounds.width, firstCostBounds.height);
        Rect secondCostBounds = scene.computeRect(27);
        int secondCostX = secondCostBounds.x - scene.posX;
        int secondCostY = secondCostBounds.y - scene.posY;
        Widget.setBounds(secondCostView, secondCostX, secondCostY, secondCostBounds.width, secondCostBounds.height);
        Rect firstStatBounds = scene.computeRect(23);
        int firstStatX = firstStatBounds.x - scene.posX;
        int firstStatY = firstStatBounds.y - scene.posY;
        Widget.setBounds(firstStatPanel, firstStatX, firstStatY, firstStatBounds.width, firstStatBounds.height);
        Rect secondStatBounds = scene.computeRect(33);
        int secondStatX = secondStatBounds.x - scene.posX;
        int secondStatY = secondStatBounds.y - scene.posY;
        Widget.setBounds(secondStatPanel, secondStatX, secondStatY, secondStatBounds.width, secondStatBounds.height);
        Rect slotBounds = scene.computeRect(30);
        int slotX = slotBounds.x - scene.posX;
        int slotY = slotBounds.y - scene.posY;
        Widget.setBounds(resourceSlot, slotX, slotY, slotBounds.width, slotBounds.height);
        // Background index by state: met and selected 26, met only 25, unmet and selected 24,
        // unmet 23.
        if (currentBuilding.meetsAllRequirements()) {
            if (currentBuilding.selected) {
                sprite.resourceIndex = 26;
            } else {
                sprite.resourceIndex = 25;
            }
        } else if (currentBuilding.selected) {
            sprite.resourceIndex = 24;
        } else {
            sprite.resourceIndex = 23;
        }
        // requirements that are not met are shown greyed out
        if (!currentBuilding.hasFirstResource()) {
            Text zero = Text.valueOf(0);
            firstCostView.textBox.setShiftedText(zero, '0');
            if (firstCostView.petImage.visible) {
                firstCostView.petImage.effect.lastFrame = Canvas2.packColor(200, 128, 128, 128);
            }
        }
        if (!currentBuilding.hasSecondResource()) {
            Text zero = Text.valueOf(0);
            secondCostView.textBox.setShiftedText(zero, '0');
            if (secondCostView.petImage.visible) {
                secondCostView.petImage.effect.lastFrame = Canvas2.packColor(200, 128, 128, 128);
            }
        }
        // The tint applies only once the panel has made its sprite visible, which its draw does
        // after the sprite's pak has loaded.
        if (!currentBuilding.hasFirstStat() && firstStatPanel.buildingSprite.visible) {
            firstStatPanel.buildingSprite.effect.lastFrame = Canvas2.packColor(200, 128, 128, 128);
        }
        if (!currentBuilding.hasSecondStat() && secondStatPanel.buildingSprite.visible) {
            secondStatPanel.buildingSprite.effect.lastFrame = Canvas2.packColor(200, 128, 128, 128);
        }
        scene.draw(g);
        // Children draw after the scene, so the cost views, stat panels and resource slot sit on
        // top of the layout.
        Group.drawChildren(this, g);
    }

    @Override
    public void onLayout(Canvas2 g, int dx, int dy) {
    }

    @Override
    public void setItem(Actor item) {
        currentBuilding = (BuildingRequirements) item;
    }

    /**
     * Attaches a layout and listener and sizes the widget to the layout; CityScreen binds the
     * prototype cell this way, and newCell binds each copy.
     */
    public void bind(LayoutNode scene, Listener listener) {
        this.scene = scene;
        this.scene.resourceId = 22;
        this.scene.hasPendingTasks();
        this.listener = listener;
        this.screenX = this.scene.width2;
        this.screenY = this.scene.height2;
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        // A rebuild is forced by any of three changes: a different item, or a changed gift count
        // in either stat panel.
        boolean shouldRefresh = currentBuilding != previousBuilding;
        if (firstStatPanel.needsRefresh()) {
            shouldRefresh = true;
        }
        if (secondStatPanel.needsRefresh()) {
            shouldRefresh = true;
        }
        if (shouldRefresh) {
            onShow();
        }
        int cmd = scene.renderFrame();
        // The checks below are independent, so one tap is tested against the command and against
        // all four rectangles.
        if (Input.isTapped()) {
            switch (cmd) {
                // Command 31 hands the building to the listener; in CityScreen's list that
                // listener is a BuildingAction with step 1, which sends the server request.
                case 31:
                    if (listener != null) {
                        listener.onComplete(currentBuilding);
                    }
                    break;
                default:
                    break;
            }
            // Rect 30 is where draw places the resource slot; a tap there builds a hunt scene for
            // that slot's pet template.
            Rect r28 = scene.computeRect(30);
            int px28 = Input.getX();
            int py28 = Input.getY();
            if (SlotPanel.contains(r28.x, r28.y, r28.width, r28.height, px28, py28)) {
                HuntScene huntScene = new HuntScene();
                huntScene.buildScene(resourceSlot.current.pet.template);
            }
            // Rect 28 holds the first cost view; a tap opens a BuildingMenu for the pet with id
            // resourceId, at star level 100 and level 1.
            Rect r27 = scene.computeRect(28);
            int px27 = Input.getX();
            int py27 = Input.getY();
            if (SlotPanel.contains(r27.x, r27.y, r27.width, r27.height, px27, py27)) {
                Pet info28 = new Pet();
                int id28 = currentBuilding.resourceId;
                info28.template = game.petData.petSlots.getPetById(id28);
                info28.setStarLevel(100);
                info28.setLevel(1);
                BuildingMenu menu28 = new BuildingMenu();
                menu28.showBuilding(info28);
            }
            // Rect 27 holds the second cost view and does the same for the pet whose id is stored
            // in resourceAmount.
            Rect r26 = scene.computeRect(27);
            int px26 = Input.getX();
            int py26 = Input.getY();
            if (SlotPanel.contains(r26.x, r26.y, r26.width, r26.height, px26, py26)) {
                Pet info27 = new Pet();
                int id27 = currentBuilding.resourceAmount;
                info27.template = game.petData.petSlots.getPetById(id27);
                info27.setStarLevel(100);
                info27.setLevel(1);
                BuildingMenu menu27 = new BuildingMenu();
                menu27.showBuilding(info27);
            }
            // Rect 34 selects this building: every building in the loader is deselected first, so
            // at most one stays selected across the whole list.
            Rect r34 = scene.computeRect(34);
            int px34 = Input.getX();
            int py34 = Input.getY();
            if (SlotPanel.contains(r34.x, r34.y, r34.width, r34.height, px34, py34)) {
                GameState state = GameState.getInstance();
                int count = state.buildingLoader.buildings.size();
                for (int i = 0; i < count; i++) {
                    BuildingRequirements req = (BuildingRequirements) state.buildingLoader.buildings.get(i);
                    req.selected = false;
                }
                currentBuilding.selected = true;
            }
        }
        Group.dispatchInput(this);
    }

    @Override
    public void removeChild(Widget child, Action onComplete) {
        Group.removeChild(this, child, onComplete);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public boolean isTappable() {
        return false;
    }

    @Override
    public Actor getItem() {
        return currentBuilding;
    }

    @Override
    public TileCell newCell() {
        // The copy gets a copied scene and the same listener but no view, item or children; those
        // come later from setItem and onShow.
        LayoutNode scene = this.scene.createCopy();
        CityPanel cell = new CityPanel();
        cell.bind(scene, listener);
        return cell;
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
        // Recording the item first means the next runTasks sees no item change.
        previousBuilding = currentBuilding;
        scene.resourceId = 22;
        sprite = (IndexedElement) scene.findById(34);
        // Each child is removed before its replacement is added, so repeated refreshes do not
        // stack old widgets in the group.
        if (resourceSlot != null) {
            Group.removeChild(this, resourceSlot, null);
        }
        Pet resourceInfo = new Pet();
        // The resource slot shows the pet for requiredResource as a fixed entry with star level
        // 100 and level 1.
        resourceInfo.template = game.petData.petSlots.getPetById(currentBuilding.requiredResource);
        resourceInfo.setStarLevel(100);
        resourceInfo.setLevel(1);
        QueueEntry resourceEntry = new QueueEntry();
        resourceEntry.pet = resourceInfo;
        resourceEntry.kind = 0;
        resourceSlot = new DetailScreen();
        resourceSlot.setItem(resourceEntry);
        resourceSlot.init();
        Group.addChild(this, resourceSlot, null);
        resourceSlot.enabled = true;
        resourceSlot.onShow();
        if (firstCostView != null) {
            Group.removeChild(this, firstCostView, null);
        }
        HuntSceneParams firstCostParams = new HuntSceneParams();
        firstCostParams.active = true;
        int id1 = currentBuilding.resourceId;
        firstCostParams.hunt = game.petData.petSlots.getPetById(id1);
        firstCostView = new HuntPetView();
        firstCostView.setItem(firstCostParams);
        firstCostView.setup();
        Group.addChild(this, firstCostView, null);
        firstCostView.enabled = true;
        firstCostView.onShow();
        if (secondCostView != null) {
            Group.removeChild(this, secondCostView, null);
        }
        HuntSceneParams secondCostParams = new HuntSceneParams();
        secondCostParams.active = true;
        int id2 = currentBuilding.resourceAmount;
        secondCostParams.hunt = game.petData.petSlots.getPetById(id2);
        secondCostView = new HuntPetView();
        secondCostView.setItem(secondCostParams);
        secondCostView.setup();
        Group.addChild(this, secondCostView, null);
        secondCostView.enabled = true;
        secondCostView.onShow();
        if (firstStatPanel != null) {
            Group.removeChild(this, firstStatPanel, null);
        }
        PetGiftCounter statInfo = new PetGiftCounter();
        // The stat panel gets a counter for statId whose count is the required minimum, so its
        // label reads live count over minimum.
        statInfo.index = currentBuilding.statId;
        statInfo.setCount(currentBuilding.statMinimum);
        firstStatPanel = new BuildingPanel();
        firstStatPanel.setItem(statInfo);
        // buildView gives each stat panel its own UiCache and layout, unlike cells copied with
        // newCell.
        firstStatPanel.buildView();
        Group.addChild(this, firstStatPanel, null);
        firstStatPanel.enabled = true;
        firstStatPanel.onShow();
        if (secondStatPanel != null) {
            Group.removeChild(this, secondStatPanel, null);
        }
        PetGiftCounter statInfo2 = new PetGiftCounter();
        statInfo2.index = currentBuilding.secondStatId;
        statInfo2.setCount(currentBuilding.secondStatMinimum);
        secondStatPanel = new BuildingPanel();
        secondStatPanel.setItem(statInfo2);
        secondStatPanel.buildView();
        Group.addChild(this, secondStatPanel, null);
        secondStatPanel.enabled = true;
        secondStatPanel.onShow();
        Text costLabel = new Text();
        if (currentBuilding.hasCash()) {
            costLabel.value = "";
        } else {
            costLabel.value = "";
        }
        Text currentCoins = GameState.formatNumberShort(game.player.getMoney());
        // cashRequired counts in units of 10000: a value of 3 is shown as 30000, the same factor
        // hasCash compares with.
        Text requiredCoins = GameState.formatNumberShort(currentBuilding.cashRequired * 10000);
        Text cost = costLabel.append(currentCoins).append("").append(requiredCoins);
        AnimatedLayer costText = (AnimatedLayer) scene.findById(43);
        costText.name = cost;
        GroupElement actionButton = (GroupElement) scene.findById(31);
        // hasStates follows meetsAllRequirements, so the button reflects whether every requirement
        // is met.
        actionButton.hasStates = currentBuilding.meetsAllRequirements();
        Text buttonImage = TextLookup.getText(127303);
        actionButton.imageRef = buttonImage;
    }
}

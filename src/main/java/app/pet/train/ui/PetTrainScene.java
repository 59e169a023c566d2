/*
 * Shows the pet training screen as a mode of a GameScreen. prepare must run first: it builds the
 * root view from layout screen 34 and creates a TrainingScene from resource 6 of the same screen.
 * It slides that sub-screen into the centre of panel 3 and binds its elements by id. It also shows
 * or hides three optional stat rows from the player's VIP reward counters. Each frame, draw places
 * the root layout at the widget's origin. runTasks fades the scene out and removes it once the
 * container's active mode handler is something else.
 */
package app.pet.train.ui;

import app.anim.FadeAction;
import app.anim.BoundsAction;
import app.mathutil.Text;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.layout2.TiledImageLayer;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.layout2.LayoutNode;
import app.layout2.GroupElement;
import app.layout2.CenteredImageElement;
import app.model2.Pet;
import app.screen.GameScreen;
import app.screen.ModeHandler;
import m.cf.vip.VipRewardItem;
import app.ui.Group;
import app.ui.Widget;
import app.ui.Action;

public final class PetTrainScene extends ModeHandler {
    public LayoutNode layout;
    /**
     * Starts as the cached panel cast to TrainingScene; prepare replaces it with a freshly built
     * one, and setModel forwards to it only when it is non-null.
     */
    public TrainingScene trainingScene = (TrainingScene) cachedPanel;
    /**
     * Cleared at the start of every update, before children update.
     */
    public UiCache loader = game.createUiCache();

    public PetTrainScene() {
        this.bounds = game.villageBounds;
    }

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return this.layout.computeRect(id);
    }

    @Override
    public final void update() {
        this.loader.clear();
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void setModel(Pet pet) {
        this.model = pet;
        if (this.trainingScene != null) {
            this.trainingScene.initPet(pet);
        }
    }

    @Override
    public final void prepare(GameScreen screen, Pet pet) {
        this.model = pet;
        // Root and sub-screen both come from screen 34; resourceId 0 selects the root view and 6
        // the training panel.
        this.loader.loadScreen(34, -1);
        this.layout = this.loader.createView(34);
        this.layout.resourceId = 0;
        this.layout.setBounds(0, 0, this.screenX, this.screenY);
        Group.addChild(screen, this, null);
        this.hovered = true;
        // Destination area for the sub-screen, read from root element 3 before it is adjusted
        // below.
        Rect panel = this.layout.computeRect(3);
        this.trainingScene = new TrainingScene();
        TrainingScene sub = this.trainingScene;
        sub.loader.loadScreen(34, -1);
        sub.layout = sub.loader.createView(34);
        sub.layout.resourceId = 6;
        sub.layout.hasPendingTasks();
        // Center the sub-screen inside the panel area and fit the panel to its size.
        panel.x += (panel.width - sub.layout.width2) / 2;
        panel.y += (panel.height - sub.layout.height2) / 2;
        // Example: a panel 400 wide with a 300-wide sub-screen moves right by 50, then shrinks to
        // 300, so the sub-screen sits centred.
        panel.width = sub.layout.width2;
        panel.height = sub.layout.height2;
        BoundsAction move = new BoundsAction();
        // Slides the sub-screen horizontally from x equal to its screenX to the centred panel x,
        // with y, width and height fixed.
        BoundsAction.start(move, sub, false, 6, sub.screenX, panel.y, panel.width, panel.height, panel.x, panel.y, panel.width, panel.height);
        Group.addChild(this, sub, move);
        // Each element is fetched by its layout id and cast; a layout whose element at an id has
        // another type fails here with ClassCastException.
        sub.ringB = (GroupElement) sub.layout.findById(3);
        sub.ringA = (GroupElement) sub.layout.findById(2);
        sub.arrowLeft = (GroupElement) sub.layout.findById(20);
        sub.statusFeed = (GroupElement) sub.layout.findById(4);
        sub.statusPlay = (GroupElement) sub.layout.findById(11);
        sub.statusRest = (GroupElement) sub.layout.findById(13);
        sub.statusStudy = (GroupElement) sub.layout.findById(12);
        sub.statusIdle = (GroupElement) sub.layout.findById(14);
        sub.arrowRight = (GroupElement) sub.layout.findById(25);
        sub.iconA = (GroupElement) sub.layout.findById(31);
        sub.iconB = (GroupElement) sub.layout.findById(32);
        sub.iconC = (GroupElement) sub.layout.findById(33);
        sub.costLabel = (TextLayer) sub.layout.findById(15);
        sub.staminaLabel = (TextLayer) sub.layout.findById(16);
        sub.strengthLabel = (TextLayer) sub.layout.findById(17);
        sub.intellectLabel = (TextLayer) sub.layout.findById(18);
        sub.happinessLabel = (TextLayer) sub.layout.findById(19);
        sub.viewSlot = (CenteredImageElement) sub.layout.findById(1);
        sub.offsetY2 = (CenteredImageElement) sub.layout.findById(26);
        sub.bgLayerA = (CenteredImageElement) sub.layout.findById(27);
        sub.bgLayerB = (CenteredImageElement) sub.layout.findById(30);
        sub.costLabel.align = -1;
        sub.staminaLabel.align = -1;
        sub.strengthLabel.align = -1;
        sub.intellectLabel.align = -1;
        sub.happinessLabel.align = -1;
        // The rest, study and idle rows, with their labels and images, start hidden and are shown
        // only by the VIP checks below.
        sub.statusRest.visible = false;
        sub.statusStudy.visible = false;
        sub.statusIdle.visible = false;
        sub.strengthLabel.visible = false;
        sub.intellectLabel.visible = false;
        sub.happinessLabel.visible = false;
        sub.offsetY2.visible = false;
        sub.bgLayerA.visible = false;
        sub.bgLayerB.visible = false;
        // Player attribute 12 indexes the VIP item list. Counters 12, 13 and 14 of that item, when
        // non-zero, each reveal one row: rest, study and idle in that order.
        int rewardIndex = sub.game.player.attributes.get(12);
        VipRewardItem rewardItem = (VipRewardItem) sub.game.vip.vipItems.get(rewardIndex);
        if ((rewardItem.counters.get(12) != 0 ? 1 : 0) != 0) {
            sub.statusRest.visible = true;
            sub.strengthLabel.visible = true;
            sub.offsetY2.visible = true;
        }
        if ((rewardItem.counters.get(13) != 0 ? 1 : 0) != 0) {
            sub.statusStudy.visible = true;
            sub.intellectLabel.visible = true;
            sub.bgLayerA.visible = true;
        }
        if ((rewardItem.counters.get(14) != 0 ? 1 : 0) != 0) {
            sub.statusIdle.visible = true;
            sub.happinessLabel.visible = true;
            sub.bgLayerB.visible = true;
        }
        sub.firstStatLabel = (TextLayer) sub.layout.findById(5);
        sub.secondStatLabel = (TextLayer) sub.layout.findById(6);
        sub.thirdStatLabel = (TextLayer) sub.layout.findById(7);
        sub.firstStatGauge = sub.layout.computeRect(8);
        sub.secondStatGauge = sub.layout.computeRect(9);
        sub.thirdStatGauge = sub.layout.computeRect(10);
        // Delta labels come from the runTasks child list, not findById; child 23 goes to the
        // second label and 22 to the third.
        sub.firstDeltaLabel = (TiledImageLayer) sub.layout.runTasks().getChild(21);
        sub.secondDeltaLabel = (TiledImageLayer) sub.layout.runTasks().getChild(23);
        sub.thirdDeltaLabel = (TiledImageLayer) sub.layout.runTasks().getChild(22);
        // Runs last, so initPet sees every bound element and visibility flag.
        sub.initPet(pet);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        this.layout.posX = (short) Widget.originX(this);
        this.layout.posY = (short) Widget.originY(this);
        // Alpha combines the widget opacity with its pointer state each frame.
        this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.layout.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    // Fades out when the container shows another child.
    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // Leaves only when no tasks are pending, the scene has a container, and that container,
        // cast to GameScreen, shows another mode handler. It then fades from 255 to 0, removes
        // itself, and returns without dispatching input.
        if (!Widget.hasPending(this) && this.container != null && ((GameScreen) this.container).modeHandler != this) {
            FadeAction action = new FadeAction();
            FadeAction.start(action, this, true, 6, 255, 0);
            this.container.removeChild(this, action);
            return;
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget node, Action action) {
        Group.removeChild(this, node, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}

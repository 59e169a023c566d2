package app.skill2;

import engine.Actor;
import app.dialog.GridView;
import app.dialog.ListView;
import app.layout2.GroupElement;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.scene.Scene;
import app.skill.SkillData;
import app.skill.SkillSlot;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/**
 * Scene 59, the village role-skill (shard) screen: a hand row of held skill slots, the pool pile,
 * the discard cards paged by kind, and the current slot to place. Steps are entered only through
 * nextStep, applied at the start of runTasks; the step entered becomes the tap mode that StepTask
 * reads.
 */
public final class VillageShardScreen extends Scene {
    // The main layer's buttons (values read where no source names them).
    static final int START = 40;
    static final int MORE_ROUNDS = 41;
    static final int PREVIEW = 42;
    static final int SKILL = 43;
    static final int RIG = 44;
    public UiCache ui;
    public LayoutNode mainLayer;
    public ListView handLayer;
    public ListView pileLayer;
    public GridView discardLayer;
    public ShardHandView handView;
    public ShardPileView pileView;
    public XunSkillSlotView currentPile;
    // The slot the last tap chose (to place, swap or discard).
    public SkillSlot shardData = new SkillSlot();
    public GroupElement confirmButton;
    public LayoutElement messagePanel;
    public Rect layoutSlot;
    public Rect leftSlot;
    public Rect rightSlot;
    // Tier given to a hand slot by its position; one more than the hand size (see StepTask 1).
    public IntList actionQueue = new IntList();
    public int mode = -1;
    public int nextStep = 0;

    public VillageShardScreen() {
        game.pakCache.pushLayer();
        this.ui = game.createUiCache();
    }

    @Override
    public Widget findChild(Text id, boolean recursive) {
        return Group.findChildAt(this, id, recursive);
    }

    @Override
    public Rect findById(int id) {
        return this.mainLayer == null ? null : this.mainLayer.computeRect(id);
    }

    @Override
    public void update() {
        this.ui.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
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
    public void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public void draw(Canvas2 canvas) {
        if (this.mainLayer != null) {
            this.mainLayer.posX = (short) Widget.originX(this);
            this.mainLayer.posY = (short) Widget.originY(this);
            this.mainLayer.draw(canvas);
        }
        Group.drawChildren(this, canvas);
    }

    @Override
    public void setContent(Actor data) {
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        Input.consume(512);
        if (this.nextStep != -1) {
            int step = this.nextStep;
            this.nextStep = -1;
            if (step == 0) {
                load();
                chooseNextState();
            } else {
                this.mode = step;
            }
        }
        if (this.mainLayer != null) {
            // Its buttons start a round (step 3), buy rounds (14), preview (17), cast the skill (95)
            // or open the rig (#60, which nothing else opens).
            int step = 0;
            switch (this.mainLayer.renderFrame()) {
            case START:
                step = 3;
                break;
            case MORE_ROUNDS:
                step = 14;
                break;
            case PREVIEW:
                step = 17;
                break;
            case SKILL:
                step = 95;
                break;
            case RIG:
                game.screens.setScene(60, 1, false);
                break;
            }
            if (step != 0) {
                newStep(step).onComplete(null);
                Input.consume();
            }
        }
        Group.dispatchInput(this);
    }

    // Builds the layout, the three layers and the two views from the role-skill data.
    private void load() {
        SkillData data = game.skillData;
        this.ui.loadScreen(165, -1);
        this.mainLayer = this.ui.createView(165);
        this.mainLayer.setBounds(0, 0, this.screenX, this.screenY);
        this.confirmButton = (GroupElement) this.mainLayer.findById(2);
        this.messagePanel = this.mainLayer.findById(3);
        this.layoutSlot = this.mainLayer.computeRect(5);
        this.leftSlot = this.mainLayer.computeRect(3);
        this.rightSlot = this.mainLayer.computeRect(2);

        this.handLayer = new ListView();
        XunSkillSlotView handCell = new XunSkillSlotView();
        handCell.initPanel();
        handCell.listener = newStep(1);
        ListView.setup(this.handLayer, true, data.bufferC, handCell, null);
        Widget.setBounds(this.handLayer, this.layoutSlot.x, this.layoutSlot.y, this.layoutSlot.width, this.layoutSlot.height);
        Group.addChild(this, this.handLayer, null);

        this.pileLayer = new ListView();
        XunSkillSlotView pileCell = new XunSkillSlotView();
        pileCell.initPanel();
        pileCell.listener = newStep(2);
        ListView.setup(this.pileLayer, true, data.poolSlots, pileCell, null);
        Rect pileRect = this.mainLayer.computeRect(18);
        Widget.setBounds(this.pileLayer, pileRect.x, pileRect.y, pileRect.width, pileRect.height);
        Group.addChild(this, this.pileLayer, null);

        this.handView = new ShardHandView();
        this.handView.poolNum = data.poolNum;
        Widget.setBounds(this.handView, pileRect.x, pileRect.y, pileRect.width, pileRect.height);
        Group.addChild(this, this.handView, null);
        this.pileView = new ShardPileView();
        Widget.setBounds(this.pileView, pileRect.x, pileRect.y, pileRect.width, pileRect.height);
        Group.addChild(this, this.pileView, null);
        resetCardPanel();
        rebuildHandPanel();
    }

    private StepTask newStep(int action) {
        StepTask task = new StepTask();
        task.setup(this, action);
        return task;
    }

    // Status 5 means the held slots must be swapped first; any other status goes back to the
    // tap mode that places the next pool slot.
    public void chooseNextState() {
        SkillData data = game.skillData;
        if (data.status == 5) {
            this.nextStep = 11;
        } else if (data.bufferB.size() > 0) {
            this.nextStep = 8;
        } else {
            this.nextStep = 6;
        }
    }

    // The swap step shows the discard cards (refreshed by StepTask 6) to pick the slot to give up.
    public void openSwapDialog() {
        this.discardLayer.pageIndex = 0;
        this.nextStep = 11;
    }

    // The discard step lets the player pick a hand slot to drop.
    public void openDiscardDialog() {
        this.nextStep = 9;
    }

    // The hand row is rebuilt from bufferC; each position's tier comes from actionQueue.
    public void rebuildHandPanel() {
        ObjectList held = game.skillData.bufferC;
        int n = held.size();
        this.actionQueue.resize(n + 1);
        for (int i = 0; i <= n; i++) {
            this.actionQueue.values[i] = i < n ? ((SkillSlot) held.get(i)).tier : 0;
        }
        this.handLayer.adapter = held;
        this.handLayer.syncCells();
    }

    // The hand slots that may be discarded: every one below tier 5 (tier 5 is being placed).
    public ObjectList collectDiscardable() {
        ObjectList out = new ObjectList();
        int n = this.handLayer.adapter.size();
        for (int i = 0; i < n; i++) {
            SkillSlot slot = (SkillSlot) this.handLayer.adapter.get(i);
            if (slot != null && slot.tier < 5) {
                out.add(slot);
            }
        }
        return out;
    }

    // The discard cards are rebuilt from a copy of the role skills, on their first page.
    public void resetCardPanel() {
        if (this.discardLayer != null) {
            Group.removeChild(this, this.discardLayer, null);
        }
        this.discardLayer = new GridView();
        XunSkillCostView cell = new XunSkillCostView();
        cell.initPanel();
        GridView.setup(this.discardLayer, true, game.skillData.copyRoleSkills(), cell, newStep(5));
        Rect rect = this.leftSlot;
        Widget.setBounds(this.discardLayer, rect.x, rect.y, rect.width, rect.height);
        Group.addChild(this, this.discardLayer, null);
    }
}

/*
 * One row of a VIP reward grid, bound to a VipRewardItem. bindSceneState attaches a layout node
 * and finds its child layers by fixed ids, and newCell clones that node into a fresh cell;
 * bindSceneState must run before draw or runTasks. onShow fills in the row number and reward
 * texts, and draw hides one element once the reward is claimed. runTasks treats frame result 28 as
 * a claim: it checks the VIP level and free space, then marks the item claimed, sends the claim
 * request and starts VipTaskRunner to grant the entries one by one.
 */
package m.cf.scene;

import app.config.AppState;
import app.config.GameState;

import app.dialog.MatchScreen;
import app.dialog.TileCell;

import engine.Actor;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;

import game.gem.GemText;
import app.model2.MessageLookup;
import m.bp.rewards.Reward;
import m.cf.pet.PetRewardHandler;
import m.cf.vip.VipRewardItem;
import m.cf.vip.VipTaskRunner;

import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class VipScene extends TileCell
{
    public LayoutElement sceneHost;
    public AnimatedLayer leftPanel;
    public AnimatedLayer rightPanel;
    public TextLayer vipLayout;
    public LayoutNode sceneState;
    public VipRewardItem vipData;
    public UiCache scene;
    
    @Override
    public final void queueTask(final Action action) {
        Widget.addTask(this, action);
    }
    
    @Override
    public final Widget findChild(final Text text, final boolean recursive) {
        return Group.findChildAt(this, text, recursive);
    }
    
    @Override
    public final void addChild(final Widget widget, final Action action) {
        Group.addChild(this, widget, action);
    }
    
    @Override
    public final void removeChild(final Widget widget, final Action action) {
        Group.removeChild(this, widget, action);
    }
    
    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
    
    @Override
    public final boolean isTappable() {
        return true;
    }
    
    @Override
    public final void onLayout(final Canvas2 canvas, final int x, final int y) {
    }
    
    @Override
    public final void setItem(final Actor item) {
        // The item must be a VipRewardItem; any other Actor fails the cast.
        this.vipData = (VipRewardItem)item;
    }
    
    @Override
    public final void onShow() {
        // The cell shows index + 1, so the cell at index 0 reads 1.
        final Text number = Text.valueOf(this.index + 1);
        this.vipLayout.setShiftedText(number, '0');
        this.leftPanel.name = this.vipData.desc;
        this.rightPanel.name = this.vipData.vipReward;
    }
    
    @Override
    public final void onHide() {
    }
    
    @Override
    public final void update() {
        if (this.scene != null) {
            this.scene.clear();
        }
        Group.updateChildren(this);
    }
    
    @Override
    public final Actor getItem() {
        return this.vipData;
    }
    
    @Override
    public final void draw(final Canvas2 canvas) {
        this.sceneState.posX = (short)Widget.originX(this);
        this.sceneState.posY = (short)Widget.originY(this);
        this.sceneState.width2 = (short)this.screenX;
        this.sceneState.height2 = (short)this.screenY;
        this.sceneState.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // Slot 26 is the claimed flag, so sceneHost (element 28) disappears once the level is
        // claimed. This includes the frame right after a claim in runTasks.
        if (this.vipData.counters.get(26) != 0) {
            this.sceneHost.visible = false;
        }
        else {
            this.sceneHost.visible = true;
        }
        this.sceneState.draw(canvas);
    }
    
    @Override
    public final TileCell newCell() {
        // The node is copied so that each cell draws and tracks its own state; bindSceneState then
        // looks up the child layers in the copy.
        final LayoutNode createCopy = this.sceneState.createCopy();
        final VipScene vipScene = new VipScene();
        vipScene.bindSceneState(createCopy);
        return vipScene;
    }
    
    @Override
    public final Rect findById(final int id) {
        return null;
    }
    
    public final void bindSceneState(final LayoutNode sceneState) {
        this.sceneState = sceneState;
        this.sceneState.resourceId = 22;
        this.sceneState.hasPendingTasks();
        // These lookups cast by fixed ids, so if the element with that id has another type, the
        // cast fails here rather than later in draw.
        this.vipLayout = (TextLayer)this.sceneState.findById(27);
        this.leftPanel = (AnimatedLayer)this.sceneState.findById(29);
        this.rightPanel = (AnimatedLayer)this.sceneState.findById(30);
        this.sceneHost = this.sceneState.findById(28);
        // The cell takes the node's size here, and draw writes screenX and screenY back into the
        // node on every frame.
        this.screenX = this.sceneState.width2;
        this.screenY = this.sceneState.height2;
    }
    
    @Override
    public final void runTasks() {
        boolean ok = true;
        switch (this.sceneState.renderFrame()) {
            case 28: {
                final VipRewardItem vipData = this.vipData;
                final GameState instance = GameState.getInstance();
                // Attribute 12 is compared with counter 0, which VipPanel.loadVipItems sets to the
                // item's list position. For example, a player at 2 tapping entry 3 is refused.
                final int vipLevel = instance.player.attributes.get(12);
                final int itemLevel = vipData.counters.get(0);
                if (vipLevel < itemLevel) {
                    ok = false;
                    final Text text = new Text("Vip\u7b49\u7ea7\u4e0d\u591f\u3002");
                    new MatchScreen().castSpell(text, 6, 1, null);
                }
                else {
                    // The text before ':' in each entry gives its reward type. Type 8 needs a free
                    // gem bag slot, and type 9 needs a pet list that is not full. The first
                    // failing entry shows its message and stops the scan, leaving ok false.
                    for (int size = vipData.rewardList.size(), i = 0; i < size; ++i) {
                        final int type = Reward.getRewardType((Text)((Text)vipData.rewardList.get(i)).split(':').get(0));
                        if (type == 8 && !instance.gems.bag.hasFreeSlot()) {
                            final Text message = GemText.gemText(196415);
                            ok = false;
                            new MatchScreen().castSpell(message, 6, 1, null);
                            break;
                        }
                        if (type == 9 && instance.petData.pets.isFull()) {
                            final Text message = MessageLookup.getMessage(438910);
                            ok = false;
                            new MatchScreen().castSpell(message, 6, 1, null);
                            break;
                        }
                    }
                    if (ok) {
                        // The claimed flag is set locally before the request is sent, so the row
                        // shows as claimed without waiting for the reply.
                        vipData.counters.set(26, 1);
                        final PetRewardHandler handler = instance.session.petRewards;
                        final GameState state = GameState.getInstance();
                        final Text module = new Text("villagecp");
                        final Text action = new Text("vipreward");
                        final Text operation = new Text("receive");
                        final JsonObject params = new JsonObject();
                        params.put(new Text("vipLevel"), itemLevel);
                        final AppState appState = AppState.getInstance();
                        // 8700 is the request id that PetRewardHandler.buildPetReward handles,
                        // adding any pets and gems found in the reply.
                        state.session.send(appState.baseUrl, module, action, operation, 8700, params, true, true, true, null);
                        // The runner removes entries from vipData.rewardList as it goes, so this
                        // item's list shrinks by one per notice. Because callback is null, nothing
                        // runs after the last notice.
                        final VipTaskRunner vipTaskRunner = new VipTaskRunner();
                        vipTaskRunner.current = vipData;
                        vipTaskRunner.callback = null;
                        vipTaskRunner.runPendingTask();
                    }
                }
                // Sound 0 marks a claim that passed the checks, and sound 13 marks a refusal.
                if (ok) {
                    game.sound.play(0);
                    break;
                }
                game.sound.play(13);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    public final void removeChild_unused() {
    }
}

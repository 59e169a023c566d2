/*
 * Renders one list cell for a PlayerInfo from a layout template and reports a tap on the layout's
 * event 1 to the listener. setUp must run first, and newCell clones the template with the same
 * listener. onShow fills in the background, the name label and the avatar from the village config
 * and the player data. draw reruns onShow whenever pool membership or the second-range flag
 * differs from the values cached at the last onShow. runTasks lays out the children, renders the
 * layout frame and dispatches input.
 */
package app.scene7;

import engine.Actor;
import app.dialog.TileCell;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model3.PlayerInfo;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import village.state.VillageText;

public final class GameScene extends TileCell {
    /**
     * Layout tree owned by this cell; onShow looks up element ids 1, 83 and 84 in it.
     */
    public LayoutNode renderState;
    /**
     * Results of hasItem and isInSecondRange as recorded by the last onShow; draw compares the
     * current results against these.
     */
    public boolean poolFlagCached;
    public boolean bonusFlagCached;
    public UiCache view;
    public Listener listener;
    public PlayerInfo sceneData;

    @Override public Widget findChild(Text tag, boolean deep) { return Group.findChildAt(this, tag, deep); }
    @Override public void addChild(Widget child, Action mode) { Group.addChild(this, child, mode); }
    @Override public void queueTask(Action mode) { Widget.addTask(this, mode); }
    @Override public boolean hasPendingTasks() { return Widget.hasPending(this); }
    @Override public void update() { if (view != null) view.clear(); Group.updateChildren(this); }
    @Override public Actor getItem() { return sceneData; }
    @Override public void setItem(Actor item) { sceneData = (PlayerInfo) item; }
    @Override public boolean isTappable() { return false; }
    @Override public void removeChild(Widget child, Action mode) { Group.removeChild(this, child, mode); }
    @Override public Rect findById(int id) { return null; }
    @Override public void onHide() { }
    @Override public void onLayout(Canvas2 canvas, int width, int height) { }

    @Override
    public void draw(Canvas2 canvas) {
        Group.drawChildren(this, canvas);
        // Position, size and alpha are pushed into the layout on every frame; the casts to short
        // wrap any value outside the short range.
        renderState.posX = (short) Widget.originX(this);
        renderState.posY = (short) Widget.originY(this);
        renderState.width2 = (short)screenX;
        renderState.height2 = (short)screenY;
        renderState.alpha = Canvas2.blend(opacity, pointerState);

        // refresh the layout when the activity state changed since the last onShow
        boolean bonusFlag = game.villageConfig.isInSecondRange();
        // A changed second-range flag already triggers a full refresh, so the membership check
        // runs only when that flag matches.
        if (bonusFlagCached != bonusFlag) {
            onShow();
        } else {
            boolean joined = game.villageConfig.hasItem(sceneData.userId);
            if (poolFlagCached != joined) onShow();
        }

        renderState.draw(canvas);
    }

    @Override
    public TileCell newCell() {
        // Each copy gets its own layout through createCopy but shares this cell's listener; its
        // sceneData starts unset and must be set before onShow or draw.
        LayoutNode state = this.renderState.createCopy();
        GameScene copy = new GameScene();
        copy.setUp(state, listener);
        return copy;
    }

    public void setUp(LayoutNode state, Listener listener) {
        this.renderState = state;
        this.listener = listener;
        // The layout's own width2 and height2 become this cell's screenX and screenY, which draw
        // writes back on every frame.
        this.renderState.resourceId = 2;
        this.renderState.hasPendingTasks();
        screenX = this.renderState.width2;
        screenY = this.renderState.height2;
    }

    @Override
    public void onShow() {
        // sceneData must already be set, because its userId is read here.
        poolFlagCached = game.villageConfig.hasItem(sceneData.userId);
        bonusFlagCached = game.villageConfig.isInSecondRange();
        GroupElement bg = (app.layout2.GroupElement)renderState.findById(1);
        // Background rule: hidden when the player is in the pool; otherwise shown, with hasStates
        // on only when outside the second range and rank is nonzero.
        if (poolFlagCached) {
            bg.visible = false;
        } else {
            bg.visible = true;
            if (bonusFlagCached) {
                bg.hasStates = false;
            } else if (game.villageConfig.rank == 0) {
                bg.hasStates = false;
            } else {
                bg.hasStates = true;
            }
        }
        AnimatedLayer label = (AnimatedLayer)renderState.findById(83);
        Text template = VillageText.getText(53177);
        // The placeholder0 text in template 53177 is replaced by the player's name.
        label.name = template.replace(game.placeholder0, sceneData.userName);
        TextureElement av = (app.layout2.TextureElement)renderState.findById(84);
        av.image = game.imageCache.fetch(sceneData.avatar, av.image).getImage();
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        // renderFrame returns an event id for this frame; only id 1, together with a click,
        // notifies the listener, which is passed the player data.
        int eventId = renderState.renderFrame();
        if (Input.wasClicked()) {
            switch (eventId) {
                case 1:
                    if (listener != null) listener.onComplete(sceneData);
                    break;
                default:
                    break;
            }
        }
        Group.dispatchInput(this);
    }
}

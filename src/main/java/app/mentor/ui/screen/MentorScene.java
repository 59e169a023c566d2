/*
 * Shows mentor candidates over a layout background and drives its own request and display steps.
 * height works as a one-shot command: runTasks copies it into width, resets it to -1 and runs it.
 * A value of 0 sends the candidate search, and 1 fills the list via playScene.
 * MentorResponseHandler fills eventQueue from the search reply and sets height to 1. While width
 * is 1, layout frame results open an info dialog (35) or fade the scene out (50).
 */
package app.mentor.ui.screen;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.ScrollList;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mentor.ConfigLookup;
import app.mentor.actions.MentorActions;
import engine.Actor;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class MentorScene extends Group {
    public UiCache root;
    public ScrollList window;
    public Listener listener;
    public ObjectList eventQueue = null;
    public LayoutNode sceneModel;//显示Ui文件

    public MentorScene() {
        GameState state = GameState.getInstance();
        // This pushed cache layer is popped again in update, so the two calls must stay paired.
        state.pakCache.pushLayer();
        this.root = state.createUiCache();
        this.eventQueue = new ObjectList();
    }

    @Override
    public final Widget findChild(Text name, boolean exact) {
        return null;
    }

    @Override
    public final Rect findById(int id) {
        return this.sceneModel.computeRect(id);
    }

    @Override
    public final void update() {
        // The listener is notified with a null item before root is released and the constructor's
        // cache layer is popped.
        if (this.listener != null) {
            this.listener.onComplete((Actor) null);
        }
        this.root.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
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
    public final void draw(Canvas2 canvas) {
        // sceneModel must be set before the first draw. It is drawn before the children, so the
        // list appears over the background.
        this.sceneModel.posX = (short) Widget.originX(this);
        this.sceneModel.posY = (short) Widget.originY(this);
        this.sceneModel.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.sceneModel.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // Any value other than -1 is a pending command. It becomes the mode in width and is
        // cleared, so it runs once; values other than 0 and 1 only change width.
        if (this.height != -1) {
            this.width = this.height;
            this.height = -1;
            switch (this.width) {
                case 0: {
                    MentorResponseHandler handler = new MentorResponseHandler();
                    handler.scene = this;
                    MentorActions actions = game.session.mentorActions;
                    GameState state = GameState.getInstance();
                    Text serviceName = new Text("villagecp");
                    Text methodName = new Text("mentor");
                    Text action = new Text("searchMater");
                    JsonObject param = new JsonObject();
                    AppState appState = AppState.getInstance();
                    // The reply, code 10000, goes to MentorResponseHandler.onResponse, which fills
                    // eventQueue and sets height to 1.
                    state.session.send(appState.baseUrl, serviceName, methodName, action, 10000, param, false, true, true, handler);
                    break;
                }
                case 1:
                    this.playScene();
                    break;
            }
        }
        switch (this.width) {
            case 1:
                switch (this.sceneModel.renderFrame()) {
                    // Frame result 35 plays sound 0 and opens a GameDialog built from name 22006
                    // and config item 367754.
                    case 35:
                        game.sound.play(0);
                        Text name = NameResolver.nameOf(22006);
                        Text configItem = ConfigLookup.getConfigItem(367754);
                        GameDialog dialog = new GameDialog();
                        dialog.showWithListener(name, configItem, 6, null);
                        Group.dispatchInput(this);
                        return;
                    // Result 50 plays sound 0 and starts the fade-out, then continues into
                    // default; each path dispatches input once before returning.
                    case 50:
                        game.sound.play(0);
                        showDialog();
                    default:
                        Group.dispatchInput(this);
                        return;
                }
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    public final void playScene() {
        // Needs window; the adapter's items are replaced by eventQueue.
        this.window.adapter.clear();
        this.window.adapter.setItems(this.eventQueue);
    }

    public final void showDialog() {
        // Fades alpha from 255 to 0 and hands the fade to DialogManager.show with this scene.
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, true, 6, 255, 0);
        DialogManager.show(this, fade);
    }
}

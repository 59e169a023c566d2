/*
 * Detail popup for one received proposal, filled and faded in by ProposeListItem when its row is
 * pressed. runTasks turns action 42 into closing, action 1 into a refuse request (code 9804) and
 * action 4 into an agree request (code 9803). Each request is answered through a
 * ProposeResponseHandler bound to this form. The constructor pushes a pak-cache layer, and update
 * pops it after clearing the form's cache and updating children, then notifies closeListener with
 * null.
 */
package m.aw.proposal.ui;

import app.anim.FadeAction;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.LabelLayer;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.config.AppState;
import app.config.GameState;
import app.session2.StatsBlock;
import m.aw.wedding.WeddingRequests;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class ProposalDetailForm extends Group {
    public TextureElement infoLabel;
    public UiCache container7;
    public AnimatedLayer timeLabel;
    public LabelLayer avatar;
    public TiledImageLayer actionButton;
    public AnimatedLayer nameLabel;
    public LayoutNode frame;
    /**
     * Row data for the shown proposal; its hits value is sent as the proposal id, and both
     * requests are skipped while it is null.
     */
    public StatsBlock proposeItem;
    public Listener closeListener;

    public ProposalDetailForm() {
        this.host.pakCache.pushLayer();
        this.container7 = this.host.createUiCache();
    }

    @Override
    public void update() {
        this.container7.clear();
        Group.updateChildren(this);
        this.host.pakCache.popLayer();
        if (this.closeListener != null) {
            this.closeListener.onComplete(null);
        }
    }

    @Override
    public void draw(Canvas2 g) {
        // The frame is moved to the widget origin on each draw, before the children draw over it.
        int alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.frame.posX = (short)Widget.originX(this);
        this.frame.posY = (short)Widget.originY(this);
        this.frame.alpha = alpha;
        this.frame.draw(g);
        Group.drawChildren(this, g);
    }

    @Override
    public void addChild(Widget widget, Action onError) {
        Group.addChild(this, widget, onError);
    }

    @Override
    public void removeChild(Widget widget, Action onComplete) {
        Group.removeChild(this, widget, onComplete);
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        // Action ids come from the loaded layout: 42 closes, 1 refuses, 4 agrees.
        int action = this.frame.renderFrame();
        switch (action) {
            case 42: {
                this.host.sound.play(0);
                this.openHistoryForm();
                break;
            }
            case 1: {
                if (this.proposeItem == null) break;
                ProposeResponseHandler handler = new ProposeResponseHandler();
                handler.attachForm(this);
                WeddingRequests weddingRequests = this.host.session.weddingRequests;
                int proposeId = this.proposeItem.hits;
                GameState game = GameState.getInstance();
                Text userType = new Text("user");
                Text coupleType = new Text("couple");
                Text actionName = new Text("refuse");
                JsonObject params = new JsonObject();
                // Refuse sends the id under Ids as text, e.g. hits 17 gives "17", while agree
                // sends it under Id as a number.
                params.put(new Text("Ids"), Text.valueOf(proposeId));
                AppState appState = AppState.getInstance();
                // Code 9804 here, and 9803 for agree, are the cases ProposeResponseHandler
                // switches on when the reply comes back.
                game.session.send(appState.baseUrl, userType, coupleType, actionName, 9804, params, false, true, true, handler);
                break;
            }
            case 4: {
                if (this.proposeItem == null) break;
                ProposeResponseHandler handler = new ProposeResponseHandler();
                handler.attachForm(this);
                WeddingRequests weddingRequests = this.host.session.weddingRequests;
                int proposeId = this.proposeItem.hits;
                GameState game = GameState.getInstance();
                Text userType = new Text("user");
                Text coupleType = new Text("couple");
                Text actionName = new Text("agree");
                JsonObject params = new JsonObject();
                params.put(new Text("Id"), proposeId);
                AppState appState = AppState.getInstance();
                game.session.send(appState.baseUrl, userType, coupleType, actionName, 9803, params, false, true, true, handler);
            }
        }
        Group.dispatchInput(this);
    }

    /**
     * Closes this form: starts a fade out (255 to 0) on it and passes that action to the
     * container's removeChild.
     */
    public void openHistoryForm() {
        FadeAction action = new FadeAction();
        FadeAction.start(action, this, true, 6, 255, 0);
        this.container.removeChild(this, action);
    }
}

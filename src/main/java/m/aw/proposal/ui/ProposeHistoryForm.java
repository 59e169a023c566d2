/*
 * Lists the proposals the player has received. rebuildView clears the notice flag and builds view
 * 162 as resource 2. It replaces any earlier scroll list with a new ScrollList over
 * weddingManager.beProposeList using a ProposeListItem template, fades the form in and asks the
 * server for the list; on the 9812 reply HistoryResponseHandler resyncs the rows. Action 43 closes
 * the form, and the response handlers also close it through openHistoryForm.
 */
package m.aw.proposal.ui;

import app.anim.FadeAction;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.ScrollList;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class ProposeHistoryForm extends Group {
    public LayoutNode frame;
    public ScrollList listWidget;
    public UiCache container8;
    public Listener closeListener;

    public ProposeHistoryForm() {
        this.host.pakCache.pushLayer();
        this.container8 = this.host.createUiCache();
        // This name is the one ProposeResponseHandler passes to findChild when it looks for this
        // form.
        this.bounds = new Text("BeProposesHistoryForm");
    }

    @Override
    public void update() {
        this.container8.clear();
        Group.updateChildren(this);
        this.host.pakCache.popLayer();
        if (this.closeListener != null) {
            this.closeListener.onComplete(null);
        }
    }

    @Override
    public void draw(Canvas2 g) {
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
        int action = this.frame.renderFrame();
        switch (action) {
            case 43: {
                this.host.sound.play(0);
                this.openHistoryForm();
            }
        }
        Group.dispatchInput(this);
    }

    /**
     * Same close as in ProposalDetailForm: a fade out (255 to 0) handed to the container's
     * removeChild.
     */
    public void openHistoryForm() {
        FadeAction action = new FadeAction();
        FadeAction.start(action, this, true, 6, 255, 0);
        this.container.removeChild(this, action);
    }

    public void rebuildView() {
        this.host.weddingManager.hasProposeNotice = false;
        this.closeListener = null;
        this.container8.loadScreen(162, -1);
        this.frame = this.container8.createView(162);
        this.frame.resourceId = 2;
        this.frame.width2 = (short)this.screenX;
        this.frame.height2 = (short)this.screenY;
        // Removing the old list first keeps repeated rebuilds from stacking lists on the form.
        if (this.listWidget != null) {
            Group.removeChild(this, this.listWidget, null);
            this.listWidget = null;
        }
        // Element 15 of the layout gives the area the list occupies.
        Rect scrollArea = this.frame.computeRect(15);
        ObjectList items = this.host.weddingManager.beProposeList;
        // The template row is bound to this form and view 162; its newCell builds further rows
        // from copies of that layout.
        ProposeListItem template = new ProposeListItem();
        template.container9 = template.host.createUiCache();
        template.container9.loadScreen(162, -1);
        template.addChild(this, template.container9.createView(162));
        this.listWidget = new ScrollList();
        ScrollList.init(this.listWidget, false, items, template, null);
        this.listWidget.scrollPos = 0;
        this.listWidget.spacing = 2;
        Widget.setBounds(this.listWidget, scrollArea.x, scrollArea.y, scrollArea.width, scrollArea.height);
        Group.addChild(this, this.listWidget, null);
        FadeAction action = new FadeAction();
        FadeAction.start(action, this, false, 6, 0, 255);
        Widget.beginInteraction(this, action, 0, 0, this.frame.width2, this.frame.height2);
        HistoryResponseHandler handler = new HistoryResponseHandler();
        handler.attachHistoryForm(this);
        // requestBeProposes empties beProposeList before sending, so the list has no rows until a
        // successful reply makes the handler call syncItems.
        this.host.session.weddingRequests.requestBeProposes(handler);
    }
}

/*
 * Acts on the replies to the agree (9803) and refuse (9804) requests sent from ProposalDetailForm,
 * and shows the server's message on any failure. On success both close the detail form. An agree
 * also closes the open history form and shows text 340657. A refusal has the history form request
 * its list again, so its rows are rebuilt from a fresh reply.
 */
package m.aw.proposal.ui;

import app.mathutil.Text;
import app.dialog.GameDialog;
import app.session2.TextLookup;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.Group;

public final class ProposeResponseHandler extends BaseHandler {
    public ProposalDetailForm form;

    public ProposeResponseHandler() {
        this.form = (ProposalDetailForm)ProposeResponseHandler.pendingTarget;
    }

    @Override
    public void onResponse(Response resp) {
        switch (resp.code) {
            case 9803: {
                if (resp.status == 0) {
                    this.form.openHistoryForm();
                    Text name = new Text("BeProposesHistoryForm");
                    // Looked up by the name ProposeHistoryForm sets in its constructor; null when
                    // no such form is open.
                    ProposeHistoryForm historyForm = (ProposeHistoryForm)this.form.host.rootScreen.findChild(name, true);
                    if (historyForm != null) {
                        historyForm.openHistoryForm();
                    }
                    new GameDialog().showWithListener(this.form.host.texts.strings.noticeTitle, TextLookup.lookup(340657), 3, null);
                    this.form.openHistoryForm();
                    break;
                }
                new GameDialog().showWithListener(this.form.host.texts.strings.noticeTitle, resp.message, 3, null);
                break;
            }
            case 9804: {
                if (resp.status == 0) {
                    this.form.openHistoryForm();
                    Text name = new Text("BeProposesHistoryForm");
                    ProposeHistoryForm historyForm = (ProposeHistoryForm)this.form.host.rootScreen.findChild(name, true);
                    if (historyForm == null) break;
                    HistoryResponseHandler histHandler = new HistoryResponseHandler();
                    histHandler.attachHistoryForm(historyForm);
                    // A new handler is bound to the found form, so the 9812 reply resyncs that
                    // form's list.
                    historyForm.host.session.weddingRequests.requestBeProposes(histHandler);
                    break;
                }
                new GameDialog().showWithListener(this.form.host.texts.strings.noticeTitle, resp.message, 3, null);
                break;
            }
        }
    }

    @Override
    public void onError(int progress) {
    }

    public void attachForm(Group form) {
        this.form = (ProposalDetailForm)form;
    }
}

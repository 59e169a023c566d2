/*
 * Handles server replies on the history form's behalf and shows a notice dialog with the server
 * message for a failed reply to any of the three codes. A successful 9812 list reply resyncs the
 * form's scroll list. A successful 9803 shows text 340657, then fades the form out and removes it,
 * and a successful 9804 does nothing. The form comes from pendingTarget at construction unless
 * attachHistoryForm replaces it.
 */
package m.aw.proposal.ui;

import app.dialog.GameDialog;
import app.session2.TextLookup;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.Group;

public final class HistoryResponseHandler extends BaseHandler {
    public ProposeHistoryForm historyForm;

    public HistoryResponseHandler() {
        this.historyForm = (ProposeHistoryForm)HistoryResponseHandler.pendingTarget;
    }

    @Override
    public void onResponse(Response resp) {
        switch (resp.code) {
            case 9812: {
                if (resp.status != 0) {
                    new GameDialog().showWithListener(this.historyForm.host.texts.strings.noticeTitle, resp.message, 3, null);
                    break;
                }
                // The list exists only after rebuildView has run; a reply arriving earlier is
                // dropped.
                if (this.historyForm.listWidget == null) break;
                this.historyForm.listWidget.syncItems();
                break;
            }
            case 9803: {
                if (resp.status == 0) {
                    new GameDialog().showWithListener(this.historyForm.host.texts.strings.noticeTitle, TextLookup.lookup(340657), 3, null);
                    this.historyForm.openHistoryForm();
                    break;
                }
                new GameDialog().showWithListener(this.historyForm.host.texts.strings.noticeTitle, resp.message, 3, null);
                break;
            }
            case 9804: {
                if (resp.status == 0) break;
                new GameDialog().showWithListener(this.historyForm.host.texts.strings.noticeTitle, resp.message, 3, null);
            }
        }
    }

    @Override
    public void onError(int progress) {
    }

    public void attachHistoryForm(Group form) {
        this.historyForm = (ProposeHistoryForm)form;
    }
}

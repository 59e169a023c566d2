/*
 * Links the notice request back to its form. A 10900 reply sets the form's height to 1, and that
 * makes the form's next runTasks build the rows from the loaded notices.
 */
package m.notice.ui;

import app.session.BaseHandler;
import app.session.Response;

public final class NoticeResponseHandler extends BaseHandler {
    public ServerNoticeForm form = (ServerNoticeForm)NoticeResponseHandler.pendingForm;

    @Override
    public final void onError(int progress) {
    }

    @Override
    public final void onResponse(Response response) {
        switch (response.code) {
            case 10900: {
                this.form.height = 1;
                break;
            }
        }
    }
}

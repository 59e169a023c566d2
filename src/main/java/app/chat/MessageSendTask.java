/*
 * Handles the reply to ChatMessage.send, moving the message out of state 2. A non-negative status
 * sets state 1 and calls onSent if one is set. A negative status or an error sets state 3, and
 * onSent is not called.
 */
package app.chat;

import app.session.BaseHandler;
import app.session.Response;

public final class MessageSendTask extends BaseHandler {
    public ChatMessage message;

    @Override
    public final void onError(int errorCode) {
        this.message.state = 3;
    }

    @Override
    public final void onResponse(Response response) {
        if (response.status >= 0) {
            this.message.state = 1;
            if (this.message.onSent != null) {
                this.message.onSent.onComplete(null);
            }
        } else {
            this.message.state = 3;
        }
    }
}

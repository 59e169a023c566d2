/*
 * Handles the reply to the friend-info request made by Conversation.load, using response code 561.
 * When a successful reply carries at least one player, it loads the conversation's history, takes
 * the first player as the profile and calls onLoaded. onError and failed replies with code 561
 * call onFailed. A successful reply with an empty list calls neither listener.
 */
package app.chat;

import app.holder.ItemListHolder;
import app.model3.PlayerInfo;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.Listener;

public final class ConversationLoadTask extends BaseHandler {
    public Listener onLoaded;
    public Listener onFailed;
    public Conversation conversation;

    @Override
    public final void onError(int errorCode) {
        switch (errorCode) {
            case 561: {
                if (this.onFailed != null) {
                    this.onFailed.onComplete(null);
                }
                break;
            }
        }
    }

    @Override
    public final void onResponse(Response response) {
        // A negative status marks a failed request; only code 561 failures are reported, and
        // nothing else is done.
        if (response.status < 0) {
            switch (response.code) {
                case 561: {
                    if (this.onFailed != null) {
                        this.onFailed.onComplete(null);
                    }
                    break;
                }
            }
            return;
        }

        switch (response.code) {
            case 561: {
                ItemListHolder holder = (ItemListHolder)response;
                // If the list is empty, no listener fires, so the caller of load gets no reply.
                if (holder.items.size() > 0) {
                    this.conversation.loadHistory();
                    this.conversation.profile = (PlayerInfo)holder.items.get(0);
                    if (this.onLoaded != null) {
                        this.onLoaded.onComplete(null);
                    }
                }
                break;
            }
        }
    }
}

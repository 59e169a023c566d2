/*
 * Receives the reply to a mall purchase request sent from the mall screen, shows a message built
 * from the reply's BJTimes count, and then refreshes the screen header. The reply handling reads
 * the screen's host and panel, so setScreen is called before the request is sent, as the mall
 * screen does.
 */
package app.shop.ui;

import app.config.GameState;

import app.dialog.GameDialog;
import app.dialog.MatchScreen;

import app.holder.OwnerHolder;

import app.mathutil.Text;

import app.model2.Pet;

import app.session.BaseHandler;
import app.session.Response;

import game.village.model.LandNames;

// Mall purchase response
public final class PurchaseResultHandler extends BaseHandler {
    public Pet product;

    public GameState hub = (GameState) defaultRef;

    public MallScreen screen = (MallScreen) defaultRef;

    public PurchaseResultHandler() {
        super();
        // hub is replaced by the shared game state instance, whose placeholders fill the
        // multi-time message.
        this.hub = GameState.getInstance();
    }

    @Override
    public final void onError(int code) {

    }

    public final void setScreen(MallScreen screen) {
        this.screen = screen;
        this.product = null;
    }

    @Override
    public final void onResponse(Response response) {

        // Only the maturing reply (1114, ManorRequests.collectMaturing) is handled, cast to OwnerHolder.
        switch (response.code) {
            case 1114: {
                OwnerHolder holder = (OwnerHolder) response;

                Text key = new Text();

                key.value = "BJTimes";

                if (holder.owner.has(key)) {
                    int times = holder.owner.getInt(key);
                    // A count of 1 shows the buy-limit message through a match screen. Any other
                    // count, say 3, puts 3 into placeholder 1 and the panel total into placeholder
                    // 0 of a dialog body.
                    if (times == 1) {
                        Text msg = Text.valueOf(screen.host.mallBuyLimit);
                        Text total = LandNames.lookupName(69231);
                        total = total.replace(screen.host.placeholder1, msg);

                        MatchScreen dialog = new MatchScreen();

                        dialog.castSpell(total, 6, 1, null);
                    } else {
                        Text total = LandNames.lookupName(69240);
                        Text msg = LandNames.lookupName(69241);
                        Text count1 = Text.valueOf(times);
                        msg = msg.replace(hub.placeholder1, count1);
                        Text name = Text.valueOf(screen.panel.getTotal(screen.panel.progress));
                        Text body = msg.replace(hub.placeholder0, name);
                        new GameDialog().showWithListener(total, body, 6, null);
                    }
                }
                // The header is rebuilt after every 1114 reply, including a reply without BJTimes.
                screen.updateHeader();
                break;
            }
        }
    }
}

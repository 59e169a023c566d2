/*
 * Handles server replies for the ranking panel. On code 8500 it turns the ranking id that
 * AbilityConfig stored into text, then sets the owner's label to the title with placeholder0
 * replaced. Errors are ignored.
 */
package app.ability.view;

import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

public final class AbilityEvent extends BaseHandler {
    public AbilityView owner = (AbilityView) AbilityEvent.placeholder;

    @Override
    public final void onError(int frame) {
    }

    @Override
    public final void onResponse(Response event) {
        switch (event.code) {
        case 8500: {
            Text rankingNumber = Text.valueOf(this.owner.game.rankingData.rankingId);
            this.owner.label.image = this.owner.title.replace(this.owner.game.placeholder0, rankingNumber);
            break;
        }
        }
        return;
    }
}

/*
 * Handles picks from the village exchange list in two steps, chosen by action. Step 1 takes the
 * picked VillageCounters and shows a notice if its secondary value exceeds player attribute 0.
 * Otherwise it opens a confirmation dialog whose listener is a new handler set to step 2. Step 2
 * rereads the selected entry from the scene's list, adds the primary value as tickets, subtracts
 * the secondary value from gold and sends both values to the server.
 */
package app.village.screen;

import app.mathutil.Text;
import app.village.state.StringTable;
import app.village.state.VillageCounters;

public final class VillageActionHandler extends app.ui.Listener {

    public VillageMapScene target;
    public int action;

            /**
             * Starts with activeWidget cast to the scene as its target; configure replaces the
             * target and sets the step.
             */
            public VillageActionHandler() {this.target = (VillageMapScene) activeWidget;}

    public final void configure(VillageMapScene target, int flags) {
        this.target = target;
        this.action = flags;
    }

    @Override public final void onComplete(engine.Actor item) {
        switch (this.action) {

        case 1: { // an entry was picked: check the gold, then ask for confirmation
            final VillageCounters countersObj = (VillageCounters) item;


            // For example, primary 5 and secondary 100 with 80 held shows the notice, while 150
            // held opens the dialog.
            final int amount = countersObj.getPrimary();
            final int goldEarned = countersObj.getSecondary();

            final int goldHas = this.target.game.player.attributes.get(0);
            if (goldEarned > goldHas) {
                app.dialog.MatchScreen notice = new app.dialog.MatchScreen();

                Text notEnoughGold = app.config.NameResolver.nameOf(22050);
                notice.castSpell(notEnoughGold, 6, 1, null);
            } else {

                final VillageActionHandler cb1 = new VillageActionHandler();
                cb1.configure(target, 2);

                final app.config.GameState C = app.config.GameState.getInstance();

                final Text titleText = StringTable.lookup(85266);
                final Text messageTemplate = StringTable.lookup(85264);

                final Text goldEarnedText = Text.valueOf(goldEarned);
                // Fills the message template's two placeholders: the first with the secondary
                // value, the second with the primary value.
                final Text text2a = messageTemplate.replace(C.placeholder0, goldEarnedText);

                final Text amountText = Text.valueOf(amount);
                final Text text = text2a.replace(C.placeholder1, amountText);


                final app.dialog.GameDialog dialog = new app.dialog.GameDialog();
                dialog.showWithListeners(titleText, text, 6, cb1, null);
            }
            break;
        } // end case 1
        case 2: { // confirmed: apply the exchange and report it to the server

            // Uses the list's selection rather than the listener argument, so the selection must
            // still point at the entry confirmed in step 1.
            final VillageCounters countersObj = (VillageCounters) this.target.battleLayer.adapter.get(this.target.battleLayer.selectedIndex);

            final int amount = countersObj.getPrimary();
            final int goldEarned = countersObj.getSecondary();


            final app.config.GameState C = app.config.GameState.getInstance();

            C.addTicket(amount);

            // Continuing the example, confirming adds 5 tickets and changes gold by -100.
            final int goldDelta = 0 - goldEarned;
            C.addGold(goldDelta);

            final app.payment2.PayUtil pay = C.session.eventModule;

            final app.config.GameState d = app.config.GameState.getInstance();
            {

                final app.mathutil.Text step = new app.mathutil.Text("villagecp");
                final app.mathutil.Text user = new app.mathutil.Text("user");
                final app.mathutil.Text token = new app.mathutil.Text("monBall");

                // One Text key is reused, with its value switched between the two names. The body
                // holds the primary value under income and the secondary value under FBAmt.
                final app.json.JsonObject json = new app.json.JsonObject();
                final Text key = new Text();
                key.value = "income";
                json.put(key, amount);
                key.value = "FBAmt";
                json.put(key, goldEarned);

                final app.config.AppState b = app.config.AppState.getInstance();
                d.session.send(b.baseUrl, step, user, token, 6502,
                                json, true, true, true, null);
            }

            break;
        }
        default:
            break;
        } // end switch
    }
}

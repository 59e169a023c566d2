/*
 * Confirms a paid action chosen on EscortScreen, and mode selects which one. Modes 0 and 1 check
 * again, at the moment this runs, that the manor data is current, that a cooldown is still running
 * and that the player's gold covers its price. They then post clearcdEscort (6604) or clearcdRob
 * (6605); both ids are EscortCommands.handleCommand cases that reload myEscort. Mode 3 lays out
 * the procession icons again, and any other mode does nothing.
 */
package app.escort.screen;

import engine.Actor;

import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;

import app.dialog.MatchScreen;

import app.escort.command.EscortCommands;

import app.json.JsonObject;

import app.manor.net.ManorRequests;

import app.mathutil.Text;

import app.ui.Listener;

public final class ClearCooldownTask extends Listener {
    public int mode;
    public EscortScreen screen;

    public ClearCooldownTask() {
        super();
        // Uses the class-wide default target until setup replaces it; a non-null target that is
        // not an EscortScreen makes this cast throw.
        this.screen = (EscortScreen) ClearCooldownTask.defaultTarget;
    }

    public final void setup(EscortScreen screen, int mode) {
        this.screen = screen;
        this.mode = mode;
    }

    @Override
    public final void onComplete(Actor actor) {
        int coins;
        EscortScreen escortScreen;
        switch (this.mode) {
            case 0:
                escortScreen = this.screen;
                // Stale manor data triggers a manor refresh, and nothing is bought on this run.
                if (escortScreen.game.isManorStale()) {
                    ManorRequests refreshNet = escortScreen.game.session.buildingModule;
                    ManorRequests.refreshManor();
                } else {
                    int now = escortScreen.game.clock.now();
                    // Escort cooldown: the remaining time comes from the player's own escort, and
                    // when none is left no request is sent.
                    int remainingTime = escortScreen.game.escorts.escortState.getRemainingTime(now);
                    if (remainingTime > 0) {
                        // The price is looked up again from the current remaining time, so it can
                        // be lower than the price the dialog showed if time has passed.
                        coins = escortScreen.game.cooldownPrices.priceFor(remainingTime);
                        int coinCount = escortScreen.game.getGold();
                        // Without enough gold a MatchScreen opens instead, and the method returns
                        // without sending a request.
                        if (coinCount < coins) {
                            MatchScreen matchScreen = new MatchScreen();
                            Text speedUpName = NameResolver.nameOf(22050);
                            matchScreen.castSpell(speedUpName, 6, 1, null);
                            return;
                        }

                        EscortCommands escortCommands = escortScreen.game.session.escortCommands;
                        GameState gameState = GameState.getInstance();
                        Text category = new Text("villagecp");
                        Text type = new Text("escort");
                        Text action = new Text("clearcdEscort");
                        JsonObject data = new JsonObject();
                        AppState appState = AppState.getInstance();
                        gameState.session.send(appState.baseUrl, category, type, action, 6604, data, true, true, true, null);
                    }
                }
                return;
            case 1:
                escortScreen = this.screen;
                if (escortScreen.game.isManorStale()) {
                    ManorRequests refreshNet = escortScreen.game.session.buildingModule;
                    ManorRequests.refreshManor();
                } else {
                    int now = escortScreen.game.clock.now();
                    // Rob cooldown: unlike mode 0, the remaining time comes from
                    // EscortScreen.getTimeLeft, which is never negative.
                    int remainingTime = escortScreen.getTimeLeft(now);
                    if (remainingTime > 0) {
                        coins = escortScreen.game.cooldownPrices.priceFor(remainingTime);
                        int coinCount = escortScreen.game.getGold();
                        if (coinCount < coins) {
                            MatchScreen matchScreen = new MatchScreen();
                            Text speedUpName = NameResolver.nameOf(22050);
                            matchScreen.castSpell(speedUpName, 6, 1, null);
                            return;
                        }

                        EscortCommands escortCommands = escortScreen.game.session.escortCommands;
                        GameState gameState = GameState.getInstance();
                        Text category = new Text("villagecp");
                        Text type = new Text("escort");
                        Text action = new Text("clearcdRob");
                        JsonObject data = new JsonObject();
                        AppState appState = AppState.getInstance();
                        gameState.session.send(appState.baseUrl, category, type, action, 6605, data, true, true, true, null);
                    }
                }
                return;
            case 3:
                escortScreen = this.screen;
                // Mode 3 is the listener mode used for the reward menu opened from the back
                // button; it sorts the records and re-creates the procession icons.
                escortScreen.showProcession();
                return;
            default:
                return;
        }
    }
}

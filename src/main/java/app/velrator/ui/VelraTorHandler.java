/*
 * Handles server replies for guild fight requests, by reply code, on behalf of the screen named
 * Subscreen_VelraTor. Each reply looks the screen up again under the root screen and is dropped if
 * it is not there. On status 0 a code either sets flags on the screen, sends follow-up requests
 * with fresh handlers whose replies come back here, or starts a battle; on any other status it
 * shows the server message in an error dialog. onError does nothing, so errors that reach it
 * produce no dialog.
 */
package app.velrator.ui;

import app.game.battle.BattleSimulator;
import app.config.GameState;
import app.fight.FightDataParser;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.Group;
import app.dialog.GameDialog;
import game.guild.GuildRequests;

public final class VelraTorHandler extends BaseHandler {

    @Override
    public final void onError(int value) {

    }

    @Override
    public final void onResponse(Response response) {
        // The screen may have closed since the request was sent; a null result ignores the reply.
        VelraTorScreen screen = (VelraTorScreen) Group.findChildAt(GameState.getInstance().rootScreen, new Text("Subscreen_VelraTor"), true);
        if (screen != null) {
            switch (response.code) {
                case 7027:
                    if (response.status == 0) {
                        GuildRequests requests = screen.host.session.guildRequests;
                        // The follow-up request gets a fresh handler, so its reply comes back
                        // through this method under its own code.
                        GuildRequests.unenrollFight(new VelraTorHandler());
                        screen.pendingUpdate = true;
                        return;
                    }
                    new GameDialog().showWithListener(screen.host.texts.common.errorTitle, response.message, 3, null);
                    return;
                case 7028:
                    if (response.status == 0) {
                        screen.pendingUpdate = true;
                        // Marks the screen for update and schedules a refresh, then requests the
                        // fight info and the enrolled fight, both handled here.
                        screen.scheduleRefresh();
                        GuildRequests requests2 = screen.host.session.guildRequests;
                        GuildRequests.requestFightInfo(new VelraTorHandler(), false);
                        GuildRequests requests3 = screen.host.session.guildRequests;
                        GuildRequests.requestEnrolledFight(new VelraTorHandler());
                        return;
                    }
                    new GameDialog().showWithListener(screen.host.texts.common.errorTitle, response.message, 3, null);
                    return;
                case 7029:
                    if (response.status == 0) {
                        screen.scheduleRefresh();
                        screen.pendingUpdate = true;
                        return;
                    }
                    // On failure for 7029 the pet data is marked dirty before the error dialog is
                    // shown.
                    screen.host.petData.dirty = true;
                    new GameDialog().showWithListener(screen.host.texts.common.errorTitle, response.message, 3, null);
                    return;
                case 7030:
                    if (response.status == 0) {
                        screen.hasGroup = true;
                        screen.pendingUpdate = true;
                        return;
                    }
                    new GameDialog().showWithListener(screen.host.texts.common.errorTitle, response.message, 3, null);
                    return;
                case 7031:
                    if (response.status == 0) {
                        // The battle is built from the fight data already stored in host.guild,
                        // not from this response.
                        BattleSimulator.dispatchEvent(FightDataParser.parseFightData(screen.host.guild.fightData, false), null, true);
                        return;
                    }
                    new GameDialog().showWithListener(screen.host.texts.common.errorTitle, response.message, 3, null);
                    return;
                case 7032:
                    if (response.status == 0) {
                        // Success for 7032 needs no action.
                        return;
                    }
                    new GameDialog().showWithListener(screen.host.texts.common.errorTitle, response.message, 3, null);
                    return;
                // Reply codes not listed are ignored.
                default:
                    return;
            }
        }
    }

}

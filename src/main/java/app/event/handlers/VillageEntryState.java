/*
 * Builds the village screen when the state transitions. onTransition creates a VillageScreen with
 * layout 54 and wires the given win and lose listeners and this state as parent.
 * StartupController.useAltLayout picks resource 4 or 5 and also chooses which element gets a
 * title. The screen then fades in and gets interaction over its full layout.
 */
package app.event.handlers;

import app.anim.FadeAction;
import app.arena.rank.GridPosition;
import app.battle3.ResultData;
import app.dragon.data.TextLookup;
import app.layout2.AnimatedLayer;
import app.match.screen.BattleScreenBase;
import app.match.screen.SimpleScreen;
import app.startup.StartupController;
import app.ui.Listener;
import app.ui.Widget;

public final class VillageEntryState extends SimpleScreen {
    public int stepIndex;
    public GridPosition overlay;
    public boolean ready;
    public int mode;
    // Replay of a stored report (ReportEventHandler): its result
    public ResultData reward;
    public int score;
    public boolean fromReport;

    public VillageEntryState() {
        this.mode = 0;
    }

    /**
     * The first parameter becomes onLose and the second onWin; VillageScreen fires them on render
     * frames 9 and 14.
     */
    @Override
    public void onTransition(Listener lose, Listener win) {
        VillageScreen screen = new VillageScreen();
        int idx = this.stepIndex;
        screen.onWin = win;
        screen.onLose = lose;
        screen.parentScreen = this;
        screen.ui.loadScreen(54, -1);
        screen.scene = screen.ui.createView(54);
        // The same flag also decides below whether element 4 or element 8 gets the title.
        if (StartupController.useAltLayout) {
        	screen.scene.resourceId = 4;
        }else{
        	screen.scene.resourceId = 5;
        }
        screen.scene.setBounds(0, 0, screen.screenX, screen.screenY);
        if (StartupController.useAltLayout) {
        	AnimatedLayer titleLabel = (AnimatedLayer)screen.scene.findById(4);
            // Text 494034 is used when the dragon is unlocked, 494033 otherwise.
            if (screen.game.dragonData.isUnlocked()) {
            	titleLabel.name = TextLookup.getText(494034);
            }else {
            	titleLabel.name = TextLookup.getText(494033);
            }
        }else {
            AnimatedLayer zoneLayer = (AnimatedLayer)screen.scene.findById(8);
            // Without the alternate layout, element 8 shows the reward title from
            // BattleScreenBase.
            zoneLayer.name = BattleScreenBase.buildRewardTitle();
        }
        FadeAction fadeAction = new FadeAction();
        // Fades from 0 to 255, then interaction covers the full layout size.
        FadeAction.start(fadeAction, screen, false, 6, 0, 255);
        Widget.beginInteraction(screen, fadeAction, 0, 0, screen.scene.width2, screen.scene.height2);
    }

}

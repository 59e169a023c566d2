package game.battle2.action.buttons;

/**
 * The options button of the own village of the village HUD (BattleHud): panel built from screen 148 with resource 59, the
 * next group after the trade button's 53; clicking element 29 notifies the callback.
 */
public final class OptionsButton extends HudButton {

    public OptionsButton() {
        widget.resourceId = 59;
        showGroup();
    }
}

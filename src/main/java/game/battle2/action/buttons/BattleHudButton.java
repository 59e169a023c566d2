package game.battle2.action.buttons;

/**
 * The follow button of the village HUD (BattleHud): panel built from screen 148 with resource 56, the
 * next group after the trade button's 53; clicking element 29 notifies the callback.
 */
public final class BattleHudButton extends HudButton {

    public BattleHudButton() {
        widget.resourceId = 56;
        showGroup();
    }
}

package game.battle2.action.buttons;

/**
 * The flower button of the village HUD (BattleHud): panel built from screen 148 with resource 65, the
 * next group after the trade button's 53; clicking element 29 notifies the callback.
 */
public final class FlowerButton extends HudButton {

    public FlowerButton() {
        widget.resourceId = 65;
        showGroup();
    }
}

package game.battle2.action.buttons;

/**
 * The accessory button of the own village of the village HUD (BattleHud): panel built from screen 148 with resource 62, the
 * next group after the trade button's 53; clicking element 29 notifies the callback.
 */
public final class AccessoryButton extends HudButton {

    public AccessoryButton() {
        widget.resourceId = 62;
        showGroup();
    }
}

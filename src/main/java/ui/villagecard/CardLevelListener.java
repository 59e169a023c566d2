/*
 * Copies a chosen value into a VillageCardScreen: when messageType is 0, the finished HeatList's
 * value becomes the owner's cardId. Other message types do nothing.
 */
package ui.villagecard;

import engine.Actor;
import app.mathutil.HeatList;
import app.ui.Listener;

public final class CardLevelListener extends Listener {

    public int messageType;
    public VillageCardScreen owner = (VillageCardScreen) CardLevelListener.NONE;

    @Override
    public void onComplete(Actor target) {
        switch (messageType) {
            default:
                break;

            case 0: {
                HeatList panel = (HeatList) target;
                owner.cardId = panel.value;
                break;
            }
        }
    }
}

package app.village7;

import engine.Actor;
import app.mathutil.HeatList;
import app.ui.Listener;

/**
 * Listener callback for the exchange scene's slider.
 * Reads the selected quantity and applies it to the exchange scene.
 */
public final class ExchangeSceneHandler extends Listener {
    public int kind;
    public ExchangeScene exchangeScene = (ExchangeScene) unset;

    @Override
    public final void onComplete(Actor actor) {
        int action = this.kind;
        switch (action) {
            case 0: {
                // Write selected quantity back to the exchange scene
                HeatList heat = (HeatList) actor;
                int value = heat.value;
                // Changing amount changes the cost and the received money on the next draw.
                this.exchangeScene.amount = value;
                break;
            }
        }
    }
}

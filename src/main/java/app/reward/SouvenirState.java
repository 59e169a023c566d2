/*
 * Holds the souvenir period start and end, plus an item stack created in the constructor that
 * RewardConfig.parse fills.
 */
package app.reward;

import engine.Actor;
import app.stack.ViewStack;

/**
 * 节日纪念品运行时状态。
 */
public final class SouvenirState extends Actor {
    public int start;
    public int end;
    public ViewStack items = null;

    public SouvenirState() {
        items = new ViewStack();
    }
}

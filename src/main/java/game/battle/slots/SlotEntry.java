package game.battle.slots;

import engine.Actor;
import app.sprite.Sprite;
import battle.layout.Rect;
import game.battle.countdown.Countdown;

// 每个slot自有倒计时
public final class SlotEntry extends Actor {
    public Sprite mainSprite = null;

    public Sprite badge = null;

    public Sprite shadow = null;
    public int startX;
    public int startY;
    /**
     * Frame count of the digit's grow-in effect; it is a divisor in SlotManager.draw and must stay
     * nonzero.
     */
    public int duration = 5;
    public int delay;
    /**
     * Count seen on the previous draw, used to detect a decrease.
     */
    public int lastCount;
    public boolean highlighted;
    public Rect animation;
    public Countdown countdown;

    public final int halfWidth() {
        return badge.bounds.width / 2;
    }

    // the badge's width, which the tracks step by when they lay out their slots
    public final int width() {
        return badge.bounds.width;
    }
}

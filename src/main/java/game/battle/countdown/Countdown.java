package game.battle.countdown;

import engine.Actor;

public final class Countdown extends Actor { 
    public int key;   //技能
    public int level;    //级别
    public int remaining;  //回合倒计时
    public int initial;  //初始技能冷却回合数
    /**
     * Denominator for the cooldown fill drawn by SlotManager; zero skips the fill.
     */
    public int resetTo;    //重置值，用于计算冷却进度
}

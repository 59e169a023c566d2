package app.dailybonus;

import engine.Actor;

/**
 * One day of the daily bonus event: its place in the schedule, whether it was claimed, and its
 * reward amounts (the first positive one is the one shown).
 */
public final class RewardEntry extends Actor {
    public int index;
    public boolean claimed;
    public int amount;
    public int food;
    public int wood;
    public int iron;
    public int jade;
    public int gold;
    public int stone;
}

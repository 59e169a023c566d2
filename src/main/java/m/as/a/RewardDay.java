package m.as.a;

import engine.Actor;

/**
 * One day of the login reward list: the day it is given on, counted from the account's start.
 */
public final class RewardDay extends Actor {
    public int day;
}

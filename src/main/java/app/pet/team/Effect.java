/*
 * Data record for one effect: a type code and two ints.
 */
package app.pet.team;

import engine.Actor;

public final class Effect extends Actor {

    public int type;

    public int value;

    public int extra;
}

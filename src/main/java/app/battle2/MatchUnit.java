/*
 * Actor subclass that adds no members of its own.
 */
package app.battle2;

import engine.Actor;

public class MatchUnit extends Actor {
}

/*
 * An Actor subclass that adds no fields or methods of its own.
 */
package app.social.store.net;

import engine.Actor;

public final class SimpleMessage extends Actor {
}

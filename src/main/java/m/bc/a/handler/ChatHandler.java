/*
 * Actor subclass with only an empty constructor and no behaviour of its own.
 */
package m.bc.a.handler;

import engine.Actor;

public final class ChatHandler
extends Actor
{
    public ChatHandler()
    {
    }
}

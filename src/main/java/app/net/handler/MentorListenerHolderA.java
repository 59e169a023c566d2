/*
 * Holds the listener that MentorDeleteHandler notifies after its 10010 reply.
 */
package app.net.handler;

import engine.Actor;
import app.ui.Listener;

public final class MentorListenerHolderA extends Actor {
  public Listener listener;
}

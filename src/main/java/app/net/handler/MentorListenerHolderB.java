/*
 * Holds the listener that MentorAcceptHandler notifies after its 10009 reply.
 */
package app.net.handler;

import engine.Actor;
import app.ui.Listener;

public final class MentorListenerHolderB extends Actor {
  public Listener listener;
}

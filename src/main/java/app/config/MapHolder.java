/*
 * Actor wrapping one LoginEvent reference, event, which starts null.
 */
package app.config;

import engine.Actor;
import platform.sdk.LoginEvent;

public final class MapHolder extends Actor {
   public LoginEvent event;
}

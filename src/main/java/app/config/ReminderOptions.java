package app.config;

import engine.Actor;

/**
 * The reminders the game asks for when it goes to the background, beside the settings' own:
 * the workshop's production and free slots and the village's breeding.
 */
public final class ReminderOptions extends Actor {
   public boolean notifyProduction = true;
   public boolean notifyFreeSlot = true;
   public boolean notifyVillage = true;
}

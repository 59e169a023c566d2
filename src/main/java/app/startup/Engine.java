package app.startup;

/**
 * The type of StartupController.engine, a slot that the startup code declares but never sets or
 * reads; it holds no members.
 */
final class Engine {
}

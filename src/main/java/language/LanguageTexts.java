package language;

import engine.Actor;

/**
 * The language texts of a resource set (ResourceSet.mapData); it holds no entries of its own yet.
 */
public final class LanguageTexts extends Actor {
}

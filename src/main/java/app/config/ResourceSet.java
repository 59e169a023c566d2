/*
 * Groups three data objects, each created eagerly whenever a ResourceSet is built.
 */
package app.config;

import app.guild.GuildDinnerState;
import app.guild.JoinApply;
import language.LanguageTexts;

public final class ResourceSet {
   public LanguageTexts mapData = new LanguageTexts();
   public JoinApply cacheData = new JoinApply();
   public GuildDinnerState effectData = new GuildDinnerState();
}

/*
 * Routes a finished village-menu event to the guild screen that matches the stored guild id, or
 * clears the scene's popup, depending on `kind`. `init` fills all three fields and must run before
 * the callback fires: until then `kind` is 0, which matches neither case, so `onComplete` does
 * nothing. For kind 1 the guild id is tested against the id sets in `GameState.guild` in a fixed
 * order, and the event's value (38 or 37) picks which screen of that set to build or switch to.
 * The popup is disposed afterwards.
 */
package app.guild.subscreen;

import app.anim.FadeAction;
import app.config.GameState;
import engine.Actor;
import app.guild.GuildInfo;
import app.guild.ItemNames;
import app.ui.guildhall.GuildScreen;
import app.guild.home.GuildHomeForm;
import app.guild.pet.screen.GuildPanel;
import app.guild.village2.GuildVillageScene;
import app.guild.village2.TownPanel;
import app.layout2.NestedEffectLayer;
import app.layout2.SpriteLayer;
import app.layout2.TiledImageLayer;
import app.mathutil.HeatList;
import app.mathutil.Text;
import app.ui.Listener;
import app.ui.Widget;
import game.guild.GuildRequests;

public final class VillageMenuHandler extends Listener {
  /**
   * Starts as the inherited `placeholder` cast to the scene type and is replaced by `init`.
   */
  public GuildWorldSubscreen scene = (GuildWorldSubscreen) placeholder;
  /**
   * Selects the branch in `onComplete`: 1 opens a screen, 2 drops the popup reference, and any
   * other value is ignored.
   */
  public int kind;
  public GuildInfo guildInfo;

  public final void init(GuildWorldSubscreen scene, GuildInfo guildInfo,
      int kind) {
    this.scene = scene;
    this.kind = kind;
    this.guildInfo = guildInfo;
  }

  @Override
  public final void onComplete(final Actor actor) {
    switch (kind) {
      case 1: {
        // For kind 1 the actor is always cast to HeatList, so it must not be any other actor
        // type.
        HeatList evt = (HeatList) actor;
        // The sets are tested in order: town, home, hall, pet, guild3, guildUi. The first set that
        // holds the id wins, so an id present in two sets only reaches the earlier branch.
        GuildInfo info = this.guildInfo;
        GameState state = GameState.getInstance();

        if (state.guild.townIds.contains(info.guildId)) {
          // Event values other than 38 and 37 fall through every case, and no screen opens.
          switch (evt.value) {
            case 38: {
              // Builds the town panel and fades it in.
              TownPanel townPanel = new TownPanel();
              // The town panel gets the same setup sequence `GuildVillageScene.open` uses: push a
              // pak layer, create the UI cache, load screen 154, then create the background view
              // from it.
              townPanel.host.pakCache.pushLayer();
              townPanel.cache = townPanel.host.createUiCache();
              townPanel.handler = null;
              townPanel.cache.loadScreen(154, -1);
              townPanel.background = townPanel.cache.createView(154);
              townPanel.background.resourceId = 2;
              // The background takes the panel's screen size, truncated to `short`. That same size
              // then bounds the interaction region passed to `beginInteraction` below.
              townPanel.background.width2 = (short) townPanel.screenX;
              townPanel.background.height2 = (short) townPanel.screenY;
              townPanel.nameLayer = (TiledImageLayer) townPanel.background.findById(22);
              townPanel.nameFormat = ItemNames.lookup(212495);
              townPanel.infoLayer = (TiledImageLayer) townPanel.background.findById(17);
              townPanel.infoFormat = ItemNames.lookup(212480);
              townPanel.extraLayer = (TiledImageLayer) townPanel.background.findById(46);
              townPanel.spriteLayer = (SpriteLayer) townPanel.background.findById(24);
              townPanel.spriteBounds = townPanel.background.computeRect(24);
              townPanel.effectLayer = (NestedEffectLayer) townPanel.background.findById(56);
              Text effectName = new Text("guild_new");
              // The "guild_new" effect is looked up by name in the pak cache, given direction 1,
              // and starts hidden.
              townPanel.effectLayer.effect = townPanel.host.pakCache.getPakByName(effectName, null);
              townPanel.effectLayer.effect.setDirection(1);
              townPanel.effectLayer.visible = false;
              FadeAction fade = new FadeAction();
              // Fades the panel in from alpha 0 to 255. `GuildVillageScene.showDialog` calls the
              // same method with true, 255, 0 to fade out before removal.
              FadeAction.start(fade, townPanel, false, 6, 0, 255);
              Widget.beginInteraction(townPanel, fade, 0, 0,
                  townPanel.background.width2, townPanel.background.height2);
              GuildRequests guildRequests = townPanel.host.session.guildRequests;
              GuildRequests.requestGuild(null, false);
              // The guild request is issued before `refresh`, so `refresh` works from whatever
              // guild data is already held.
              townPanel.refresh();
              break;
            }
            case 37:
              new GuildVillageScene().open();
          }
        } else if (state.guild.homeIds.contains(info.guildId)) {
          switch (evt.value) {
            case 38:
              new GuildHomeForm().buildLayout();
              break;
            case 37:
              new GuildVillageScene().open();
          }
        } else if (state.guild.hallIds.contains(info.guildId)) {
          switch (evt.value) {
            case 37:
              state.screens.setScene(34, 1, false);
              break;
            case 38:
              new GuildScreen().buildScreen();
          }
        } else if (state.guild.petIds.contains(info.guildId)) {
          switch (evt.value) {
            case 38:
              new GuildPanel().buildScene();
              break;
            case 37:
              state.screens.setScene(32, 1, false);
          }
        } else if (state.guild.guild3Ids.contains(info.guildId)) {
          switch (evt.value) {
            case 38:
              new app.guild3.GuildScreen().initScreen();
              break;
            case 37:
              state.screens.setScene(37, 1, false);
          }
        } else if (state.guild.guildUiIds.contains(info.guildId)) {
          switch (evt.value) {
            case 38:
              new app.ui.guild.GuildScreen().setup();
              break;
            case 37:
              state.screens.setScene(61, 1, false);
          }
        }
        // Runs for every kind-1 event, including an id found in no set or an unhandled value.
        this.scene.disposePopup();
        break;
      }
      case 2: {
        // Kind 2 only drops the reference and does not call `disposePopup`.
        if (this.scene.popup != null) {
          this.scene.popup = null;
        }
        break;
      }
    }
  }
}

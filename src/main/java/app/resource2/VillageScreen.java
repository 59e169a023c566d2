/*
 * Runs the pet gift screen. prepare builds a top detail panel and a bottom slot panel from layout
 * screen 35, slides both in, and stores the pet through setModel. applyState selects one gift
 * slot, keeps that slot's gift in cityData, sets each slot's effect frame and selection marker,
 * and fills the top panel with the gift's level, next level, tags, cost and upgrade flag.
 * sendGiftRequest runs on every update and before each model change. It posts all gift levels, and
 * the drop in player attribute 3, whenever that attribute differs from lastLevel. Once the
 * container's mode handler is another one, runTasks fades this screen out and removes it.
 */
package app.resource2;

import app.mathutil.ScreenMetrics;
import app.anim.BoundsAction;
import app.anim.FadeAction;
import app.battle.hero.EquipItem;
import app.battle.hero.UnitRecord;
import app.condition.ConditionParser;
import app.condition.QuestNode;
import app.config.AppState;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.layout2.CenteredImageElement;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import app.model2.Pet;
import app.pet.team.DataUtil;
import app.screen.GameScreen;
import app.screen.ModeHandler;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import m.aj.village.VillageGiftHelper;
import app.json.JsonObject;

public final class VillageScreen extends ModeHandler {
   public ScriptRunner topPanel = (ScriptRunner)placeholder;

   public PetPanel bottomPanel = (PetPanel)placeholder;

   /**
    * Gift of the selected slot, set by applyState and read by the top panel and by isAffordable.
    */
   public EquipItem cityData;

   /**
    * Selected slot from 1 to 7, where 7 takes the place of 2 for pet types 105 and 106; prepare
    * starts it at 1.
    */
   public int state;

   /**
    * Value of player attribute 3 at the last sync, compared on each update to decide whether to
    * send.
    */
   public int lastLevel;

   /**
    * Sent as task board progress on the next sync, then reset to 0.
    */
   public int pendingGift;

   /**
    * Sprite file loaded from tianfu.pak; every slot effect and the top level effect are created
    * from it.
    */
   public SpriteFile loader;

   /**
    * Returns the item's stat value, used as its cost; a null item costs 10.
    */
   public static int levelOf(final EquipItem item) {
      final int level;
      if(item != null) {
         level = item.getStatValue();
      } else {
         level = 10;
      }

      return level;
   }

   @Override
    public final Widget findChild(final Text query, final boolean recursive) {
      return Group.findChildAt(this, query, recursive);
   }

   @Override
    public final Rect findById(final int id) {
      return null;
   }

   @Override
    public final void update() {
      // Syncs gift levels before the children update.
      this.sendGiftRequest();
      Group.updateChildren(this);
   }

   @Override
    public final void queueTask(final Action item) {
      Widget.addTask(this, item);
   }

   @Override
    public final void addChild(final Widget child, final Action action) {
      Group.addChild(this, child, action);
   }

   /**
    * Sets the screen's bounds.
    */
    public VillageScreen() {
      this.bounds = game.villageBounds;
   }

   public static void playSound(final Text name) {
      (new MatchScreen()).castSpell(name, 6, 1, null);
   }

   @Override
    public final void prepare(GameScreen screen, Pet model) {
      UiCache layout = game.createUiCache();
      // The base view with resource 0 only measures the placement rects 3 and 5; it is cleared at
      // the end of prepare. Each panel builds its own view of screen 35.
      layout.loadScreen(35, -1);
      LayoutNode libraryBase = layout.createView(35);
      libraryBase.resourceId = 0;
      libraryBase.setBounds(0, 0, this.screenX, this.screenY);
      Group.addChild(screen, this, null);
      this.enabled = true;
      Text pakName = new Text("tianfu.pak");
      this.loader = new SpriteFile();
      this.loader.loadResource(pakName);
      Rect rect1 = libraryBase.computeRect(3);
      this.topPanel = new ScriptRunner();
      final ScriptRunner pos1 = this.topPanel;
      pos1.state = this;
      pos1.timer.loadScreen(35, -1);
      pos1.frame = pos1.timer.createView(35);
      pos1.frame.resourceId = 6;
      pos1.frame.hasPendingTasks();
      // Centers the frame inside rect 3. For example, a rect 400 wide holding a frame 300 wide
      // moves x right by 50.
      rect1.x += (rect1.width - pos1.frame.width2) / 2;
      rect1.y += (rect1.height - pos1.frame.height2) / 2;
      rect1.width = pos1.frame.width2;
      rect1.height = pos1.frame.height2;
      final BoundsAction pos4 = new BoundsAction();
      // Slides the top panel from x = screenX, off the right edge, to the centered rect.
      BoundsAction.start(pos4, pos1, false, 6, pos1.screenX, rect1.y, rect1.width, rect1.height, rect1.x, rect1.y, rect1.width, rect1.height);
      Group.addChild(this, pos1, pos4);
      NestedEffectLayer effectLayer1 = (NestedEffectLayer)pos1.frame.findById(9);
      effectLayer1.effect = Sprite.create(pos1.state.loader);
      effectLayer1.loop = false;
      Rect rect2 = libraryBase.computeRect(5);
      this.bottomPanel = new PetPanel();
      PetPanel panel = this.bottomPanel;
      panel.owner = this;
      panel.layout.loadScreen(35, -1);
      panel.frames = panel.layout.createView(35);
      panel.frames.resourceId = 5;
      panel.frames.hasPendingTasks();
      rect2.x += (rect2.width - panel.frames.width2) / 2;
      rect2.y += (rect2.height - panel.frames.height2) / 2;
      rect2.width = panel.frames.width2;
      rect2.height = panel.frames.height2;
      final BoundsAction pos3 = new BoundsAction();
      // The bottom panel starts at x = -width, off the left edge, and slides to its centered rect.
      BoundsAction.start(pos3, panel, false, 6, 0 - rect2.width, rect2.y, rect2.width, rect2.height, rect2.x, rect2.y, rect2.width, rect2.height);
      Group.addChild(this, panel, pos3);
      // The six slot effect layers each get their own non-looping sprite; applyState later sets
      // their frames.
      NestedEffectLayer effectLayer2 = (NestedEffectLayer)panel.frames.findById(301);
      final NestedEffectLayer slotLayer2 = (NestedEffectLayer)panel.frames.findById(302);
      final NestedEffectLayer slotLayer3 = (NestedEffectLayer)panel.frames.findById(303);
      final NestedEffectLayer slotLayer4 = (NestedEffectLayer)panel.frames.findById(304);
      final NestedEffectLayer slotLayer5 = (NestedEffectLayer)panel.frames.findById(305);
      final NestedEffectLayer slotLayer6 = (NestedEffectLayer)panel.frames.findById(306);
      effectLayer2.effect = Sprite.create(panel.owner.loader);
      effectLayer2.loop = false;
      slotLayer2.effect = Sprite.create(panel.owner.loader);
      slotLayer2.loop = false;
      slotLayer3.effect = Sprite.create(panel.owner.loader);
      slotLayer3.loop = false;
      slotLayer4.effect = Sprite.create(panel.owner.loader);
      slotLayer4.loop = false;
      slotLayer5.effect = Sprite.create(panel.owner.loader);
      slotLayer5.loop = false;
      slotLayer6.effect = Sprite.create(panel.owner.loader);
      slotLayer6.loop = false;
      layout.clear();
      // Because lastLevel matches attribute 3 here, the sendGiftRequest inside setModel returns at
      // once and does not read the model before it is set.
      this.lastLevel = game.player.attributes.get(3);
      // Set before setModel so that its applyState call selects slot 1.
      state = 1;
      setModel(model);
   }

   @Override
    public final void draw(final Canvas2 canvas) {
      Group.drawChildren(this, canvas);
      if(game.guideReady) {
         final QuestNode quest = game.guide.firstIncomplete();
         if(quest != null) {
            final ConditionParser parser = quest.firstUnmetCondition();
            if(parser != null) {
               // Only when the first unmet condition of the first incomplete quest has type 183 is
               // a bar drawn across the full width at y 20, 20 pixels high, holding the quest
               // description with the user placeholders replaced.
               switch(parser.type) {
               case 183:
                  final int width = ScreenMetrics.getWidth();
                  canvas.fillRect(0, 20, width, 20, 2130706432);
                  Canvas2.setFont(14);
                  final Text hint = game.replaceUserPlaceholders(quest.description, false, null);
                  canvas.drawTextAligned(hint, 0xFFFFFFFF, -16777216, 0, 20, width, 20, 0, 3);
                  break;
               default:
               }
            }
         }
      }
   }

   @Override
    public final void runTasks() {
      Group.layoutChildren(this);
      // Only once this screen's own tasks are finished, and the GameScreen has switched to another
      // mode handler, does it fade from 255 to 0 and detach. Returning skips input for that frame.
      if(!Widget.hasPending(this)) {
         GameScreen screen = (GameScreen)this.container;
         if(screen != null && screen.modeHandler != this) {
            FadeAction fade = new FadeAction();
            FadeAction.start(fade, this, true, 6, 255, 0);
            this.container.removeChild(this, fade);
            return;
         }
      }

      Group.dispatchInput(this);
   }

   @Override
    public final void removeChild(final Widget child, final Action action) {
      Group.removeChild(this, child, action);
   }

   @Override
    public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }

   /**
    * Selects a gift slot and refreshes both panels for it.
    */
    public final void applyState(int slot) {
      // Pet types 5 and 6 use slot 7 in place of slot 2.
      switch(slot) {
      case 2:
      case 7:
         if(this.model.template.type == 106) {
            slot = 7;
         } else if(this.model.template.type == 105) {
            slot = 7;
         } else {
            slot = 2;
         }
         break;
      default:
      }

      this.state = slot;
      // Reads the gift after the slot is remapped, so types 105 and 106 read gift 7 rather than
      // gift 2.
      this.cityData = (EquipItem)DataUtil.getData(this.model.petGifts, slot);
      PetPanel panel = this.bottomPanel;
      NestedEffectLayer slotLayer1 = (NestedEffectLayer)panel.frames.findById(301);
      NestedEffectLayer slotLayer2 = (NestedEffectLayer)panel.frames.findById(302);
      NestedEffectLayer slotLayer3 = (NestedEffectLayer)panel.frames.findById(303);
      NestedEffectLayer slotLayer4 = (NestedEffectLayer)panel.frames.findById(304);
      NestedEffectLayer slotLayer5 = (NestedEffectLayer)panel.frames.findById(305);
      NestedEffectLayer slotLayer6 = (NestedEffectLayer)panel.frames.findById(306);
      // View slots are 1-based; frame indices are 0-based.
      slotLayer1.effect.setFrame(((EquipItem)DataUtil.getData(panel.owner.model.petGifts, 1)).color - 1,
            0);

      byte secondSlot;
      if(panel.owner.model.template.type == 106) {
         secondSlot = 7;
      } else if(panel.owner.model.template.type == 105) {
         secondSlot = 7;
      } else {
         secondSlot = 2;
      }

      // The second argument is the row: 1 for slot 2, or 6 for slot 7. For example, a type 105 pet
      // with gift color 3 gets setFrame(2, 6).
      slotLayer2.effect.setFrame(((EquipItem)DataUtil.getData(panel.owner.model.petGifts, secondSlot)).color - 1,
            secondSlot - 1);
      int color = ((EquipItem)DataUtil.getData(panel.owner.model.petGifts, 3)).color;
      // The remaining slots use their fixed rows, slot minus 1.
      slotLayer3.effect.setFrame(color - 1, 2);
      color = ((EquipItem)DataUtil.getData(panel.owner.model.petGifts, 4)).color;
      slotLayer4.effect.setFrame(color - 1, 3);
      color = ((EquipItem)DataUtil.getData(panel.owner.model.petGifts, 5)).color;
      slotLayer5.effect.setFrame(color - 1, 4);
      color = ((EquipItem)DataUtil.getData(panel.owner.model.petGifts, 6)).color;
      slotLayer6.effect.setFrame(color - 1, 5);
      int shownSlot;
      // Slot 7 sits in the second place, so it lights marker 402.
      if(slot == 7) {
         shownSlot = 2;
      } else {
         shownSlot = slot;
      }

      int selectedIndex = shownSlot - 1;

      // Exactly one of markers 401–406 stays visible. For example, slot 4 gives selectedIndex 3
      // and shows 404.
      for(int i = 0; i < 6; ++i) {
         CenteredImageElement marker = (CenteredImageElement)panel.frames.findById(i + 401);
         if(i == selectedIndex) {
            marker.visible = true;
         } else {
            marker.visible = false;
         }
      }

      panel.refreshSlots();
      ScriptRunner top = this.topPanel;
      TiledImageLayer stateIcon = (TiledImageLayer)top.frame.findById(1);
      NestedEffectLayer levelEffect = (NestedEffectLayer)top.frame.findById(9);
      TiledImageLayer levelLabel = (TiledImageLayer)top.frame.findById(12);
      TiledImageLayer nextLevelLabel = (TiledImageLayer)top.frame.findById(36);
      TiledImageLayer nameLabel = (TiledImageLayer)top.frame.findById(16);
      TiledImageLayer tagLabel = (TiledImageLayer)top.frame.findById(13);
      TiledImageLayer nextTagLabel = (TiledImageLayer)top.frame.findById(37);
      TiledImageLayer costLabel = (TiledImageLayer)top.frame.findById(19);
      int topColor = ((EquipItem)DataUtil.getData(top.state.model.petGifts, slot)).color;
      // The row is slot minus 1, so slot 7 uses row 6.
      levelEffect.effect.setFrame(topColor - 1, slot - 1);
      switch(slot) {
      case 1:
         stateIcon.image = top.game.texts.labels.hpLabel;
         break;
      case 2:
         stateIcon.image = top.game.texts.labels.normalAttackLabel;
         break;
      case 3:
         stateIcon.image = top.game.texts.labels.normalDefenseLabel;
         break;
      case 4:
         stateIcon.image = top.game.texts.labels.skillAttackLabel;
         break;
      case 5:
         stateIcon.image = top.game.texts.labels.skillDefenseLabel;
         break;
      case 6:
         stateIcon.image = top.game.texts.labels.magicDefenseLabel;
         break;
      case 7:
         stateIcon.image = top.game.texts.labels.magicAttackLabel;
      }

      // The top panel reads cityData through its state link, which prepare set to this screen.
      levelLabel.image = Text.valueOf(top.state.cityData.level);
      nextLevelLabel.image = Text.valueOf(top.state.cityData.level + 1);
      nameLabel.image = top.state.cityData.getTemplateKey();
      tagLabel.image = (new Text("+")).append(top.state.cityData.getTagKey());
      // Read the tag of the next level, then restore the current level.
      top.state.cityData.level += 1;
      nextTagLabel.image = (new Text("+")).append(top.state.cityData.getTagKey());
      top.state.cityData.level -= 1;
      // Shows the cost from levelOf, the same value isAffordable checks.
      costLabel.image = Text.valueOf(levelOf(top.state.cityData));
      ((TiledImageLayer)top.frame.findById(11)).image = top.state.cityData.getIconKey();
      GroupElement upgradeGroup = (GroupElement)top.frame.findById(17);
      // Looks up the stats of the next color. For example, color 2 reads color 3. The upgrade
      // group is turned on only when those stats exist and the pet's level has reached their
      // level.
      UnitRecord nextTemplate = top.game.colorStats.getColorStats(top.state.cityData.color + 1);
      upgradeGroup.hasStates = false;
      if(nextTemplate != null && top.state.model.getLevel() >= nextTemplate.level) {
         upgradeGroup.hasStates = true;
      }

      boolean unlocked = upgradeGroup.hasStates;
   }

   @Override
    public final void setModel(final Pet model) {
      // Syncs before the model is replaced, so pending levels are sent for the pet they belong to.
      sendGiftRequest();
      this.model = model;
      this.applyState(this.state);
   }

   public final boolean isAffordable() {
      // For example, a null cityData costs 10 and is affordable when attribute 3 is at least 10.
      return levelOf(this.cityData) <= game.player.attributes.get(3);
   }

   /**
    * Sends the pet's gift levels and the spent amount once counter 3 has changed since the last sync.
    */
   public final void sendGiftRequest() {
      int newLevel = game.player.attributes.get(3);
      // Sends only when attribute 3 has changed since the last sync, so an unchanged value sends
      // nothing on each update.
      if(lastLevel != newLevel) {
         JsonObject gifts = new JsonObject();
         Text emptyKey = new Text();
         RenderContext petGifts = model.petGifts;
         ObjectList keys = petGifts.keys();
         int size = keys.size();

         for(int i = 0; i < size; i++) {
            Text tag = (Text)keys.get(i);
            EquipItem gift = (EquipItem)petGifts.get(tag);
            // Each key is parsed as a slot number and turned into a type tag, which holds its own
            // object with that gift's level.
            Text typeKey = EquipItem.tagFromType(Integer.parseInt(tag.value));
            JsonObject slotJson = new JsonObject();
            gifts.put(typeKey, slotJson);
            emptyKey.value = "";
            slotJson.put(emptyKey, gift.level);
         }

         int current = game.player.attributes.get(3);
         // Spent is the drop since the last sync; for example, 100 to 70 gives 30. A rise gives a
         // negative value.
         int spent = lastLevel - current;
         VillageGiftHelper giftHelper = game.session.villageGifts;
         final Pet pet = this.model;
         int pending = pendingGift;
         GameState gameState = GameState.getInstance();
         Text host = new Text("villagecp");
         Text pathPrefix = new Text("petgift");
         Text queryPrefix = new Text("uppetgift");
         JsonObject params = new JsonObject();
         Text key = new Text();
         key.value = "";
         params.put(key, pet.petId);
         key.value = "";
         params.put(key, spent);
         key.value = "";
         params.put(key, gifts);
         AppState appState = AppState.getInstance();
         gameState.session.send(appState.baseUrl, host, pathPrefix, queryPrefix, 6301, params, true, true, true, null);
         // Reports the pending amount to the task board, then clears it so it is counted once.
         gameState.taskBoard.addProgress(gameState.taskBoard.upPetGiftKey, pending);
         pendingGift = 0;
         // lastLevel is reread after the send, so the next sync measures from this point.
         lastLevel = game.player.attributes.get(3);
      }
   }
}

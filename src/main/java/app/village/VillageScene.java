/*
 * A full-screen VIP reward screen. setupScene must run first: it builds layout 138, shows the
 * receive or the buy button by VIP level, places a preview of the reward pet, the egg effect and a
 * list of reward gems, and fades the screen in. runTasks then acts on the code the layout reports:
 * receive checks pet slots and gem bag space, sends request 9000 and queues one message per reward
 * before fading out; buy opens the shop; code 44 just fades out.
 */
package app.village;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.fishing.scene.CityScene;
import game.gem.Gem;
import game.gem.GemText;
import game.town.view.PlotSprite;
import app.model2.HuntEntry;
import app.model2.LabelLookup;
import app.model2.Pet;
import app.shop.product.ProductCatalog;
import app.vip.RewardList;
import app.vip.VipLevelEntry;
import app.vip.VipReward;
import app.pet.PetPacketHandler;
import app.request.queue.RequestQueue;
import app.config.AppState;
import app.config.GameState;
import app.dialog.ListView;
import app.dialog.MatchScreen;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class VillageScene extends Group {
   public Widget overlay = (Widget)VillageScene.placeholder;
   public UiCache sceneBuilder;
   public LayoutNode sceneLayer;
   public Listener dialog;
   public ListView pet;
   public Rect anchor;
   public NestedEffectLayer eggPanel;
   public HuntEntry house;


   public VillageScene() {
      this.sceneBuilder = game.createUiCache();
   }

   private void showCityHud() {
      // Starts a fade on this scene with arguments 6, 255, 0, the reverse of the 0 to 255 fade
      // setupScene begins with, and hands it to DialogManager; the three leaving branches of
      // runTasks end here.
      FadeAction fade = new FadeAction();
      FadeAction.start(fade, this, true, 6, 255, 0);
      DialogManager.show(this, fade);
   }

   @Override
   public final Widget findChild(Text name, boolean recursive) {
      return Group.findChildAt(this, name, recursive);
   }

   @Override
   public final Rect findById(int id) {
      return null;
   }

   @Override
   public final void update() {
      if(this.pet != null) {
         this.pet.update();
      }

      this.sceneBuilder.clear();
      Group.updateChildren(this);
      // dialog is set to null by setupScene and never assigned anything else in this class, so
      // this runs only if other code sets it.
      if(this.dialog != null) {
         this.dialog.onComplete(null);
      }

   }

   @Override
   public final void queueTask(Action action) {
      Widget.addTask(this, action);
   }

   @Override
   public final void addChild(Widget child, Action action) {
      Group.addChild(this, child, action);
   }

   @Override
   public final void draw(Canvas2 canvas) {
      // Alpha combines the scene's own opacity with its pointer state; the layout is moved to the
      // widget's origin each frame, so moving the scene moves the layout, and children are drawn
      // after it, on top.
      int alpha = Canvas2.blend(this.opacity, this.pointerState);
      this.sceneLayer.posX = (short)Widget.originX(this);
      this.sceneLayer.posY = (short)Widget.originY(this);
      this.sceneLayer.alpha = alpha;
      this.sceneLayer.draw(canvas);
      Group.drawChildren(this, canvas);
   }

   @Override
   public final void runTasks() {
      Group.layoutChildren(this);
      // renderFrame reports a code for the element acted on this frame; 52 and 53 are the ids
      // setupScene uses for the receive and buy buttons.
      switch(this.sceneLayer.renderFrame()) {
      case 44:
         game.sound.play(0);
         this.showCityHud();
         break;
      case 52: {
         VipReward reward = game.vipReward;
         RewardList rewards = reward.entry.rewards;
         GameState state = GameState.getInstance();
         int petCount = 0;
         int gemCount = 0;
         // Only gem (type 8) and pet (type 9) rewards need room, so only those are counted.
         int count = rewards.items.size();

         // Reward entries are "type:value" strings.
         for(int i = 0; i < count; ++i) {
            switch(RewardList.resourceIndex((Text)((Text)rewards.items.get(i)).split(':').get(0))) {
            case 8:
               ++gemCount;
               break;
            case 9:
               ++petCount;
               break;
            default:
               break;
            }
         }

         boolean canReceive;
         // Pets are checked before gems, so with too few pet slots the pet message shows even if
         // the gem bag is also full; e.g. two pet rewards with one free slot refuse the reward,
         // and zero pet rewards skip the check.
         if(petCount > 0 && petCount > state.petData.getFreeSlots()) {
            Text message = LabelLookup.getLabel(438936);
            (new MatchScreen()).castSpell(message, 6, 1, null);
            canReceive = false;
         } else if(gemCount > 0 && gemCount > state.gems.bag.countEmpty()) {
            Text message = GemText.gemText(196415);
            (new MatchScreen()).castSpell(message, 6, 1, null);
            canReceive = false;
         } else {
            canReceive = true;
         }

         if(canReceive) {
            PetPacketHandler handler = GameState.getInstance().session.skillModule;
            GameState current = GameState.getInstance();
            Text module = new Text("villagecp");
            Text action = new Text("vipreward");
            Text method = new Text("receiveVip1");
            JsonObject params = new JsonObject();
            AppState app = AppState.getInstance();
            // The request carries no parameters and no handler; its id, 9000, is the case
            // PetPacketHandler handles, adding the new pet and gems.
            current.session.send(app.baseUrl, module, action, method, 9000, params, true, true, true, null);
            RequestQueue notice = new RequestQueue();
            RewardList list = reward.entry.rewards;
            ObjectList messages = new ObjectList();
            int size = list.items.size();

            // One message line is built per reward, in reward order, and all lines are handed to
            // notice.start together.
            for(int i = 0; i < size; ++i) {
               GameState owner = GameState.getInstance();
               ObjectList parts = ((Text)list.items.get(i)).split(':');
               int type = RewardList.resourceIndex((Text)parts.get(0));
               Text amount = (Text)parts.get(1);
               Text template;
               Text line;
               switch(type) {
               case 0:
                  // Types 0 to 7 and 10 fill placeholder0 of a named template with the amount text
                  // as given.
                  template = game.nameTable.nameOf(22083);
                  line = template.replace(owner.placeholder0, amount);
                  break;
               case 1:
                  template = game.nameTable.nameOf(22068);
                  line = template.replace(owner.placeholder0, amount);
                  break;
               case 2:
                  template = game.nameTable.nameOf(22077);
                  line = template.replace(owner.placeholder0, amount);
                  break;
               case 3:
                  template = game.nameTable.nameOf(22010);
                  line = template.replace(owner.placeholder0, amount);
                  break;
               case 4:
                  template = game.nameTable.nameOf(22003);
                  line = template.replace(owner.placeholder0, amount);
                  break;
               case 5:
                  template = game.nameTable.nameOf(22069);
                  line = template.replace(owner.placeholder0, amount);
                  break;
               case 6:
                  template = game.nameTable.nameOf(22134);
                  line = template.replace(owner.placeholder0, amount);
                  break;
               case 7:
                  template = game.nameTable.nameOf(22025);
                  line = template.replace(owner.placeholder0, amount);
                  break;
               case 8: {
                  // A gem reward's value is an id; the line shows the name looked up for it, not
                  // the number.
                  int id = Integer.parseInt(amount.value);
                  template = game.nameTable.nameOf(22060);
                  Text itemName = owner.nameTable.nameOf(id);
                  line = template.replace(owner.placeholder0, itemName);
                  break;
               }
               case 9: {
                  // A pet reward's value is id,count: for 1203,2 the template's placeholder1
                  // becomes the name of id 1203 and placeholder0 becomes 2, parsed and turned back
                  // into text.
                  template = game.nameTable.nameOf(22078);
                  ObjectList values = amount.split(',');
                  int id = Integer.parseInt(((Text)values.get(0)).value);
                  Text itemName = owner.nameTable.nameOf(id);
                  Text named = template.replace(owner.placeholder1, itemName);
                  Text number = Text.valueOf(Integer.parseInt(((Text)values.get(1)).value));
                  line = named.replace(owner.placeholder0, number);
                  break;
               }
               case 10:
                  template = game.nameTable.nameOf(22057);
                  line = template.replace(owner.placeholder0, amount);
                  break;
               default:
                  // An unknown type still adds an entry, a null line, so messages keeps one slot
                  // per reward.
                  line = null;
               }

               messages.add(line);
            }

            notice.start(messages);
            reward.rewardReady = true;
         }

         // When receiving is refused, sound 13 plays and the scene stays open; otherwise it
         // fades out to the city.
         if(canReceive) {
            game.sound.play(0);
            this.showCityHud();
         } else {
            game.sound.play(13);
         }
         break;
      }
      case 53:
         game.sound.play(0);
         // Case 53 is last, so no break is needed; the shop opens before the fade-out starts.
         ProductCatalog.openShop();
         this.showCityHud();
      }

      // The egg effect is set up once, on the first pass after its pak has loaded: it gets
      // setFrame(3, 0) and a scale of 20000 on both axes, and turning visible on stops this from
      // repeating.
      if(!this.eggPanel.visible && this.eggPanel.effect.stage.isLoaded()) {
         this.eggPanel.effect.setFrame(3, 0);
         this.eggPanel.effect.scaleX = 20000;
         this.eggPanel.effect.scaleY = 20000;
         this.eggPanel.visible = true;
      }

      if(this.overlay != null) {
         // The gem list is kept at the anchor saved from rect 2 in setupScene, but sized from rect
         // 2 recomputed each pass.
         Rect area = this.sceneLayer.computeRect(2);
         Widget.setBounds(this.overlay, this.anchor.x, this.anchor.y, area.width, area.height);
      }

      Group.dispatchInput(this);
   }

   @Override
   public final void removeChild(Widget child, Action action) {
      Group.removeChild(this, child, action);
   }

   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }

   public final void setupScene() {
      this.dialog = null;
      // Layout 138 is loaded and stretched to the screen size; dialog is cleared so update skips
      // its callback.
      this.sceneBuilder.loadScreen(138, -1);
      this.sceneLayer = this.sceneBuilder.createView(138);
      this.sceneLayer.width2 = (short)screenX;
      this.sceneLayer.height2 = (short)screenY;
      GroupElement buyButton = (GroupElement)this.sceneLayer.findById(53);
      GroupElement receiveButton = (GroupElement)this.sceneLayer.findById(52);
      VipLevelEntry entry = game.vipReward.entry;
      boolean levelReached;
      // Attribute slot 12 is the one sendDayLottery sends as vipLevel; at or above the entry's
      // level only the receive button shows, below it only the buy button.
      if(GameState.getInstance().player.attributes.get(12) >= entry.level) {
         levelReached = true;
      } else {
         levelReached = false;
      }

      if(levelReached) {
         receiveButton.visible = true;
         buyButton.visible = false;
      } else {
         receiveButton.visible = false;
         buyButton.visible = true;
      }

      // The first pet reward is "templateId,stars".
      ObjectList parts = ((Text)game.vipReward.entry.rewards.petRewards().get(0)).split(',');
      int templateId = Integer.parseInt(((Text)parts.get(0)).value);
      parts.get(1);
      this.house = game.petData.petSlots.getPetById(templateId);
      // Element 5 holds the egg effect, loaded by name and kept hidden until runTasks sees it
      // loaded.
      this.eggPanel = (NestedEffectLayer)this.sceneLayer.findById(5);
      Text effectName = new Text("showegg");
      this.eggPanel.effect = game.pakCache.getPakByName(effectName, null);
      this.eggPanel.visible = false;
      // The preview is a new level-1 Pet with the reward's template and star count, shown in a
      // CityScene placed in rect 4; for 1203,2 it is template 1203 at 2 stars.
      parts = ((Text)game.vipReward.entry.rewards.petRewards().get(0)).split(',');
      templateId = Integer.parseInt(((Text)parts.get(0)).value);
      int stars = Integer.parseInt(((Text)parts.get(1)).value);
      this.house = game.petData.petSlots.getPetById(templateId);
      Pet rewardPet = new Pet();
      rewardPet.template = this.house;
      rewardPet.setLevel(1);
      rewardPet.setStarLevel(stars);
      CityScene petView = new CityScene();
      petView.showCity(rewardPet);
      Rect area = this.sceneLayer.computeRect(4);
      Widget.setBounds(petView, area.x, area.y, area.width, area.height);
      Group.addChild(this, petView, null);
      AnimatedLayer title = (AnimatedLayer)this.sceneLayer.findById(12);
      title.name = game.vipReward.entry.description;
      // Rect 2's position is saved as the anchor runTasks places the gem list at.
      this.anchor = this.sceneLayer.computeRect(2);
      // The gem list is built only on the first call; later calls reuse it with the gems from that
      // first build.
      if(this.pet == null) {
         RewardList rewards = game.vipReward.entry.rewards;
         ObjectList gems = new ObjectList();
         int count = rewards.items.size();

         for(int i = 0; i < count; ++i) {
            ObjectList rewardParts = ((Text)rewards.items.get(i)).split(':');
            switch(RewardList.resourceIndex((Text)rewardParts.get(0))) {
            case 8:
               int gemType = Integer.parseInt(((Text)rewardParts.get(1)).value);
               Gem gem = new Gem();
               gem.initType(gemType);
               gems.add(gem);
               break;
            default:
            }
         }

         PlotSprite sprite = new PlotSprite();
         sprite.initNode();
         this.pet = new ListView();
         this.pet.focusable = false;
         ListView.setup(this.pet, false, gems, sprite, null);
         this.pet.scrollOffset = 0;
         this.pet.spacingX = 12;
         this.pet.spacingY = 12;
      }

      this.overlay = this.pet;
      Group.addChild(this, this.overlay, null);
      FadeAction fade = new FadeAction();
      // The scene fades in from 0 to 255, and beginInteraction covers the whole screen with it.
      FadeAction.start(fade, this, false, 6, 0, 255);
      Widget.beginInteraction(this, fade, 0, 0, screenX, screenY);
   }
}

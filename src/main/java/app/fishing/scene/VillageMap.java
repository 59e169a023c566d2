/*
 * Drives the radar screen where scan results appear as markers that can be caught or abandoned.
 * initVillage() builds two layouts from screen 43: villageLayer for the full-screen radar, and
 * mapLayer for the detail popup with its embedded CityScene. It then reuses cached scan results or
 * sends a search request. Each runTasks() turns the sweep, reveals markers whose angle it reaches,
 * opens the popup when a revealed marker is held, and acts on popup buttons; animateReturn()
 * closes the popup. mapLayer.alpha doubles as the mode: 16777215 while the popup is not drawn, and
 * -1 while its buttons are handled.
 */
package app.fishing.scene;

import app.achievement.ItemCountCondition;
import app.anim.FadeAction;
import app.anim2.ColorFadeAnimation;
import app.anim2.SpriteMoveAnimation;
import app.arena.ui.HuntSceneParams;
import app.condition.ConditionParser;
import app.condition.QuestNode;
import app.config.AppState;
import app.config.ColorPalette;
import app.config.GameState;
import app.dialog.ScrollList;
import app.layout2.AnimatedLayer;
import app.layout2.CenteredImageElement;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.HuntEntry;
import app.model2.Pet;
import app.scene.state.CityScreen;
import app.stack.ViewStack;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.village.screen.VillageMapScene;
import m.av.pet.PetTemplates;
import m.av.pet.data.PetInfo;
import m.av.search.PetApi;
import app.json.JsonObject;

public final class VillageMap extends Group {
   public UiCache backdrop;
   public LayoutNode villageLayer;
   public LayoutNode mapLayer;
   public GroupElement markerLayer;
   public GroupElement homeLayer;
   public NestedEffectLayer eggSprite;
   public TiledImageLayer countText;
   public TiledImageLayer label;
   public AnimatedLayer titleText;
   public CenteredImageElement progressBar;
   public CityScene villageScene;
   /**
    * Scan markers keyed by the text of their scan id; null until initVillage() runs.
    */
   public ViewStack markers = null;
   /**
    * Set when a held marker opens the popup and cleared in animateReturn(). runTasks opens a new
    * popup only while this is null.
    */
   public ScanPoint selectedMarker;
   public Listener popup;
   public NestedEffectLayer showEgg;
   /**
    * Set for scan results with star level 5 or more, or a hunt rank of 3 or more; draw() then
    * shows the showegg effect on the popup.
    */
   public boolean eggMode;
   /**
    * Template whose placeholders 0 to 4 are filled when a marker is opened.
    */
   public Text cityLabelText;
   /**
    * Music that was playing when initVillage() ran; update() restores it.
    */
   public int savedMode;
   /**
    * Items for the route scroll list, one HuntSceneParams per id in the catching state's int list.
    */
   public ObjectList routeList = null;

   public VillageMap() {
   }

   // Fades the radar sweep out once no scan points are left
   private void showIntro() {
      if(this.markers.views.size() <= 0) {
         // The handler, in mode 0, becomes the fade's listener.
         VillageHandler handler = new VillageHandler();
         handler.map = this;
         handler.mode = 0;
         ColorFadeAnimation fade = new ColorFadeAnimation();
         fade.start(this.eggSprite.effect, 255, 0);
         fade.listener = handler;
         Widget.addTask(this, fade);
      }
   }

   public final Widget findChild(Text id, boolean deep) {
      return Group.findChildAt(this, id, deep);
   }

   // Ids from 1000 on address the scan point markers by index
   public final Rect findById(int elemId) {
      Rect rect = null;
      if(elemId < 1000) {
         rect = this.villageLayer.computeRect(elemId);
         // Popup elements are searched only while mapLayer.alpha is -1, the state in which
         // runTasks handles its buttons. A hit in villageLayer always takes precedence.
         if(rect == null && this.mapLayer.alpha == -1) {
            rect = this.mapLayer.computeRect(elemId);
         }
      } else {
         // Id 1002 addresses the third marker; indexes past the end fall through to a null result.
         int index = elemId - 1000;
         if(index < this.markers.views.size()) {
            ScanPoint marker = (ScanPoint)this.markers.getView(index);
            // Only a revealed marker yields a rectangle: a 40 by 40 box centred on its sprite.
            // Hidden markers yield null.
            if(marker.selected) {
               rect = new Rect();
               rect.x = marker.scanPoint.screenX - 20;
               rect.y = marker.scanPoint.screenY - 20;
               rect.width = 40;
               rect.height = 40;
               return rect;
            }

            rect = null;
         }
      }

      return rect;
   }

   /**
    * Tears the screen down. It restores the saved music, adds one to the hunterPetKey task
    * progress, and releases the CityScene, which pops its own pak layer. Only then is the layer
    * pushed in initVillage() popped.
    */
   public final void update() {
      game.sound.playMusic(this.savedMode);
      game.taskBoard.addProgress(game.taskBoard.hunterPetKey, 1);
      if(this.villageScene != null) {
         this.villageScene.update();
         // draw() checks for null, so the released scene is not drawn again.
         this.villageScene = null;
      }

      this.backdrop.clear();
      Group.updateChildren(this);
      game.pakCache.popLayer();
      if(this.popup != null) {
         this.popup.onComplete(null);
      }

   }

   public final void queueTask(Action t) {
      Widget.addTask(this, t);
   }

   public final void addChild(Widget w, Action t) {
      Group.addChild(this, w, t);
   }

   public final void draw(Canvas2 dc) {
      int tint = Canvas2.blend(this.opacity, this.pointerState);
      this.villageLayer.posX = (short)Widget.originX(this);
      this.villageLayer.posY = (short)Widget.originY(this);
      this.villageLayer.alpha = tint;
      this.villageLayer.draw(dc);
      // Attribute 5 is shown as a number when positive; zero or less shows "+".
      int eggs = game.player.attributes.get(5);
      if(eggs > 0) {
         this.label.image = Text.valueOf(eggs);
      } else {
         this.label.image = new Text("+");
      }

      int count = this.markers.views.size();

      // Only markers revealed by the sweep are drawn, and each drawn marker advances its animation
      // by one frame per draw.
      for(int index = 0; index < count; ++index) {
         ScanPoint marker = (ScanPoint)this.markers.getView(index);
         if(marker.selected) {
            marker.scanPoint.draw(dc, 0, 0);
            marker.scanPoint.advanceFrame();
         }
      }

      // The popup is drawn in every alpha state except 16777215, including while its move
      // animation runs.
      if(this.mapLayer.alpha != 16777215) {
         if(this.eggMode) {
            // The showegg effect is set up once, when it first finishes loading: frame 3 at scale
            // 20000 on both axes. Leaving egg mode hides it, so the next egg-mode popup sets it up
            // again.
            if(!this.showEgg.visible && this.showEgg.effect.stage.isLoaded()) {
               this.showEgg.effect.setFrame(3, 0);
               this.showEgg.effect.scaleX = 20000;
               this.showEgg.effect.scaleY = 20000;
               this.showEgg.visible = true;
            }
         } else {
            this.showEgg.visible = false;
         }

         this.mapLayer.draw(dc);
         if(this.villageScene != null) {
            // CityScene may fit its sprite only while the popup is drawn, and its opacity follows
            // the popup's alpha; otherwise active6 is switched off.
            this.villageScene.active6 = true;
            this.villageScene.opacity = this.mapLayer.alpha;
            this.villageScene.draw(dc);
         }
      } else if(this.villageScene != null) {
         this.villageScene.active6 = false;
      }

      // Children such as the route list are drawn after the layouts, so they appear on top.
      Group.drawChildren(this, dc);
   }

   public final void runTasks() {
      Group.layoutChildren(this);
      QuestNode quest;
      ConditionParser cond;
      Rect rect;
      // Guide hint: when the first unmet condition of the first incomplete quest has type 180, a
      // pending dialog points at the first marker (id 1000) while the popup is hidden, or at popup
      // element 7 while it is shown. findById(1000) returns null until that marker is revealed, so
      // no hint is set before then.
      questHint: {
         if(game.guideReady) {
            quest = game.guide.firstIncomplete();
            if(quest == null) {
               break questHint;
            }

            cond = quest.firstUnmetCondition();
            if(cond == null) {
               break questHint;
            }

            pointerHint: {
               if(cond.type != 180) {
                  break pointerHint;
               }

               if(this.mapLayer.alpha == 16777215) {
                  rect = this.findById(1000);
                  if(rect != null) {
                     game.setPendingDialog(rect, 16, null);
                  }
               } else {
                  rect = this.findById(7);
                  if(rect != null) {
                     game.setPendingDialog(rect, 16, null);
                  }
               }
            }
         }
      }

      // Popup buttons are acted on only at alpha -1, and all three read selectedMarker. Result 6
      // catches with the flag true when attribute 5 is above zero, and otherwise opens
      // VillageMapScene. Result 7 catches with the flag false. Result 9 sends abandon request 1504
      // with the marker's Id. Replies go to a DialogHandler holding this map.
      if(this.mapLayer.alpha == -1) {
         DialogHandler handler;
         PetApi api;
         switch(this.mapLayer.renderFrame()) {
         case 6:
            game.sound.play(0);
            if(game.player.attributes.get(5) > 0) {
               handler = new DialogHandler();
               handler.map = this;
               api = game.session.petApi;
               PetApi.requestCatch(handler, true, this.selectedMarker.scanData.id);
            } else {
               (new VillageMapScene()).setupLayer();
            }
            break;
         case 7:
            game.sound.play(0);
            handler = new DialogHandler();
            handler.map = this;
            api = game.session.petApi;
            PetApi.requestCatch(handler, false, this.selectedMarker.scanData.id);
            break;
         case 9:
            game.sound.play(0);
            handler = new DialogHandler();
            handler.map = this;
            api = game.session.petApi;
            int markerId = this.selectedMarker.scanData.id;
            GameState state = GameState.getInstance();
            Text module = new Text("villagecp");
            Text controller = new Text("catch2");
            Text action = new Text("abandon");
            JsonObject params = new JsonObject();
            Text idKey = new Text("Id");
            params.put(idKey, markerId);
            AppState app = AppState.getInstance();
            state.session.send(app.baseUrl, module, controller, action, 1504, params, true, true, true, handler);
         }
      } else if(this.mapLayer.alpha == 16777215) {
         // While the popup is hidden, the radar layout's renderFrame result is ignored.
         this.villageLayer.renderFrame();
      }

      // The sweep turns only once the sweep effect's lastFrame differs from the 16777215 stored by
      // initVillage().
      if(this.eggSprite.effect.lastFrame != 16777215) {
         // Rotate the radar sweep; a marker appears when the sweep passes its angle
         this.eggSprite.effect.tick += 50000;
         // Each pass adds 50000 and wraps at 3600000, so a full turn takes 72 passes. A marker is
         // matched only if its angle lies on the same 50000-step lattice as tick, below 3600000.
         if(this.eggSprite.effect.tick >= 3600000) {
            this.eggSprite.effect.tick -= 3600000;
         }

         int count = this.markers.views.size();
         if(count > 0) {
            rect = this.villageLayer.computeRect(12);

            int index;
            for(index = 0; index < count; ++index) {
               ScanPoint marker = (ScanPoint)this.markers.getView(index);
               if(marker.scanData.angle == this.eggSprite.effect.tick) {
                  game.sound.play(15);
                  // The sound and the restart of the marker animation happen on every pass over
                  // its angle; placement happens only on the first pass.
                  if(!marker.selected) {
                     marker.selected = true;
                     // The radius from the centre of element 12 is half the free height, scaled by
                     // the catch rate over 0..1000. For example, a height of 200 and a sprite
                     // height of 40 give 80, and a catch rate of 500 gives 40.
                     int distance = (rect.height - marker.scanPoint.bounds.height) / 2;
                     distance = MathUtil.scaleBetween(marker.scanData.getCatchRate(), 0, 0, 1000, distance);
                     int cos = MathUtil.cosScaled(marker.scanData.angle);
                     int px = rect.x + rect.width / 2;
                     // The cosine and sine are divided by 10000, so a cosine of 10000 with a
                     // radius of 40 puts the marker 40 pixels right of centre.
                     px += cos * distance / 10000;
                     int sin = MathUtil.sinScaled(marker.scanData.angle);
                     int centerY = rect.y + rect.height / 2;
                     int py = distance * sin / 10000 + centerY;
                     marker.scanPoint.setScreenXY(px, py);
                  }

                  marker.scanPoint.setFrameIndex(0);
               }
            }

            // Selection happens only while no popup is open. The first revealed marker whose 40 by
            // 40 box is held wins, and break ends the search.
            if(this.selectedMarker == null && this.mapLayer.alpha == 16777215) {
               for(index = 0; index < count; ++index) {
                  ScanPoint marker = (ScanPoint)this.markers.getView(index);
                  if(marker.selected && Input.isHeld(marker.scanPoint.screenX - 20, marker.scanPoint.screenY - 20, 40, 40)) {
                     this.selectedMarker = marker;
                     this.mapLayer.alpha = 16777215;
                     GameState state = GameState.getInstance();
                     HuntEntry hunt = state.petData.petSlots.getPetById(marker.scanData.pId);
                     this.eggMode = false;
                     // Egg mode applies to star level 5 and above, or to hunts of rank 3 and
                     // above.
                     if(marker.scanData.starLevel >= 5) {
                        this.eggMode = true;
                     } else if(hunt.rank >= 3) {
                        this.eggMode = true;
                     }

                     int rank = hunt.rank;
                     int baseId = hunt.type;
                     Text cityLabel = this.cityLabelText;
                     Text rankName = game.nameTable.nameOf(rank);
                     // Placeholder0 gets the rank name, 1 the type name, 2 the yield wrapped in `c
                     // and `C with the star-level colour hex, 3 getCatchRate() and 4 the raw
                     // catchRate field.
                     Text text = cityLabel.replace(game.placeholder0, rankName);
                     Text baseName = game.nameTable.nameOf(baseId);
                     text = text.replace(game.placeholder1, baseName);
                     int power = game.petData.pets.calcYieldAtLevel(hunt, marker.scanData.pLevel, marker.scanData.starLevel);
                     Text colored = new Text("`c");
                     ColorPalette palette = game.mapView;
                     colored = colored.append(ColorPalette.getColorHex(marker.scanData.starLevel)).append(power).append("`C");
                     text = text.replace(game.placeholder2, colored);
                     Text catchRateText = Text.valueOf(marker.scanData.getCatchRate());
                     text = text.replace(game.placeholder3, catchRateText);
                     Text rateText = Text.valueOf(marker.scanData.catchRate);
                     text = text.replace(game.placeholder4, rateText);
                     this.titleText.name = text;
                     Text petKey = Text.valueOf(marker.scanData.pId);
                     // The progress bar shows only for pets whose id text is not in idSet.
                     if(game.petData.idSet.hasKey(petKey)) {
                        this.progressBar.visible = false;
                     } else {
                        this.progressBar.visible = true;
                     }

                     // Centres the popup within this widget. The move keeps that position for 15
                     // frames because its start and end are equal.
                     this.mapLayer.posX = (short)((this.screenX - this.mapLayer.width2) / 2);
                     this.mapLayer.posY = (short)((this.screenY - this.mapLayer.height2) / 2);
                     SpriteMoveAnimation move = new SpriteMoveAnimation();
                     move.start(this.mapLayer, 15, this.mapLayer.posX, this.mapLayer.posX, this.mapLayer.posY, this.mapLayer.posY, 1, 255);
                     Widget.addTask(this, move);
                     // A temporary Pet carries the scan's level and star level so that showCity
                     // can fill the card; the scene is then sized to popup element 4.
                     Pet pet = new Pet();
                     pet.template = hunt;
                     pet.setLevel(marker.scanData.pLevel);
                     pet.setStarLevel(marker.scanData.starLevel);
                     this.villageScene.showCity(pet);
                     this.villageScene.active6 = true;
                     rect = this.mapLayer.computeRect(4);
                     Widget.setBounds(this.villageScene, rect.x, rect.y, rect.width, rect.height);
                     break;
                  }
               }
            }
         }
      }

      Group.dispatchInput(this);
   }

   public final void removeChild(Widget w, Action t) {
      Group.removeChild(this, w, t);
   }

   // Closes the detail popup; when flying to the city the pet sprite moves to the city screen
   public final void animateReturn(boolean toCity) {
      // The chosen marker is removed for good, so it is neither drawn nor selectable again, and
      // clearing selectedMarker allows a new selection.
      this.markers.remove(this.selectedMarker);
      this.selectedMarker = null;
      SpriteMoveAnimation move = new SpriteMoveAnimation();
      // The move runs over 12 frames with the last two values 255 and 0, the reverse of the
      // opening move's 1 and 255.
      move.start(this.mapLayer, 12, this.mapLayer.posX, this.mapLayer.posX, this.mapLayer.posY, this.mapLayer.posY, 255, 0);
      Widget.addTask(this, move);
      if(toCity) {
         // The city screen is found by game.overlayId among game.screens. The tween runs from the
         // centre of CityScene slot 35 to the centre of the city layer's element 15.
         CityScreen city = (CityScreen)Group.findChildAt(game.screens, game.overlayId, true);
         Rect target = city.cityLayer.computeRect(15);
         Rect source = this.villageScene.layer.computeRect(35);
         SpriteTween tween = new SpriteTween();
         // A source slot at x 100 with width 60 gives fromX 130.
         int fromX = source.x + source.width / 2;
         int toX = target.x + target.width / 2;
         int sourceY = source.y;
         int fromY = source.height / 2 + sourceY;
         int toY = target.y + target.height / 2;
         NestedEffectLayer sprite = this.villageScene.villageSprite;
         tween.sprite = sprite;
         int fromScaleX = 10000;
         int fromScaleY;
         // The scale starts from the sprite's current scale when its effect is loaded, and
         // otherwise from 10000 on both axes; it ends at 2000.
         if(sprite.effect.stage.isLoaded()) {
            fromScaleX = sprite.effect.scaleX;
            fromScaleY = sprite.effect.scaleY;
         } else {
            fromScaleY = 10000;
         }

         // Frames 0 to 10 give eleven updates. Colour, alpha, z and tick stay constant, and
         // positions pass through FixedMath.fromInt before setFixedPosition uses them.
         tween.frame = 0;
         tween.startFrame = 0;
         tween.endFrame = 10;
         tween.fromX = FixedMath.fromInt(fromX);
         tween.toX = FixedMath.fromInt(toX);
         tween.fromY = FixedMath.fromInt(fromY);
         tween.toY = FixedMath.fromInt(toY);
         tween.fromZ = FixedMath.fromInt(0);
         tween.toZ = FixedMath.fromInt(0);
         tween.fromRed = 255;
         tween.toRed = 255;
         tween.fromGreen = 255;
         tween.toGreen = 255;
         tween.fromBlue = 255;
         tween.toBlue = 255;
         tween.fromAlpha = 255;
         tween.toAlpha = 255;
         tween.fromTick = 0;
         tween.toTick = 0;
         tween.fromScaleX = fromScaleX;
         tween.toScaleX = 2000;
         tween.fromScaleY = fromScaleY;
         tween.toScaleY = 2000;
         Widget.addTask(this, tween);
         // Stops CityScene.draw from refitting and showing the sprite, which the tween hides on
         // every update.
         this.villageScene.active6 = false;
      } else {
         // Without the flight, the sweep fades out if that was the last marker.
         this.showIntro();
      }

   }

   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }

   /**
    * Must run before the other methods, all of which use the layers, markers and route list
    * created here. The pak layer pushed first is popped in update().
    */
   public final void initVillage() {
      game.pakCache.pushLayer();
      Text spriteName = new Text("scanPoint");
      // Fetches the marker pak before any ScanPoint asks for it by the same name.
      game.pakCache.getPak(spriteName);
      this.bounds = game.screenBounds;
      this.backdrop = game.createUiCache();
      this.markers = new ViewStack();
      // The current music is saved before switching to track 3, and update() restores it.
      this.savedMode = game.sound.currentMusic;
      this.routeList = new ObjectList();
      game.sound.playMusic(3);
      this.popup = null;
      this.backdrop.loadScreen(43, -1);
      this.mapLayer = this.backdrop.createView(43);
      this.mapLayer.resourceId = 1;
      this.mapLayer.hasPendingTasks();
      this.villageScene = new CityScene();
      this.villageScene.layer.findById(1).visible = false;
      this.villageScene.active6 = true;
      this.showEgg = (NestedEffectLayer)this.mapLayer.findById(5);
      spriteName = new Text("showegg");
      this.showEgg.effect = game.pakCache.getPakByName(spriteName, null);
      this.showEgg.visible = false;
      // Starts in the state where the popup is not drawn.
      this.mapLayer.alpha = 16777215;
      // villageLayer is a copy of the popup layout resized to the full screen. The radar elements
      // (12 sweep, 2 count, 18 list area) are looked up in it, and the popup elements in mapLayer.
      this.villageLayer = this.mapLayer.createCopy();
      this.villageLayer.width2 = (short)this.screenX;
      this.villageLayer.height2 = (short)this.screenY;
      this.eggSprite = (NestedEffectLayer)this.villageLayer.findById(12);
      // Keeps runTasks() from turning the sweep until lastFrame changes.
      this.eggSprite.effect.lastFrame = 16777215;
      this.countText = (TiledImageLayer)this.villageLayer.findById(2);
      this.markerLayer = (GroupElement)this.mapLayer.findById(6);
      this.label = (TiledImageLayer)this.mapLayer.findById(19);
      this.homeLayer = (GroupElement)this.mapLayer.findById(7);
      this.titleText = (AnimatedLayer)this.mapLayer.findById(22);
      this.progressBar = (CenteredImageElement)this.mapLayer.findById(3);
      cityLabelText = PetTemplates.findPet(330629);
      // ScrollList.init gets routeList and a FieldScene bound to another view of screen 43. The
      // list starts at index 0 with no spacing, inside villageLayer element 18.
      FieldScene fs = new FieldScene();
      fs.uiCache = game.createUiCache();
      fs.uiCache.loadScreen(43, -1);
      fs.bindLayout(fs.uiCache.createView(43));
      ScrollList list = new ScrollList();
      ScrollList.init(list, false, this.routeList, fs, null);
      list.scrollPos = 0;
      list.spacing = 0;
      list.selectedIndex = 0;
      Rect area = this.villageLayer.computeRect(18);
      Widget.setBounds(list, area.x, area.y, area.width, area.height);
      Group.addChild(this, list, null);
      FadeAction fade = new FadeAction();
      // Fades this screen from 0 to 255 over 6 steps, and beginInteraction covers the whole
      // screen.
      FadeAction.start(fade, this, false, 6, 0, 255);
      Widget.beginInteraction(this, fade, 0, 0, this.screenX, this.screenY);
      ColorFadeAnimation sweep = new ColorFadeAnimation();
      // Fades the sweep effect separately, from 0 to 255.
      sweep.start(this.eggSprite.effect, 0, 255);
      Widget.addTask(this, sweep);
      this.markers.clear();
      // Cached scan results are reused without a request. Otherwise the search reply for request
      // id 1501 arrives through DialogHandler.
      if(game.catching.state.viewStack.views.size() > 0) {
         this.refreshScanPoints();
         this.buildRoutes();
      } else {
         // No scan results yet: ask the server to search around the current location
         DialogHandler handler = new DialogHandler();
         handler.map = this;
         PetApi api = game.session.petApi;
         GameState state = GameState.getInstance();
         Text module = new Text("villagecp");
         Text controller = new Text("catch2");
         Text action = new Text("search");
         JsonObject params = new JsonObject();
         params.put(new Text("lat"), state.player.location.latitude);
         params.put(new Text("lng"), state.player.location.longitude);
         if (state.guideReady) {
            QuestNode questNode = state.guide.firstIncomplete();
            if (questNode != null) {
               ConditionParser condition = questNode.firstUnmetCondition();
               // A type 180 condition is cast to ItemCountCondition, and its required item id is
               // sent as pFamily.
               if (condition != null && condition.type == 180) {
                  ItemCountCondition itemCondition = (ItemCountCondition)condition;
                  params.put(new Text("pFamily"), itemCondition.requiredItemId);
               }
            }
         }
         AppState app = AppState.getInstance();
         state.session.send(app.baseUrl, module, controller, action, 1501, params, true, true, true, handler);
      }

   }

   /**
    * Syncs markers with the catching state's scan list by key, keeping existing markers with their
    * revealed positions. For example, markers 5 and 7 against state 7 and 9 remove 5, add 9 and
    * show a count of 2.
    */
   public final void refreshScanPoints() {
      int index;
      // Runs backwards so that removeAt does not shift indexes still to be visited.
      for(index = this.markers.views.size() - 1; index >= 0; --index) {
         Text key = Text.valueOf(((ScanPoint)this.markers.views.get(index)).scanData.id);
         if(!game.catching.state.viewStack.contains(key)) {
            this.markers.removeAt(index);
         }
      }

      index = game.catching.state.viewStack.views.size();

      for(int i = 0; i < index; ++i) {
         PetInfo info = (PetInfo)game.catching.state.viewStack.getView(i);
         Text key = Text.valueOf(info.id);
         if(!this.markers.contains(key)) {
            ScanPoint marker = new ScanPoint();
            marker.scanData = info;
            this.markers.add(marker, key);
         }
      }

      Text countLabel = Text.valueOf(this.markers.views.size());
      // The count replaces placeholder0 in the template text fetched by id.
      countLabel = PetTemplates.findPet(330641).replace(game.placeholder0, countLabel);
      this.countText.image = countLabel;
      this.countText.visible = true;
   }

   public final void buildRoutes() {
      this.routeList.clear();
      int length = game.catching.state.intList.values.length;

      // One HuntSceneParams per id, in order, each marked active when petData has that id. The
      // loop bound is the length of the list's values array.
      for(int i = 0; i < length; ++i) {
         int huntId = game.catching.state.intList.get(i);
         HuntSceneParams params = new HuntSceneParams();
         params.hunt = game.petData.petSlots.getPetById(huntId);
         params.active = game.petData.hasId(huntId);
         this.routeList.add(params);
      }

      // Ends with showIntro(), so the sweep fades out when no markers exist.
      this.showIntro();
   }
}

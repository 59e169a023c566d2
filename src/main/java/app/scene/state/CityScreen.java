/*
 * Shows the city map of nearby players and drives it as a per-frame mode machine. runTasks moves a
 * requested mode from height into width, resets height to -1, runs that mode's entry step once,
 * then its per-frame step. Mode 0 resets tracking and asks for mode 2, which waits for a location
 * fix, reports the visible area and requests village info before settling in mode 5. Modes 3 and 4
 * open the village map or catch scene and then return to 5. Mode 5 places one marker child per
 * nearby player and acts on the layout button pressed. setMode, setOnlineMode and tickIdle request
 * modes by writing height.
 */
package app.scene.state;

import app.anim.FadeAction;
import app.api.UserApi;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.ListView;
import app.dialog.MatchScreen;
import app.fishing.scene.Player;
import app.fishing.scene.VillageMap;
import app.fishing.scene.catching.CatchScene;
import app.game.hud.GameHud;
import app.json.JsonArray;
import app.json.JsonObject;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.TextLayer;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.layout2.SpriteElement;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.model3.PlayerInfo;
import app.pager.PageItem;
import app.pager.PageListener;
import app.pager.PageScreen;
import app.session.BaseHandler;
import app.sprite.Sprite;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.ui.city.CityScene;
import m.av.pet.PetTemplates;
import m.av.pet.data.RadarLevel;
import m.av.search.PetApi;
import geo.location.GeoPoint2;
import geo.location.LocationConfig;
import geo.location.LocationService;
import java.util.Vector;

public final class CityScreen extends Group {

   public LayoutNode cityLayer;
   public LocationConfig battleScene;
   public boolean battleActive;
   /**
    * Interval copied from a fresh LocationConfig on entering mode 2; modes 3 and 4 restore the
    * tracker to it.
    */
   public int battleLayerId;
   public Listener resultListener;
   public int defaultBgColor;

   public GroupElement hudLayer;
   public LayoutElement mapLayer;
   public TiledImageLayer moneyLabel;
   public GroupElement alertLayer;
   public TiledImageLayer populationLabel;
   public GroupElement nextButtonLayer;
   public GroupElement menuLayer;
   public GroupElement overlayLayer;
   public TextureElement touchLayer;
   public Text regionName;
   public Text regionCode;
   /**
    * While true, each new location fix recenters the tracker on the player; dragging the map
    * clears it.
    */
   public boolean battlePending;
   public int idleTicks;
   public GameHud pendingPanel = (GameHud) CityScreen.placeholder;
   public Sprite touchHandler = null;
   public UiCache clock;
   /**
    * Passes left until a forced area report after a zoom or drag; -1 and 0 mean no report is
    * pending.
    */
   public int pendingStep;

   // Gives up waiting for a location fix after 900 ticks.
   private void tickIdle() {
      this.idleTicks++;
      if (this.idleTicks > 900) {
         Text message = PetTemplates.findPet(330610);
         (new MatchScreen()).castSpell(message, 6, 1, null);
         // Requesting mode 0 restarts the mode sequence on the next runTasks pass.
         this.height = 0;
      }
   }

   private void selectAtTouch() {
      int pressX = Widget.toLocalX(this, Input.getLastTouchX());
      int pressY = Widget.toLocalY(this, Input.getLastTouchY());
      // Only acts when the press started inside this widget; the release point then picks the
      // markers.
      if (Rect.contains(0, 0, this.screenX, this.screenY, pressX, pressY)) {
         int releaseX = Widget.toLocalX(this, Input.getX());
         int releaseY = Widget.toLocalY(this, Input.getY());
         ObjectList hits = new ObjectList();
         int markerCount = this.children.size();

         for(int i = 0; i < markerCount; ++i) {
            MapSceneState marker = (MapSceneState)this.children.get(i);
            // Only markers set ready in mode 5 can be hit, since only those have current left and
            // top values. All hits go to resultListener together as their PlayerInfo entries.
            if (marker.ready && Rect.contains(marker.left, marker.top, marker.screenX, marker.screenY, releaseX, releaseY)) {
               hits.add(marker.arrow);
            }
         }

         if (hits.size() > 0 && this.resultListener != null) {
            this.resultListener.onComplete(hits);
         }

      }
   }

   @Override
   public final Widget findChild(Text name, boolean recursive) {
      return Group.findChildAt(this, name, recursive);
   }

   @Override
   public final Rect findById(int id) {
      return this.cityLayer.computeRect(id);
   }

   @Override
   public final void update() {
      // Undoes the map's setup: location is re-enabled and the denied flag cleared. An active
      // tracker is stopped after a final location update, then the nearby list is emptied and the
      // map options are saved before the children update.
      LocationConfig.setEnabled(true);
      game.mapOptions.locationDenied = false;
      if (this.battleScene != null) {
         UserApi.updateLocation();
         this.battleScene.setTracking(false);
         this.battleScene = null;
      }

      game.nearby.entries.clear();
      game.mapOptions.save();
      this.clock.clear();
      Group.updateChildren(this);
   }

   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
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
   public final void removeChild(Widget child, Action action) {
      Group.removeChild(this, child, action);
   }

   @Override
   public final void draw(Canvas2 canvas) {
      this.cityLayer.posX = (short)Widget.originX(this);
      this.cityLayer.posY = (short)Widget.originY(this);
      this.cityLayer.alpha = Canvas2.blend(this.opacity, this.pointerState);
      // Offline, the layer is first drawn with resource 24 underneath the markers, and resource 0
      // is restored for the second draw.
      if (!game.mapOptions.online) {
         this.cityLayer.resourceId = 24;
         this.cityLayer.draw(canvas);
         this.cityLayer.resourceId = 0;
      }

      Group.drawChildren(this, canvas);
      // mapLayer takes part only in the second cityLayer draw and only offline; it is hidden again
      // right after.
      if (game.mapOptions.online) {
         this.mapLayer.visible = false;
      } else {
         this.mapLayer.visible = true;
      }

      this.cityLayer.draw(canvas);
      this.mapLayer.visible = false;
      // Online in modes 0 and 2, a band 32 units tall is filled across the vertical middle and a
      // text is centered over it. With screenY 480 the band starts at y 224.
      if (game.mapOptions.online) {
         switch(this.width) {
         case 0:
         case 2:
            canvas.fillRect(0, (this.screenY - 32) / 2, this.screenX, 32, Integer.MIN_VALUE);
            Canvas2.setFont(16);
            canvas.drawTextAligned(PetTemplates.findPet(330617), -1, 0, 0, 0, this.screenX, this.screenY, 0, 3);
            break;
         default:
            break;
         }
      }

   }

   /**
    * Clamped at 0: with radarTime 1000, now 900 gives 100 and now 1200 gives 0.
    */
   public final int remainingCooldown(int now) {
      int remaining = game.catching.state.radarTime - now;
      return remaining < 0 ? 0 : remaining;
   }

   @Override
   public final void runTasks() {
      boolean inputActive = false;
      int childCount = this.children.size();
      int playerCount = game.nearby.entries.size();
      // Children beyond the nearby list are dropped, and those flagged clickable release their UI
      // cache first. After resizing, child i pairs with nearby entry i.
      if (childCount != playerCount) {
         for(int i = playerCount; i < childCount; ++i) {
            MapSceneState stale = (MapSceneState)this.children.get(i);
            if (stale.clickable) {
               stale.updater.clear();
            }
         }

         this.children.setSize(playerCount);
      }

      for(int i = 0; i < playerCount; ++i) {
         PlayerInfo player = (PlayerInfo)game.nearby.entries.get(i);
         MapSceneState existing = (MapSceneState)this.children.get(i);
         // An empty slot gets a marker built from UI screen 39, sized from its sprite and tied to
         // this player. An existing marker just takes the current PlayerInfo.
         if (existing == null) {
            MapSceneState created = new MapSceneState();
            created.updater.loadScreen(39, -1);
            created.sprite = created.updater.createView(39);
            created.sprite.resourceId = 16;
            created.sprite.hasPendingTasks();
            created.screenX = created.sprite.width2;
            created.screenY = created.sprite.height2;
            created.container = this;
            created.arrow = player;
            this.children.set(i, created);
         } else if (player != existing.arrow) {
            existing.arrow = player;
         }
      }

      Group.layoutChildren(this);
      // Menu and overlay layers are active only while expA is false.
      if (game.catching.state.expA) {
         this.menuLayer.hasStates = false;
      } else {
         this.menuLayer.hasStates = true;
      }

      this.overlayLayer.hasStates = this.menuLayer.hasStates;
      int remaining = this.remainingCooldown(game.clock.now());
      // expA is cleared once the cooldown has run out, before moneyLabel.originX below reads it.
      if (remaining <= 0) {
         game.catching.state.expA = false;
      }

      if (remaining > 0) {
         this.alertLayer.hasStates = true;
      } else {
         this.alertLayer.hasStates = false;
      }

      // The label shows the regionName template with placeholder0 replaced by the remaining time
      // from Text.formatTime.
      Text remainingText = Text.formatTime(remaining, 1, 3);
      this.moneyLabel.image = this.regionName.replace(game.placeholder0, remainingText);
      if (game.catching.state.expA) {
         this.moneyLabel.originX = -65536;
      } else {
         this.moneyLabel.originX = this.defaultBgColor;
      }

      // A pending request (height >= 0) becomes the current mode here. height goes back to -1, so
      // the entry step below runs only once per request.
      if (this.height >= 0) {
         this.width = this.height;
         this.height = -1;
         switch(this.width) {
         case 0:
            // Entering mode 0 stops and drops any active tracker, so mode 2 can create a new one.
            if (this.battleScene != null) {
               this.battleScene.setTracking(false);
               this.battleScene = null;
            }

            // Fixed map center while GPS mode is off
            if (!game.mapOptions.online) {
               game.player.location.latitude = 2545000;
               game.player.location.longitude = 12333000;
            }
            break;
         case 2:
            if (game.mapOptions.online) {
               this.idleTicks = 0;
               this.battleActive = true;
               // A new tracker is sized to this widget and centered on the last known player
               // location; its own default interval is kept in battleLayerId.
               this.battleScene = new LocationConfig();
               this.battleLayerId = this.battleScene.interval;
               LocationConfig config = this.battleScene;
               int viewWidth = this.screenX;
               int viewHeight = this.screenY;
               int latitude = game.player.location.latitude;
               int longitude = game.player.location.longitude;
               int interval = this.battleLayerId;
               config.offsetX = 0;
               config.offsetY = 0;
               config.viewWidth = viewWidth;
               config.viewHeight = viewHeight;
               config.interval = interval;
               config.centerLatitude = latitude;
               config.centerLongitude = longitude;
               config.setPosition(latitude, longitude);
               config.setInterval(interval);
               // With keepMapPosition set, later fixes do not recenter the map.
               if (game.keepMapPosition) {
                  this.battlePending = false;
               }
            }
            break;
         case 3:
         case 4:
            // Entering mode 3 or 4 restarts the no-fix counter used by tickIdle.
            this.idleTicks = 0;
            break;
         case 5:
            // Reaching mode 5 consumes keepMapPosition, so it only affects the passes before the
            // map settles.
            if (game.keepMapPosition) {
               game.keepMapPosition = false;
            }
            break;
         default:
            break;
         }
      }

      GeoPoint2 currentPoint;
      // currentPoint is the tracker's latest fix when online, null when there is no tracker or no
      // fix, or the stored player location when offline.
      if (game.mapOptions.online) {
         if (this.battleScene != null) {
            currentPoint = LocationConfig.currentPoint();
            if (currentPoint != null) {
               boolean refresh = false;
               // Only a fix that differs from the stored location replaces it. The tracker follows
               // the player to that fix only while battlePending is set.
               if (currentPoint.latitude != game.player.location.latitude || currentPoint.longitude != game.player.location.longitude) {
                  // Moved far enough to refresh the visible area
                  refresh = LocationConfig.distanceMeters(game.player.location.latitude, game.player.location.longitude, currentPoint.latitude, currentPoint.longitude) > 500;
                  game.player.location = currentPoint;
                  if (this.battlePending) {
                     this.battleScene.setPosition(currentPoint.latitude, currentPoint.longitude);
                  }
               }

               // Counts down once per pass that has a fix, and reaching 0 forces a report. After a
               // drag sets 60, the report comes 60 such passes later, and each new drag restarts
               // the count. From 0 or -1 nothing happens.
               if (this.pendingStep > 0) {
                  --this.pendingStep;
                  if (this.pendingStep == 0) {
                     refresh = true;
                  }
               }

               if (refresh) {
                  this.reportArea();
               }
            }
         } else {
            currentPoint = null;
         }
      } else {
         currentPoint = game.player.location;
      }

      switch(this.width) {
      case 0:
         // Mode 0 records a disabled location service as denied, which the prompt below reads,
         // then always asks for mode 2.
         if (game.mapOptions.online) {
            if (!LocationService.isLocationEnabled()) {
               LocationConfig.setEnabled(false);
               game.mapOptions.locationDenied = true;
            }
         }

         this.height = 2;
         break;
      case 2:
         // Online, mode 2 waits each pass until the tracker is ready and a fix exists, counting
         // no-fix passes toward the idle timeout. Offline it goes on at once.
         if (game.mapOptions.online) {
            if (!LocationConfig.isReady()) {
               break;
            }

            if (currentPoint == null) {
               this.tickIdle();
               break;
            }

            // The map is centered on the fix unless keepMapPosition asks to leave it where it is.
            if (game.keepMapPosition) {
               this.battlePending = false;
            } else {
               this.battleScene.setPosition(currentPoint.latitude, currentPoint.longitude);
               this.battlePending = true;
            }
         }

         // Pushes the location, reports the area and requests village info with a handler bound to
         // this screen, then moves to mode 5.
         UserApi.updateLocation();
         this.reportArea();
         CityEventHandler handler = new CityEventHandler();
         handler.owner = this;
         PetApi.requestVillageInfo(handler);
         this.height = 5;
         break;
      case 3:
         // Online, modes 3 and 4 need a fix: they restore the saved interval and recenter on the
         // fix before opening their scene and returning to mode 5.
         if (game.mapOptions.online) {
            if (currentPoint == null) {
               this.tickIdle();
               break;
            }

            this.battleScene.setInterval(this.battleLayerId);
            this.battleScene.setPosition(currentPoint.latitude, currentPoint.longitude);
         }

         (new VillageMap()).initVillage();
         this.battlePending = true;
         this.height = 5;
         break;
      case 4:
         if (game.mapOptions.online) {
            if (currentPoint == null) {
               this.tickIdle();
               break;
            }

            this.battleScene.setInterval(this.battleLayerId);
            this.battleScene.setPosition(currentPoint.latitude, currentPoint.longitude);
         }

         (new CatchScene()).setConfig(this);
         this.battlePending = true;
         this.height = 5;
         break;
      case 5: {
         // Each marker's anchor is the bottom-centre of its box. Anchor (100, 200) with a 40 by 50
         // marker gives left 80, top 150, right 120 and bottom 200.
         int markerCount = this.children.size();

         for(int i = 0; i < markerCount; ++i) {
            MapSceneState marker = (MapSceneState)this.children.get(i);
            Point2 anchor;
            if (game.mapOptions.online) {
               // Online, the anchor comes from the marker player's location through lookupArea.
               anchor = LocationConfig.lookupArea(marker.arrow.location.latitude, marker.arrow.location.longitude);
            } else {
               // Markers get a fixed spot once while GPS mode is off
               if (marker.active5) {
                  // active5 makes this placement run once per marker. The own player goes to the
                  // centre; the others get a random point between 60 and the size less 60 on each
                  // axis.
                  marker.active5 = false;
                  marker.link = new Point2();
                  if (marker.arrow.userId == game.player.userId) {
                     marker.link.x = this.screenX / 2;
                     marker.link.y = this.screenY / 2;
                  } else {
                     marker.link.x = game.random.nextInt(60, this.screenX - 60);
                     marker.link.y = game.random.nextInt(60, this.screenY - 60);
                  }
               }

               anchor = marker.link;
            }

            int left = anchor.x - marker.screenX / 2;
            int top = anchor.y - marker.screenY;
            int right = left + marker.screenX;
            int bottom = top + marker.screenY;
            // A marker lying wholly past any edge is not ready, so selectAtTouch ignores it; only
            // ready markers store left and top.
            if (right <= 0) {
               marker.ready = false;
            } else if (left >= this.screenX) {
               marker.ready = false;
            } else if (bottom <= 0) {
               marker.ready = false;
            } else if (top >= this.screenY) {
               marker.ready = false;
            } else {
               marker.ready = true;
               marker.left = left;
               marker.top = top;
            }
         }

         boolean pointerDown;
         // renderFrame's result selects the action. Every handled case sets pointerDown to false,
         // so the tracker is not told of a touch.
         switch(this.cityLayer.renderFrame()) {
         case 1: {
            game.sound.play(0);
            CityActionListener menuListener = new CityActionListener();
            menuListener.bind(this, 9);
            Player menu = new Player();
            menu.game = GameState.getInstance();
            // The upgrade panel needs a rule for the next radar index; without one a notice is
            // shown instead of the panel.
            int nextLevel = menu.game.catching.state.radarIndex + 1;
            RadarLevel next = menu.game.catching.state.radarRules.getRule(nextLevel);
            if (next == null) {
               Text message = PetTemplates.findPet(330611);
               (new MatchScreen()).castSpell(message, 6, 1, null);
               pointerDown = false;
               break;
            }

            menu.renderer = menu.game.createUiCache();
            menu.renderer.loadScreen(67, -1);
            menu.layer = menu.renderer.createView(67);
            menu.layer.width2 = (short)menu.screenX;
            menu.layer.height2 = (short)menu.screenY;
            // Closing the panel through menuListener, with code 9, refreshes the next-level
            // button.
            menu.listener = menuListener;
            RadarLevel current = menu.game.catching.state.radarRules.getRule(menu.game.catching.state.radarIndex);
            TextLayer label = (TextLayer)menu.layer.findById(1);
            // placeholder0 to placeholder5 become the current index, current level range, next
            // index, next range, next user level and next price. A range prints as min~max, such
            // as 5~10, or just 5 when both ends are equal.
            Text template = PetTemplates.findPet(330618);
            Text levelText = Text.valueOf(menu.game.catching.state.radarIndex);
            Text message = template.replace(menu.game.placeholder0, levelText);
            int currentMin = current.pLevelMin;
            int currentMax = current.pLevelMax;
            Text currentRange = Text.valueOf(currentMin);
            if (currentMin != currentMax) {
               currentRange = currentRange.append("~").append(currentMax);
            }

            message = message.replace(menu.game.placeholder1, currentRange);
            message = message.replace(menu.game.placeholder2, Text.valueOf(nextLevel));
            int nextMin = next.pLevelMin;
            int nextMax = next.pLevelMax;
            Text nextRange = Text.valueOf(nextMin);
            if (nextMin != nextMax) {
               nextRange = nextRange.append("~").append(nextMax);
            }

            message = message.replace(menu.game.placeholder3, nextRange);
            message = message.replace(menu.game.placeholder4, Text.valueOf(next.userLevel));
            label.text = message.replace(menu.game.placeholder5, Text.valueOf(next.fbPrice));
            FadeAction fade = new FadeAction();
            FadeAction.start(fade, menu, false, 6, 0, 255);
            Widget.beginInteraction(menu, fade, 0, 0, menu.screenX, menu.screenY);
            pointerDown = false;
            break;
         }
         case 5:
            game.sound.play(0);
            CityScene.enter((ObjectList)null);
            pointerDown = false;
            break;
         case 9: {
            game.sound.play(0);
            // The dialog quotes the price for the cooldown left now. Its listener, with code 6,
            // checks the price again on confirm.
            CityActionListener clearListener = new CityActionListener();
            clearListener.bind(this, 6);
            int cooldown = this.remainingCooldown(game.clock.now());
            int price = game.cooldownPrices.priceFor(cooldown);
            Text template = PetTemplates.findPet(330630);
            Text priceText = Text.valueOf(price);
            priceText = template.replace(game.placeholder0, priceText);
            Text title = PetTemplates.findPet(330622);
            (new GameDialog()).showWithListeners(title, priceText, 6, clearListener, null);
            pointerDown = false;
            break;
         }
         case 11: {
            game.sound.play(0);
            // Title and body depend on the current mode; the listener, with code 14, flips it.
            CityActionListener modeListener = new CityActionListener();
            modeListener.bind(this, 14);
            Text body;
            Text title;
            if (game.mapOptions.online) {
               title = PetTemplates.findPet(330612);
               body = PetTemplates.findPet(330633);
            } else {
               title = PetTemplates.findPet(330604);
               body = PetTemplates.findPet(330620);
            }

            (new GameDialog()).showWithListeners(title, body, 6, modeListener, null);
            this.hudLayer.altStateActive = game.mapOptions.online;
            pointerDown = false;
            break;
         }
         case 12:
            // The catch scene (mode 4) opens only if the gift count for key 10 is non-zero;
            // otherwise an error sound and a notice are given.
            boolean hasItem = game.giftCounter.getCount(10) != 0;
            if (hasItem) {
               game.sound.play(0);
               this.height = 4;
               pointerDown = false;
               break;
            }

            game.sound.play(13);
            Text notice = NameResolver.nameOf(22119);
            MatchScreen noticeScreen = new MatchScreen();
            noticeScreen.castSpell(notice, 6, 1, null);
            pointerDown = false;
            break;
         case 13: {
            // Builds a page list from UI screen 98 sized to the scaled screen. A ListView is
            // placed at rect 6 with items bound through PageListener, then the list is faded in.
            PageScreen pages = new PageScreen();
            pages.listener = null;
            pages.painter.loadScreen(98, -1);
            pages.view = pages.painter.createView(98);
            int screenWidth = ScreenMetrics.getScaledWidth();
            int screenHeight = ScreenMetrics.getScaledHeight();
            pages.view.setBounds(0, 0, screenWidth, screenHeight);
            pages.bounds10 = pages.view.computeRect(11);
            pages.layer = (IndexedElement)pages.view.findById(11);
            pages.layer.visible = false;
            pages.text = (TiledImageLayer)pages.view.findById(18);
            pages.text.visible = false;
            pages.frame = (SpriteElement)pages.view.findById(15);
            pages.touchPoint = pages.view.computeRect(6);
            ObjectList items = new ObjectList();
            pages.pager = new ListView();
            pages.pager.clickable = false;
            pages.pager.spacingX = 0;
            pages.pager.spacingY = 2;
            Rect listBounds = pages.view.computeRect(6);
            Widget.setBounds(pages.pager, pages.touchPoint.x, pages.touchPoint.y, listBounds.width, listBounds.height);
            PageItem itemTemplate = new PageItem();
            itemTemplate.painter = itemTemplate.game.createUiCache();
            itemTemplate.painter.loadScreen(98, -1);
            itemTemplate.bind(itemTemplate.painter.createView(98), 0);
            PageListener pageListener = new PageListener();
            pageListener.attach(pages, 0);
            ListView.setup(pages.pager, false, items, itemTemplate, pageListener);
            Group.addChild(pages, pages.pager, null);
            pages.rebuildPageList();
            // The view is centered: a screen 480 wide with a view 400 wide gives pageLeft 40.
            int pageLeft = (pages.screenX - pages.view.width2) / 2;
            int pageTop = (pages.screenY - pages.view.height2) / 2;
            FadeAction fade = new FadeAction();
            FadeAction.start(fade, pages, false, 6, 0, 255);
            Widget.beginInteraction(pages, fade, pageLeft, pageTop, pages.view.width2, pages.view.height2);
            pointerDown = false;
            break;
         }
         case 14:
            game.sound.play(0);
            // Mode 3 opens the village map on the next pass.
            this.height = 3;
            pointerDown = false;
            break;
         case 15:
            // Guide progress is reset before switching to scene 22.
            game.guide.progress.step = 0;
            game.guide.progress.subStep = 0;
            game.sound.play(0);
            game.screens.setScene(22, 1, false);
            pointerDown = false;
            break;
         default:
            if (Input.isPressed()) {
               // The pointer counts as down only when pressed and when no CityScene is found under
               // the root screen.
               pointerDown = (CityScene)Group.findChildAt(game.rootScreen, game.rootId, false) == null;
            } else {
               pointerDown = false;
            }

            // Offline, a click selects markers. Online, a zoom delta other than 10000 or a drag
            // schedules a report 60 passes later, and a drag also stops the map following the
            // player.
            if (!game.mapOptions.online) {
               if (Input.wasClicked()) {
                  this.selectAtTouch();
               }
            } else if (Input.hasZoom()) {
               if (Input.zoomDelta() != 10000) {
                  this.pendingStep = 60;
               }
            } else if (Input.isDragging()) {
               this.pendingStep = 60;
               this.battlePending = false;
            } else if (Input.wasClicked()) {
               this.selectAtTouch();
            }
            break;
         }

         // Asks once for the location settings when GPS is unavailable
         if (game.mapOptions.online && !game.mapOptions.locationPrompted) {
            game.mapOptions.locationPrompted = true;
            // locationPrompted is set before the check, so the dialog is not shown again while
            // that flag stays set. Its listener, with code 13, opens the location settings.
            boolean askForLocation = !LocationService.isLocationEnabled() || game.mapOptions.locationDenied;
            if (askForLocation) {
               GameDialog dialog = new GameDialog();
               Text title = NameResolver.nameOf(22039);
               CityActionListener settingsListener = new CityActionListener();
               settingsListener.bind(this, 13);
               Text body = PetTemplates.findPet(330606);
               dialog.showWithListeners(title, body, 6, settingsListener, null);
            }
         }

         // Only mode 5 can report an active pointer; every other mode leaves inputActive false.
         inputActive = pointerDown;
         break;
      }
      default:
         break;
      }

      Group.dispatchInput(this);
      // The tracker hears of touch changes only when the state flips. battleActive starts true in
      // mode 2, so the first pass without a touch sends false.
      if (this.battleScene != null && this.battleActive != inputActive) {
         this.battleActive = inputActive;
         LocationConfig.setTouchActive(inputActive);
      }

   }

   /**
    * Moves the city map, when it is open, to this state (0 shows the map again); runTasks takes it
    * on its next pass.
    */
   public static void setMode(int mode) {
      CityScreen map = (CityScreen)Group.findChildAt(game.screens, game.overlayId, true);
      if (map != null) {
         map.height = mode;
      }
   }

   public final void setOnlineMode(boolean online) {
      // Only a real change resets to mode 0, which rebuilds tracking for the new mode. The HUD
      // state and touch layer visibility are synced on every call.
      if (online != game.mapOptions.online) {
         game.mapOptions.online = online;
         this.height = 0;
      }

      this.hudLayer.altStateActive = online;
      if (this.touchLayer != null) {
         this.touchLayer.visible = online;
      }

   }

   public final void reportArea() {
      // A hidden player reports nothing.
      if (!game.player.hidden) {
         if (game.mapOptions.online) {
            // Online, one rect covering the widget becomes four corner points, clockwise from its
            // x,y corner. Each is sent as "lat,lon" under keys 1 to 4 inside an area array, with
            // request code 566.
            ObjectList areas = new ObjectList();
            Rect screen = new Rect();
            screen.width = this.screenX;
            screen.height = this.screenY;
            areas.add(screen);
            GameState game = GameState.getInstance();
            Text module = new Text("user");
            Text action = new Text("friend");
            Text command = new Text("nearest");
            JsonObject params = new JsonObject();
            ObjectList corners = new ObjectList();
            int areaCount = areas.size();

            for(int i = 0; i < areaCount; ++i) {
               Rect area = (Rect)areas.get(i);
               JsonObject entry = new JsonObject();
               GeoPoint2 corner = LocationConfig.fetchLocation(area.x, area.y);
               entry.put(Text.valueOf(1), Text.valueOf(corner.latitude).append(",").append(corner.longitude));
               corner = LocationConfig.fetchLocation(area.x + area.width, area.y);
               entry.put(Text.valueOf(2), Text.valueOf(corner.latitude).append(",").append(corner.longitude));
               corner = LocationConfig.fetchLocation(area.x + area.width, area.y + area.height);
               entry.put(Text.valueOf(3), Text.valueOf(corner.latitude).append(",").append(corner.longitude));
               corner = LocationConfig.fetchLocation(area.x, area.y + area.height);
               entry.put(Text.valueOf(4), Text.valueOf(corner.latitude).append(",").append(corner.longitude));
               corners.add(entry);
            }

            Text areaKey = new Text("area");
            Vector entries = new Vector();

            for(int i = 0; i < corners.size(); ++i) {
               entries.addElement(corners.get(i));
            }

            params.put(areaKey, new JsonArray(entries));
            AppState appState = AppState.getInstance();
            game.session.send(appState.baseUrl, module, action, command, 566, params, false, true, false, null);
         } else {
            // Offline, the nearby list is emptied and fetched again with no handler.
            game.nearby.entries.clear();
            UserApi.fetchNearbyUsers((BaseHandler)null);
         }
      }

   }

   public final void updateNextButton() {
      // The next button is active only if a radar rule exists for the following index. The label
      // template shows the current index in placeholder0.
      int nextLevel = game.catching.state.radarIndex + 1;
      if (game.catching.state.radarRules.getRule(nextLevel) == null) {
         this.nextButtonLayer.hasStates = false;
      } else {
         this.nextButtonLayer.hasStates = true;
      }
      Text levelText = Text.valueOf(game.catching.state.radarIndex);
      this.populationLabel.image = this.regionCode.replace(game.placeholder0, levelText);
   }

   public CityScreen() {
      this.bounds = game.overlayId;
      this.clock = game.createUiCache();
      // -1 keeps the countdown in runTasks idle until a zoom or drag sets it.
      this.pendingStep = -1;
      // the saved map options and list filter
      game.mapOptions.load();
      game.filter.load();
      LocationConfig.resetDefaults();
   }
}

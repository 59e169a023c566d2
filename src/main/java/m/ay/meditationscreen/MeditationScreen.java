/*
 * Runs the meditation screen as a state machine that runTasks drives on every tick. The first call
 * builds the view and binds six slot image layers and six label layers. It lays the slots out on
 * an arc around the cart, then picks state 1 when every slot is empty and state 3 otherwise. A
 * transition is written to nextState and applied at the start of the next runTasks. Animation
 * states advance once no widget task is pending, while states 2 and 6 wait until
 * MeditationResponseHandler sets nextState after a server reply. Button presses send requests
 * 7400, 7401 and 7402, and refreshView redraws the labels from the shared MeditationData.
 */
package m.ay.meditationscreen;

import engine.Actor;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.IntList;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.manor.net.ManorRequests;
import m.ay.meditation.MeditationData;
import m.ay.meditation.ResourceChange;
import m.ay.meditation.TextLookup;
import m.ay.meditationaction.MeditationPacketHandler;
import app.ui.effect.DelayEffect;
import app.ui.effect.FadeInEffect;
import app.ui.effect.FadeOutEffect;
import app.ui.effect.RandomFlashEffect;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class MeditationScreen extends Scene {
  /**
   * Set on the first runTasks so that the one-time view setup runs only once.
   */
  public boolean initialized;
  public UiCache view;
  public LayoutNode meditationView;
  public TiledImageLayer titleLabel;
  public AnimatedLayer slotLabel;
  public GroupElement button;
  public IndexedElement cartView;
  public TiledImageLayer statusLabel;
  public AnimatedLayer costLabel;
  public GroupElement messageLabel;
  public Text titleText;
  public Text costText;
  public Text rewardText;
  // The running state and the one queued for the next tick (-1: none).
  public int currentState;
  public int nextState = -1;
  /**
   * Slot image layers 17 to 22 in slot order; index i matches slot i of MeditationData and of
   * buildSlotList.
   */
  public ObjectList slotImages = null;
  /**
   * Label layers paired by index with slotImages; each flash effect drives one of each.
   */
  public ObjectList slotLabels = null;
  /**
   * Slot flashes built by animateSlots with its flag set, held until state 7 moves them into the
   * task list.
   */
  public ObjectList animation = null;

  /**
   * Returns the layout rectangles of elements 17 to 22 in slot order, so list index i is slot i's
   * rectangle. animateSlots and the arc placement both index it with slot numbers.
   */
  private ObjectList buildSlotList() {
    ObjectList list = new ObjectList();

    Rect r1 = meditationView.computeRect(17);
    list.add(r1);

    Rect r2 = meditationView.computeRect(18);
    list.add(r2);

    Rect r3 = meditationView.computeRect(19);
    list.add(r3);

    Rect r4 = meditationView.computeRect(20);
    list.add(r4);

    Rect r5 = meditationView.computeRect(21);
    list.add(r5);

    Rect r6 = meditationView.computeRect(22);
    list.add(r6);

    return list;
  }

  @Override
  public final Widget findChild(Text name, boolean includeInvisible) {
    return Group.findChildAt(this, name, includeInvisible);
  }

  @Override
  public final Rect findById(int id) {
    return null;
  }

  @Override
  public final void update() {
    view.clear();
    Group.updateChildren(this);
    game.pakCache.popLayer();
  }

  @Override
  public final void queueTask(Action task) {
    Widget.addTask(this, task);
  }

  @Override
  public final void addChild(Widget child, Action action) {
    Group.addChild(this, child, action);
  }

  /**
   * On every frame the view is moved to this widget's origin and its alpha is blended from opacity
   * and pointer state before it is drawn. The children are then painted on top of it.
   */
  @Override
  public final void draw(Canvas2 canvas) {
    meditationView.posX = (short) Widget.originX(this);
    meditationView.posY = (short) Widget.originY(this);
    meditationView.alpha = Canvas2.blend(opacity, pointerState);
    meditationView.draw(canvas);
    Group.drawChildren(this, canvas);
  }

  /**
   * Builds one RandomFlashEffect per listed slot index, each moving from the cart centre to the
   * slot centre over frames 0 to 8. Slot indices must be 0 to 5, because they index buildSlotList,
   * slotImages and slotLabels. When the flag is true the effects are stored in animation for state
   * 7 to start; otherwise they are queued at once.
   */
  public final void animateSlots(IntList slots, boolean reverse) {
    // A null list selects every slot in order, which is how state 3 animates the whole set.
    if (slots == null) {
      slots = new IntList();
      slots.resize(6);
      for (int i = 0; i < 6; i++) {
        slots.values[i] = i;
      }
    }

    Rect cartRect = meditationView.computeRect(5);
    int cartCenterX = cartRect.x + cartRect.width / 2;
    int cartCenterY = cartRect.y + cartRect.height / 2;
    ObjectList slotLocations = buildSlotList();

    int length = slots.values.length;
    int index = 0;
    int delay = 0;
    // Each slot flies from the cart centre to its own position, staggered by 4 frames.
    while (index < length) {
      int slotIndex = slots.values[index];
      int slotValue = game.meditation.slots.get(slotIndex);
      Rect slotRect = (Rect) slotLocations.get(slotIndex);
      NestedEffectLayer slotImage = (NestedEffectLayer) slotImages.get(slotIndex);
      NestedEffectLayer labelLayer = (NestedEffectLayer) slotLabels.get(slotIndex);
      RandomFlashEffect flash = new RandomFlashEffect();
      int slotCenterX = slotRect.x + slotRect.width / 2;
      int slotTop = slotRect.y;
      int slotCenterY = slotRect.height / 2 + slotTop;
      flash.screen = slotImage;
      flash.secondScreen = labelLayer;
      flash.lastValue = slotValue;
      flash.delay = delay;
      flash.frame = 0;
      flash.startFrame = 0;
      flash.endFrame = 8;
      flash.startX = cartCenterX;
      flash.endX = slotCenterX;
      flash.startY = cartCenterY;
      flash.endY = slotCenterY;
      if (reverse) {
        animation.add(flash);
      } else {
        Widget.addTask(this, flash);
      }
      index++;
      // E.g. the third listed slot starts with delay 8 and the sixth with 20.
      delay += 4;
    }
  }

  @Override
  public final void setContent(Actor content) {}

  /**
   * Runs once per tick: the one-time setup, then child layout, then any queued state change with
   * its entry actions, then the per-state checks, then input dispatch.
   */
  @Override
  public final void runTasks() {
    if (!this.initialized) {
      this.initialized = true;
      game.pakCache.pushLayer();
      this.view = game.createUiCache();
      this.animation = new ObjectList();
      // Screen 105 is loaded before its view is created; every element id below refers to that
      // layout.
      view.loadScreen(105, -1);
      meditationView = view.createView(105);
      meditationView.width2 = (short) screenX;
      meditationView.height2 = (short) screenY;
      titleLabel = (TiledImageLayer) meditationView.findById(3);
      titleText = TextLookup.getText(361724);
      slotLabel = (AnimatedLayer) meditationView.findById(4);
      costText = TextLookup.getText(361728);
      button = (GroupElement) meditationView.findById(8);
      cartView = (IndexedElement) meditationView.findById(5);
      costLabel = (AnimatedLayer) meditationView.findById(6);
      messageLabel = (GroupElement) meditationView.findById(2);
      rewardText = TextLookup.getText(361730);

      // The meditation pak is requested once by name, and each slot and label layer then gets its
      // own effect from getPakByName.
      Text assetKey = new Text("meditation");
      game.pakCache.getPak(assetKey);
      NestedEffectLayer layer17 = (NestedEffectLayer) meditationView.findById(17);
      layer17.effect = game.pakCache.getPakByName(assetKey, null);
      NestedEffectLayer layer18 = (NestedEffectLayer) meditationView.findById(18);
      layer18.effect = game.pakCache.getPakByName(assetKey, null);
      NestedEffectLayer layer19 = (NestedEffectLayer) meditationView.findById(19);
      layer19.effect = game.pakCache.getPakByName(assetKey, null);
      NestedEffectLayer layer20 = (NestedEffectLayer) meditationView.findById(20);
      layer20.effect = game.pakCache.getPakByName(assetKey, null);
      NestedEffectLayer layer21 = (NestedEffectLayer) meditationView.findById(21);
      layer21.effect = game.pakCache.getPakByName(assetKey, null);
      NestedEffectLayer layer22 = (NestedEffectLayer) meditationView.findById(22);
      layer22.effect = game.pakCache.getPakByName(assetKey, null);

      slotImages = new ObjectList();
      slotImages.add(layer17);
      slotImages.add(layer18);
      slotImages.add(layer19);
      slotImages.add(layer20);
      slotImages.add(layer21);
      slotImages.add(layer22);

      // Label layers use ids 10, 11, 12, 14, 15 and 16; id 13 is not among them, so index i in
      // slotLabels still pairs with slot i.
      NestedEffectLayer layer10 = (NestedEffectLayer) meditationView.findById(10);
      layer10.effect = game.pakCache.getPakByName(assetKey, null);
      layer10.effect.scaleX = 5000;
      layer10.effect.scaleY = 5000;
      NestedEffectLayer layer11 = (NestedEffectLayer) meditationView.findById(11);
      layer11.effect = game.pakCache.getPakByName(assetKey, null);
      layer11.effect.scaleX = 5000;
      layer11.effect.scaleY = 5000;
      NestedEffectLayer layer12 = (NestedEffectLayer) meditationView.findById(12);
      layer12.effect = game.pakCache.getPakByName(assetKey, null);
      layer12.effect.scaleX = 5000;
      layer12.effect.scaleY = 5000;
      NestedEffectLayer layer14 = (NestedEffectLayer) meditationView.findById(14);
      layer14.effect = game.pakCache.getPakByName(assetKey, null);
      layer14.effect.scaleX = 5000;
      layer14.effect.scaleY = 5000;
      NestedEffectLayer layer15 = (NestedEffectLayer) meditationView.findById(15);
      layer15.effect = game.pakCache.getPakByName(assetKey, null);
      layer15.effect.scaleX = 5000;
      layer15.effect.scaleY = 5000;
      NestedEffectLayer layer16 = (NestedEffectLayer) meditationView.findById(16);
      layer16.effect = game.pakCache.getPakByName(assetKey, null);
      layer16.effect.scaleX = 5000;
      layer16.effect.scaleY = 5000;

      slotLabels = new ObjectList();
      slotLabels.add(layer10);
      slotLabels.add(layer11);
      slotLabels.add(layer12);
      slotLabels.add(layer14);
      slotLabels.add(layer15);
      slotLabels.add(layer16);

      statusLabel = (TiledImageLayer) meditationView.findById(9);

      Rect cartRect = meditationView.computeRect(5);
      int cartCenterX = cartRect.x + cartRect.width / 2;
      int cartCenterY = cartRect.y + cartRect.height / 2;
      ObjectList slotLocations = buildSlotList();

      // Place the slots on an arc of radius 150 around the cart centre, from 180 to 360 degrees.
      int startAngle = FixedMath.fromInt(180);
      int endAngle = FixedMath.fromInt(360);
      int slotCount = slotLocations.size();
      for (int i = 0; i < slotCount; i++) {
        LayoutElement slotImage = (NestedEffectLayer) slotImages.get(i);
        Rect slotRect = (Rect) slotLocations.get(i);
        // i + 1 runs from 1 to 6 inside the range 0 to 7 that is passed to scaleBetween.
        int scaledAngle = MathUtil.scaleBetween(i + 1, 0, startAngle, 7, endAngle);
        // The fixed-point cosine times the radius 150 is converted back to an int, and half the
        // slot width is subtracted so that the slot's centre, not its corner, lands on the arc.
        int paramX = FixedMath.toInt(FixedMath.cos(scaledAngle) * 150) + cartCenterX - slotRect.width / 2;
        int paramY = FixedMath.toInt(FixedMath.sin(scaledAngle) * 150) + cartCenterY - slotRect.height / 2;
        slotImage.applyLayout(meditationView.width2, meditationView.height2, paramX, paramY, slotRect.width, slotRect.height);
      }

      // When all slots are empty, state 1 shows the start button; otherwise state 3 replays the
      // fly-in for the saved slots.
      if (game.meditation.isFinished()) {
        this.nextState = 1;
      } else {
        this.nextState = 3;
      }
    }

    Group.layoutChildren(this);
    // A queued state is consumed once: it becomes currentState and nextState returns to -1, so the
    // entry actions below run only on that tick.
    if (this.nextState >= 0) {
      this.currentState = this.nextState;
      this.nextState = -1;

      switch (this.currentState) {
        case 1:
          button.visible = true;
          refreshView();
          break;
        // Entering state 3 hides the button and starts the fly-in for all six slots at once.
        case 3:
          button.visible = false;
          refreshView();
          animateSlots((IntList) null, false);
          break;
        // Entering state 4 hides the cart view and fades it in over the cart rectangle during
        // frames 0 to 6.
        case 4: {
          Rect cartRect = meditationView.computeRect(5);
          FadeInEffect fadeIn = new FadeInEffect();
          fadeIn.screen = cartView;
          cartView.visible = false;
          fadeIn.bounds = cartRect;
          fadeIn.frame = 0;
          fadeIn.startFrame = 0;
          fadeIn.endFrame = 6;
          Widget.addTask(this, fadeIn);
          break;
        }
        case 5:
          refreshView();
          break;
        // Entering state 7 starts the flashes that the 7401 reply stored through animateSlots,
        // then empties the store so they are not started twice.
        case 7:
          this.tasks.addAll(this.animation);
          this.animation.clear();
          break;
        // Entering state 8 queues one delay effect per slot, staggered as i*4+2 (slot 0 at 2, slot
        // 5 at 22). It also fades out the cart and refreshes the labels.
        case 8: {
          int slotCount = slotImages.size();
          for (int i = 0; i < slotCount; i++) {
            NestedEffectLayer slotImage = (NestedEffectLayer) slotImages.get(i);
            DelayEffect delayEffect = new DelayEffect();
            delayEffect.screen = slotImage;
            delayEffect.delay = i * 4 + 2;
            delayEffect.frame = 0;
            delayEffect.startFrame = 0;
            delayEffect.endFrame = 8;
            if (i == slotCount - 1) {
              delayEffect.listener = null;
            }
            Widget.addTask(this, delayEffect);
          }

          Rect cartRect = meditationView.computeRect(5);
          FadeOutEffect fadeOut = new FadeOutEffect();
          fadeOut.screen = cartView;
          fadeOut.bounds = cartRect;
          fadeOut.frame = 0;
          fadeOut.startFrame = 0;
          fadeOut.endFrame = 6;
          Widget.addTask(this, fadeOut);
          refreshView();
          break;
        }
        default:
          break;
      }
    }

    // Per-tick work for the current state; states 2 and 6 have no case and wait for the response
    // handler.
    switch (this.currentState) {
      case 1:
        // A result of 8 matches the element id of the start button.
        switch (meditationView.renderFrame()) {
          case 8: {
            // A stale manor refuses the action and calls refreshManor instead of sending a
            // request.
            if (game.isManorStale()) {
              game.sound.play(13);
              ManorRequests manor = game.session.buildingModule;
              ManorRequests.refreshManor();
              break;
            }
            // A start is allowed only while meditationTimes is below times. E.g. with times 3, a
            // fourth start after three done is refused with text 361733. Sound 13 marks each
            // refused action on this screen and sound 0 each accepted one.
            if (game.meditation.meditationTimes < game.meditation.times) {
              game.sound.play(0);
              MeditationResponseHandler responseHandler = new MeditationResponseHandler();
              responseHandler.screen = this;
              MeditationPacketHandler meditationHandler = game.session.meditationHandler;
              GameState state = GameState.getInstance();
              Text groupKey = new Text("villagecp");
              Text locationKey = new Text("meditation2");
              Text actionKey = new Text("meditation");
              JsonObject payload = new JsonObject();
              AppState appState = AppState.getInstance();
              // Sends action 7400 with an empty payload; the handler moves the screen to state 3
              // when the reply arrives.
              state.session.send(appState.baseUrl, groupKey, locationKey, actionKey, 7400, payload, true, true, true, responseHandler);
              // State 2 has no per-tick work, so the screen waits until the reply sets nextState.
              this.nextState = 2;
              break;
            }
            game.sound.play(13);
            Text error = TextLookup.getText(361733);
            new MatchScreen().castSpell(error, 6, 1, null);
            break;
          }
          default:
            break;
        }
        break;
      // States 3 and 4 advance once all queued effects have finished: 3 goes to 4, and 4 goes to
      // 5.
      case 3:
        if (!Widget.hasPending(this)) {
          this.nextState = 4;
        }
        break;
      case 4:
        if (!Widget.hasPending(this)) {
          this.nextState = 5;
        }
        break;
      case 5:
        switch (meditationView.renderFrame()) {
          // In state 5, a result of 2, which is messageLabel's element id, requests a slot change,
          // and a result of 7 finishes the meditation.
          case 2: {
            if (game.isManorStale()) {
              game.sound.play(13);
              ManorRequests manor = game.session.buildingModule;
              ManorRequests.refreshManor();
              break;
            }
            // A change is refused only when it costs money and costs more than the player has; a
            // cost of 0 passes this check.
            int cost = game.meditation.getCurrentCost();
            if (cost > 0 && cost > game.player.getMoney()) {
              game.sound.play(13);
              Text message = NameResolver.nameOf(22050);
              new MatchScreen().castSpell(message, 6, 1, null);
              break;
            }
            game.sound.play(0);
            MeditationResponseHandler responseHandler = new MeditationResponseHandler();
            responseHandler.screen = this;
            MeditationPacketHandler meditationHandler = game.session.meditationHandler;
            GameState gameState = GameState.getInstance();
            Text groupKey = new Text("villagecp");
            Text locationKey = new Text("meditation2");
            Text actionKey = new Text("change");
            JsonObject payload = new JsonObject();
            AppState appState = AppState.getInstance();
            gameState.session.send(appState.baseUrl, groupKey, locationKey, actionKey, 7401, payload, true, true, true, responseHandler);
            // State 6 waits for the 7401 reply, which queues the new slot flashes and moves the
            // screen to state 7.
            this.nextState = 6;
            break;
          }
          case 7: {
            if (game.isManorStale()) {
              game.sound.play(13);
              ManorRequests manor = game.session.buildingModule;
              ManorRequests.refreshManor();
              break;
            }
            game.sound.play(0);

            // Per-type totals, sized for types 0 to 3, the only values parseRewards assigns.
            IntList rewardCounts = new IntList();
            rewardCounts.resize(4);

            // Rewards are computed from the slots before resetSlots clears them below; in the
            // other order every slot would be -1 and the list would be empty.
            ObjectList rewards = game.meditation.collectRewards();
            int rewardCount = rewards.size();
            for (int i = 0; i < rewardCount; i++) {
              ResourceChange change = (ResourceChange) rewards.get(i);
              GameState state = GameState.getInstance();
              switch (change.type) {
                case 0:
                  state.addSoul(change.amount);
                  break;
                case 1:
                  state.addCoins(change.amount);
                  break;
                case 2:
                  state.addMana(change.amount);
                  break;
                case 3:
                  state.addReputation(change.amount);
                  break;
                default:
                  break;
              }
              int type = change.type;
              int current = rewardCounts.values[type] + change.amount;
              rewardCounts.values[change.type] = current;
            }

            // Slots go back to -1 locally, so isFinished turns true and collectRewards returns
            // nothing until the slots are filled again.
            game.meditation.resetSlots();
            // Caps the local change counter at the free allowance. E.g. free 2 with changeTimes 5
            // becomes 2, so getCurrentCost then returns fbPriceBase.
            if (game.meditation.changeTimes > game.meditation.freeChangeTimes) {
              game.meditation.changeTimes = game.meditation.freeChangeTimes;
            }
            MeditationPacketHandler meditationHandler = game.session.meditationHandler;
            GameState gameState = GameState.getInstance();
            Text groupKey = new Text("villagecp");
            Text locationKey = new Text("meditation2");
            Text actionKey = new Text("finishMeditation");
            JsonObject payload = new JsonObject();
            AppState appState = AppState.getInstance();
            // Action 7402 is sent without a response handler, and the screen moves on to state 8
            // without waiting for a reply.
            gameState.session.send(appState.baseUrl, groupKey, locationKey, actionKey, 7402, payload, true, true, false, null);

            // costLabel.name holds the reward summary that refreshView last wrote, shown here as
            // the message.
            new MatchScreen().castSpell(this.costLabel.name, 6, 1, null);
            this.nextState = 8;
            break;
          }
          default:
            break;
        }
        break;
      // State 7 returns to 5 and state 8 returns to 1 once their queued effects finish.
      case 7:
        if (!Widget.hasPending(this)) {
          this.nextState = 5;
        }
        break;
      case 8:
        if (!Widget.hasPending(this)) {
          this.nextState = 1;
        }
        break;
      default:
        break;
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

  @Override
  public final Actor renderFrame() {
    return null;
  }

  @Override
  public final boolean canGoBack() {
    return true;
  }

  @Override
  public final boolean canGoForward() {
    return true;
  }

  @Override
  public final boolean canSkip() {
    return false;
  }

  @Override
  public final void createCopy() {}

  @Override
  public final int isEnabled() {
    return -1;
  }

  @Override
  public final boolean isLocked() {
    return false;
  }

  /**
   * Rebuilds every label from MeditationData and the player; it runs on entry to several states
   * and after each handled server reply. It calls collectRewards, so items must already be loaded.
   */
  public final void refreshView() {
    // Player attribute 8 replaces placeholder0 in the title text.
    Text level = Text.valueOf(game.player.attributes.get(8));
    titleLabel.image = titleText.replace(game.placeholder0, level);

    MeditationData meditation = game.meditation;
    // Free changes left are clamped at 0: free 3 with changeTimes 5 gives -2, which is shown as 0.
    int remainingChanges = meditation.freeChangeTimes - meditation.changeTimes;
    int freeChangesLeft = remainingChanges < 0 ? 0 : remainingChanges;
    // Meditations left are times minus meditationTimes, with no clamping.
    Text timesLeft = Text.valueOf(game.meditation.times - game.meditation.meditationTimes);
    Text scratch = costText.replace(game.placeholder0, timesLeft);
    Text changesLeft = Text.valueOf(freeChangesLeft);
    slotLabel.name = scratch.replace(game.placeholder1, changesLeft);

    // The status text depends on how many slots hold exactly 0: counts of 2 to 6 each have their
    // own text id, and any other count uses 361732.
    switch (game.meditation.countFreeSlots()) {
      case 2:
        statusLabel.image = TextLookup.getText(361734);
        break;
      case 3:
        statusLabel.image = TextLookup.getText(361725);
        break;
      case 4:
        statusLabel.image = TextLookup.getText(361726);
        break;
      case 5:
        statusLabel.image = TextLookup.getText(361731);
        break;
      case 6:
        statusLabel.image = TextLookup.getText(361727);
        break;
      default:
        statusLabel.image = TextLookup.getText(361732);
        break;
    }

    // The cost message is shown only when at least one slot holds something other than 0; if all
    // six hold 0, it is hidden.
    if (game.meditation.countFreeSlots() < game.meditation.slots.values.length) {
      messageLabel.visible = true;
      // A positive cost fills placeholder0 of rewardText; a free change shows text 361729 instead.
      int cost = game.meditation.getCurrentCost();
      if (cost > 0) {
        Text costValue = Text.valueOf(cost);
        messageLabel.imageRef = rewardText.replace(game.placeholder0, costValue);
      } else {
        messageLabel.imageRef = TextLookup.getText(361729);
      }
    } else {
      messageLabel.visible = false;
    }

    // The reward summary is written into costLabel.name, which the finish action in state 5 also
    // displays.
    AnimatedLayer rewardLabel = this.costLabel;
    ObjectList rewards = game.meditation.collectRewards();
    Text summary = new Text();
    int rewardCount = rewards.size();
    for (int i = 0; i < rewardCount; i++) {
      ResourceChange change = (ResourceChange) rewards.get(i);
      // Entries are separated by one space, each formatted as name+amount; e.g. soul 5 then gold
      // 100 gives the two resolved names followed by +5 and +100. An unknown type leaves the name
      // empty, so only +amount appears.
      if (summary.length() > 0) {
        summary = summary.append(" ");
      }
      Text resourceName = new Text();
      switch (change.type) {
        case 0:
          resourceName = NameResolver.nameOf(22009);
          break;
        case 1:
          resourceName = NameResolver.nameOf(22044);
          break;
        case 2:
          resourceName = NameResolver.nameOf(22100);
          break;
        case 3:
          resourceName = NameResolver.nameOf(22058);
          break;
        default:
          break;
      }
      summary = summary.append(resourceName.append("+").append(change.amount));
    }
    rewardLabel.name = summary;
  }
}

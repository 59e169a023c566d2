/*
 * Reacts when a task, view tap or dialog it listens to finishes, using the action number given to
 * setup to choose the step. Tap actions also switch on screen.mode, so the same listener behaves
 * differently in each phase. Each step does one of three things: it changes VillageShardScreen
 * fields, it queues another animation whose end goes to a new StepTask with the next action, or it
 * sends a request through a MessageHandler whose response code picks the next step there. setup
 * must run before onComplete, because both the screen and the action come from it.
 */
package app.skill2;

import app.village8.VillageRequests;
import game.battle.anim.AttackSequence;
import game.battle.anim.SummonSequence;
import game.battle.anim.ShowMarkerTask;
import app.skill.SkillEntry;
import app.skill.SkillData;
import app.skill.SkillNames;
import app.skill.SkillSlot;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import engine.Actor;
import app.json.JsonObject;
import app.mathutil.HeatList;
import app.mathutil.IntList;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class StepTask extends Listener {
  /**
   * Selects the branch in onComplete; values without a case do nothing.
   */
  public int action;
  public VillageShardScreen screen = (VillageShardScreen) placeholder;

  /**
   * owner is cast to VillageShardScreen, so it must be that screen.
   */
  public final void setup(Widget owner, int mode) {
    VillageShardScreen screen0 = (VillageShardScreen) owner;
    this.screen = screen0;
    this.action = mode;
    return;
  }

  @Override
  public final void onComplete(Actor target) {
    StepTask listener = this;
    Actor sender = target;
    // The loop runs again only when a step swaps in another listener and continues, as the
    // free-purchase path of action 2 does. Every other branch returns.
    for (;;) {
      switch (listener.action) {
        // The sender must be a SkillEntry, which is loaded into a new character select screen.
        case 0: {
          game.sound.play(0);
          SkillEntry card = (SkillEntry) sender;
          CharacterSelectScreen selectScreen = new CharacterSelectScreen();
          selectScreen.loadState(card, false);
          return;
        }
        // Handles slot taps. The sender is cast to SkillSlot, and what the tap does depends on the
        // screen mode. Action 20 gives the pile view this action.
        case 1: {
          SkillSlot slotView = (SkillSlot) sender;
          switch (listener.screen.mode) {
            case 6:
              game.sound.play(0);
              // Mode 6 toggles the slot. A tier-4 slot gets back the tier stored in actionQueue at
              // its hand index, and any other slot becomes tier 4.
              if (slotView.tier == 4) {
                int index = listener.screen.handLayer.adapter.indexOf(slotView);
                slotView.tier = listener.screen.actionQueue.values[index];
              } else {
                slotView.tier = 4;
              }
              return;
            case 8: {
              game.sound.play(0);
              ObjectList eligible = listener.screen.collectDiscardable();
              int eligibleCount = eligible.size();
              // In mode 8, tapping a slot that is already tier 4 confirms it. Its key is sent as
              // changes with code 10603, and that response flies the slot to the pile.
              if (slotView.tier == 4) {
                listener.screen.shardData = slotView;
                Text description = slotView.getKey();
                MessageHandler handler = new MessageHandler();
                handler.screen = listener.screen;
                GameState state = GameState.getInstance();
                Text module = new Text("villagecp");
                Text group = new Text("roleskill");
                Text command = new Text("out");
                JsonObject json = new JsonObject();
                Text jsonKey = new Text();
                jsonKey.value = "changes";
                Text jsonValue = description;
                json.put(jsonKey, jsonValue);
                AppState app = AppState.getInstance();
                state.session.send(app.baseUrl, module, group, command, 10603, json, true, true, true, handler);
                return;
              } else {
                // Slots that were already sent away carry tier 5 and are ignored.
                if (slotView.tier == 5) {
                  return;
                }
                if (eligibleCount > 0) {
                  SkillSlot choice = (SkillSlot) eligible.get(0);
                  int choiceIndex = listener.screen.handLayer.adapter.indexOf(choice);
                  int resolvedIndex = choiceIndex;
                  // A slot outside the hand, such as the pile view's, is looked up at the hand
                  // size, one past the last hand index. actionQueue needs that extra entry for
                  // this case.
                  if (resolvedIndex < 0) {
                    resolvedIndex = listener.screen.handLayer.adapter.size();
                  }
                  choice.tier = listener.screen.actionQueue.values[resolvedIndex];
                }
                // Only the first entry from collectDiscardable gets its tier restored, and then
                // the tapped slot takes tier 4.
                slotView.tier = 4;
              }
              return;
            }
            case 9:
              // Mode 9 reacts only to tier-3 slots.
              if (slotView.tier == 3) {
                game.sound.play(0);
                SkillData rules = game.skillData;
                IntList available = SkillData.findCompletableRuns(listener.screen.handLayer.adapter);
                int slotIndex = listener.screen.handLayer.adapter.indexOf(slotView);
                int candidateCount = available.values.length;
                int ci = 0;
                // Example: run starts [2, 6] with a tap on index 7. The offset of 5 from 2 fails
                // and the offset of 1 from 6 fits, so matchStart is 6 and the keys at 6, 7 and 8
                // are sent. When runs overlap, the earliest one listed wins; with no match,
                // nothing is sent.
                int matchStart = -1;
                // find the run of three that contains the tapped slot
                for (; ci < candidateCount; ci++) {
                  int candidateIndex = available.values[ci];
                  int offset = slotIndex - candidateIndex;
                  if (offset >= 0 && offset < 3) {
                    matchStart = candidateIndex;
                    break;
                  }
                }
                if (matchStart >= 0) {
                  Text header = new Text();
                  int i3 = matchStart + 3;
                  // Builds "key1,key2,key3" from the three hand views in order. This assumes
                  // handLayer.children lines up index for index with handLayer.adapter.
                  for (int i = matchStart; i < i3; i++) {
                    XunSkillSlotView item = (XunSkillSlotView) listener.screen.handLayer.children.get(i);
                    Text key = item.skill.getKey();
                    if (i > matchStart) {
                      header = header.append(",");
                    }
                    header = header.append(key);
                  }
                  // The tapped slot is kept as shardData and the triple goes out with code 10604,
                  // whose response only plays the spawn items task.
                  listener.screen.shardData = slotView;
                  MessageHandler handler = new MessageHandler();
                  handler.screen = listener.screen;
                  GameState state = GameState.getInstance();
                  Text module = new Text("villagecp");
                  Text group = new Text("roleskill");
                  Text command = new Text("exchange");
                  JsonObject json = new JsonObject();
                  Text jsonKey = new Text();
                  jsonKey.value = "changes";
                  Text jsonValue = header;
                  json.put(jsonKey, jsonValue);
                  AppState app = AppState.getInstance();
                  state.session.send(app.baseUrl, module, group, command, 10604, json, true, true, true, handler);
                }
              }
              return;
            case 15:
              // Mode 15 reacts only to slots that action 95 marked with tier 6.
              if (slotView.tier == 6) {
                game.sound.play(0);
                listener.screen.shardData = slotView;
                // m ends as the zero-based rank of the tapped slot among the tier-6 slots. For
                // example, marks at 3, 4, 8 and 9 with a tap on 8 give m 2.
                int m = -1;
                int n = listener.screen.handLayer.adapter.size();
                int mi = 0;
                // rank of the tapped slot among the marked slots
                for (; mi < n; mi++) {
                  SkillSlot entry = (SkillSlot) listener.screen.handLayer.adapter.get(mi);
                  if (entry.tier == 6) {
                    m++;
                    if (entry == slotView) {
                      break;
                    }
                  }
                }
                int slotPos = listener.screen.handLayer.adapter.indexOf(slotView);
                int pairBase = slotPos;
                // An even rank pairs the slot with the next adapter entry and an odd rank with the
                // previous one, so the key list is written lower index first. This expects the
                // marked slots to sit in adjacent pairs.
                int offset = m % 2;
                Text pairText = new Text();
                if (offset == 0) {
                  Text prefix = pairText.append(slotView.getKey());
                  Text comma = prefix.append(",");
                  SkillSlot secondary = (SkillSlot) listener.screen.handLayer.adapter.get(pairBase + 1);
                  Text secondaryKey = secondary.getKey();
                  pairText = comma.append(secondaryKey);
                } else {
                  int primaryIndex = pairBase - 1;
                  SkillSlot primary = (SkillSlot) listener.screen.handLayer.adapter.get(primaryIndex);
                  Text primaryKey = primary.getKey();
                  Text withPrimary = pairText.append(primaryKey);
                  Text comma = withPrimary.append(",");
                  pairText = comma.append(slotView.getKey());
                }
                MessageHandler handler = new MessageHandler();
                handler.screen = listener.screen;
                GameState state = GameState.getInstance();
                Text module = new Text("villagecp");
                Text group = new Text("roleskill");
                Text command = new Text("magic");
                JsonObject json = new JsonObject();
                Text jsonKey = new Text();
                jsonKey.value = "changes";
                Text jsonValue = pairText;
                json.put(jsonKey, jsonValue);
                AppState app = AppState.getInstance();
                // Sent as code 10609, which is answered by the item grid task.
                state.session.send(app.baseUrl, module, group, command, 10609, json, true, true, true, handler);
              }
              return;
            default:
              return;
          }
        }
        case 2: {
          SkillSlot slotView = (SkillSlot) sender;
          switch (listener.screen.mode) {
            // Mode 11 acts on tier-0 slots, the tier that 10602 gives the newly drawn slot.
            case 11:
              game.sound.play(0);
              if (slotView.tier == 0) {
                listener.screen.shardData = slotView;
                // With buyHdlTimes at 0 there is no cost prompt, and action 31 runs within this
                // same call.
                if (game.skillData.buyHdlTimes == 0) {
                  StepTask dialogTask = new StepTask();
                  dialogTask.setup(listener.screen, 31);
                  // nothing to pay: run the follow-up step right away
                  listener = dialogTask;
                  // Action 31 never reads sender, so it is cleared.
                  sender = null;
                  continue;
                } else {
                  SkillData rules = game.skillData;
                  // The price grows by buyHdlFbPriceSpan for each purchase past the first.
                  // buyHdlTimes 3, price 10 and span 5 give buyCount 2 and a cost of 20, while
                  // buyHdlTimes 1 costs just the base price.
                  int buyCount = MathUtil.max(0, rules.buyHdlTimes - 1);
                  int costBase = rules.buyHdlFbPrice;
                  int costStep = rules.buyHdlFbPriceSpan * buyCount;
                  int costTotal = costStep;
                  costTotal += costBase;
                  int goldBefore = game.getGold();
                  // With enough gold, a confirm dialog shows the cost substituted into the
                  // message, and confirming it runs action 31. With too little gold, a notice is
                  // shown instead.
                  if (goldBefore >= costTotal) {
                    StepTask dialogTask = new StepTask();
                    dialogTask.setup(listener.screen, 31);
                    StepTask onConfirm = dialogTask;
                    Text costText = Text.valueOf(costTotal);
                    Text leftName = game.userName;
                    Text rawMessage = SkillNames.getSkillName(58194);
                    Text message = rawMessage.replace(game.placeholder0, costText);
                    GameDialog dlg = new GameDialog();
                    dlg.showWithListeners(leftName, message, 6, onConfirm, null);
                  } else {
                    Text message = NameResolver.nameOf(22050);
                    MatchScreen messageScreen = new MatchScreen();
                    messageScreen.castSpell(message, 6, 1, null);
                  }
                  return;
                }
              }
              return;
            default:
              return;
          }
        }
        // Starts the role skill request, with the response going to a MessageHandler bound to this
        // screen.
        case 3: {
          MessageHandler handler = new MessageHandler();
          handler.screen = listener.screen;
          VillageRequests.startVillageRoleSkill(handler);
          return;
        }
        case 4:
          listener.screen.nextStep = 9;
          return;
        // The sender is the HeatList holding an item index. A marker is shown at that index, and
        // action 6 follows.
        case 5: {
          HeatList indexHolder = (HeatList) sender;
          ShowMarkerTask markerTask = new ShowMarkerTask();
          VillageShardScreen markerScene = listener.screen;
          int markerIndex = indexHolder.value;
          markerTask.start(markerScene, markerIndex);
          StepTask markerDone = new StepTask();
          markerDone.setup(listener.screen, 6);
          markerTask.listener = markerDone;
          Widget.addTask(listener.screen, markerTask);
          return;
        }
        case 6: {
          VillageShardScreen screen = listener.screen;
          // Status 5 moves on to step 11. Otherwise the discard layer is refilled from a fresh
          // copy of the role skills, bufferB is reloaded and the swap dialog opens.
          if (game.skillData.status == 5) {
            screen.nextStep = 11;
          } else {
            ObjectList swapSnapshot = game.skillData.copyRoleSkills();
            screen.discardLayer.adapter.clear();
            screen.discardLayer.adapter.addAll(swapSnapshot);
            game.skillData.bufferB.setItems(game.skillData.newSlots);
            screen.openSwapDialog();
          }
          return;
        }
        case 7:
          listener.screen.openSwapDialog();
          return;
        case 8:
          listener.screen.rebuildHandPanel();
          return;
        case 10:
          listener.screen.chooseNextState();
          return;
        case 11:
          listener.screen.nextStep = 6;
          return;
        case 12:
          listener.screen.nextStep = 7;
          return;
        case 13:
          listener.screen.nextStep = 10;
          return;
        // Sends buyTimes with an empty body; response 10606 chooses the next state.
        case 14: {
          MessageHandler handler = new MessageHandler();
          handler.screen = listener.screen;
          GameState state = GameState.getInstance();
          Text module = new Text("villagecp");
          Text group = new Text("roleskill");
          Text command = new Text("buyTimes");
          JsonObject json = new JsonObject();
          AppState app = AppState.getInstance();
          boolean flag = true;
          state.session.send(app.baseUrl, module, group, command, 10606, json, flag, flag, flag, handler);
          return;
        }
        case 16:
          listener.screen.nextStep = 12;
          return;
        // Sends preview with an empty body; response 10605 sets nextStep to 13.
        case 17: {
          MessageHandler handler = new MessageHandler();
          handler.screen = listener.screen;
          GameState state = GameState.getInstance();
          Text module = new Text("villagecp");
          Text group = new Text("roleskill");
          Text command = new Text("preview");
          JsonObject json = new JsonObject();
          AppState app = AppState.getInstance();
          boolean flag = true;
          state.session.send(app.baseUrl, module, group, command, 10605, json, flag, flag, flag, handler);
          return;
        }
        case 19:
          listener.screen.nextStep = 12;
          return;
        // Runs when the 10602 flight lands. Any old pile view is removed, and a new one that
        // listens with action 1 shows a tier-2 copy of bufferB[0] placed at rect 18 of the main
        // layer.
        case 20: {
          if (listener.screen.currentPile != null) {
            Group.removeChild(listener.screen, listener.screen.currentPile, null);
            listener.screen.currentPile = null;
          }
          listener.screen.currentPile = new XunSkillSlotView();
          listener.screen.currentPile.initPanel();
          StepTask pileTask = new StepTask();
          pileTask.setup(listener.screen, 1);
          listener.screen.currentPile.listener = pileTask;
          SkillSlot src = (SkillSlot) game.skillData.bufferB.get(0);
          SkillSlot dstSlot = new SkillSlot();
          dstSlot.copyFrom(src);
          dstSlot.tier = 2;
          listener.screen.currentPile.setItem(dstSlot);
          Rect pileSlot = listener.screen.mainLayer.computeRect(18);
          Widget.setBounds(listener.screen.currentPile, pileSlot.x, pileSlot.y, pileSlot.width, pileSlot.height);
          Group.addChild(listener.screen, listener.screen.currentPile, null);
          // bufferB[0] is removed only after it has been copied, then step 8 is requested.
          game.skillData.bufferB.removeAt(0);
          listener.screen.nextStep = 8;
          return;
        }
        // Counts the tier-2 copy that 10603 made and pushes it onto the pile view.
        case 21: {
          SkillSlot completed = (SkillSlot) sender;
          int pileCount = listener.screen.pileView.pileCount;
          listener.screen.pileView.pileCount = pileCount + 1;
          listener.screen.pileView.push(completed);
          return;
        }
        case 22:
          listener.screen.handView.enterState(5);
          return;
        // Actions 24 and 26 both set tier 2 on the pile view at the index the HeatList holds.
        case 24: {
          HeatList indexHolder = (HeatList) sender;
          XunSkillSlotView slotView = (XunSkillSlotView) listener.screen.pileLayer.children.get(indexHolder.value);
          slotView.skill.tier = 2;
          return;
        }
        case 25:
          listener.screen.chooseNextState();
          return;
        case 26: {
          HeatList indexHolder = (HeatList) sender;
          XunSkillSlotView slotView = (XunSkillSlotView) listener.screen.pileLayer.children.get(indexHolder.value);
          slotView.skill.tier = 2;
          return;
        }
        case 27:
          listener.screen.nextStep = 11;
          return;
        // Flights after the first in 10601 only reset the hand view state.
        case 28:
          listener.screen.handView.enterState(1);
          return;
        // The first 10601 flight has landed. Besides resetting the hand view, it plays the attack
        // sequence, whose end runs action 30 and opens the discard dialog.
        case 29: {
          listener.screen.handView.enterState(1);
          VillageShardScreen attackScene = listener.screen;
          AttackSequence attackFxTask = new AttackSequence();
          attackFxTask.scene = attackScene;
          Widget.addTask(attackScene, attackFxTask);
          StepTask attackDone = new StepTask();
          attackDone.setup(attackScene, 30);
          attackFxTask.listener = attackDone;
          return;
        }
        case 30:
          listener.screen.openDiscardDialog();
          return;
        case 31: {
          int battleIndex = listener.screen.pileLayer.adapter.indexOf(listener.screen.shardData);
          // The request index is 4 minus the slot's pile position, so position 0 gives 4 and
          // position 3 gives 1. A slot not in the pile has position -1, which gives 5.
          int pileOrder = 4 - battleIndex;
          MessageHandler handler = new MessageHandler();
          handler.screen = listener.screen;
          GameState state = GameState.getInstance();
          Text module = new Text("villagecp");
          Text group = new Text("roleskill");
          Text command = new Text("HDL");
          JsonObject json = new JsonObject();
          Text jsonKey = new Text();
          jsonKey.value = "index";
          json.put(jsonKey, pileOrder);
          AppState app = AppState.getInstance();
          boolean flag = true;
          state.session.send(app.baseUrl, module, group, command, 10608, json, flag, flag, flag, handler);
          return;
        }
        // Does the same as action 21, then plays the summon sequence, whose end runs action 10 to
        // choose the next state.
        case 33: {
          SkillSlot completed = (SkillSlot) sender;
          int pileCount = listener.screen.pileView.pileCount;
          listener.screen.pileView.pileCount = pileCount + 1;
          listener.screen.pileView.push(completed);
          VillageShardScreen discardScene = listener.screen;
          SummonSequence discardFxTask = new SummonSequence();
          discardFxTask.scene = discardScene;
          Widget.addTask(discardScene, discardFxTask);
          StepTask discardDone = new StepTask();
          discardDone.setup(discardScene, 10);
          discardFxTask.listener = discardDone;
          return;
        }
        case 34:
          game.sound.play(60);
          return;
        case 35:
          listener.screen.nextStep = 1;
          return;
        // Mode 10 only shows a notice. In any other mode, full energy is required; then, in the
        // flattened hand layout, every group of three with exactly two filled slots gets both of
        // those slots marked tier 6, ready for the mode-15 taps.
        case 95: {
          switch (listener.screen.mode) {
            case 10: {
              Text message = SkillNames.getSkillName(58200);
              MatchScreen matchScreen = new MatchScreen();
              matchScreen.castSpell(message, 6, 1, null);
              return;
            }
            default: {
              int v = game.skillData.energy;
              int vMax = game.skillData.energyMax;
              if (v >= vMax) {
                SkillData rules = game.skillData;
                ObjectList handSlots = listener.screen.handLayer.adapter;
                ObjectList flattened = SkillData.layoutSlots(handSlots);
                int m = flattened.size();
                int triples = 0;
                int triSize = 3;
                // Example: the six entries [a, null, b, c, d, e] mark a and b, while the full
                // second trio stays unmarked.
                int mi = 0;
                // mark every group of three that has exactly two filled slots
                for (; mi < m; mi += triSize) {
                  ObjectList trio = new ObjectList();
                  int span = mi + triSize;
                  for (int k = mi; k < span; k++) {
                    SkillSlot slot = (SkillSlot) flattened.get(k);
                    if (slot != null) {
                      trio.add(slot);
                    }
                  }
                  int validCount = trio.size();
                  if (validCount == 2) {
                    for (int k = 0; k < validCount; k++) {
                      SkillSlot slot = (SkillSlot) trio.get(k);
                      slot.tier = 6;
                    }
                    triples = 1;
                  }
                }
                // Any marked pair moves the flow on to step 15; with none marked, a notice is
                // shown.
                if (triples != 0) {
                  listener.screen.nextStep = 15;
                } else {
                  Text instruction = SkillNames.getSkillName(58195);
                  MatchScreen matchScreen = new MatchScreen();
                  matchScreen.castSpell(instruction, 6, 1, null);
                }
              } else {
                // Energy below energyMax shows a different notice.
                Text instruction = SkillNames.getSkillName(58196);
                MatchScreen matchScreen = new MatchScreen();
                matchScreen.castSpell(instruction, 6, 1, null);
              }
              return;
            }
          }
        }
        // Unknown actions fall here and do nothing.
        default:
          return;
      }
    }
  }
}

/*
 * Replays a recorded fight from the JSON in data.info.data and then moves through a small step
 * machine to the exit. On its first call, runTasks builds everything: the layout view, a
 * BattleScreen with its sprite layers, both teams of fighters, one RoundInfo per entry of the
 * process array, the countdown tracks and the header labels. Each later call moves a pending
 * nextStep into step, runs that step's entry work once, and then runs the per-frame work for the
 * current step. draw and update use state, renderer and sceneGraph, which runTasks creates, so
 * runTasks must run first. JoinApply callbacks configured with this scene request later steps.
 */
package app.battle2;

import app.config.image.ImageRef;
import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.match.screen.BattleScreenBase;
import app.match.screen.ResultScreen;
import app.match.screen.SimpleScreen;
import app.mathutil.Canvas2;
import app.mathutil.IntList;
import app.mathutil.Platform2;
import app.mathutil.SoundPlayer;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.RenderContext;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.model3.SoundManager;
import app.pet.team.PropKeys;
import app.scene.Scene;
import app.sprite.Margin;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import app.sprite.SpriteManager;
import app.pet.model.TextTable;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import game.battle3.BattleScreen;
import game.battle3.EffectParams;
import game.battle3.Fighter;
import game.battle3.RoundInfo;
import battle.skill.AdvancedSkillData;
import battle.skill.SkillData;
import game.battle.countdown.Countdown;
import game.battle.countdown.CountdownList;

public final class BattleScene extends Scene {
   public BattleScreenBase data;
   public UiCache renderer;
   public LayoutNode sceneGraph;
   public BattleScreen state;
   public Listener listener;
   /**
    * Music that was playing when the battle opened; update replays it each frame.
    */
   public int bgmId;
   /**
    * Read from the power key of each team under the init object of the fight data; they fill the
    * power labels.
    */
   public int leftPower;
   public int rightPower;
   /**
    * Header texture elements 4 and 8 of the layout; draw writes the avatar images into them on
    * every frame.
    */
   public TextureElement leftNode;
   public TextureElement rightNode;
   /**
    * Copied from data.enabled; the skip button (layout element 1) is shown on entering step 1 only
    * when this is true.
    */
   public boolean skipAllowed;
   public GroupElement skipButton;
   public boolean initialized; // 是否初始化
   // the screen that was current when the battle opened
   public Actor screen;
   // current step and a pending one (-1 for none), which JoinApply also requests; step 0 runs first
   public int step;
   public int nextStep;

   @Override
   public final Rect findById(int id) {
     return null;
   }

   @Override
   public final void setContent(Actor layer) {
   }

   @Override
   public final void createCopy() {
   }

   @Override
   public final Actor renderFrame() {
     return null;
   }

   @Override
   public final boolean isLocked() {
     return false;
   }

   @Override
   public final void draw(Canvas2 cnvs) {
      // Counter for the enemy loop, declared up front.
      int index = 0;
      BattleScreen battle = this.state;
      // The whole canvas is cleared first so nothing from the previous frame remains.
      cnvs.clear(-16777216);
      // Background layers are laid out before the fighters, so every fighter is painted over them.
      battle.canvas.layout(cnvs);
      int playerCount = battle.playerUnits.size();
      int enemyCount = battle.enemyUnits.size();

      // Null slots are skipped; players are painted before enemies, so enemies overlap players
      // where they share pixels.
      for(int playerIndex = 0; playerIndex < playerCount; ++playerIndex) {
         Fighter fighter = (Fighter)battle.playerUnits.get(playerIndex);
         if(fighter != null) {
            fighter.render(cnvs);
         }
      }

      for(; index < enemyCount; ++index) {
         Fighter fighter = (Fighter)battle.enemyUnits.get(index);
         if(fighter != null) {
            fighter.render(cnvs);
         }
      }

      // Both countdown tracks and any active effect go over the fighters.
      battle.leftTrack.draw(cnvs);
      battle.rightTrack.draw(cnvs);
      if(battle.activeEffect != null) {
         battle.activeEffect.draw(cnvs);
      }

      // Child widgets and then the layout view come last, so the header sits on top of the
      // battlefield.
      Group.drawChildren(this, cnvs);
      // The view's alpha comes from this scene's opacity and pointerState, and its position
      // follows the widget origin on every frame, so moving or fading the scene carries the header
      // with it.
      int color = Canvas2.blend(this.opacity, this.pointerState);
      this.sceneGraph.posX = (short)Widget.originX(this);
      this.sceneGraph.posY = (short)Widget.originY(this);
      this.sceneGraph.alpha = color;
      this.sceneGraph.draw(cnvs);
      // Kind 0 (SimpleScreen) fills both avatar nodes, from avatar and subtitle. Any other kind
      // fills only the left node, because runTasks hides the right node for those kinds. Each
      // fetch gets the node's current image, and the result is written back on every frame.
      if(this.data.kind == 0) {
         SimpleScreen simple = (SimpleScreen)this.data;
         if(simple.avatar != null) {
            ImageRef picture = game.imageCache.fetch(simple.avatar, this.leftNode.image);
            this.leftNode.image = picture.getImage();
         }

         if(simple.subtitle != null) {
            ImageRef picture = game.imageCache.fetch(simple.subtitle, this.rightNode.image);
            this.rightNode.image = picture.getImage();
         }
      } else {
         BattleScreenBase base = this.data;
         if(base.avatar != null) {
            ImageRef picture = game.imageCache.fetch(base.avatar, this.leftNode.image);
            this.leftNode.image = picture.getImage();
         }
      }
   }

   @Override
   public final void update() {
      // Playback of bgmId is requested on every frame.
      game.sound.playMusic(this.bgmId);
      game.guide.checkPending();
      // The UI cache is cleared before the children update.
      this.renderer.clear();
      Group.updateChildren(this);
      // The guide is switched back on after the children update; the first runTasks call switched
      // it off.
      game.guide.setEnabled(true);
   }

   @Override
   public final void runTasks() {
      // Setup runs only on the first call, and initialized is set at once so a later call never
      // repeats it.
      if(!this.initialized) {
         // Paired with setProgress(100) at the end of setup.
         Platform2.startLoading();
         this.initialized = true;
         this.active = true;
         game.guide.setEnabled(false);
         this.screen = game.currentScreen;
         this.renderer = game.createUiCache();
         // currentMusic is captured before stopAll so bgmId keeps the music that was playing at
         // entry.
         this.bgmId = game.sound.currentMusic;
         SoundManager sound = game.sound;
         SoundPlayer.stopAll();
         // Layout screen 53 is loaded and turned into the view, which is stretched to the full
         // screen size.
         this.renderer.loadScreen(53, -1);
         this.sceneGraph = this.renderer.createView(53);
         int width = ScreenMetrics.getWidth();
         int height = ScreenMetrics.getHeight();
         this.sceneGraph.setBounds(0, 0, width, height);
         this.state = new BattleScreen();
         // A background built from the title is stored back on data, so a later scene with the
         // same data reuses it instead of loading it again.
         if(this.data.image == null && this.data.title != null) {
            SpriteFile backgroundFile = new SpriteFile();
            backgroundFile.loadResource(this.data.title);
            this.data.image = Sprite.create(backgroundFile);
         }

         BattleScreen battle = this.state;
         JsonObject fightData = this.data.info.data;
         Sprite background = this.data.image;
         battle.leftPanel = new CountdownList();
         battle.rightPanel = new CountdownList();
         battle.buttonState = new RenderContext();
         // One Text is reused as the key: each sprite file is resolved by name and registered in
         // buttonState under that same name before the value changes.
         Text fileKey = new Text();
         fileKey.value = "yingzi";
         SpriteFile shadowFile = battle.resolveSpriteFile(fileKey);
         battle.buttonState.put(fileKey, shadowFile);
         fileKey.value = "zhuangtai1";
         SpriteFile firstStatusFile = battle.resolveSpriteFile(fileKey);
         battle.buttonState.put(fileKey, firstStatusFile);
         fileKey.value = "zhuangtai2";
         SpriteFile secondStatusFile = battle.resolveSpriteFile(fileKey);
         battle.buttonState.put(fileKey, secondStatusFile);
         fileKey.value = "rsnum";
         SpriteFile numberFile = battle.resolveSpriteFile(fileKey);
         battle.buttonState.put(fileKey, numberFile);
         battle.mapData = battle.loadSprite(new Text("fightbg"));
         battle.activeSprites = new ObjectList();
         battle.tick = 0;
         Text arenaName = new Text("jingjichang");
         // Without a background image on data, the hero sprite falls back to the arena sprite
         // loaded by name.
         if(background == null) {
            battle.hero = battle.loadSprite(arenaName);
         } else {
            battle.hero = background;
         }

         battle.hero.blendB = 0;
         battle.spriteFile = battle.resolveSpriteFile(new Text("fighteffectnormal"));
         // Four layers are configured (state = 4), and the loop below creates one list per layer
         // from that count; the hero later goes into layer 3.
         battle.canvas = new SpriteManager();
         battle.canvas.flipped = true;
         battle.canvas.maxLayer = 0;
         battle.canvas.layerLimit = 4;
         battle.canvas.reversed = false;
         battle.canvas.state = 4;

         for(int layerIndex = 0; layerIndex < battle.canvas.state; ++layerIndex) {
            ObjectList layer = new ObjectList();
            battle.canvas.layers.add((Object)layer);
         }

         // Assumes the fightbg sprite has at least one frame.
         ObjectList frames = battle.mapData.frameList;
         Margin lastFrame = (Margin)frames.get(frames.size() - 1);
         // offsetY is 90% of the last frame's offsetX, and offsetX scales it to the screen's
         // aspect ratio with integer division. Example: 1000 gives offsetY 900, and on a 960x640
         // screen offsetX = 960*900/640 = 1350.
         battle.canvas.offsetY = lastFrame.offsetX * 9000 / 10000;
         battle.canvas.offsetX = battle.screenWidth * battle.canvas.offsetY / battle.screenHeight;
         battle.canvas.initGrid();
         battle.canvas.grid.setScale(battle.screenHeight, battle.canvas.offsetY);
         battle.canvas.grid.setContentSize(battle.canvas.offsetX, battle.canvas.offsetY);
         // Centres the scaled content horizontally. With a scale ratio of 640/900, 1350 scales to
         // 960, so gridX = (960 - 960)/2 = 0.
         int gridX = (battle.screenWidth - battle.canvas.offsetX * battle.canvas.grid.scaleNum / battle.canvas.grid.scaleDen) / 2;
         battle.canvas.grid.setOriginX(gridX);
         battle.canvas.addSprite(3, battle.hero);
         // The hero and the map sprite are both placed at the centre of the content area; the hero
         // is given scale 9000 on both axes.
         int centerX = battle.canvas.offsetX / 2;
         int centerY = battle.canvas.offsetY / 2;
         battle.hero.scaleX = 9000;
         battle.hero.scaleY = 9000;
         battle.hero.setScreenXY(centerX, centerY);
         battle.mapData.setScreenXY(centerX, centerY);
         battle.playerUnits = new ObjectList();
         battle.enemyUnits = new ObjectList();
         // Side A of the init object fills playerUnits and side B fills enemyUnits, each with the
         // skill values that readSkillValues reads for that side.
         JsonObject teams = fightData.getObject(PropKeys.init());
         Text leftKey = PropKeys.keyA();
         Text rightKey = PropKeys.keyB();
         IntList leftSkills = BattleScreen.readSkillValues(true, fightData);
         battle.loadSkills(teams, leftKey, battle.playerUnits, leftSkills);
         IntList rightSkills = BattleScreen.readSkillValues(false, fightData);
         battle.loadSkills(teams, rightKey, battle.enemyUnits, rightSkills);
         int slotCount = battle.playerUnits.size();
         // The reserve table is sized from the player count and the dead table from the enemy
         // count.
         battle.reserveUnits.setSize(slotCount);
         battle.deadUnits.setSize(battle.enemyUnits.size());
         int playerCount = battle.playerUnits.size();

         // Each player is placed on side 0 at its own index and stored at the same index in
         // reserveUnits; null entries leave their slot empty.
         for(int playerIndex = 0; playerIndex < playerCount; ++playerIndex) {
            Fighter fighter = (Fighter)battle.playerUnits.get(playerIndex);
            if(fighter != null) {
               battle.placeUnit(fighter, 0, playerIndex);
               battle.reserveUnits.set(playerIndex, fighter);
            }
         }

         int enemyCount = battle.enemyUnits.size();

         // Enemies go to side 1 and into deadUnits at matching indexes.
         for(int enemyIndex = 0; enemyIndex < enemyCount; ++enemyIndex) {
            Fighter fighter = (Fighter)battle.enemyUnits.get(enemyIndex);
            if(fighter != null) {
               battle.placeUnit(fighter, 1, enemyIndex);
               battle.deadUnits.set(enemyIndex, fighter);
            }
         }

         battle.summary = fightData.getObject(PropKeys.result()).getBoolean(PropKeys.win());
         battle.turnOrder = new ObjectList();
         // Each process entry becomes one RoundInfo, appended to turnOrder in array order. The
         // integer keys Round, RSkill, Buff and RSkillBuff are copied only when present; an absent
         // key leaves the RoundInfo's own value.
         JsonArray rounds = fightData.getArray(PropKeys.process());
         int roundCount = rounds.items.size();

         for(int roundIndex = 0; roundIndex < roundCount; ++roundIndex) {
            JsonObject roundData = rounds.getObject(roundIndex);
            RoundInfo round = new RoundInfo();
            Text roundKey = new Text("Round");
            if(roundData.has(roundKey)) {
               round.combo = roundData.getInt(roundKey);
            }

            Text rSkillKey = new Text("RSkill");
            if(roundData.has(rSkillKey)) {
               round.kind = roundData.getInt(rSkillKey);
            }

            Text buffKey = new Text("Buff");
            if(roundData.has(buffKey)) {
               round.buff = roundData.getInt(buffKey);
            }

            Text rSkillBuffKey = new Text("RSkillBuff");
            if(roundData.has(rSkillBuffKey)) {
               round.rSkillBuff = roundData.getInt(rSkillBuffKey);
            }

            Text yValueKey = PropKeys.yValueKey();
            // -1 means the round has no y value; otherwise the value is set as each target skill's
            // id before loadFrom runs.
            int yValue = -1;
            if(roundData.has(yValueKey)) {
               yValue = roundData.getInt(yValueKey);
            }

            Text effectKey = PropKeys.keyActor();
            // Stays -1 unless the round has an action object; it then takes the action's topIndex,
            // and that value selects the SkillData subclass below.
            int skillType = -1;
            JsonObject effectData = roundData.getObject(effectKey);
            if(effectData != null) {
               round.action = new EffectParams();
               EffectParams params = round.action;
               if(effectData != null) {
                  Text baseKey = PropKeys.side();
                  if(effectData.has(baseKey)) {
                     // Side text "A" gives baseIndex 0, and any other present value gives 1; when
                     // the key is absent, the default is kept.
                     if(effectData.getText(baseKey).matches(new Text("A"))) {
                        params.baseIndex = 0;
                     } else {
                        params.baseIndex = 1;
                     }
                  }

                  Text spriteKey = PropKeys.index();
                  if(effectData.has(spriteKey)) {
                     params.spriteIndex = effectData.getInt(spriteKey);
                  }

                  Text animKey = PropKeys.animKey();
                  if(effectData.has(animKey)) {
                     params.animIndex = effectData.getInt(animKey);
                  }

                  Text fxKey = PropKeys.fxKey();
                  if(effectData.has(fxKey)) {
                     params.fxIndex = effectData.getInt(fxKey);
                  }

                  PropKeys.reservedKey();
                  Text layerKey = PropKeys.layerKey();
                  if(effectData.has(layerKey)) {
                     // visible is set only when a layer index is present.
                     params.visible = true;
                     params.layerIndex = effectData.getInt(layerKey);
                  }

                  Text hitKey = PropKeys.hitKey();
                  if(effectData.has(hitKey)) {
                     // A hit object starts hitIndex at 1. Each hit-type key found then overwrites
                     // both soundIndex and hitIndex, checked in the order 1, 2, 3, 4, 100, 101, 5,
                     // 6, so the last one present in that order wins. Example: keys for types 2
                     // and 5 give hitIndex 5 with the sound value from type 5.
                     params.hitIndex = 1;
                     JsonObject hitData = effectData.getObject(hitKey);
                     Text shadowKey = PropKeys.shadowKey();
                     if(hitData.has(shadowKey)) {
                        params.shadowIndex = hitData.getInt(shadowKey);
                     }

                     Text glowKey = PropKeys.glowKey();
                     if(hitData.has(glowKey)) {
                        params.glowIndex = hitData.getInt(glowKey);
                     }

                     Text hitType1Key = PropKeys.hitType1Key();
                     if(hitData.has(hitType1Key)) {
                        params.soundIndex = hitData.getInt(hitType1Key);
                        params.hitIndex = 1;
                     }

                     Text hitType2Key = PropKeys.hitType2Key();
                     if(hitData.has(hitType2Key)) {
                        params.soundIndex = hitData.getInt(hitType2Key);
                        params.hitIndex = 2;
                     }

                     Text hitType3Key = PropKeys.hitType3Key();
                     if(hitData.has(hitType3Key)) {
                        params.soundIndex = hitData.getInt(hitType3Key);
                        params.hitIndex = 3;
                     }

                     Text hitType4Key = PropKeys.hitType4Key();
                     if(hitData.has(hitType4Key)) {
                        params.soundIndex = hitData.getInt(hitType4Key);
                        params.hitIndex = 4;
                     }

                     Text hitType100Key = PropKeys.hitType100Key();
                     if(hitData.has(hitType100Key)) {
                        params.soundIndex = hitData.getInt(hitType100Key);
                        params.hitIndex = 100;
                     }

                     Text hitType101Key = PropKeys.hitType101Key();
                     if(hitData.has(hitType101Key)) {
                        params.soundIndex = hitData.getInt(hitType101Key);
                        params.hitIndex = 101;
                     }

                     Text hitType5Key = PropKeys.hitType5Key();
                     if(hitData.has(hitType5Key)) {
                        params.soundIndex = hitData.getInt(hitType5Key);
                        params.hitIndex = 5;
                     }

                     Text hitType6Key = PropKeys.hitType6Key();
                     if(hitData.has(hitType6Key)) {
                        params.soundIndex = hitData.getInt(hitType6Key);
                        params.hitIndex = 6;
                     }
                  }

                  Text topKey = PropKeys.jueZhaoId();
                  if(effectData.has(topKey)) {
                     params.topIndex = effectData.getInt(topKey);
                  }

                  Text bottomKey = PropKeys.bottomKey();
                  if(effectData.has(bottomKey)) {
                     params.bottomIndex = effectData.getInt(bottomKey);
                  }

                  Text overlayKey = PropKeys.overlayKey();
                  if(effectData.has(overlayKey)) {
                     params.overlayIndex = effectData.getInt(overlayKey);
                  }
               }

               skillType = round.action.topIndex;
            }

            JsonArray skillsData = roundData.getArray(PropKeys.target());
            // The target list is always created and stays empty when the round has no target
            // array.
            round.targets = new ObjectList();
            if(skillsData != null) {
               int skillCount = skillsData.items.size();

               for(int skillIndex = 0; skillIndex < skillCount; ++skillIndex) {
                  JsonObject skillData = skillsData.getObject(skillIndex);
                  SkillData skill;
                  // Only skillType 9502 gets AdvancedSkillData; all other values, including -1 for
                  // no action, get SkillData.
                  switch(skillType) {
                     case 9502:
                       skill = new AdvancedSkillData();
                       break;
                     default:
                       skill = new SkillData();
                       break;
                  }

                  if(yValue != -1) {
                     skill.id = yValue;
                  }

                  skill.loadFrom(skillData);
                  round.targets.add(skill);
               }
            }

            battle.turnOrder.add(round);
         }

         int leftCount = battle.leftPanel.entries.size();
         // Left slots run left to right from 10 px inside rect 2, each one starting one pixel
         // after the previous slot's width. Example: rect x 0 and widths 30 give x 10, 41, 72.
         // Both tracks share a y 12 px above the bottom of rect 2.
         int leftX = this.sceneGraph.computeRect(2).x + 10;
         Rect leftBounds = this.sceneGraph.computeRect(2);
         int leftTop = leftBounds.y;
         int trackY = leftBounds.height + leftTop - 12;
         SpriteFile countFile = battle.resolveSpriteFile(new Text("rsnum"));

         for(int leftIndex = 0; leftIndex < leftCount; ++leftIndex) {
            Countdown countdown = (Countdown)battle.leftPanel.entries.get(leftIndex);
            SpriteFile skillFile = battle.resolveSpriteFile(new Text("xunskill").append(countdown.key));
            leftX += battle.leftTrack.addSlot(skillFile, leftX, trackY, countdown, countFile).width() + 1;
         }

         // Right slots run right to left from 40 px inside the right edge of rect 3. Example: x
         // 600 and width 200 give an edge of 790 and a first x of 760; a 30-wide slot moves the
         // next x to 729.
         Rect rightBounds = this.sceneGraph.computeRect(3);
         int rightLeft = rightBounds.x;
         int rightEdge = rightBounds.width + rightLeft - 10;
         int rightCount = battle.rightPanel.entries.size();
         int rightX = rightEdge - 30;

         for(int rightIndex = 0; rightIndex < rightCount; ++rightIndex) {
            Countdown countdown = (Countdown)battle.rightPanel.entries.get(rightIndex);
            SpriteFile skillFile = battle.resolveSpriteFile(new Text("xunskill").append(countdown.key));
            rightX -= battle.rightTrack.addSlot(skillFile, rightX, trackY, countdown, countFile).width() + 1;
         }

         Text teamsKey = PropKeys.init();
         JsonObject teamsData = this.data.info.data.getObject(teamsKey);
         Text powerKey = PropKeys.powerKey();
         Text leftTeamKey = PropKeys.keyA();
         Text rightTeamKey = PropKeys.keyB();
         JsonObject leftTeam = teamsData.getObject(leftTeamKey);
         JsonObject rightTeam = teamsData.getObject(rightTeamKey);
         this.leftPower = leftTeam.getInt(powerKey);
         this.rightPower = rightTeam.getInt(powerKey);
         this.sceneGraph.findById(2);
         // Elements 4 to 7 form the left header (avatar, name, level, power) and 8 to 11 the right
         // one.
         this.leftNode = (TextureElement)this.sceneGraph.findById(4);
         TiledImageLayer leftName = (TiledImageLayer)this.sceneGraph.findById(5);
         TiledImageLayer leftLevel = (TiledImageLayer)this.sceneGraph.findById(6);
         TiledImageLayer leftPowerLabel = (TiledImageLayer)this.sceneGraph.findById(7);
         this.sceneGraph.findById(3);
         this.rightNode = (TextureElement)this.sceneGraph.findById(8);
         TiledImageLayer rightName = (TiledImageLayer)this.sceneGraph.findById(9);
         TiledImageLayer rightLevel = (TiledImageLayer)this.sceneGraph.findById(10);
         TiledImageLayer rightPowerLabel = (TiledImageLayer)this.sceneGraph.findById(11);
         // Kind 0 fills both headers from SimpleScreen fields. Both power labels are made by
         // replacing placeholder0 in text 150352 with the number.
         if(this.data.kind == 0) {
            SimpleScreen simple = (SimpleScreen)this.data;
            leftName.image = simple.name;
            leftLevel.image = new Text("Lv.");
            leftLevel.image = leftLevel.image.append(simple.level);
            Text leftPowerFormat = TextTable.getText(150352);
            Text leftPowerValue = Text.valueOf(this.leftPower);
            leftPowerLabel.image = leftPowerFormat.replace(game.placeholder0, leftPowerValue);
            rightName.image = simple.caption;
            rightLevel.image = new Text("Lv.");
            rightLevel.image = rightLevel.image.append(simple.count);
            Text rightPowerFormat = TextTable.getText(150352);
            Text rightPowerValue = Text.valueOf(this.rightPower);
            rightPowerLabel.image = rightPowerFormat.replace(game.placeholder0, rightPowerValue);
         } else {
            // Other kinds fill only the left header from data; the right labels get default values
            // and are hidden along with the right avatar.
            leftName.image = this.data.name;
            leftLevel.image = new Text("Lv.");
            leftLevel.image = leftLevel.image.append(this.data.level);
            Text leftPowerFormat = TextTable.getText(150352);
            Text leftPowerValue = Text.valueOf(this.leftPower);
            leftPowerLabel.image = leftPowerFormat.replace(game.placeholder0, leftPowerValue);
            rightName.image = TextTable.getText(150350);
            rightName.visible = false;
            rightLevel.image = new Text("Lv.");
            rightLevel.image = rightLevel.image.append(0);
            rightLevel.visible = false;
            Text rightPowerFormat = TextTable.getText(150352);
            Text rightPowerValue = Text.valueOf(0);
            rightPowerLabel.image = rightPowerFormat.replace(game.placeholder0, rightPowerValue);
            rightPowerLabel.visible = false;
            this.rightNode.visible = false;
         }

         this.skipAllowed = this.data.enabled;
         this.skipButton = (GroupElement)this.sceneGraph.findById(1);
         // The skip button stays hidden until step 1 is entered.
         this.skipButton.visible = false;
         Platform2.setProgress(100);
      }

      Group.updateChildren(this);
      // Returns the id of the clicked element; 1 is the skip button.
      int clickedId = this.sceneGraph.renderFrame();
      // A pending step is taken once and reset to -1, so the entry actions below run only on a
      // transition, while the second switch runs on every call.
      if(this.nextStep >= 0) {
         this.step = this.nextStep;
         this.nextStep = -1;
         switch(this.step) {
            case 0:
               // For kind 1, nextStep stays -1 and fighter spawning is blocked, so the scene waits
               // in step 0 until the guide's JoinApply callback, configured with step 1, requests
               // the next step. Other kinds go straight to step 1.
               this.state.update();
               if(this.data.kind == 1) {
                  ResultScreen dungeon = (ResultScreen)this.data;
                  JoinApply callback = new JoinApply();
                  callback.configure(1, this);
                  this.state.spawnBlocked = true;
                  game.guide.findNextTarget(dungeon.plotId, false, callback);
                  break;
               }
               this.nextStep = 1;
               break;
            case 1:
               // Entering step 1 shows the skip button when allowed and starts music 5.
               if(this.skipAllowed) {
                  this.skipButton = (GroupElement)this.sceneGraph.findById(1);
                  this.skipButton.visible = true;
               }
               game.sound.playMusic(5);
               break;
            case 2:
               // Only a kind 1 screen whose info.isOwn is true waits for a guide callback
               // configured with step 2; every other case moves straight to step 3.
               if(this.data.kind == 1) {
                  ResultScreen dungeon = (ResultScreen)this.data;
                  if(dungeon.info.isOwn) {
                     JoinApply callback = new JoinApply();
                     callback.configure(2, this);
                     game.guide.findNextTarget(dungeon.plotId, true, callback);
                     break;
                  }
                  this.nextStep = 3;
                  break;
               }
               this.nextStep = 3;
               break;
            case 3:
               // Interactive screens hand a close callback and a next callback, configured with 0
               // and 3, to onTransition; other screens exit at once. Either way, one of two sounds
               // is then chosen by info.isOwn.
               if(this.data.interactive) {
                  JoinApply closeCallback = new JoinApply();
                  closeCallback.configure(0, this);
                  JoinApply nextCallback = new JoinApply();
                  nextCallback.configure(3, this);
                  this.data.onTransition(closeCallback, nextCallback);
               } else {
                  exitBattle();
               }
               if(this.data.info.isOwn) {
                  game.sound.play(47);
                  break;
               }
               game.sound.play(48);
               break;
            default:
               break;
         }
      }

      switch(this.step) {
         case 0:
            this.state.update();
            break;
         case 1:
            this.state.update();
            // Once the replay reports finished, step 2 is requested for the next call.
            if(this.state.finished) {
               this.nextStep = 2;
            }
            // Both branches return after dispatching input, so step 1 never falls through into the
            // step 2 code.
            switch(clickedId) {
               case 1: {
                  // skip: jump straight to the final state of every fighter
                  game.sound.play(0);
                  if(this.skipAllowed) {
                     this.skipButton = (GroupElement)this.sceneGraph.findById(1);
                     this.skipButton.visible = false;
                  }
                  BattleScreen battle = this.state;
                  // Every fighter is reset under phase 3. Then, under phase 1 with tick 0 and
                  // finished cleared, hp is restored from hpStart. A fighter whose hpStart is 0
                  // gets state 8, or state 9 when its kind is 9. Phase 3 is then set again with a
                  // timer of 30.
                  battle.phase = 3;
                  int playerCount = battle.playerUnits.size();
                  for(int playerIndex = 0; playerIndex < playerCount; ++playerIndex) {
                     Fighter fighter = (Fighter)battle.playerUnits.get(playerIndex);
                     if(fighter != null) {
                        fighter.reset();
                     }
                  }
                  int enemyCount = battle.enemyUnits.size();
                  for(int enemyIndex = 0; enemyIndex < enemyCount; ++enemyIndex) {
                     Fighter fighter = (Fighter)battle.enemyUnits.get(enemyIndex);
                     if(fighter != null) {
                        fighter.reset();
                     }
                  }
                  battle.tick = 0;
                  battle.finished = false;
                  battle.phase = 1;
                  for(int playerIndex = 0; playerIndex < playerCount; ++playerIndex) {
                     Fighter fighter = (Fighter)battle.playerUnits.get(playerIndex);
                     if(fighter != null) {
                        fighter.hp = fighter.battleLink.hpStart;
                        if(fighter.battleLink.hpStart == 0) {
                           if(fighter.battleLink.kind != 9) {
                              fighter.state = 8;
                           } else {
                              fighter.state = 9;
                           }
                        }
                     }
                  }
                  for(int enemyIndex = 0; enemyIndex < enemyCount; ++enemyIndex) {
                     Fighter fighter = (Fighter)battle.enemyUnits.get(enemyIndex);
                     if(fighter != null) {
                        fighter.hp = fighter.battleLink.hpStart;
                        if(fighter.battleLink.hpStart == 0) {
                           if(fighter.battleLink.kind != 9) {
                              fighter.state = 8;
                           } else {
                              fighter.state = 9;
                           }
                        }
                     }
                  }
                  battle.phase = 3;
                  battle.phaseTimer = 30;
                  Group.dispatchInput(this);
                  return;
               }
               default:
                  Group.dispatchInput(this);
                  return;
            }
         case 2:
            this.state.update();
            break;
         case 3:
            this.state.update();
            break;
         default:
            break;
      }

      // Steps 0, 2 and 3 and any unknown step reach this shared input dispatch.
      Group.dispatchInput(this);
   }

   @Override
   public final boolean canGoBack() {
     return false;
   }

   @Override
   public final boolean canGoForward() {
     return false;
   }

   @Override
   public final int isEnabled() {
     return -1;
   }

   @Override
   public final boolean canSkip() {
     return false;
   }

   /**
    * Child and task handling goes through the static Group and Widget helpers, with this scene as
    * the owner.
    */
   @Override
   public final void addChild(Widget child, Action action) {
      Group.addChild(this, child, action);
   }

   @Override
   public final void removeChild(Widget child, Action action) {
      Group.removeChild(this, child, action);
   }

   @Override
   public final void queueTask(Action action) {
      Widget.addTask(this, action);
   }

   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }

   @Override
   public final Widget findChild(Text name, boolean deep) {
      return Group.findChildAt(this, name, deep);
   }

   public final void exitBattle() {
      // The queue size is taken before the listener runs, so a task queued by the listener shows
      // up as a size change.
      int taskCount = game.taskQueue.tasks.size();
      if(this.listener != null) {
         this.listener.onComplete(this.data);
      }

      // nothing was queued by the listener, so move on ourselves
      if(taskCount == game.taskQueue.tasks.size()) {
         game.taskQueue.runNext();
      }
   }
}

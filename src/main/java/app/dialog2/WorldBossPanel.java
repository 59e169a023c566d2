/*
 * Runs the world boss screen as a Scene whose first runTasks call loads UI screen 161 into four
 * views, looks up its widgets by numeric id, resets the result fields of game.bossState to -1 and
 * picks a starting mode. After that, each runTasks tick waits until no widget tasks are pending.
 * It then copies nextMode into currentMode and sets up that mode's view, and calls
 * updateButtonStates to match widget visibility to the boss phase from bossState.getState().
 * Finally it reads the element id returned by the active view's renderFrame to play sounds, send
 * gboss requests or open the buff panel. draw renders the effect view in mode 3, the background
 * view in other modes except 1, the ui view in mode 2 and the buff view while buffPanelActive.
 */
package app.dialog2;

import app.dialog.GameDialog;
import app.dialog.MatchScreen;

import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;

import app.mathutil.Text;
import app.mathutil.DateTime;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;

import app.layout2.TiledImageLayer;
import app.layout2.SpriteLayer;
import app.layout2.NestedEffectLayer;
import app.layout2.AnimatedLayer;
import app.layout2.UiCache;
import app.layout2.LayoutNode;
import app.layout2.LayoutElement;
import app.layout2.GroupElement;
import app.layout2.TextLayer;

import app.sprite.Sprite;
import app.boss.fight.BossTextKeys;
import app.boss.fight.TopDamageEntry;
import app.boss.net.BossPacketHandler;
import app.screen2.VillageScreen;
import app.json.JsonArray;
import app.json.JsonObject;
import app.scene.Scene;
import app.ui.Widget;
import app.ui.Group;
import app.ui.Action;
import engine.Actor;

/**
 * Every widget and rect field below is assigned in the first runTasks call, so draw returns early
 * and the other helpers must not run until initialized is true.
 */
public final class WorldBossPanel extends Scene {
    /**
     * Group element 31 of the background view. draw copies bossState.quickStart into its
     * altStateActive each frame, and updateButtonStates shows it only once the phase-2 cooldown
     * has run out.
     */
    public GroupElement ownerBossState;
    /**
     * Rect of background element 7 at setup time; its width is the full length of the boss HP bar,
     * and its x, y and height are reused unchanged whenever the bar is re-laid out.
     */
    public Rect spawnInfoA;
    /**
     * Rect of effect-view element 34, used the same way as spawnInfoA but for the turn bar drawn
     * in mode 3.
     */
    public Rect spawnInfoB;
    /**
     * Number of mode-3 ticks before an enter request is sent; set to 10 on setup and replaced by a
     * random value in updateStateForRank.
     */
    public int turnLimit;
    /**
     * Incremented once per tick while in mode 3, and also sets the filled width of the turn bar
     * relative to turnLimit.
     */
    public int turnCounter;
    /**
     * While true, draw paints buffLayer and runTasks reads buffLayer.renderFrame() for its close
     * (29) and buy (31) results.
     */
    public boolean buffPanelActive;
    /**
     * Set when element 46 is pressed in mode 0, which keeps the close button hidden during phase 4
     * afterwards.
     */
    public boolean quitRequested;
    /**
     * In phase 2 this selects showing the raw end time and current clock value instead of the
     * formatted countdown text.
     */
    public boolean isOwnBoss;
    /**
     * Guards the one-time setup in runTasks; draw does nothing while it is false.
     */
    public boolean initialized;
    /**
     * Cache that loads screen 161 and creates all four views; update clears it each frame before
     * updating children.
     */
    public UiCache scene;
    /**
     * View drawn in every mode except 1 and 3, holding the HP bar, labels, panels and lists; its
     * renderFrame result drives input in modes 0 and 4.
     */
    public LayoutNode backgroundLayer;
    /**
     * Copy of screen 161 with resourceId 10, shown as the buff purchase panel.
     */
    public LayoutNode buffLayer;
    /**
     * Copy of screen 161 with resourceId 12, drawn instead of the background in mode 3 with its
     * turn bar.
     */
    public LayoutNode effectLayer;
    /**
     * Copy of screen 161 with resourceId 11, used as the result view in mode 2.
     */
    public LayoutNode uiLayer;
    /**
     * Full-screen backdrop fetched from the pak cache on setup; it is scaled only after its stage
     * reports loaded.
     */
    public Sprite backImage = null;
    /**
     * Becomes true on the first draw in which backImage is loaded; the backdrop is drawn only on
     * later frames.
     */
    public boolean viewInitialized;
    /**
     * Background element 6, reused as the fight countdown, the kill or end message and the result
     * status.
     */
    public TiledImageLayer statusLabel;
    /**
     * Background element 11, showing the cooldown countdown during phase 2.
     */
    public TiledImageLayer hintLabel;
    /**
     * Background element 14, the title formatted with the boss id.
     */
    public TiledImageLayer titleLabel;
    /**
     * Background element 35, the message line used in waiting mode 4 and message mode 5.
     */
    public TiledImageLayer messageLabel;
    /**
     * Template for background element 16; placeholder0 is replaced by bossState.reputation.
     */
    public Text rewardTextA;
    /**
     * Template for background element 13; placeholder0 is replaced by bossState.userDamage.
     */
    public Text rewardTextB;
    /**
     * Template for the mode-4 wait message; placeholder0 is replaced by the time left until the
     * fight begins.
     */
    public Text waitingText;
    /**
     * Background element 9, shown in phase 2 once the cooldown has expired.
     */
    public GroupElement panelA;
    /**
     * Background element 1, shown in phase 2 while the cooldown is still running.
     */
    public GroupElement panelB;
    /**
     * Background element 46; it starts hidden, and pressing it in mode 0 sends an enter request.
     */
    public GroupElement closeButton;
    /**
     * Background element 10, shown with the title in the prepare and boss-info views.
     */
    public GroupElement panelC;
    /**
     * Background element 3; draw rescales its effect to 6000 on both axes every frame, and it is
     * visible only during phase 2.
     */
    public NestedEffectLayer rankList;
    /**
     * Background element 36, shown in mode 4 during phase 2; pressing it moves the screen to mode
     * 3.
     */
    public GroupElement panelD;
    // the mode shown now and the one queued for the next frame (-1: none)
    public int currentMode;
    /**
     * Written by updateStateForRank, updateButtonStates, refreshBuffPanel and the input handlers.
     * runTasks copies it into currentMode only when no tasks are pending and then resets it to -1,
     * so only the last value written before that moment takes effect.
     */
    public int nextMode = -1;

    /**
     * Builds the view for waiting mode 4 by hiding the fight widgets and the background HP
     * elements 5, 15, 7 and 4. It leaves only the message line, panelC and a title whose
     * placeholder0 holds the boss id.
     */
    private void showPrepareState() {
        hintLabel.visible = false;
        panelB.visible = false;
        panelA.visible = false;
        ownerBossState.visible = false;
        panelD.visible = false;
        statusLabel.visible = false;
        messageLabel.visible = true;
        closeButton.visible = false;
        backgroundLayer.findById(5).visible = false;
        backgroundLayer.findById(15).visible = false;
        backgroundLayer.findById(7).visible = false;
        backgroundLayer.findById(4).visible = false;
        titleLabel.image = BossTextKeys.getBossText(583279);
        Text bossIdText = Text.valueOf(game.bossState.bossId);
        titleLabel.image = titleLabel.image.replace(game.placeholder0, bossIdText);
        titleLabel.visible = true;
        panelC.visible = true;
    }

    /**
     * Fills the background view from bossState: HP bar width and text, name and level line, title,
     * reward lines, fight log list and top damage list. It is called again whenever the boss data
     * may have changed, so every list is rebuilt from an empty Text.
     */
    private void refreshBossInfo() {
        messageLabel.visible = false;
        panelD.visible = false;
        closeButton.visible = false;
        titleLabel.visible = true;
        panelC.visible = true;
        backgroundLayer.findById(5).visible = true;
        backgroundLayer.findById(15).visible = true;
        backgroundLayer.findById(7).visible = true;
        backgroundLayer.findById(4).visible = true;
        LayoutElement layer = (SpriteLayer) backgroundLayer.findById(7);
        // Bar width is clamped to between 18 and the slot width, so the bar never fully disappears
        // and never overflows the rect measured at setup.
        int barWidth = MathUtil.clamp(MathUtil.scaleBetween(game.bossState.bossHp, 0, 18, game.bossState.hpMax, spawnInfoA.width), 18, spawnInfoA.width);
        // Only the width changes; x, y and height come from the rect measured on setup, so
        // repeated calls do not drift.
        layer.applyLayout(backgroundLayer.width2, backgroundLayer.height2, spawnInfoA.x, spawnInfoA.y, barWidth, spawnInfoA.height);
        TiledImageLayer hpLabel = (TiledImageLayer) backgroundLayer.findById(5);
        // Builds text like "4500 / 9000" from current and maximum HP before the checks below may
        // replace it.
        hpLabel.image = Text.valueOf(game.bossState.bossHp);
        Text slash = new Text(" / ");
        hpLabel.image = hpLabel.image.append(slash);
        Text hpTotalText = Text.valueOf(game.bossState.hpMax);
        hpLabel.image = hpLabel.image.append(hpTotalText);
        // When hpMax is 0 the text is cleared, which also avoids the division in the next test.
        // Worked case: hpMax 9000 gives a divisor of 90, and bossHp 1700 gives 18, which is under
        // 20, so the fixed text is used. Because bossHp must also be above 0, a dead boss keeps "0
        // / 9000".
        if (game.bossState.hpMax == 0) {
            hpLabel.image = new Text("");
        } else if ((game.bossState.bossHp / (game.bossState.hpMax / 100)) < 20 && game.bossState.bossHp > 0) {
            // below 20% health the numbers are replaced by a fixed text
            hpLabel.image = BossTextKeys.getBossText(583265);
        }
        TiledImageLayer levelLabel = (TiledImageLayer) backgroundLayer.findById(15);
        // Boss name followed by "   Lv" and the level number, for example a name then "   Lv35".
        levelLabel.image = game.nameTable.nameOf(game.bossState.bossId);
        Text levelPrefix = new Text("   Lv");
        levelLabel.image = levelLabel.image.append(levelPrefix);
        Text levelValue = Text.valueOf(game.bossState.bossLevel);
        levelLabel.image = levelLabel.image.append(levelValue);
        titleLabel.image = BossTextKeys.getBossText(583279);
        Text bossIdText = Text.valueOf(game.bossState.bossId);
        titleLabel.image = titleLabel.image.replace(game.placeholder0, bossIdText);
        // The reward lines are rewritten only for positive values; otherwise they keep their
        // previous text, which setup initializes to empty.
        if (game.bossState.reputation > 0) {
            TiledImageLayer rewardLabelA = (TiledImageLayer) backgroundLayer.findById(16);
            Text extraText = Text.valueOf(game.bossState.reputation);
            rewardLabelA.image = rewardTextA.replace(game.placeholder0, extraText);
        }
        if (game.bossState.userDamage > 0) {
            TiledImageLayer rewardLabelB = (TiledImageLayer) backgroundLayer.findById(13);
            Text extraText = Text.valueOf(game.bossState.userDamage);
            rewardLabelB.image = rewardTextB.replace(game.placeholder0, extraText);
        }
        // Each fight log entry is an array of name, time in whole seconds and score. It becomes
        // one row of the template with placeholders 0, 1 and 2, and rows are appended with no
        // separator added here.
        AnimatedLayer rankingList = (AnimatedLayer) backgroundLayer.findById(12);
        rankingList.name = new Text();
        int size = game.bossState.fightLog.items.size();
        Text rankFormat = BossTextKeys.getBossText(583266);
        for (int index = 0; index < size; index++) {
            JsonArray entry = game.bossState.fightLog.getArray(index);
            Text entryName = entry.getText(0);
            // Appending the text "000" turns seconds into the milliseconds string
            // DateTime.fromMillisString expects; for example, 1700000000 becomes 1700000000000.
            DateTime clock = DateTime.fromMillisString(Text.valueOf(entry.getInt(1)).append(new Text("000")));
            // Each clock part is padded to two digits, so 9 h 5 m 3 s shows as "09 : 05 : 03".
            Text hours = Text.valueOf(clock.hour()).padLeft(2, '0');
            Text minutes = Text.valueOf(clock.minute()).padLeft(2, '0');
            Text seconds = Text.valueOf(clock.second()).padLeft(2, '0');
            Text timeText = new Text().append(hours).append(" : ").append(minutes).append(" : ").append(seconds);
            Text entryScore = entry.getText(2);
            Text row = rankFormat.replace(game.placeholder0, entryName).replace(game.placeholder1, timeText).replace(game.placeholder2, entryScore);
            rankingList.name = rankingList.name.append(row);
        }
        AnimatedLayer damageList = (AnimatedLayer) backgroundLayer.findById(2);
        damageList.name = new Text();
        int topCount = game.bossState.topDamages.size();
        // Fixed row template where the trailing "|" ends each row; rank numbers start at 1, so the
        // first entry reads like "1.  name  value|". The entry's rank field fills $2.
        Text damageFormat = new Text("$0.  $1  $2|");
        for (int index = 0; index < topCount; index++) {
            TopDamageEntry damageEntry = (TopDamageEntry) game.bossState.topDamages.get(index);
            Text rankNumber = Text.valueOf(index + 1);
            Text playerName = damageEntry.playerId;
            Text damageText = Text.valueOf(damageEntry.rank);
            Text row = damageFormat.replace(game.placeholder0, rankNumber).replace(game.placeholder1, playerName).replace(game.placeholder2, damageText);
            damageList.name = damageList.name.append(row);
        }
    }

    /**
     * Keeps widget visibility in step with the boss phase every tick after mode changes are
     * applied. A closed boss switches to scene 4, mode 5 is left untouched, mode 4 shows only wait
     * messages, and other modes handle the fight, kill and end phases, possibly queuing result
     * mode 2.
     */
    private void updateButtonStates() {
        if (game.bossState.bossClosed == 1) {
            // When bossClosed is 1 the scene change is the only action; no widget in this screen
            // is updated.
            game.screens.setScene(4, 1, true);
        } else if (currentMode != 5) {
            int phase = game.bossState.getState();
            int elapsed = game.clock.now();
            if (currentMode == 4) {
                rankList.visible = false;
                switch (phase) {
                    case 0:
                        messageLabel.image = BossTextKeys.getBossText(583260);
                        break;
                    case 2:
                        messageLabel.image = BossTextKeys.getBossText(583275);
                        panelD.visible = true;
                        buffPanelActive = false;
                        panelC.visible = false;
                        titleLabel.visible = false;
                        break;
                    default:
                        messageLabel.visible = true;
                        // Seconds left until the fight begins, measured as beginTime plus
                        // beginDelay minus the current clock value.
                        Text remainText = Text.formatTime((game.bossState.beginTime + game.bossState.beginDelay) - elapsed, 1, 2);
                        messageLabel.image = waitingText.replace(game.placeholder0, remainText);
                        break;
                }
            } else {
                switch (phase) {
                    case 2:
                        rankList.visible = true;
                        // The fight ends at beginTime + beginDelay + fightTime; for example, 1000
                        // + 60 + 600 at clock 1200 leaves 460, so the status stays visible. At 0
                        // or below, the status label is left as it was.
                        int remaining = ((game.bossState.beginTime + game.bossState.beginDelay) + game.bossState.fightTime) - elapsed;
                        if (remaining > 0) {
                            statusLabel.visible = true;
                            if (isOwnBoss) {
                                int total = (game.bossState.beginTime + game.bossState.beginDelay) + game.bossState.fightTime;
                                statusLabel.image = Text.valueOf(total);
                                Text gap = new Text("  ");
                                statusLabel.image = statusLabel.image.append(gap);
                                Text elapsedText = Text.valueOf(elapsed);
                                statusLabel.image = statusLabel.image.append(elapsedText);
                            } else {
                                statusLabel.image = BossTextKeys.getBossText(583271);
                                Text remainText = Text.formatTime(remaining, 1, 3);
                                statusLabel.image = statusLabel.image.replace(game.placeholder0, remainText);
                            }
                        }
                        // Cooldown left after the server time offset; while it is positive, panelB
                        // and the countdown replace panelA and ownerBossState, and the reverse
                        // holds once it reaches 0.
                        int hintLeft = (game.bossState.cooldownTime - elapsed) - game.bossState.timeOffset;
                        if (hintLeft > 0) {
                            hintLabel.image = BossTextKeys.getBossText(583270);
                            Text hintText = Text.formatTime(hintLeft, 1, 2);
                            hintLabel.image = hintLabel.image.append(hintText);
                            hintLabel.visible = true;
                            panelB.visible = true;
                            panelA.visible = false;
                            ownerBossState.visible = false;
                        } else {
                            hintLabel.visible = false;
                            panelB.visible = false;
                            panelA.visible = true;
                            ownerBossState.visible = true;
                        }
                        messageLabel.visible = false;
                        panelD.visible = false;
                        closeButton.visible = false;
                        break;
                    case 3:
                        // refreshBossInfo runs first so the lists and texts are current, then
                        // almost everything it made visible is hidden again, including bar element
                        // 7 below.
                        refreshBossInfo();
                        rankList.visible = false;
                        statusLabel.visible = true;
                        titleLabel.visible = false;
                        hintLabel.visible = false;
                        panelB.visible = false;
                        panelA.visible = false;
                        ownerBossState.visible = false;
                        panelC.visible = false;
                        messageLabel.visible = false;
                        panelD.visible = false;
                        closeButton.visible = false;
                        statusLabel.image = BossTextKeys.getBossText(583278);
                        // Without a killer name the generic text stays; with one, the killer
                        // template replaces it with the name in placeholder0.
                        if (game.bossState.killerName != null) {
                            statusLabel.image = BossTextKeys.getBossText(583273);
                            statusLabel.image = statusLabel.image.replace(game.placeholder0, game.bossState.killerName);
                        }
                        backgroundLayer.findById(7).visible = false;
                        // Setup resets topYueLi to -1, so any other value means result data
                        // arrived after setup. The currentMode check stops result mode 2 from
                        // being queued again on every tick.
                        if (game.bossState.topYueLi != -1 && currentMode != 2) {
                            buffPanelActive = false;
                            nextMode = 2;
                        }
                        break;
                    case 4:
                        rankList.visible = false;
                        statusLabel.visible = true;
                        statusLabel.image = BossTextKeys.getBossText(583258);
                        titleLabel.visible = false;
                        hintLabel.visible = false;
                        panelB.visible = false;
                        panelA.visible = false;
                        ownerBossState.visible = false;
                        panelC.visible = false;
                        messageLabel.visible = false;
                        panelD.visible = false;
                        closeButton.visible = false;
                        // Before result data arrives, the close button is offered only to a player
                        // who dealt damage and has not already pressed it.
                        if (game.bossState.topYueLi == -1) {
                            if (!quitRequested && game.bossState.userDamage > 0) {
                                closeButton.visible = true;
                            }
                        } else if (currentMode != 2) {
                            buffPanelActive = false;
                            nextMode = 2;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public final Widget findChild(Text name, boolean z) {
        return Group.findChildAt(this, name, z);
    }

    /**
     * Always returns null; this scene exposes no element rects by id.
     */
    @Override
    public final Rect findById(int id) {
        return null;
    }

    /**
     * Clears the UI cache, updates child widgets, then pops a pakCache layer; runTasks pushes one
     * during first-time setup.
     */
    @Override
    public final void update() {
        scene.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    /**
     * Positions and fades the background view at this widget's origin, then paints the backdrop,
     * the view for the current mode, the optional buff panel and finally child widgets. Mode 1
     * paints only the backdrop and children.
     */
    @Override
    public final void draw(Canvas2 canvas) {
        if (initialized) {
            backgroundLayer.posX = (short) Widget.originX(this);
            backgroundLayer.posY = (short) Widget.originY(this);
            backgroundLayer.alpha = Canvas2.blend(opacity, pointerState);
            int halfWidth = screenX / 2;
            int halfHeight = screenY / 2;
            if (!viewInitialized) {
                if (backImage.stage.isLoaded()) {
                    viewInitialized = true;
                    // Scale uses 10000 as one, so the backdrop height fills the screen: screenY
                    // 480 and image height 640 give 7500. Copying it to scaleX keeps the aspect
                    // ratio.
                    backImage.scaleY = screenY * 10000 / backImage.bounds.height;
                    backImage.scaleX = backImage.scaleY;
                }
            } else {
                // Drawn centered on the screen, starting from the frame after the one that found
                // the image loaded.
                backImage.draw(canvas, halfWidth, halfHeight);
            }
            if (currentMode != 1) {
                rankList.effect.scaleY = 6000;
                rankList.effect.scaleX = rankList.effect.scaleY;
                ownerBossState.altStateActive = game.bossState.quickStart;
                if (currentMode == 3) {
                    LayoutElement layer = (SpriteLayer) effectLayer.findById(34);
                    // Turn bar fill follows turnCounter out of turnLimit, within the same
                    // 18-to-slot-width clamp used for the HP bar.
                    int barWidth = MathUtil.clamp(MathUtil.scaleBetween(turnCounter, 0, 18, turnLimit, spawnInfoB.width), 18, spawnInfoB.width);
                    layer.applyLayout(effectLayer.width2, effectLayer.height2, spawnInfoB.x, spawnInfoB.y, barWidth, spawnInfoB.height);
                    effectLayer.draw(canvas);
                } else {
                    backgroundLayer.draw(canvas);
                }
                switch (currentMode) {
                    case 2:
                        // Gem icons appear only when a gem was awarded and each effect has
                        // finished loading, so they can pop in a few frames after mode 2 starts.
                        if (game.bossState.gemId != -1) {
                            NestedEffectLayer effectIcon = (NestedEffectLayer) uiLayer.findById(24);
                            NestedEffectLayer itemIcon = (NestedEffectLayer) uiLayer.findById(25);
                            if (effectIcon.effect.stage.isLoaded()) {
                                effectIcon.effect.scaleX = 7000;
                                effectIcon.effect.scaleY = 7000;
                                effectIcon.visible = true;
                            }
                            if (itemIcon.effect.stage.isLoaded()) {
                                itemIcon.effect.scaleX = 5000;
                                itemIcon.effect.scaleY = 5000;
                                itemIcon.visible = true;
                            }
                        }
                        uiLayer.draw(canvas);
                        break;
                    default:
                        break;
                }
                if (buffPanelActive) {
                    buffLayer.draw(canvas);
                }
            }
            // Child widgets are drawn last, on top of every layout view.
            Group.drawChildren(this, canvas);
        }
    }

    @Override
    public final void setContent(Actor actor) {
    }

    /**
     * Runs once per frame: first-time setup, child layout, then, only when no widget tasks are
     * pending, the mode change, the phase update and input handling. Input dispatch to children
     * happens on every call.
     */
    @Override
    public final void runTasks() {
        if (!initialized) {
            initialized = true;
            game.pakCache.pushLayer();
            scene = game.createUiCache();
            // All four views are created from screen 161; buffLayer, uiLayer and effectLayer
            // select other parts of it through their resourceId values.
            scene.loadScreen(161, -1);
            backgroundLayer = scene.createView(161);
            backgroundLayer.width2 = (short) screenX;
            backgroundLayer.height2 = (short) screenY;
            buffLayer = scene.createView(161);
            buffLayer.resourceId = 10;
            buffLayer.width2 = (short) screenX;
            buffLayer.height2 = (short) screenY;
            uiLayer = scene.createView(161);
            uiLayer.resourceId = 11;
            uiLayer.width2 = (short) screenX;
            uiLayer.height2 = (short) screenY;
            effectLayer = scene.createView(161);
            effectLayer.resourceId = 12;
            effectLayer.width2 = (short) screenX;
            effectLayer.height2 = (short) screenY;
            Text backName = new Text("worldbossback");
            backImage = game.pakCache.getPakByName(backName, null);
            // Reward and wait templates are cached as fields, and the labels they fill start empty
            // until refreshBossInfo writes them.
            TiledImageLayer rewardLabelA = (TiledImageLayer) backgroundLayer.findById(16);
            rewardTextA = BossTextKeys.getBossText(583263);
            rewardLabelA.image = new Text();
            TiledImageLayer rewardLabelB = (TiledImageLayer) backgroundLayer.findById(13);
            rewardTextB = BossTextKeys.getBossText(583276);
            rewardLabelB.image = new Text();
            statusLabel = (TiledImageLayer) backgroundLayer.findById(6);
            hintLabel = (TiledImageLayer) backgroundLayer.findById(11);
            titleLabel = (TiledImageLayer) backgroundLayer.findById(14);
            messageLabel = (TiledImageLayer) backgroundLayer.findById(35);
            waitingText = BossTextKeys.getBossText(583272);
            messageLabel.image = new Text();
            ((AnimatedLayer) backgroundLayer.findById(12)).name = new Text();
            panelA = (GroupElement) backgroundLayer.findById(9);
            panelB = (GroupElement) backgroundLayer.findById(1);
            panelC = (GroupElement) backgroundLayer.findById(10);
            panelD = (GroupElement) backgroundLayer.findById(36);
            ownerBossState = (GroupElement) backgroundLayer.findById(31);
            closeButton = (GroupElement) backgroundLayer.findById(46);
            closeButton.visible = false;
            rankList = (NestedEffectLayer) backgroundLayer.findById(3);
            // Both bar rects are measured before any call can re-lay out elements 34 and 7, so
            // they record the full widths.
            spawnInfoB = effectLayer.computeRect(34);
            spawnInfoA = backgroundLayer.computeRect(7);
            turnCounter = 0;
            turnLimit = 10;
            // These -1 values are the markers the phase and result code test for, so data left
            // over from an earlier visit cannot trigger the result view.
            game.bossState.topYueLi = -1;
            game.bossState.topMoney = -1;
            game.bossState.killerYueLi = -1;
            game.bossState.killerMoney = -1;
            game.bossState.gemId = -1;
            // The starting mode is 1, or message mode 5 when the boss phase is 0 or the player
            // level is below bossState.userLevel.
            nextMode = 1;
            if (game.bossState.getState() == 0) {
                nextMode = 5;
            }
            if (game.player.getLevel() < game.bossState.userLevel) {
                nextMode = 5;
            } else {
                VillageMessageHandler dinner = new VillageMessageHandler();
                dinner.owner = this;
                BossPacketHandler bossHandler = game.session.bossHandler;
                BossPacketHandler.sendEnter(dinner);
                BossPacketHandler bossHandler1 = game.session.bossHandler;
                GameState gameState = GameState.getInstance();
                Text section = new Text("villagecp");
                Text target = new Text("gboss");
                Text command = new Text("prepare");
                JsonObject json = new JsonObject();
                AppState appState = AppState.getInstance();
                gameState.session.send(appState.baseUrl, section, target, command, 10205, json, true, true, true, dinner);
            }
        }
        // Children are laid out every tick, before the pending-task check.
        Group.layoutChildren(this);
        if (!Widget.hasPending(this)) {
            // apply a pending mode change
            if (nextMode >= 0) {
                currentMode = nextMode;
                nextMode = -1;
                switch (currentMode) {
                    // Result view: it fills the damage and top-player lines and hides the killer
                    // and gem widgets, then shows the killer block only when killerYueLi was
                    // filled and the gem block only when gemId was also filled.
                    case 2:
                        panelD.visible = false;
                        messageLabel.visible = false;
                        statusLabel.visible = true;
                        closeButton.visible = false;
                        TiledImageLayer bodyLabel = (TiledImageLayer) uiLayer.findById(45);
                        bodyLabel.image = BossTextKeys.getBossText(583258);
                        // A boss with 0 HP uses a different heading from the default.
                        if (game.bossState.bossHp == 0) {
                            bodyLabel.image = BossTextKeys.getBossText(583278);
                        }
                        Text header1 = BossTextKeys.getBossText(583262);
                        AnimatedLayer info1 = (AnimatedLayer) uiLayer.findById(8);
                        Text bossCountText = Text.valueOf(game.bossState.userDamage);
                        info1.name = header1.replace(game.placeholder0, bossCountText);
                        Text maxText = Text.valueOf(game.bossState.topNum);
                        info1.name = info1.name.replace(game.placeholder1, maxText);
                        Text header2 = BossTextKeys.getBossText(583274);
                        AnimatedLayer info2 = (AnimatedLayer) uiLayer.findById(21);
                        Text currentIdText = Text.valueOf(game.bossState.topYueLi);
                        info2.name = header2.replace(game.placeholder0, currentIdText);
                        Text currentHpText = Text.valueOf(game.bossState.topMoney);
                        info2.name = info2.name.replace(game.placeholder1, currentHpText);
                        TiledImageLayer nameLabel = (TiledImageLayer) uiLayer.findById(47);
                        nameLabel.image = game.texts.strings.newline;
                        TextLayer textLayer = (TextLayer) uiLayer.findById(23);
                        NestedEffectLayer effectIcon = (NestedEffectLayer) uiLayer.findById(24);
                        NestedEffectLayer itemIcon = (NestedEffectLayer) uiLayer.findById(25);
                        TiledImageLayer itemNameLabel = (TiledImageLayer) uiLayer.findById(26);
                        textLayer.visible = false;
                        effectIcon.visible = false;
                        itemIcon.visible = false;
                        itemNameLabel.visible = false;
                        LayoutElement detailBar = uiLayer.findById(18);
                        detailBar.visible = false;
                        TiledImageLayer detailLabel = (TiledImageLayer) uiLayer.findById(28);
                        detailLabel.visible = false;
                        TiledImageLayer itemHeaderLabel = (TiledImageLayer) uiLayer.findById(27);
                        itemHeaderLabel.visible = false;
                        AnimatedLayer recordInfo = (AnimatedLayer) uiLayer.findById(48);
                        recordInfo.visible = false;
                        if (game.bossState.killerYueLi != -1) {
                            nameLabel.image = BossTextKeys.getBossText(583277);
                            detailBar.visible = true;
                            detailLabel.visible = true;
                            recordInfo.visible = true;
                            Text bossHpHeader = BossTextKeys.getBossText(583259);
                            Text bossHpText = Text.valueOf(game.bossState.killerYueLi);
                            recordInfo.name = bossHpHeader.replace(game.placeholder0, bossHpText);
                            Text bossMaxText = Text.valueOf(game.bossState.killerMoney);
                            recordInfo.name = recordInfo.name.replace(game.placeholder1, bossMaxText);
                            if (game.bossState.gemId != -1) {
                                itemHeaderLabel.visible = true;
                                textLayer.visible = true;
                                itemNameLabel.visible = true;
                                Text label;
                                // Gem quality selects the label passed to setShiftedText:
                                // qualities 1 to 3 map to themselves, 4 to 6 map to 4 and also
                                // load the "baoshieffect" effect, and anything else maps to 0.
                                switch (game.gems.getDefinition(game.bossState.gemId).quality) {
                                    case 1:
                                        label = Text.valueOf(1);
                                        break;
                                    case 2:
                                        label = Text.valueOf(2);
                                        break;
                                    case 3:
                                        label = Text.valueOf(3);
                                        break;
                                    case 4:
                                    case 5:
                                    case 6:
                                        label = Text.valueOf(4);
                                        Text effectName = new Text("baoshieffect");
                                        effectIcon.effect = game.pakCache.getPakByName(effectName, null);
                                        break;
                                    default:
                                        label = Text.valueOf(0);
                                        break;
                                }
                                textLayer.setShiftedText(label, '0');
                                itemIcon.effect = game.pakCache.getPakById(game.bossState.gemId, null);
                                itemNameLabel.image = game.nameTable.nameOf(game.bossState.gemId);
                            }
                        }
                        break;
                    case 4:
                        // Waiting mode has no fixed setup; updateStateForRank decides from the
                        // phase whether to stay, show a message or go back to the fight view.
                        updateStateForRank();
                        break;
                    case 5:
                        rankList.visible = false;
                        hintLabel.visible = false;
                        panelB.visible = false;
                        panelA.visible = false;
                        ownerBossState.visible = false;
                        panelD.visible = false;
                        statusLabel.visible = false;
                        titleLabel.visible = false;
                        panelC.visible = false;
                        closeButton.visible = false;
                        messageLabel.visible = true;
                        backgroundLayer.findById(5).visible = false;
                        backgroundLayer.findById(15).visible = false;
                        backgroundLayer.findById(7).visible = false;
                        backgroundLayer.findById(4).visible = false;
                        // The level check runs second, so its message wins when both conditions
                        // hold.
                        if (game.bossState.getState() == 0) {
                            messageLabel.image = BossTextKeys.getBossText(583260);
                        }
                        if (game.player.getLevel() < game.bossState.userLevel) {
                            messageLabel.image = BossTextKeys.getBossText(583261);
                            Text minLevelText = Text.valueOf(game.bossState.userLevel);
                            messageLabel.image = messageLabel.image.replace(game.placeholder0, minLevelText);
                        }
                        break;
                    default:
                        break;
                }
            }
            // Called after the mode change so visibility reflects the new mode in the same tick.
            updateButtonStates();
            switch (currentMode) {
                case 0:
                    // renderFrame returns the id of the element acted on this frame, and the cases
                    // below match the background element ids.
                    switch (backgroundLayer.renderFrame()) {
                        case 1:
                            game.sound.play(0);
                            int elapsed = game.clock.now();
                            // Cooldown cost rounds the time left up to whole blocks of 60: 125
                            // left gives (125 + 59) / 60 = 3, times clearCdCost.
                            Text remain = Text.valueOf((((game.bossState.cooldownTime - elapsed) + 59) / 60) * game.bossState.clearCdCost);
                            Text prompt = BossTextKeys.getBossText(330630).replace(game.placeholder0, remain);
                            GameDialog dialog = new GameDialog();
                            Text title = BossTextKeys.getBossText(330622);
                            VillageCheckHandler player = new VillageCheckHandler();
                            player.owner = this;
                            player.command = 0;
                            dialog.showWithListeners(title, prompt, 6, player, null);
                            break;
                        // With quickStart on, the quickstart request (code 10206) is followed by
                        // an enter call; otherwise only the start request (code 10201) is sent.
                        case 9:
                            game.sound.play(0);
                            VillageMessageHandler dinner = new VillageMessageHandler();
                            dinner.owner = this;
                            if (game.bossState.quickStart) {
                                BossPacketHandler bossHandler = game.session.bossHandler;
                                GameState gameState = GameState.getInstance();
                                Text section = new Text("villagecp");
                                Text target = new Text("gboss");
                                Text command = new Text("quickstart");
                                JsonObject json = new JsonObject();
                                AppState appState = AppState.getInstance();
                                gameState.session.send(appState.baseUrl, section, target, command, 10206, json, true, true, true, dinner);
                                VillageMessageHandler dinner1 = new VillageMessageHandler();
                                dinner1.owner = this;
                                BossPacketHandler bossHandler1 = game.session.bossHandler;
                                BossPacketHandler.sendEnter(dinner1);
                            } else {
                                BossPacketHandler bossHandler = game.session.bossHandler;
                                GameState gameState = GameState.getInstance();
                                Text section = new Text("villagecp");
                                Text target = new Text("gboss");
                                Text command = new Text("start");
                                JsonObject json = new JsonObject();
                                AppState appState = AppState.getInstance();
                                gameState.session.send(appState.baseUrl, section, target, command, 10201, json, true, true, true, dinner);
                            }
                            break;
                        case 10:
                            game.sound.play(0);
                            refreshBuffPanel();
                            break;
                        // Toggles quickStart, which draw mirrors onto ownerBossState every frame.
                        case 31:
                            game.sound.play(0);
                            if (game.bossState.quickStart) {
                                game.bossState.quickStart = false;
                            } else {
                                game.bossState.quickStart = true;
                            }
                            break;
                        // Sends an enter call and hides the close button; quitRequested keeps
                        // updateButtonStates from showing it again in phase 4.
                        case 46:
                            game.sound.play(0);
                            VillageMessageHandler dinner2 = new VillageMessageHandler();
                            dinner2.owner = this;
                            BossPacketHandler bossHandler2 = game.session.bossHandler;
                            BossPacketHandler.sendEnter(dinner2);
                            quitRequested = true;
                            closeButton.visible = false;
                            break;
                    }
                    break;
                case 2:
                    switch (uiLayer.renderFrame()) {
                        case 19:
                            new VillageScreen().enterVillage();
                            break;
                    }
                    break;
                case 3:
                    // The enter call fires only on the tick where the counter equals turnLimit;
                    // with a limit of 10 that is the 10th tick in mode 3.
                    turnCounter++;
                    if (turnCounter == turnLimit) {
                        VillageMessageHandler dinner3 = new VillageMessageHandler();
                        dinner3.owner = this;
                        BossPacketHandler bossHandler3 = game.session.bossHandler;
                        BossPacketHandler.sendEnter(dinner3);
                    }
                    break;
                case 4:
                    switch (backgroundLayer.renderFrame()) {
                        case 10:
                            game.sound.play(0);
                            refreshBuffPanel();
                            break;
                        // Moving to mode 3 sets recentlyLeft, which makes updateStateForRank skip
                        // its random-wait branch afterwards.
                        case 36:
                            game.sound.play(0);
                            nextMode = 3;
                            panelD.visible = false;
                            panelC.visible = false;
                            titleLabel.visible = false;
                            game.bossState.recentlyLeft = true;
                            break;
                    }
                    break;
                default:
                    break;
            }
            if (buffPanelActive) {
                switch (buffLayer.renderFrame()) {
                    case 29:
                        game.sound.play(0);
                        buffPanelActive = false;
                        break;
                    // Same capped cost as refreshBuffPanel: coefficient 10 and count 3 give 3 × 20
                    // = 60, under the cap of 500; count 30 gives 600, which is cut to 500.
                    case 31:
                        // buff cost is the unit price times twice the multiplier, capped at 50 times the multiplier
                        int unitCost = game.bossState.buffCoefficient * 2;
                        int cost = game.bossState.fightBufferCount * unitCost;
                        int costCap = game.bossState.buffCoefficient * 50;
                        if (cost <= costCap) {
                            costCap = cost;
                        }
                        // When player attribute 0 is below the cost, an error sound and message
                        // play and no request is sent; otherwise the addbuff request (code 10202)
                        // goes out.
                        if (game.player.attributes.get(0) < costCap) {
                            game.sound.play(13);
                            new MatchScreen().castSpell(NameResolver.nameOf(22050), 6, 1, null);
                        } else {
                            game.sound.play(0);
                            VillageMessageHandler dinner = new VillageMessageHandler();
                            dinner.owner = this;
                            BossPacketHandler bossHandler = game.session.bossHandler;
                            GameState gameState = GameState.getInstance();
                            Text section = new Text("villagecp");
                            Text target = new Text("gboss");
                            Text command = new Text("addbuff");
                            JsonObject json = new JsonObject();
                            AppState appState = AppState.getInstance();
                            gameState.session.send(appState.baseUrl, section, target, command, 10202, json, true, true, true, dinner);
                        }
                        break;
                }
            }
        }
        // Input is dispatched to children on every tick, even while tasks are pending.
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

    /**
     * This scene returns no actor from renderFrame; its views are painted in draw instead.
     */
    @Override
    public final Actor renderFrame() {
        return null;
    }

    /**
     * Fixed navigation answers: back and forward are allowed and skipping is not.
     */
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
    public final void createCopy() {
    }

    @Override
    public final int isEnabled() {
        return -1;
    }

    @Override
    public final boolean isLocked() {
        return false;
    }

    /**
     * Chooses what waiting mode 4 leads to. In phase 1 or 2 before the player has left, it draws a
     * random turn limit and queues mode 4 with the prepare view. Otherwise phase 0 queues mode 5,
     * phase 1 queues mode 4, and phases 2 to 4 queue the fight view after refreshing the boss
     * info.
     */
    public final void updateStateForRank() {
        int phase = game.bossState.getState();
        if (phase < 3 && phase > 0 && !game.bossState.recentlyLeft) {
            // The upper wait bound is the random-time setting times 30, or the VIP setting when
            // player attribute 12 is positive; for example, bossRandTime 4 gives 120.
            int maxWait = game.bossState.bossRandTime * 30;
            if (game.player.attributes.get(12) > 0) {
                maxWait = game.bossState.bossRandVipTime * 30;
            }
            if (!game.bossState.recentlyLeft) {
                turnLimit = game.random.nextInt(30, maxWait);
            }
            nextMode = 4;
            showPrepareState();
        } else {
            switch (phase) {
                case 0:
                    if (currentMode != 5) {
                        nextMode = 5;
                    }
                    break;
                case 1:
                    if (currentMode != 4) {
                        nextMode = 4;
                        showPrepareState();
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    nextMode = 0;
                    refreshBossInfo();
                    break;
                default:
                    break;
            }
            // Only the non-random branch refreshes visibility here; the random branch relies on
            // the next tick's updateButtonStates call.
            updateButtonStates();
        }
    }

    /**
     * Opens the buff panel with its price text; if the boss is already at 0 HP, it returns to mode
     * 0 and keeps the panel closed.
     */
    public final void refreshBuffPanel() {
        if (game.bossState.bossHp == 0) {
            nextMode = 0;
            buffPanelActive = false;
        } else {
            buffPanelActive = true;
            AnimatedLayer buffInfo = (AnimatedLayer) buffLayer.findById(30);
            int unitCost = game.bossState.buffCoefficient * 2;
            int cost = game.bossState.fightBufferCount * unitCost;
            int costCap = game.bossState.buffCoefficient * 50;
            if (cost > costCap) {
                cost = costCap;
            }
            Text amount = Text.valueOf(cost);
            // A cost of 0 uses a separate text with no price; otherwise placeholder1 takes the
            // capped cost, and both texts get the boss id in placeholder0.
            if (cost == 0) {
                buffInfo.name = BossTextKeys.getBossText(583280);
            } else {
                buffInfo.name = BossTextKeys.getBossText(583269);
                buffInfo.name = buffInfo.name.replace(game.placeholder1, amount);
            }
            Text bossIdText = Text.valueOf(game.bossState.bossId);
            buffInfo.name = buffInfo.name.replace(game.placeholder0, bossIdText);
        }
    }

}

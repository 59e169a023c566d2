/*
 * Shows a lucky-draw wheel. loadWheel builds the view and fills its labels from the shared
 * LevelSchedule. draw waits until the wheel effect pak has loaded, then lays shuffled gem icons
 * around the wheel once. runTasks drives a three-state machine whose transitions are written to
 * nextState and applied at the start of the next runTasks call, including the transition
 * PrizeResultHandler requests. In the interactive state, tapping an icon shows its stats and the
 * spin button sends a draw request; the reply sets the won slot, a target angle and a start speed,
 * and the spinning state slows down until it reaches that target.
 */
package app.lucky.wheel;

import app.anim.FadeAction;
import game.gem.Gem;
import game.gem.GemDefinition;
import game.gem.GemInventory;
import game.gem.GemText;
import app.level.data.LevelEntry;
import app.level.data.LevelSchedule;
import app.level.data.LevelStrings;
import app.lucky.message.PrizeMessageFactory;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.DialogManager;
import app.dialog.MatchScreen;
import app.layout.AnchorPanel;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.IntList;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

/**
 * Call loadWheel after construction and before draw or runTasks, because both read view,
 * effectLayer and wheelBounds, which it sets up; the pak cache layer pushed by the constructor is
 * popped in update.
 */
public final class LuckyWheelScreen extends Group {
    // === State constants ===
    static final int STATE_IDLE = 0;
    /**
     * Entered from idle once the wheel effect pak reports loaded; only this state reacts to icon
     * taps and to the spin button.
     */
    static final int STATE_INTERACTIVE = 1;
    /**
     * Requested by PrizeResultHandler when a draw result arrives; it returns to interactive when
     * the angle reaches targetAngle.
     */
    static final int STATE_SPINNING = 2;

    // === Fields ===
    public Listener callback;

    /**
     * Created by loadWheel from screen layout 111; its element 5 is the wheel area and effect
     * layer.
     */
    public LayoutNode view;
    /**
     * Released in update through clear.
     */
    public UiCache res;

    /**
     * View element 5, holding the tmWheel pak whose stage supplies the spin and centre sprites.
     */
    public NestedEffectLayer effectLayer;
    /**
     * Built lazily in draw once the stage loads; its tick field carries the spin angle.
     */
    public Sprite spinEffect;
    public Sprite centerEffect;

    /**
     * Supplies the gem list, draw counts, price, remaining days and the hasGems flag.
     */
    public LevelSchedule schedule;
    /**
     * WheelSlot entries, filled once in draw in shuffled gem order.
     */
    public ObjectList slots;

    /**
     * The slot whose gem was won, set by PrizeResultHandler and announced when the spin ends.
     */
    public WheelSlot selectedSlot;
    /**
     * Angles use 3600000 units per full turn; targetAngle is where the spin stops, spinAngle the
     * current position and spinSpeed the units added per tick.
     */
    public int targetAngle;
    public int spinAngle;
    public int spinSpeed;
    // The running state and the one queued for the next tick (-1: none); the wheel starts idle.
    public int state;
    public int nextState = STATE_IDLE;

    /**
     * Rect of view element 5; slot positions and sprite placement are derived from it.
     */
    public Rect wheelBounds;

    /**
     * Label templates are fetched on first use and reused; in each, game.placeholder0 is replaced
     * with a current value.
     */
    public Text chanceLabel;
    public Text remainingLabel;
    public Text costLabel;

    /**
     * slots starts empty, so draw and runTasks can loop over it before the wheel is built.
     */
    public LuckyWheelScreen() {
        spinEffect = null;
        centerEffect = null;
        slots = null;
        game.pakCache.pushLayer();
        res = game.createUiCache();
        schedule = game.luckySchedule;
        slots = new ObjectList();
    }

    /**
     * Every message this screen shows, both the reasons a spin is refused and the won prize, goes
     * through here.
     */
    private static void playEffect(Text text) {
        new MatchScreen().castSpell(text, 6, 1, null);
    }

    /**
     * Starts a fade from alpha 255 to 0 and hands it to DialogManager with this screen; the close
     * button uses it in both the idle and interactive states.
     */
    private void openPrizeDialog() {
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, true, 6, 255, 0);
        DialogManager.show(this, fade);
    }

    // === UI helpers ===

    @Override
    public final Widget findChild(Text name, boolean flag) {
        return Group.findChildAt(this, name, flag);
    }

    @Override
    public final Rect findById(int id) {
        return view.computeRect(id);
    }

    @Override
    public final void update() {
        // Releases the UI cache and pops the pak layer pushed in the constructor, then notifies
        // callback if one was set after loadWheel reset it.
        res.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
        Listener cb = callback;
        if (cb != null) {
            cb.onComplete(null);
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
        // The blended alpha goes to the view and later to every sprite, so a fade affects the
        // whole wheel.
        int alpha = Canvas2.blend(opacity, pointerState);
        view.posX = (short) Widget.originX(this);
        view.posY = (short) Widget.originY(this);
        view.alpha = alpha;
        view.draw(canvas);

        // Everything wheel-specific waits for the effect stage to load; until then only the view
        // and the child widgets are drawn.
        if (effectLayer.effect.stage.isLoaded()) {
            // Scales the effect so its width matches the wheel area, with 10000 meaning 1x: a
            // 300-wide area and a 600-wide effect give 5000.
            int scaleFactor = wheelBounds.width * 10000 / effectLayer.effect.bounds.width;
            effectLayer.effect.scaleX = scaleFactor;
            effectLayer.effect.scaleY = scaleFactor;

            // Runs once: spinEffect stays non-null afterwards, so the slots are built a single
            // time.
            if (spinEffect == null) {
                // Refreshes wheelBounds from the view before it is used for slot placement.
                wheelBounds = view.computeRect(5);
                spinEffect = Sprite.create(effectLayer.effect.stage);
                spinEffect.setFrame(1, 0);
                spinEffect.scaleX = effectLayer.effect.scaleX;
                spinEffect.scaleY = effectLayer.effect.scaleY;

                IntList gemList = schedule.getGems();
                // Shuffles by repeatedly taking a random remaining index and removing it, so each
                // gem id appears once in random order; for gems [a,b,c], picking position 1 first
                // yields b and leaves indices [0,2].
                IntList indices = new IntList();
                for (int i = 0, len = gemList.values.length; i < len; i++) {
                    indices.add(i);
                }
                IntList shuffled = new IntList();
                int remaining = indices.values.length;
                while (remaining > 0) {
                    int pos = game.random.nextInt(remaining);
                    int gemIdx = indices.values[pos];
                    shuffled.add(gemList.values[gemIdx]);
                    indices.removeAt(pos);
                    remaining = indices.values.length;
                }
                int slotCount = shuffled.values.length;
                // Splits a full turn into equal sectors and starts half a sector in, so each slot
                // sits at the centre of its sector: 8 gems give a step of 450000 and angles
                // 225000, 675000 and so on.
                int stepDeg = 3600000 / slotCount;
                int currentAngle = stepDeg / 2;
                for (int si = 0; si < slotCount; si++) {
                    int gemId = shuffled.values[si];
                    WheelSlot slot = new WheelSlot();
                    int cx = wheelBounds.x + wheelBounds.width / 2;
                    int cy = wheelBounds.y + wheelBounds.height / 2;
                    int cosVal = MathUtil.cosScaled(currentAngle);
                    int sinVal = MathUtil.sinScaled(currentAngle);
                    // Places each icon 65 units from the wheel centre; the scaled cos and sin
                    // values are divided back by 10000.
                    int offsetX = cx + cosVal * 65 / 10000;
                    int offsetY = cy + sinVal * 65 / 10000;
                    slot.angle = currentAngle;
                    slot.unit = new Gem();
                    slot.unit.initType(gemId);
                    SpriteFile sf = new SpriteFile();
                    sf.loadResource(Text.valueOf(gemId).append(".pak"));
                    slot.iconSprite = Sprite.create(sf);
                    // 4500 out of 10000 draws icons at 45% size; the tap hit test uses the same
                    // scale.
                    slot.iconSprite.scaleX = 4500;
                    slot.iconSprite.scaleY = 4500;
                    GemDefinition def = slot.unit.getDefinition();
                    // Only gems whose definition level is 4 or more get the extra glow sprite.
                    if (def.level >= 4) {
                        Text effectName = new Text("baoshieffect");
                        SpriteFile sf2 = new SpriteFile();
                        sf2.loadResource(effectName.append(".pak"));
                        slot.glowSprite = Sprite.create(sf2);
                        slot.glowSprite.scaleX = 4500;
                        slot.glowSprite.scaleY = 4500;
                    }
                    slot.posX = offsetX;
                    slot.posY = offsetY;
                    slots.add(slot);
                    currentAngle += stepDeg;
                }
                // The spin starts a quarter turn below zero, and the same value is copied into
                // spinEffect.tick, which the spinning state later advances.
                spinAngle = -900000;
                spinEffect.tick = spinAngle;
            }

            // centerEffect is created once and drawn above the centre only while the schedule
            // reports gems.
            if (centerEffect == null) {
                centerEffect = Sprite.create(effectLayer.effect.stage);
                centerEffect.setFrame(2, 0);
            }
        }

        if (spinEffect != null) {
            // Each sprite receives the blended alpha through lastFrame before it is drawn.
            spinEffect.lastFrame = alpha;
            spinEffect.drawAligned(canvas, wheelBounds.x, wheelBounds.y, wheelBounds.width, wheelBounds.height);
        }

        int slotCount = slots.size();
        for (int i = 0; i < slotCount; i++) {
            WheelSlot slot = (WheelSlot)slots.get(i);
            // Glow sprites advance one frame per draw and are drawn before the icon, so the icon
            // sits on top.
            if (slot.glowSprite != null) {
                slot.glowSprite.cycleFrame();
                slot.glowSprite.lastFrame = alpha;
                slot.glowSprite.draw(canvas, slot.posX, slot.posY);
            }
            slot.iconSprite.lastFrame = alpha;
            slot.iconSprite.draw(canvas, slot.posX, slot.posY);
        }

        // PrizeResultHandler clears hasGems after a draw, which hides this centre sprite; it is
        // drawn 30 units above the wheel centre.
        if (centerEffect != null && schedule.hasGems) {
            int cx = wheelBounds.x + wheelBounds.width / 2;
            int cy = wheelBounds.y + wheelBounds.height / 2 - 30;
            centerEffect.lastFrame = alpha;
            centerEffect.draw(canvas, cx, cy);
        }
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);

        // Applies a queued transition at the start of the tick and marks the queue empty with -1;
        // entering idle starts the platform loading indicator.
        if (nextState >= 0) {
            state = nextState;
            nextState = -1;
            switch (state) {
                case STATE_IDLE:
                    app.mathutil.Platform2.startLoading();
                    break;
            }
        }

        // The returned id reports this frame's input; 44 is handled as close and 58 as spin.
        int inputResult = view.renderFrame();

        switch (state) {
            case STATE_IDLE:
                switch (inputResult) {
                    case 44:
                        game.sound.play(0); // play sound effect
                        openPrizeDialog();
                        break;
                }
                // Leaves idle once the wheel effect has loaded, setting progress to 100 on the
                // indicator that was started on entry.
                if (effectLayer.effect.stage.isLoaded()) {
                    nextState = STATE_INTERACTIVE;
                    app.mathutil.Platform2.setProgress(100);
                }
                break;

            case STATE_INTERACTIVE: {
                // Check for tap on wheel slots
                int slotCount = slots.size();
                for (int i = 0; i < slotCount; i++) {
                    WheelSlot slot = (WheelSlot)slots.get(i);
                    boolean hit = false;
                    // The icon's scaled size gives a box centred on the slot position; only the
                    // first slot hit in a frame opens a panel.
                    if (Input.isPressed()) {
                        int cx = Input.getX();
                        int cy = Input.getY();
                        int itemW = slot.iconSprite.bounds.width * slot.iconSprite.scaleX / 10000;
                        int itemH = slot.iconSprite.bounds.height * slot.iconSprite.scaleY / 10000;
                        if (Rect.contains(slot.posX - itemW / 2, slot.posY - itemH / 2, itemW, itemH, cx, cy)) {
                            Gem unit = slot.unit;
                            int level = unit.level;
                            int exp = unit.exp;
                            Text header = NameResolver.nameOf(22122).append("\uff1a");
                            GemDefinition def = unit.getDefinition();
                            Text name = GemInventory.gemColor(def.level).append(def.getName());
                            Text title = name.append(" Lv.").append(level).append("|");
                            title = title.append("`cffffff");
                            title = title.append(header);
                            title = title.append(exp).append("/");
                            GemDefinition def2 = unit.getDefinition();
                            IntList attrs = unit.game.gems.findLevelTable(def2.level);
                            // maxExp is the level table entry at the gem's current level, or stays
                            // 0 when the level runs past the table: with a 5-entry table, level 2
                            // reads index 2 and level 5 shows 0.
                            int maxExp = 0;
                            int attrCount = attrs.values.length;
                            int lvl = unit.level;
                            if (lvl >= attrCount) {
                                lvl = attrs.values.length;
                            } else {
                                maxExp = attrs.values[lvl];
                            }
                            Text body = title.append(maxExp).append("|");
                            body = body.append("`cff0000");
                            // Each positive base stat on the definition appends its label, the
                            // bonus from the getter paired with it here, and a | separator.
                            Text attrDesc = new Text();
                            GemDefinition attrDef = unit.getDefinition();
                            if (attrDef.baseHp > 0) {
                                int hp = unit.getAttackBonus();
                                attrDesc = attrDesc.append(unit.game.texts.strings.hpLabel).append("+").append(hp).append("|");
                            }
                            if (attrDef.baseAttack > 0) {
                                int mp = unit.getDefenseBonus();
                                attrDesc = attrDesc.append(unit.game.texts.strings.attackLabel).append("+").append(mp).append("|");
                            }
                            if (attrDef.baseDefense > 0) {
                                int atk = unit.getDodgeBonus();
                                attrDesc = attrDesc.append(unit.game.texts.strings.defenseLabel).append("+").append(atk).append("|");
                            }
                            if (attrDef.baseMagic > 0) {
                                int def2v = unit.getCritBonus();
                                attrDesc = attrDesc.append(unit.game.texts.strings.magicLabel).append("+").append(def2v).append("|");
                            }
                            if (attrDef.baseResist > 0) {
                                int speed = unit.getSpeedBonus();
                                attrDesc = attrDesc.append(unit.game.texts.strings.resistLabel).append("+").append(speed).append("|");
                            }
                            if (attrDef.baseSpeed > 0) {
                                int defRate = unit.getHitBonus();
                                attrDesc = attrDesc.append(unit.game.texts.strings.speedLabel).append("+").append(defRate).append("|");
                            }
                            if (attrDef.baseCritical > 0) {
                                int evasion = unit.getCritDamageBonus();
                                attrDesc = attrDesc.append(unit.game.texts.strings.criticalLabel).append("+").append(evasion).append("|");
                            }
                            if (attrDef.baseEvasion > 0) {
                                int hpRegen = unit.getHpBonus();
                                attrDesc = attrDesc.append(unit.game.texts.strings.evasionLabel).append("+").append(hpRegen).append("|");
                            }
                            if (attrDef.baseAccuracy > 0) {
                                int hpPct = unit.getMaxHpBonus();
                                attrDesc = attrDesc.append(unit.game.texts.strings.accuracyLabel).append("+").append(hpPct).append("|");
                            }
                            if (attrDef.baseBlock > 0) {
                                int critDmg = unit.getMagicAttackBonus();
                                attrDesc = attrDesc.append(unit.game.texts.strings.blockLabel).append("+").append(critDmg).append("|");
                            }
                            if (attrDef.baseLuck > 0) {
                                int critChance = unit.getMagicDefenseBonus();
                                attrDesc = attrDesc.append(unit.game.texts.strings.luckLabel).append("+").append(critChance).append("|");
                            }
                            if (attrDef.baseCharm > 0) {
                                int critRes = unit.getPhysicalDefenseBonus();
                                attrDesc = attrDesc.append(unit.game.texts.strings.charmLabel).append("+").append(critRes).append("|");
                            }
                            if (attrDef.baseWisdom > 0) {
                                int mpPct = unit.getHealthBonus();
                                attrDesc = attrDesc.append(unit.game.texts.strings.wisdomLabel).append("+").append(mpPct).append("|");
                            }
                            if (attrDef.baseVitality > 0) {
                                int eleRes = unit.getArmorBonus();
                                attrDesc = attrDesc.append(unit.game.texts.strings.vitalityLabel).append("+").append(eleRes).append("|");
                            }
                            if (attrDef.baseStamina > 0) {
                                int eleBoost = unit.getMpBonus();
                                attrDesc = attrDesc.append(GemText.gemText(196421)).append("+").append(eleBoost).append("|");
                            }
                            // Drops the trailing | left by the last stat, unless no stats were
                            // added.
                            if (!GameState.isNullOrEmpty(attrDesc)) {
                                attrDesc = attrDesc.substring(0, attrDesc.length() - 1);
                            }
                            Text fullText = body.append(attrDesc);
                            AnchorPanel panel = new AnchorPanel();
                            int drawW = itemW;
                            int drawH = itemH;
                            // The panel is anchored to the icon's box and closes itself after a
                            // countdown of 90.
                            panel.place(fullText, slot.posX - drawW / 2, slot.posY - drawH / 2, drawW, drawH, 16, 600);
                            panel.closeCountdown = 90;
                            hit = true;
                        }
                    }
                    if (hit) break;
                }

                switch (inputResult) {
                    case 44: // close button
                        game.sound.play(0);
                        openPrizeDialog();
                        break;
                    case 58: // spin button
                        // The checks run in this order and only the first failure is shown: no
                        // days left, no draws left, too little gold for the price, then a full gem
                        // bag.
                        boolean isFull = !game.gems.bag.hasFreeSlot();
                        int coins = game.getGold();
                        int remDraws = schedule.getDrawTimes() - schedule.drawTimes;
                        int remDays = schedule.getRemainingDays();
                        int cost = schedule.getFbPrice();
                        if (remDays <= 0) {
                            playEffect(LevelStrings.formatGemCost(205428));
                        } else if (remDraws <= 0) {
                            playEffect(LevelStrings.formatGemCost(205429));
                        } else if (coins < cost) {
                            playEffect(NameResolver.nameOf(22050));
                        } else if (isFull) {
                            playEffect(LevelStrings.formatGemCost(205434));
                        } else {
                            // All checks passed, so request 8400 is sent with the current clock as
                            // opdate; the spin starts only when PrizeResultHandler receives the
                            // reply.
                            game.sound.play(0);
                            PrizeResultHandler handler = new PrizeResultHandler();
                            handler.screen = this;
                            PrizeMessageFactory factory = game.session.prizeMessages;
                            GameState gameState = GameState.getInstance();
                            Text actId = new Text("villagecp");
                            Text resType = new Text("gem");
                            Text shopName = new Text("luckyDraw");
                            JsonObject json = new JsonObject();
                            json.put(new Text("opdate"), gameState.clock.now());
                            AppState appState = AppState.getInstance();
                            gameState.session.send(appState.baseUrl, actId, resType, shopName, 8400, json, true, true, true, handler);
                        }
                        break;
                }
                break;
            }

            case STATE_SPINNING:
                // Each tick adds the speed to the angle, then slows the speed by 2000 and copies
                // the angle into spinEffect.tick.
                spinAngle += spinSpeed;
                spinSpeed = spinSpeed - 2000;
                spinEffect.tick = spinAngle;
                // On reaching targetAngle, the state returns to interactive and the won gem's
                // coloured name is announced.
                if (spinEffect.tick >= targetAngle) {
                    nextState = STATE_INTERACTIVE;
                    Text prize = LevelStrings.formatGemCost(205432);
                    prize = prize.append(GemInventory.gemColor(selectedSlot.unit.getDefinition().level));
                    prize = prize.append(selectedSlot.unit.getDefinition().getName());
                    playEffect(prize);
                } else if (spinSpeed <= 0) {
                    spinSpeed += 2000;
                }
                break;
        }

        // Input goes to the child widgets after the wheel's own handling.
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

    // === Wheel lifecycle ===

    public final void loadWheel() {
        // Clearing callback here means update notifies only a listener assigned after loading.
        callback = null;
        res.loadScreen(111, -1);
        view = res.createView(111);
        view.width2 = (short)screenX;
        view.height2 = (short)screenY;
        // Element 5 must be a NestedEffectLayer; the tmWheel pak loaded into it feeds the sprites
        // built in draw.
        effectLayer = (NestedEffectLayer)view.findById(5);

        Text script = new Text("tmWheel");
        effectLayer.effect = game.pakCache.getPakByName(script, null);

        // refreshLabels reads view elements, so it has to run after the view is created.
        refreshLabels();
        wheelBounds = view.computeRect(5);

        FadeAction fade = new FadeAction();
        // Fades in from 0 to 255 and starts interaction over the full screen.
        FadeAction.start(fade, this, false, 6, 0, 255);
        Widget.beginInteraction(this, fade, 0, 0, screenX, screenY);
    }

    /**
     * Fills four view elements from the schedule; PrizeResultHandler calls this again after each
     * draw so the remaining count drops: a draw allowance of 10 with drawTimes 3 shows 7.
     */
    public final void refreshLabels() {
        AnimatedLayer descLayer = (AnimatedLayer)view.findById(11);
        Text daysRemaining = Text.valueOf(schedule.getRemainingDays());
        if (chanceLabel == null) {
            chanceLabel = LevelStrings.formatGemCost(205431);
        }
        descLayer.name = chanceLabel.replace(game.placeholder0, daysRemaining);

        TiledImageLayer drawTimesLayer = (TiledImageLayer)view.findById(8);
        Text remaining = Text.valueOf(schedule.getDrawTimes() - schedule.drawTimes);
        if (remainingLabel == null) {
            remainingLabel = LevelStrings.formatGemCost(205430);
        }
        drawTimesLayer.image = remainingLabel.replace(game.placeholder0, remaining);

        TiledImageLayer costLayer = (TiledImageLayer)view.findById(32);
        Text costText = Text.valueOf(schedule.getFbPrice());
        if (costLabel == null) {
            costLabel = LevelStrings.formatGemCost(205433);
        }
        costLayer.image = costLabel.replace(game.placeholder0, costText);

        AnimatedLayer detailLayer = (AnimatedLayer)view.findById(10);
        LevelEntry current = schedule.currentLevel();
        Text desc;
        // With no current level entry, the detail element gets empty text.
        if (current == null) {
            desc = new Text();
        } else {
            desc = current.description;
        }
        detailLayer.name = desc;
    }
}

/*
 * Runs the pet feeding screen: an experience bar, a cooldown timer, cost text, and buttons whose
 * id comes from the layout's renderFrame. A feed in runTasks checks the level cap, cooldown flag,
 * goods and player level, then deducts goods, extends cdEndTime, adds experience locally and
 * counts the feed in pendingActions. commitFeed sends that count to the manor and zeroes it; it
 * runs on a level-up, once the cooldown reaches its limit, or from update on the next frame.
 * locateStage and updateFeedDisplay turn slot stats into bar widths, and LevelupEffectListener
 * plays the level-up effect when the reply arrives.
 */
package app.pet.feed;

import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.SpriteLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.IntList;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.MessageLookup;
import app.model2.Pet;
import app.model2.PetSlotStats;
import app.screen.GameScreen;
import m.bk.c.effect.SlideTask;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class  FeedScene extends Group {
    public LayoutNode      pet;
    public GroupElement    timer;

    public TextLayer       textView;
    public AnimatedLayer   label;
    public TiledImageLayer subtitle;

    public SpriteLayer     sprite;
    public SpriteLayer     overlaySprite;
    public SpriteLayer     countSprite;

    public Pet save;
    /**
     * Rectangle of the experience bar; every bar sprite is laid out at its origin and height, with
     * widths derived from its width.
     */
    public Rect bounds15;
    public int maxFeeds;
    /**
     * Runs from 0 to 10 and back, stepped once per runTasks, and sets the blend of the bar sprites
     * so they pulse.
     */
    public int pulseTick;
    public boolean pulseUp;
    /**
     * Set only when the latest feed raised the level; LevelupEffectListener reads it to decide
     * whether to play the effect.
     */
    public boolean fed;
    /**
     * Feeds applied locally but not yet sent; commitFeed sends this count and resets it to 0.
     */
    public int pendingActions;
    public UiCache renderer;

    public FeedScene() {
        bounds = game.defaultBounds;
        renderer = game.createUiCache();
        maxFeeds = 5;
    }

    /**
     * tempDivisor is the current experience and upLevelExp the level's target; a target of 0 or
     * less leaves the overlay at width 0.
     */
    private void updateFeedDisplay(int tempDivisor, int upLevelExp) {
        int fillWidth = 0;
        int canvasWidth = bounds15.width;
        if (upLevelExp > 0) {
            fillWidth = MathUtil.scaleBetween(tempDivisor, 0, 10, upLevelExp, canvasWidth);
        }

        SpriteLayer layer;
        layer = overlaySprite;
        if (layer != null) {
            layer.applyLayout(
                pet.width2,
                pet.height2,
                bounds15.x,
                bounds15.y,
                fillWidth,
                bounds15.height);
        }

        // Projects one more feed: the current slot's stat0 is run through locateStage to get the
        // experience left over and the level it would reach.
        int level = save.getLevel();
        int lowLvl = game.petData.petSlots.getSlotAt(level).getStat0();
        IntList result = locateStage(lowLvl);
        int lvlDivisor = result.values[0];
        int upLvl = result.values[1];

        int stageTarget = game.petData.petSlots.getSlotAt(upLvl).getStat2();
        // Width of the projected remainder against the projected level's target, or 0 when that
        // target is 0 or less.
        if (stageTarget > 0) {
            canvasWidth = MathUtil.scaleBetween(lvlDivisor, 0, 10, stageTarget, canvasWidth);
        } else {
            canvasWidth = 0;
        }

        // locateStage never lowers the level, so this branch means no level-up: sprite shows the
        // projected width and countSprite is hidden.
        if (upLvl <= level) {
            layer = sprite;
            layer.visible = true;
            countSprite.visible = false;
            layer.applyLayout(
                pet.width2,
                pet.height2,
                bounds15.x,
                bounds15.y,
                canvasWidth,
                bounds15.height);
        } else {
            // A feed would level up, so sprite fills the whole bar and countSprite shows the
            // remainder in the new level; for example, at level 3 with a feed reaching level 4,
            // sprite is full and countSprite shows level 4's leftover.
            layer = sprite;
            layer.visible = true;
            layer.applyLayout(
                pet.width2,
                pet.height2,
                bounds15.x,
                bounds15.y,
                bounds15.width,
                bounds15.height);

            layer = countSprite;
            layer.visible = true;
            layer.applyLayout(
                pet.width2,
                pet.height2,
                bounds15.x,
                bounds15.y,
                canvasWidth,
                bounds15.height);
        }

        int tp;
        if (countSprite.visible) {
            tp = MathUtil.scaleBetween(pulseTick, 0, 0, 10, 0xff);
            countSprite.colorIndex = Canvas2.blend(countSprite.colorIndex, tp);
        }
        if (sprite.visible) {
            tp = MathUtil.scaleBetween(pulseTick, 0, 0, 10, 0xff);
            sprite.colorIndex = Canvas2.blend(sprite.colorIndex, tp);
        }
        Text element = Text.valueOf(tempDivisor).append(":=:").append(upLevelExp);
        textView.setShiftedText(element, '0');
    }

    // Adds the gained experience to the current level and walks up the stages; returns [remaining exp, level].
    private IntList locateStage(int expGain) {
        // Example: level 2 with target 100, levelExp 80 and a gain of 50 gives 130, which passes
        // 100, so level 3 with 30 left; if level 3's target is 200 the loop stops and returns [30,
        // 3].
        int level = save.getLevel();
        int levelExp = save.getLevelExp();
        int da = (expGain + levelExp);
        int stageTarget = game.petData.petSlots.getSlotAt(level).getStat2();
        IntList result = new IntList();

        while (true) {
            while ((da) >= stageTarget) {
                ++level;
                da = da - stageTarget;
                stageTarget = game.petData.petSlots.getSlotAt(level).getStat2();
            }
            result.add(da);
            result.add(level);
            return result;
        }
    }

    /**
     * Remaining cooldown, clamped at 0 once it has passed, is priced through the building price
     * table.
     */
    private int getFeedCost() {
        int idx = game.clock.now();
        int time = MathUtil.max(0, save.cdEndTime - idx);
        return game.buildingLimits.priceTable.priceFor(time);
    }

    @Override
    public final Widget findChild(Text name, boolean recurse) {
        return Group.findChildAt(this, name, recurse);
    }

    @Override
    public final Rect findById(int id) {
        return pet.computeRect(id);
    }

    @Override
    public final void update() {
        // Any feeds counted on the last run are sent without a listener, so the count never
        // carries past a frame.
        if (pendingActions > 0) {
            commitFeed(false, false);
        }
        renderer.clear();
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
    public final void addChild(Widget widget, Action action) {
        Group.addChild(this, widget, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        pet.posX = (short) Widget.originX(this);
        pet.posY = (short) Widget.originY(this);
        pet.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // The bar is rebuilt each frame from the saved experience and target.
        updateFeedDisplay(save.getLevelExp(), save.getUpLevelExp());
        int idx = game.clock.now();
        int time = save.cdEndTime - idx;
        if (time <= 0) {
            time = 0;
        }

        // The timer shows its states only while cooldown remains.
        timer.hasStates = MathUtil.greaterThan(time, 0);
        // clearExpiredCd runs before cdIsRed is read, so the colour choice below sees its result;
        // cdIsRed selects which of the two colour codes fills placeholder1.
        save.clearExpiredCd();
        Text message = MessageLookup.getMessage(438898);
        if (save.cdIsRed == 1) {
            Text color = new Text("`cff0000");
            message = message.replace(game.placeholder1, color);
        } else {
            Text color = new Text("`cffffff");
            message = message.replace(game.placeholder1, color);
        }
        Text textTime = Text.formatTime(time, 1, 3);
        message = message.replace(game.placeholder2, textTime);
        label.name = message;

        int levelId = save.getLevel();
        // stat1 of the current slot is the goods price of one feed, the same value runTasks checks
        // and deducts; the subtitle shows the player's goods (attribute 2) beside it.
        int stat1 = game.petData.petSlots.getSlotAt(levelId).getStat1();
        Text cost = GameState.formatNumberShort(game.player.attributes.get(2));

        Text tempMessage = MessageLookup.getMessage(438902);
        Text label = Text.valueOf(stat1);
        tempMessage = tempMessage.replace(game.placeholder1, cost).replace(game.placeholder2, label);
        subtitle.image = tempMessage;

        pet.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void removeChild(Widget widget, Action action) {
        Group.removeChild(this, widget, action);
    }

    public final void commitFeed(boolean leveledUp, boolean isSave) {
        if (isSave) {
            LevelupEffectListener listener = new LevelupEffectListener();
            listener.scene = this;
            game.session.manor.feedPet(listener, save, leveledUp, pendingActions);
        } else {
            game.session.manor.feedPet(null, save, leveledUp, pendingActions);
        }
        pendingActions = 0;
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // The layout's renderFrame result selects the action: 24 feeds, 23 offers to pay to clear
        // the cooldown, 25 switches GameScreen to mode 8.
        int index = pet.renderFrame();
        switch (index) {
        case 24:
            game.sound.play(0);
            save.clearExpiredCd();
            int levelId = save.getLevel();
            PetSlotStats slot = game.petData.petSlots.getSlotAt(levelId);
            int spentExp = slot.getStat0();
            int capacity = slot.getStat1();
            int target = slot.getStat2();
            // The next level is counted as reached when the sum reaches the target, matching the
            // >= used by the actual level-up below.
            if ((spentExp + save.getLevelExp()) >= target) {
                levelId++;
            }
            // Example: with maxLevel 30, a level-30 pet whose next feed reaches the target would
            // count as level 31 and is refused here.
            if (levelId > game.buildingLimits.maxLevel) {
                game.sound.play(13);
                Text spellText = MessageLookup.getMessage(438912);
                new MatchScreen().castSpell(spellText, 6, 1, null);
                break;
            }
            int playerLevel = game.player.getLevel();
            int available = game.player.attributes.get(2);
            // Checks run in order (cooldown flag, goods, player level); the first one that fails
            // plays sound 13 and shows its message, and nothing is deducted.
            if (save.cdIsRed == 1) {
                game.sound.play(13);
                Text spellText = MessageLookup.getMessage(438896);
                new MatchScreen().castSpell(spellText, 6, 1, null);

            } else if (available < capacity) {
                game.sound.play(13);
                Text spellText = MessageLookup.getMessage(438903);
                new MatchScreen().castSpell(spellText, 6, 1, null);

            } else if (playerLevel < levelId) {
                game.sound.play(13);
                Text spellText = MessageLookup.getMessage(438923);
                new MatchScreen().castSpell(spellText, 6, 1, null);

            } else {
                game.sound.play(0);
                pendingActions++;
                fed = false;
                int levelIndex = save.getLevel();
                PetSlotStats value = game.petData.petSlots.getSlotAt(levelIndex);
                int minLevel = value.getStat0();
                int maxLevel = value.getStat2();
                // The price is negated so addGoods deducts it.
                int amount = 0 - value.getStat1();
                game.addGoods(amount);

                int idx = game.clock.now();
                // A cdEndTime of 0 starts the cooldown from now, otherwise it is extended; with
                // gainPerTick 600 and now 1000, the first feed sets 1600 and the next 2200.
                if (save.cdEndTime == 0) {
                    save.cdEndTime = game.buildingLimits.gainPerTick + idx;
                } else {
                    save.cdEndTime += game.buildingLimits.gainPerTick;
                }
                int exp = save.getLevelExp();
                int lvl = save.getLevel();
                exp += minLevel;

                // At most one level is gained per feed here: exp 90 plus stat0 20 against target
                // 100 gives exp 10 and one level, and the feed is committed with a listener so the
                // level-up effect can play.
                if (exp >= maxLevel) {
                    exp -= maxLevel;
                    lvl++;
                    fed = true;
                    commitFeed(fed, true);
                } else if (save.cdEndTime >= (game.buildingLimits.cooldown + idx)) {
                    commitFeed(false, true);
                }

                // The new level and experience are written to save after commitFeed has run, and
                // upLevelExp is then refreshed from the new level's stat2.
                save.setLevel(lvl);
                save.setLevelExp(exp);
                int tempMaxLevel = game.petData.petSlots.getSlotAt(save.getLevel()).getStat2();
                save.setUpLevelExp(tempMaxLevel);
                updateFeedDisplay(save.getLevelExp(), tempMaxLevel);
                game.hud.refresh();


                game.taskBoard.addProgress(game.taskBoard.feedPetKey, 1);
                syncAnimation();
                // spawn the food effect
                Rect r = pet.computeRect(24);
                Rect r2 = pet.computeRect(24);
                r2.y -= 100;
                for (int i = 0; i <= 0; i++) {
                    SlideTask slide = new SlideTask();
                    slide.length = 10;
                    Text text = new Text("food");
                    GameState game = GameState.getInstance();
                    slide.effect = game.pakCache.getPakByName(text, null);

                    slide.threshold = r.x + (r.width / 2);
                    slide.startX = game.random.nextInt(0, (r.width / 2)) + r.x;
                    slide.startY = game.random.nextInt(0, (r.height / 2)) + r.y;
                    if (slide.startX < slide.threshold) {
                        slide.direction = -1;
                        // duration takes an x in the left half of r2, rect 24 raised by 100, when
                        // the start is left of centre, and in the right half otherwise.
                        slide.duration = game.random.nextInt(0, (r2.width / 2)) + r2.x;
                    } else {
                        slide.direction = 1;
                        slide.duration = game.random.nextInt((r2.width / 2), r2.width) + r2.x;
                    }
                    slide.endX = (game.random.nextInt(0, r2.height) + r2.y);
                    slide.velocity = (game.random.nextInt(4000, 8000));
                    // The random thousandths are split into whole and fractional parts: 5250
                    // becomes addScaled(5, 250); accel is handled the same way and then negated.
                    slide.velocity = FixedMath.addScaled(slide.velocity / 1000, slide.velocity % 1000);
                    slide.accel = (game.random.nextInt(2000, 3200));
                    slide.accel = FixedMath.addScaled(slide.accel / 1000, slide.accel % 1000);
                    slide.accel = 0 - slide.accel;
                    slide.offset = FixedMath.fromInt(slide.startX);
                    slide.position = FixedMath.fromInt(slide.startY);
                    queueTask(slide);
                }
            }
            break;


        case 23:
            game.sound.play(0);
            // Paying only applies while a cooldown end time is set; the price is checked against
            // the player's attribute 0.
            if (MathUtil.greaterThan(save.cdEndTime, 0)) {
                int feedCost = getFeedCost();
                if (game.player.attributes.get(0) < feedCost) {
                    game.sound.play(13);
                    Text message = NameResolver.nameOf(22050);
                    MatchScreen screen = new MatchScreen();
                    screen.castSpell(message, 6, 1, null);
                } else {
                    Text left = MessageLookup.getMessage(438918);
                    Text right = NameResolver.nameOf(22093);
                    Text num = Text.valueOf(getFeedCost());
                    Text full = right.replace(game.placeholder1, num);

                    // listenerA carries type 2 and listenerB type 3; FeedConfirmListener acts only
                    // on type 2.
                    FeedConfirmListener listenerA = new FeedConfirmListener();
                    listenerA.setTarget(this, 2);
                    FeedConfirmListener listenerB = new FeedConfirmListener();
                    listenerB.setTarget(this, 3);
                    GameDialog dialog = new GameDialog();
                    dialog.showWithListeners(left, full, 0, listenerA, listenerB);
                }
            }
            break;

        case 25:
            game.sound.play(0);
            GameScreen scene = GameScreen.getInstance();
            scene.changeMode(8);
            break;

        default:
        }
        // The tick bounces between 0 and 10: rising, 10 steps to 11, is clamped back to 10 and
        // turns downward, and falling past 0 clamps to 0 and turns upward.
        if (pulseUp) {
            pulseTick--;
            if (pulseTick < 0) {
                pulseTick = 0;
                pulseUp = false;
            }
        } else {
            pulseTick++;
            if (pulseTick > 10) {
                pulseTick = 10;
                pulseUp = true;
            }
        }
        Group.dispatchInput(this);
    }

    /**
     * This three-argument form always throws; removal goes through the two-argument removeChild.
     */
    public final void removeChild(Widget widget, Action action, boolean unused) {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets GameScreen.bonusSteps to how many levels one more feed would gain: level 4 projected to
     * 5 gives 1, and no level-up gives 0.
     */
    public final void syncAnimation() {
        int level = save.getLevel();
        int lowLvl = game.petData.petSlots.getSlotAt(level).getStat0();
        IntList result = locateStage(lowLvl);
        int max = result.values[1];
        GameScreen game = GameScreen.getInstance();
        game.bonusSteps = (max - level);

    }
}

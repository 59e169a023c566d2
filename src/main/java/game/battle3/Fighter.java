/*
 * Runs one battle unit frame by frame: its health and rage bars, floating numbers, strike, skill,
 * hit-shake, slide and fade-out animations. Other code requests a state by writing stage. update()
 * takes any stage of 0 or more at its start, runs that state's one-time entry code, then runs the
 * per-frame case for state. That case steps through numbered phases using nextPhase plus the
 * waitFrames, cooldown or moveFrames counters. Units coordinate through public fields: an acting
 * unit writes stage, isSwitching or pendingValue on the fighters in group or in the screen's unit
 * lists, and sets ready for isFinished(). render() only draws the bars, effects and flyout from
 * the values update() leaves behind.
 */
package game.battle3;

import engine.Actor;
import app.config.GameState;
import app.layout2.CenteredImageElement;
import app.layout2.LayoutNode;
import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.model2.HuntEntry;
import app.model2.PetLookup;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import battle.buff.BuffHolder;
import battle.buff.BuffValues;
import battle.skill.SkillData;

// ----------------------------------------------------------------
//  战斗单位
// ----------------------------------------------------------------
public final class Fighter extends Actor {
    public BattleScreen screen = (BattleScreen) placeholder;
    public Sprite sprite = null;
    /**
     * Used as the maximum hp: render divides hp by this value to size the health bar.
     */
    public int index;
    /**
     * Rage on a 0 to 100 scale. render fills the rage bar by level/100, and update shows
     * rageSprite while level is at least 100.
     */
    public int level;
    /**
     * Current hit points. Each change goes through hpChange so the difference can be shown as a
     * flyout, and a value at or below 0 leads to the fade-out of state 8.
     */
    public int hp;
    /**
     * Screen position captured when a hit starts; the state 3 shake offsets the sprite around it.
     */
    public int baseX;
    public int baseY;
    /**
     * Fixed-point resting position. Phase 5 walks back to it, and enterBattle and exitBattle snap
     * the sprite to it; both start at -1.
     */
    public int homeX = -1;
    public int homeY = -1;
    /**
     * Fixed-point destination, per-step move and remaining step count consumed by advanceTimer.
     * stepX is also reused as the per-frame slide in states 5 and 7.
     */
    public int targetX;
    public int targetY;
    public int stepX;
    public int stepY;
    public int moveFrames;
    /**
     * Signed difference last applied to hp, which is the number shown in the flyout.
     */
    public int hpChange;
    /**
     * Screen X where render draws damageSprite. When the label sits on the left, its text width
     * has already been subtracted.
     */
    public int damageX;
    /**
     * Pending state request. Any value of 0 or more is moved into state at the start of update and
     * reset to -1, so a write from another unit takes effect on this unit's next update.
     */
    public int stage = 1;
    /**
     * State whose per-frame case update runs: 1 idle, 2 approach and strike, 3 hit shake, 4
     * out-and-back slide, 5 skill cast, 6 spawnTauntEffect only, 7 move to partner and strike, 8
     * fade, 9 removed, 10 strike in place, 11 status only, 12 countdown.
     */
    public int state;
    /**
     * Sub-step inside states 2, 5, 7 and 10. A nextPhase of 0 or more requests a switch, handled
     * at the top of that state's case; -1 means no switch is pending.
     */
    public int phase;
    public int nextPhase;
    /**
     * Frame counter for the current phase. During strike phase 6 the value -1 marks that animation
     * frame 14 has not yet been reached.
     */
    public int waitFrames;
    /**
     * Frames to wait before approaching in state 2, or before walking home in phase 5.
     */
    public int cooldown;
    /**
     * Shake parameters set by setPose. shakeDir flips each frame, and shakeCount counts down from
     * shakeLen.
     */
    public int shakeDir;
    public int shakeAmp;
    public int shakeLen;
    public int shakeCount;
    /**
     * Name label drawn beside the unit during a skill cast; it is cleared when the cast resolves.
     */
    public Text damageSprite;
    public LayoutNode uiFrame;
    public CenteredImageElement uiHealthBar;
    public CenteredImageElement uiRageBar;
    /**
     * Floating number for the latest hp or level change. update animates it and drops it once it
     * has faded.
     */
    public Flyout flyout;
    /**
     * Marks a unit whose hp is set from pendingValue rather than from its own actionData. State 3
     * then skips the actionData checks and goes idle after the shake.
     */
    public boolean isSwitching;
    /**
     * True for units created by the clone step of a skill cast.
     */
    public boolean isClone;
    /**
     * Target of the state 2 approach. Its actionData decides whether this unit reports ready when
     * it gets home.
     */
    public Fighter opponent = (Fighter) placeholder;
    /**
     * Data for the action that affects this unit. The state 3 entry dereferences it whenever
     * isSwitching is false.
     */
    public SkillData actionData;
    /**
     * Units affected by this unit's strike or skill; it is also the set isFinished waits on in
     * groupMode.
     */
    public ObjectList group = null;
    /**
     * Round data. Its action fields drive strikes and casts, and its done flags are read by
     * isFinished.
     */
    public RoundInfo skillState;
    /**
     * Configuration applied to this unit by enterBattle. A clone is given the skill's fenShen
     * object here.
     */
    public UnitConfig battleLink;
    public HuntEntry animSet;
    /**
     * Set once this unit's part of the current action is over; isFinished requires it.
     */
    public boolean ready;
    public boolean groupMode;
    /**
     * Overlay that follows the body. Attaching one in state 5 enlarges the body to 13000.
     * syncEffects, clearPendingEffect and the state 11 entry restore 10000 when they drop it.
     */
    public Sprite headSprite = null;
    /**
     * Shown while level is 100 or more, and removed again when level drops below that.
     */
    public Sprite rageSprite = null;
    /**
     * Rescaled each frame to match the body's width.
     */
    public Sprite shadowSprite = null;
    /**
     * One-shot overlay from a skill cast. When its animation ends, update removes it and reveals
     * headSprite.
     */
    public Sprite mpBarSprite = null;

    /**
     * Short-lived sprites owned by this unit. update advances them and drops each one once its
     * animation reports done; render draws them.
     */
    public ObjectList effects = null;

    /**
     * Unit approached in state 7. Phase 0 waits until its state is idle.
     */
    public Fighter partner = (Fighter) placeholder;

    /**
     * True while the state 12 countdown is still running.
     */
    public boolean hasRage;
    /**
     * Status manager whose world field points back at this unit; state 12 reaches this sprite
     * through it.
     */
    public EffectManager skillGauge;
    /**
     * Opacity from 0 to 255 for the UI frame, and the value that state 8 fades down.
     */
    public int alpha;
    /**
     * True only during strike phase 6. While it is set, attachments follow the centre of the
     * current frame's bounds rather than the sprite origin.
     */
    public boolean showingHit;
    /**
     * A value of 0 gives getDirection() a result of +1; any other value gives -1. Several sprites
     * are mirrored with setDirection(2) depending on it.
     */
    public int facing;
    public Trajectory trajectory;
    /**
     * Absolute hp this unit takes when it is hit with isSwitching set. It is filled in by a split
     * hit resolved on another unit.
     */
    public int pendingValue;
    /**
     * Numbered overlay file loaded when a cast starts, and consumed and cleared in cast phase 0.
     */
    public SpriteFile pendingEffect;
    /**
     * Sprite file loaded from soundIndex when a cast starts. Cast phase 0 waits for it to load,
     * and phases 1 and 3 place copies of it.
     */
    public SpriteFile stepEffect;
    public GameState sound = (GameState) placeholder;

    /**
     * Starts fully opaque and not switching. The status manager is pointed back at this unit so
     * that the state 12 countdown can drive this sprite.
     */
    public Fighter() {
        effects = new ObjectList();
        battleLink = new UnitConfig();
        alpha = 255;
        isSwitching = false;
        sound = GameState.getInstance();
        skillGauge = new EffectManager();
        skillGauge.world = this;
    }

    /**
     * Loads "<name>.pak" into a new SpriteFile. The group-hit branch of a cast uses it to pick a
     * status animation.
     */
    private SpriteFile loadAnimation(Text name) {
        BattleScreen screenRef = this.screen;
        SpriteFile file = new SpriteFile();
        Text suffix = new Text();
        suffix.value = ".pak";
        Text path = name.append(suffix);
        file.loadResource(path);
        return file;
    }

    /**
     * Treats amount as the new absolute hp, not as a delta. For hp 500 and amount 320, hpChange is
     * -180, hp becomes 320 and a -180 flyout starts at the unit. A zero change shows nothing. hp
     * at or below 0 requests the fade of state 8 and marks the unit ready.
     */
    private void applyHpChange(int amount) {
        this.hpChange = amount - this.hp;
        this.hp += this.hpChange;
        int flyX = this.screen.canvas.grid.toScreenX(this.sprite.screenX);
        int groundY = this.getGroundY();
        int duration = FixedMath.addScaled(0, 500);
        if (this.hpChange < 0) {
            this.flyout = new Flyout();
            this.flyout.setup(this.hpChange, flyX, groundY, duration, this.uiFrame);
        } else if (this.hpChange > 0) {
            this.flyout = new Flyout();
            this.flyout.setup(this.hpChange, flyX, groundY, duration, this.uiFrame);
        }
        if (this.hp <= 0) {
            this.stage = 8;
            this.ready = true;
        }
    }

    /**
     * Works out where to stand so the strike frame reaches the target. It saves the sprite's
     * animation, frame and direction, then switches to animation 4, frame 14 (the frame strike
     * phase 6 treats as the hit) facing direction 0. It reads that frame's left bound and restores
     * the saved values. With bounds.x of -40 and facing 0, offset is 40 and the result is the
     * target's fixX minus FixedMath.fromInt(40); facing 1 puts the unit on the other side.
     */
    private int computeTargetX(boolean isPartner) {
        short frameIdx = this.sprite.frameIndex;
        short animIdx = this.sprite.animIndex;
        byte dir = this.sprite.direction;
        this.sprite.setFrame(4, 14);
        this.sprite.setDirection(0);
        int offset = 0 - this.sprite.bounds.x;
        this.sprite.setFrame(animIdx, frameIdx);
        this.sprite.setDirection(dir);
        int shift = FixedMath.fromInt(-this.getDirection() * offset);
        Fighter op = this.opponent;
        return (isPartner ? this.partner : op).sprite.fixX + shift;
    }

    /**
     * Arms a six-frame shake of amplitude 10 starting on the side given by dir; the state 3 tick
     * consumes it one step per frame.
     */
    private void setPose(int dir) {
        this.shakeDir = dir;
        this.shakeAmp = 10;
        this.shakeLen = 6;
        this.shakeCount = this.shakeLen;
    }

    /**
     * Moves one step per call while moveFrames remains, then on the next call snaps to the exact
     * target and returns true. The snap absorbs the remainder lost when the distance was divided
     * by 4. For a distance of 1003, the sprite moves 250 four times and the final call adds the
     * last 3.
     */
    private boolean advanceTimer() {
        boolean done;
        if (this.moveFrames > 0) {
            --this.moveFrames;
            this.sprite.moveBy(this.stepX, this.stepY);
            done = false;
        } else {
            this.sprite.setFixPosition(this.targetX, this.targetY);
            done = true;
        }
        return done;
    }

    /**
     * Drops visuals that the current action does not keep. A zero lockFlag resets lastFrame to -1.
     * headSprite is removed and the body returned to scale 10000 when removeFlag is 0, or in
     * groupMode when holdFlag is 0. Nothing changes when skillState.action is null.
     */
    private void syncEffects() {
        if (this.skillState.action != null) {
            if (this.skillState.action.lockFlag == 0) {
                this.sprite.lastFrame = -1;
            }
            if (this.skillState.action.removeFlag == 0 && this.headSprite != null) {
                this.screen.canvas.remove(this.headSprite);
                this.headSprite = null;
                this.sprite.scaleX = 10000;
                this.sprite.scaleY = 10000;
            }
            if (this.headSprite != null && this.skillState.action.holdFlag == 0 && this.groupMode) {
                this.screen.canvas.remove(this.headSprite);
                this.headSprite = null;
                this.sprite.scaleX = 10000;
                this.sprite.scaleY = 10000;
            }
        }

    }

    /**
     * Removes headSprite and restores the body's normal scale when actionData's formKind is 0. A
     * null actionData leaves everything as it is.
     */
    private void clearPendingEffect() {
        if (this.actionData != null && this.actionData.formKind == 0) {
            this.screen.canvas.remove(this.headSprite);
            this.headSprite = null;
            this.sprite.scaleX = 10000;
            this.sprite.scaleY = 10000;
        }
    }

    /**
     * Applies rate as the new absolute hp the same way applyHpChange does. It also returns the
     * body to frame 0 and starts a shake. It does not check for death; the state 12 countdown does
     * that when it ends.
     */
    private void resetAfterHit() {
        this.sprite.setFrame(0, 0);
        this.hpChange = this.actionData.rate - this.hp;
        this.hp += this.hpChange;
        this.setPose(this.facing == 0 ? -1 : 1);
        this.baseX = this.sprite.screenX;
        this.baseY = this.sprite.screenY;
        int flyX = this.screen.canvas.grid.toScreenX(this.sprite.screenX);
        int groundY = this.getGroundY();
        int duration = FixedMath.addScaled(0, 500);
        if (this.hpChange < 0) {
            this.flyout = new Flyout();
            this.flyout.setup(this.hpChange, flyX, groundY, duration, this.uiFrame);
        } else if (this.hpChange > 0) {
            this.flyout = new Flyout();
            this.flyout.setup(this.hpChange, flyX, groundY, duration, this.uiFrame);
        }
    }

    private int getScreenX() {
        return this.screen.canvas.grid.toScreenX(this.sprite.screenX);
    }

    private int getScreenY() {
        return this.screen.canvas.grid.toScreenY(this.sprite.screenY);
    }

    /**
     * Sign used to mirror offsets: +1 when facing is 0, -1 otherwise.
     */
    private int getDirection() {
        return this.facing == 0 ? 1 : -1;
    }

    /**
     * Plays sound 45 and adds frame 2 of the screen's shared effect sheet 30 px above the unit to
     * this unit's effects. It then hands a "gedang" sprite at the unit's position to the screen,
     * mirrored when facing is 0.
     */
    private void spawnTauntEffect() {
        game.sound.play(45);
        Sprite effect = Sprite.create(this.screen.spriteFile);
        effect.setFrame(2, 0);
        effect.setScreenXY(this.getScreenX() + this.getDirection(), this.getScreenY() - 30);
        this.effects.add(effect);
        Text name = new Text();
        name.value = "gedang";
        Sprite fx = this.screen.loadSprite(name);
        fx.setScreenXY(this.sprite.screenX, this.sprite.screenY);
        this.screen.activeSprites.add(fx);
        this.screen.canvas.add(fx);
        if (this.facing == 0) {
            fx.setDirection(2);
        }
    }

    /**
     * Keeps headSprite on the body, one fixed-point unit lower in Y like the other attachments;
     * headSprite must be non-null here.
     */
    private void updateEffectPosition() {
        int y = this.sprite.fixY + 1;
        this.headSprite.setFixPosition(this.sprite.fixX, y);
    }

    /**
     * Clears the links and flags of the previous action. hp, level, sprites and position are left
     * unchanged.
     */
    public final void reset() {
        this.isSwitching = false;
        this.group = null;
        this.opponent = null;
        this.partner = null;
        this.skillState = null;
        this.actionData = null;
        this.ready = false;
        this.groupMode = false;
    }

    /**
     * Draws the UI frame, health bar, rage bar and name label unless the state is 9. This unit's
     * effects and any flyout are drawn in every state.
     */
    public final void render(Canvas2 canvas) {
        switch (this.state) {
        case 9:
            break;
        default:
            int barX = this.screen.canvas.grid.toScreenX(this.sprite.screenX);
            int groundY = this.getGroundY();
            // Centres the frame horizontally on the unit and sets its bottom on the getGroundY
            // line. With barX 200 and width2 60, posX is 170.
            this.uiFrame.posX = (short) (barX - this.uiFrame.width2 / 2);
            this.uiFrame.posY = (short) (groundY - this.uiFrame.height2);
            // Packs alpha into the top byte of a white tint. Alpha 128 gives 0x80FFFFFF, which
            // fades the frame and both bars together during state 8.
            int color = (this.alpha << 24 | 0xFFFFFF) & 0xFFFFFFFF;
            this.uiFrame.alpha = color;
            this.uiFrame.draw(canvas);
            Rect bar1 = this.uiFrame.computeRect(2);
            // The health fill is width*hp/index. Above 10,000,000 hp both values are divided by
            // 1000 first so the product stays inside int. With width 100 and hp 30,000,000, the
            // direct product would be 3,000,000,000, while 100*30000/(40,000,000/1000) gives 75.
            int barWidth = this.hp > 10000000 ? bar1.width * (this.hp / 1000) / (this.index / 1000) : bar1.width * this.hp / this.index;
            int left;
            int centerX;
            int centerY;
            // An empty health bar is skipped rather than clipped to zero width.
            if (this.hp > 0) {
                canvas.save();
                // Clips to the filled width and draws the whole bar image centred in its slot, so
                // only the left part shows.
                canvas.clipRect(bar1.x, bar1.y, barWidth, bar1.height);
                left = bar1.x;
                centerX = bar1.width / 2 + left;
                centerY = bar1.y + bar1.height / 2;
                canvas.drawImage(this.uiHealthBar.image, centerX, centerY, 0, false, 10000, 10000, color);
                canvas.restore();
            }
            Rect bar2 = this.uiFrame.computeRect(3);
            // The rage fill is level percent of the slot: width 80 at level 50 shows 40 px.
            int fill = bar2.width * this.level / 100;
            canvas.save();
            canvas.clipRect(bar2.x, bar2.y, fill, bar2.height);
            left = bar2.x;
            centerX = bar2.width / 2 + left;
            centerY = bar2.y + bar2.height / 2;
            canvas.drawImage(this.uiRageBar.image, centerX, centerY, 0, false, 10000, 10000, color);
            canvas.restore();
            if (this.damageSprite != null) {
                Canvas2.setFont(16);
                canvas.drawText(this.damageSprite, this.damageX, groundY, -65536, -1, 495);
            }
        }

        for(int idx = this.effects.size() - 1; idx >= 0; --idx) {
            ((Sprite)this.effects.get(idx)).draw(canvas, 0, 0);
        }

        if (this.flyout != null) {
            Flyout fl = this.flyout;
            // The flyout's layer value serves as its opacity, which update lowers while fading.
            int layerColor = fl.layer << 24 | 0xFFFFFF;
            fl.node.alpha = layerColor & 0xFFFFFFFF;
            fl.node.draw(canvas);
        }

    }

    /**
     * Re-applies battleLink and clears statuses and overlays. It restores normal scale and
     * visibility, makes sure a shadow exists, and puts the sprite at home in the idle state.
     * Unlike exitBattle, it also resets lastFrame and shows the sprite.
     */
    public final void enterBattle() {
        this.battleLink.applyTo(this);
        this.stage = 1;
        this.alpha = 255;
        this.sprite.lastFrame = -1;
        this.skillGauge.clearEffects();
        if (this.headSprite != null) {
            this.screen.canvas.remove(this.headSprite);
            this.headSprite = null;
        }

        if (this.mpBarSprite != null) {
            this.screen.canvas.remove(this.mpBarSprite);
            this.mpBarSprite = null;
        }

        this.sprite.scaleX = 10000;
        this.sprite.scaleY = 10000;
        this.sprite.visible = true;
        this.ready = false;
        this.spawnShadow();
        this.sprite.setFixPosition(this.homeX, this.homeY);
    }

    /**
     * Clears transient visuals and returns the unit home in the idle state. It leaves config,
     * lastFrame, visibility and the shadow untouched.
     */
    public final void exitBattle() {
        this.stage = 1;
        this.alpha = 255;
        this.skillGauge.clearEffects();
        if (this.headSprite != null) {
            this.screen.canvas.remove(this.headSprite);
            this.headSprite = null;
        }

        if (this.mpBarSprite != null) {
            this.screen.canvas.remove(this.mpBarSprite);
            this.mpBarSprite = null;
        }

        this.sprite.scaleX = 10000;
        this.sprite.scaleY = 10000;
        this.ready = false;
        this.sprite.setFixPosition(this.homeX, this.homeY);
    }

    /**
     * Reports whether the current action is complete for this unit, and nothing counts until ready
     * is set. In groupMode every fighter in group must also be ready, and a null group counts as
     * done. Otherwise skillState is required: a rightDone or leftDone of 1 finishes at once, else
     * the result is skillState.hasEnded(). A unit outside groupMode with no skillState never
     * reports finished.
     */
    public final boolean isFinished() {
        int idx = 0;
        boolean result = true;
        if (this.ready) {
            if (this.groupMode) {
                if (this.group != null) {
                    int n = this.group.size();
                    for(int k = 0; k < n; ++k) {
                        result = !((Fighter)this.group.get(k)).ready ? false : result;
                    }
                    return result;
                }
                return result;
            } else if (this.skillState != null) {
                boolean finished = this.skillState.hasEnded() && this.ready;
                RoundInfo s = this.skillState;
                if (s.rightDone == 1) {
                    idx = 1;
                } else if (s.leftDone == 1) {
                    idx = 1;
                }

                if (idx != 0 && this.ready) {
                    return result;
                }

                return finished;
            }
        }
        return false;
    }

    /**
     * Advances one frame in this order: effect sprites, rage overlay, cast overlay, flyout, then
     * any requested state change with its entry work, then the current state's per-frame step.
     * Last, it re-anchors attachments and the shadow to the body.
     */
    public final void update() {
        // Several state cases below use this as a done flag, so it must start at 0 each frame.
        int idx = 0;
        this.showingHit = false;

        // Iterates backwards so that removeAt does not shift entries that have not been visited
        // yet.
        for(int i = this.effects.size() - 1; i >= 0; --i) {
            if (((Sprite)this.effects.get(i)).advanceFrame()) {
                this.effects.removeAt(i);
            }
        }

        // The rage overlay appears once level reaches 100; a battleLink scale of 5 picks the other
        // variant.
        if (this.level >= 100) {
            if (this.rageSprite == null) {
                Text name = new Text();
                if (this.battleLink.scale == 5) {
                    name.value = "zhuangtai2";
                } else {
                    name.value = "zhuangtai1";
                }

                this.rageSprite = this.screen.loadSprite(name);
                this.screen.canvas.add(this.rageSprite);
                int y = this.sprite.fixY + 1;
                this.rageSprite.setFixPosition(this.sprite.fixX, y);
            }
        } else if (this.rageSprite != null) {
            this.screen.canvas.remove(this.rageSprite);
            this.rageSprite = null;
        }

        // When the cast's one-shot overlay finishes, the hidden headSprite is shown in its place.
        if (this.mpBarSprite != null && this.mpBarSprite.advanceFrame()) {
            this.screen.canvas.remove(this.mpBarSprite);
            this.mpBarSprite = null;
            this.headSprite.visible = true;
        }

        if (this.flyout != null) {
            Flyout fl = this.flyout;
            int done;

            // 推进飘字动画
            switch (fl.state) {
                // Rising phase: y moves by vel in 1/64 units, and accel pulls vel back until its
                // sign no longer matches dir. That starts a 10-frame hold at full opacity.
                case 0:
                    fl.y += fl.vel >> 6;
                    fl.vel += fl.accel;
                    if (fl.vel * fl.dir <= 0) {
                        fl.vel = 0;
                        fl.state = 1;
                        fl.wait = 10;
                        fl.layer = 255;
                    }
                    fl.node.posY = (short) fl.y;
                    done = 0;
                    break;
                // Holds for the waiting frames, then fades by 15 per frame. From 255 the fade
                // takes 17 frames, after which the flyout is dropped.
                case 1:
                    if (fl.wait > 0) {
                        fl.wait--;
                        fl.node.posY = (short) fl.y;
                        done = 0;
                    } else {
                        fl.layer -= 15;
                        if (fl.layer <= 0) {
                            done = 1;
                        } else {
                            fl.node.posY = (short) fl.y;
                            done = 0;
                        }
                    }
                    break;
                default:
                    fl.node.posY = (short) fl.y;
                    done = 0;
            }
            if (done != 0) {
                this.flyout = null;
            }
        }

        // Consumes a pending stage: it becomes state, stage returns to -1, and nextPhase goes to
        // 0. Multi-phase states therefore start at phase 0 unless the entry code below picks
        // another phase.
        if (this.stage >= 0) {
            this.state = this.stage;
            this.stage = -1;
            this.nextPhase = 0;
            switch (this.state) {
            case 1:
                this.sprite.setFrame(0, 0);
                break;
            // Entry for approach and strike: drops overlays the action does not keep, then waits
            // 10 frames in phase 0 before moving.
            case 2:
                this.syncEffects();
                this.sprite.setFrame(0, 0);
                this.nextPhase = 0;
                this.cooldown = 10;
                break;
            // Entry for a hit. With isSwitching, the new hp comes from pendingValue. Otherwise
            // actionData must be non-null and decides the level cap, the new hp and which hit
            // effect appears.
            case 3: {
                int moveDelta = 0;
                if (this.actionData != null) {
                    this.skillGauge.addStatus(this.actionData);
                }

                this.clearPendingEffect();
                this.sprite.setFrame(0, 0);
                if (this.isSwitching) {
                    this.hpChange = this.pendingValue - this.hp;
                    if (this.actionData != null) {
                        this.skillGauge.removeStatus(this.actionData);
                    }
                } else {
                    this.skillGauge.removeStatus(this.actionData);
                    // A limit of 0 or more replaces level. moveDelta records a drop so it can
                    // still be shown when hp does not change: level 80 with limit 50 gives -30.
                    if (this.actionData.limit >= 0) {
                        if (this.actionData.limit < this.level) {
                            moveDelta = this.actionData.limit - this.level;
                        }

                        this.level = this.actionData.limit;
                    }

                    // rate is the new absolute hp, so hpChange is its difference from the current
                    // hp.
                    if (this.actionData.hasRate) {
                        this.hpChange = this.actionData.rate - this.hp;
                    } else {
                        this.hpChange = 0;
                    }

                    // Only the first true check acts. hasDodge shows spawnTauntEffect and keeps
                    // the hp change; hasPierce adds an effect 60 px up; hasBlock cancels the hp
                    // change.
                    boolean dodged = this.actionData.hasDodge();
                    boolean pierced = this.actionData.hasPierce();
                    boolean blocked = this.actionData.hasBlock();
                    if (dodged) {
                        this.spawnTauntEffect();
                    } else if (pierced) {
                        Sprite hitFx = Sprite.create(this.screen.spriteFile);
                        hitFx.setScreenXY(this.getScreenX() + this.getDirection(), this.getScreenY() - 60);
                        this.effects.add(hitFx);
                    } else if (blocked) {
                        this.hpChange = 0;
                    }
                }

                // Applies the change, starts the shake around the current position, and shows any
                // nonzero hp difference as a flyout.
                this.hp += this.hpChange;
                this.setPose(this.facing == 0 ? -1 : 1);
                this.baseX = this.sprite.screenX;
                this.baseY = this.sprite.screenY;
                int flyX = this.screen.canvas.grid.toScreenX(this.sprite.screenX);
                int groundY = this.getGroundY();
                int duration = FixedMath.addScaled(0, 500);
                if (this.hpChange < 0) {
                    this.flyout = new Flyout();
                    this.flyout.setup(this.hpChange, flyX, groundY, duration, this.uiFrame);
                } else if (this.hpChange > 0) {
                    this.flyout = new Flyout();
                    this.flyout.setup(this.hpChange, flyX, groundY, duration, this.uiFrame);
                }

                // When hp did not move, a level drop such as -30 is shown instead.
                if (this.hpChange == 0 && moveDelta < 0) {
                    this.flyout = new Flyout();
                    this.flyout.setup(moveDelta, flyX, groundY, duration, this.uiFrame);
                }
                break;
            }
            // Out-and-back slide. When baseIndex is 0, sign is -1, giving a start velocity of
            // (-1*-25)<<6 = 1600 and accel -512. The sprite moves 25, 17, 9 and 1 px outward, then
            // reverses until it passes startX and is snapped back; any other baseIndex mirrors
            // this.
            case 4: {
                if (this.actionData.limit >= 0) {
                    this.level = this.actionData.limit;
                }

                this.baseX = this.sprite.screenX;
                this.baseY = this.sprite.screenY;
                this.trajectory = new Trajectory();
                int sign;
                if (this.skillState.action.baseIndex == 0) {
                    sign = -1;
                } else {
                    sign = 1;
                }

                int velocity = sign * -25 << 6;
                int accel = sign * 512;
                Trajectory t = this.trajectory;
                int startX = t.startX = this.sprite.screenX;
                t.vel = velocity;
                t.accel = accel;
                // dir records the side of startX where the motion begins, so that the tick can
                // detect the crossing back.
                t.dir = -1;
                if (velocity > 0) {
                    t.dir = 1;
                }

                // pos holds X with 6 fraction bits.
                t.pos = startX << 6;
                game.sound.play(46);
                Sprite fx = Sprite.create(this.screen.spriteFile);
                fx.setFrame(1, 0);
                fx.setScreenXY(this.getScreenX() + this.getDirection() * -30, this.getScreenY() - 40);
                this.effects.add(fx);
                break;
            }
            // Entry for a skill cast: shows the name label beside the unit and starts loading the
            // overlay and step sprite files used by phases 0 to 3.
            case 5: {
                this.sprite.setFrame(0, 0);
                this.syncEffects();
                this.damageSprite = PetLookup.getPetName(this.skillState.action.soundIndex);
                int sign;
                if (this.skillState.action.baseIndex == 0) {
                    sign = 1;
                } else {
                    sign = -1;
                }
                // When baseIndex is 0, the label starts 15 px to the right. Otherwise it ends 15
                // px to the left, so its width is subtracted: at x 200 with width 48, damageX is
                // 137.
                this.damageX = this.screen.canvas.grid.toScreenX(this.sprite.screenX) + sign * 15;
                if (sign < 0) {
                    int textW = Canvas2.measureText(this.damageSprite);
                    this.damageX -= textW;
                }
                // hitIndex 1 to 6 selects a numbered overlay file; other values load nothing here.
                if (this.skillState.action.hitIndex > 0 && this.skillState.action.hitIndex <= 6) {
                    Text prefix = new Text();
                    prefix.value = "bati";
                    Text batiName = prefix.append(this.skillState.action.hitIndex);
                    BattleScreen screenRef = this.screen;
                    this.pendingEffect = BattleScreen.loadSpriteFile(batiName);
                }
                Text petName = Text.valueOf(this.skillState.action.soundIndex);
                BattleScreen screenRef = this.screen;
                this.stepEffect = BattleScreen.loadSpriteFile(petName);
                break;
            }
            // Sets the level override and calls spawnTauntEffect. The per-frame switch has no case
            // for state 6, so the unit stays there until another stage is written.
            case 6:
                if (this.actionData.limit >= 0) {
                    this.level = this.actionData.limit;
                }

                this.spawnTauntEffect();
                break;
            // Strike in place: entry jumps straight to phase 2, so there is no approach and no
            // walk home.
            case 10:
                this.syncEffects();
                this.sprite.setFrame(0, 0);
                this.nextPhase = 2;
                this.cooldown = 10;
                break;
            // Status only: applies the status and the overlay flags, then requests idle and
            // reports ready without any animation.
            case 11:
                this.skillGauge.addStatus(this.actionData);
                if (this.actionData != null) {
                    if (this.actionData.mValue == 0 && this.headSprite != null) {
                        this.screen.canvas.remove(this.headSprite);
                        this.headSprite = null;
                        this.sprite.scaleX = 10000;
                        this.sprite.scaleY = 10000;
                    }

                    if (this.actionData.nValue == 0) {
                        this.sprite.lastFrame = -1;
                    }
                }

                this.clearPendingEffect();
                this.stage = 1;
                this.ready = true;
                break;
            // A non-negative id arms a 20-frame countdown and sets hasRage. A negative id leaves
            // slotCount untouched, and the tick then finishes at once.
            case 12: {
                EffectManager gauge = this.skillGauge;
                boolean flag;
                if (this.actionData.id >= 0) {
                    gauge.slotCount = 20;
                    flag = true;
                } else {
                    flag = false;
                }

                this.hasRage = flag;
                break;
            }
            }
        }

        // Per-frame step for the current state. Cases leave a state by writing stage, which takes
        // effect at the next update.
        switch (this.state) {
        case 1:
            this.sprite.cycleFrame();
            break;
        // A requested phase gets its setup here before the phase step runs, so a phase chosen at
        // the end of one frame starts at the beginning of the next.
        case 2:
            if (this.nextPhase >= 0) {
                this.phase = this.nextPhase;
                this.nextPhase = -1;
                switch (this.phase) {
                case 1:
                    // Moves onto the opponent in four steps, plus the final snap in advanceTimer.
                    this.targetX = this.computeTargetX(false);
                    this.targetY = this.opponent.sprite.fixY + 1;
                    this.stepX = (this.targetX - this.sprite.fixX) / 4;
                    this.stepY = (this.targetY - this.sprite.fixY) / 4;
                    this.moveFrames = 4;
                    break;
                case 2:
                    this.waitFrames = 3;
                    break;
                case 5:
                    this.cooldown = 2;
                    this.targetX = this.homeX;
                    this.targetY = this.homeY;
                    this.stepX = (this.targetX - this.sprite.fixX) / 4;
                    this.stepY = (this.targetY - this.sprite.fixY) / 4;
                    this.moveFrames = 4;
                    break;
                // Starts the strike animation; waitFrames of -1 marks that frame 14 has not been
                // reached yet.
                case 6:
                    this.sprite.setFrame(4, 0);
                    this.waitFrames = -1;
                }
            }

            switch (this.phase) {
            case 0:
                if (this.cooldown > 0) {
                    --this.cooldown;
                } else {
                    this.nextPhase = 1;
                }
                break;
            case 1:
                if (this.advanceTimer()) {
                    this.nextPhase = 2;
                }
                break;
            case 2:
                if (this.waitFrames > 0) {
                    --this.waitFrames;
                } else {
                    this.nextPhase = 6;
                }
                break;
            // After 2 frames the unit walks home. On arrival it goes idle, and reports ready only
            // when the opponent's actionData has no split.
            case 5:
                if (this.cooldown > 0) {
                    --this.cooldown;
                } else if (this.advanceTimer()) {
                    if (!this.opponent.actionData.hasSplit()) {
                        this.ready = true;
                    }

                    this.stage = 1;
                }
                break;
            // While waitFrames is -1 the animation runs until frame 14, where the hit resolves
            // once and a 6-frame hold begins. When the hold reaches 0 the animation resumes, and
            // once it reports finished the unit walks home in phase 5.
            case 6:
                this.showingHit = true;
                boolean finished;
                if (this.waitFrames == -1) {
                    finished = this.sprite.advanceFrame();
                    if (this.sprite.frameIndex == 14) {
                        // On the hit frame every group member is handled. This unit takes
                        // actionData.rate as its new hp. A member that dodges goes to state 3, one
                        // that blocks without dodging goes to state 4, and any other goes to state
                        // 3 with spawnUnit called for it.
                        if (this.skillState.action.limit >= 0) {
                            this.level = this.skillState.action.limit;
                        }

                        int n = this.group.size();

                        for(int i = 0; i < n; ++i) {
                            Fighter other = (Fighter)this.group.get(i);
                            if (other == this) {
                                if (this.actionData != null) {
                                    this.applyHpChange(this.actionData.rate);
                                }
                            } else {
                                boolean dodged = other.actionData.hasDodge();
                                other.actionData.hasSplit();
                                boolean blocked = other.actionData.hasBlock();
                                if (dodged) {
                                    other.stage = 3;
                                } else if (blocked) {
                                    other.stage = 4;
                                } else {
                                    other.stage = 3;
                                    this.screen.spawnUnit(other);
                                }
                            }
                        }

                        this.waitFrames = 6;
                    }
                } else if (this.waitFrames == 0) {
                    finished = this.sprite.advanceFrame();
                } else {
                    --this.waitFrames;
                    finished = false;
                }

                if (finished) {
                    this.showingHit = false;
                    this.nextPhase = 5;
                }
            }
            break;
        // Shake: shakeDir flips every frame, so the offset around baseX alternates sides for
        // shakeLen frames. Afterwards the unit goes idle, moves into state 7, or fades out.
        case 3: {
            int offset = MathUtil.scaleSigned(this.shakeAmp, this.shakeDir, this.shakeLen, this.shakeCount);
            --this.shakeCount;
            this.shakeDir *= -1;
            int px = offset + this.baseX;
            this.sprite.setScreenXY(px, this.baseY);
            if (this.shakeCount <= 0) {
                if (this.hp > 0) {
                    if (this.isSwitching) {
                        this.stage = 1;
                        this.ready = true;
                    } else {
                        if (this.actionData.hasLimit) {
                            this.level = this.actionData.limit;
                        }

                        // A split moves this unit to state 7 with ready still false. Each entry's
                        // cap becomes the pendingValue of the unit it names: type 0 indexes
                        // playerUnits by count, and anything else indexes enemyUnits.
                        if (this.actionData.hasSplit()) {
                            this.stage = 7;
                            ObjectList entries = this.actionData.subEntries;
                            int n = entries.size();

                            for(int i = 0; i < n; ++i) {
                                BuffValues bv = (BuffValues)entries.get(i);
                                Fighter other;
                                if (bv.type == 0) {
                                    other = (Fighter)this.screen.playerUnits.get(bv.count);
                                } else {
                                    other = (Fighter)this.screen.enemyUnits.get(bv.count);
                                }

                                other.pendingValue = bv.cap;
                            }
                        } else {
                            this.stage = 1;
                            this.ready = true;
                        }
                    }
                } else {
                    // hp at or below 0 after the shake starts the fade, even with isSwitching set.
                    this.stage = 8;
                    this.ready = true;
                }
            }
            break;
        }
        // Moves along the arc. Once pos crosses back past startX from the dir side, it snaps to
        // startX and the unit goes idle and ready.
        case 4: {
            Trajectory t = this.trajectory;
            t.pos += t.vel;
            t.vel += t.accel;
            int pos = t.pos >> 6;
            if (t.dir > 0) {
                if (pos <= t.startX) {
                    t.pos = t.startX << 6;
                    idx = 1;
                }
            } else if (t.dir < 0 && pos >= t.startX) {
                t.pos = t.startX << 6;
                idx = 1;
            }

            int x2 = this.trajectory.pos >> 6;
            this.sprite.setScreenXY(x2, this.sprite.screenY);
            if (idx != 0) {
                this.stage = 1;
                this.ready = true;
            }
            break;
        }
        // Cast sequence. Phase 0 waits, phase 1 slides 5 frames one way, and phase 2 slides 5
        // frames back, so the net slide is zero. Phase 3 waits 8 frames and resolves; phase 4
        // creates a clone.
        case 5:
            if (this.nextPhase >= 0) {
                this.phase = this.nextPhase;
                this.nextPhase = -1;
                int sign;
                switch (this.phase) {
                case 0:
                    this.waitFrames = 10;
                    break;
                case 1:
                    if (this.skillState.action.baseIndex == 0) {
                        sign = 1;
                    } else {
                        sign = -1;
                    }
                    // sign*6 shifted left by 6 is ±384 per moveBy call.
                    this.stepX = sign * 6 << 6;
                    this.waitFrames = 5;
                    break;
                case 2:
                    if (this.skillState.action.baseIndex == 0) {
                        sign = -1;
                    } else {
                        sign = 1;
                    }
                    this.stepX = sign * 6 << 6;
                    this.waitFrames = 5;
                    break;
                case 3:
                    this.waitFrames = 8;
                }
            }

            switch (this.phase) {
            case 0:
                if (this.waitFrames > 0) {
                    --this.waitFrames;
                } else if (this.stepEffect.isLoaded()) {
                    this.nextPhase = 1;
                    // With holdFlag 1, the numbered overlay is attached. mpBarSprite plays once on
                    // top, while headSprite, built from the same file at animation 1, stays hidden
                    // until update sees mpBarSprite finish. The body is enlarged to 13000
                    // meanwhile.
                    if (this.skillState.action.holdFlag == 1 && this.skillState.action.hitIndex <= 6) {
                        if (this.skillState.action.hitIndex > 0 && this.skillState.action.hitIndex <= 6) {
                            if (this.mpBarSprite != null) {
                                this.screen.canvas.remove(this.mpBarSprite);
                                this.mpBarSprite = null;
                            }

                            BattleScreen screenRef = this.screen;
                            this.mpBarSprite = BattleScreen.loadScaledSprite(this.pendingEffect);
                            this.mpBarSprite.setScreenXY(this.sprite.screenX, this.sprite.screenY);
                            if (this.facing == 1) {
                                this.mpBarSprite.setDirection(2);
                            }

                            this.screen.canvas.add(this.mpBarSprite);
                        }

                        if (this.headSprite != null) {
                            this.screen.canvas.remove(this.headSprite);
                        }

                        BattleScreen screenRef = this.screen;
                        this.headSprite = BattleScreen.loadScaledSprite(this.pendingEffect);
                        this.headSprite.setFrame(1, 0);
                        this.headSprite.visible = false;
                        this.screen.canvas.add(this.headSprite);
                        this.updateEffectPosition();
                        this.sprite.scaleX = 13000;
                        this.sprite.scaleY = 13000;
                    }

                    this.pendingEffect = null;
                }
                break;
            case 1:
                if (this.waitFrames > 0) {
                    this.sprite.moveBy(this.stepX, 0);
                    --this.waitFrames;
                } else {
                    // At the end of the outward slide, sound 44 plays. One step sprite is placed
                    // on every group member, mirrored when facing is 1, and handed to the screen.
                    int n = this.group.size();
                    game.sound.play(44);

                    for(int i = 0; i < n; ++i) {
                        Fighter other = (Fighter)this.group.get(i);
                        BattleScreen screenRef = this.screen;
                        Sprite fx = BattleScreen.loadScaledSprite(this.stepEffect);
                        int y = other.sprite.fixY + 1;
                        fx.setFixPosition(other.sprite.fixX, y);
                        if (this.facing == 1) {
                            fx.setDirection(2);
                        }

                        this.screen.canvas.add(fx);
                        this.screen.activeSprites.add(fx);
                    }

                    this.nextPhase = 2;
                }
                break;
            case 2:
                if (this.waitFrames > 0) {
                    this.sprite.moveBy(this.stepX, 0);
                    --this.waitFrames;
                } else {
                    this.nextPhase = 3;
                }
                break;
            // After 8 frames the cast resolves through exactly one of four branches: clone,
            // removeFlag, lockFlag, or the group hit.
            case 3:
                if (this.waitFrames > 0) {
                    --this.waitFrames;
                } else {
                    boolean spawnsClone;
                    if (this.actionData != null && this.actionData.fenShenCount == 1) {
                        spawnsClone = true;
                    } else {
                        spawnsClone = false;
                    }

                    // Clone branch: shows the step sprite at the destination tile, mirrored by
                    // partner.facing, then waits 13 frames in phase 4 before the new unit is
                    // placed.
                    if (spawnsClone) {
                        Point2 pt = this.screen.getTilePosition(this.actionData.side, this.actionData.indexTo);
                        BattleScreen screenRef = this.screen;
                        Sprite cloneFx = BattleScreen.loadScaledSprite(this.stepEffect);
                        cloneFx.setScreenXY(pt.x, pt.y);
                        if (this.partner.facing == 1) {
                            cloneFx.setDirection(2);
                        }

                        cloneFx.setFrame(0, 0);
                        this.screen.canvas.add(cloneFx);
                        this.screen.activeSprites.add(cloneFx);
                        this.waitFrames = 13;
                        this.stepEffect = null;
                        this.nextPhase = 4;
                    } else if (this.skillState.action.removeFlag == 1) {
                        this.ready = true;
                        this.stage = 1;
                        if (this.headSprite != null) {
                            this.screen.canvas.remove(this.headSprite);
                        }

                        Text guardName = new Text("jueduifangyu");
                        this.headSprite = this.screen.loadSprite(guardName);
                        this.screen.canvas.add(this.headSprite);
                        this.updateEffectPosition();
                        if (this.facing == 0) {
                            this.headSprite.setDirection(2);
                        }
                    } else if (this.skillState.action.lockFlag == 1) {
                        this.ready = true;
                        this.stage = 1;
                        this.sprite.lastFrame = 1442840575;
                    } else {
                        // Every member goes to state 3, or to state 4 when it blocks. The status
                        // animation comes from the first member with yueShi, fangYu, jiangFangYu
                        // or gongJi set, checked in that order. From that member on, each
                        // non-blocking member gets a copy; members visited earlier get none.
                        int n = this.group.size();
                        boolean includesSelf = false;
                        boolean anySplit = false;
                        SpriteFile buffAnim = null;

                        for(int i = 0; i < n; ++i) {
                            Fighter other = (Fighter)this.group.get(i);
                            other.stage = 3;
                            boolean blocked = other.actionData.hasBlock();
                            boolean split = other.actionData.hasSplit();
                            if (buffAnim == null) {
                                if (other.actionData.yueShi == 1) {
                                    buffAnim = this.loadAnimation(new Text("jiangGong"));
                                } else if (other.actionData.fangYu == 1) {
                                    buffAnim = this.loadAnimation(new Text("jiaFang"));
                                } else if (other.actionData.jiangFangYu == 1) {
                                    buffAnim = this.loadAnimation(new Text("jiangFang"));
                                } else if (other.actionData.gongJi == 1) {
                                    buffAnim = this.loadAnimation(new Text("jiaGong"));
                                }
                            }

                            if (blocked) {
                                other.stage = 4;
                            } else if (buffAnim != null) {
                                BattleScreen screenRef = this.screen;
                                Sprite buffFx = BattleScreen.loadScaledSprite(buffAnim);
                                int y = other.sprite.fixY + 1;
                                buffFx.setFixPosition(other.sprite.fixX, y);
                                if (this.facing == 1) {
                                    buffFx.setDirection(2);
                                }

                                this.screen.canvas.add(buffFx);
                                this.screen.activeSprites.add(buffFx);
                            }

                            if (split) {
                                anySplit = true;
                            }

                            includesSelf = other != this ? includesSelf : true;
                        }

                        // The caster reports ready only when no member splits. If the caster is in
                        // the group, the loop already set its own stage to 3, so ready is cleared
                        // and that state reports later; otherwise the caster goes idle.
                        if (!anySplit) {
                            this.ready = true;
                        }

                        if (includesSelf) {
                            this.ready = false;
                        } else {
                            this.stage = 1;
                        }
                    }

                    // visible applies layerIndex as the new absolute hp, which may start the
                    // fade-out.
                    if (this.skillState.action.visible) {
                        this.applyHpChange(this.skillState.action.layerIndex);
                    }

                    // These run after every branch above, the clone branch included.
                    if (this.skillState.action.limit >= 0) {
                        this.level = this.skillState.action.limit;
                    }
                    // Clearing the label stops render drawing the skill name.
                    this.damageSprite = null;
                    this.stepEffect = null;
                }
                break;
            // Builds the clone from actionData.fenShen with bonus forced to 0, then places it at
            // actionData's side and indexTo. The clone keeps that same UnitConfig object as its
            // battleLink.
            case 4:
                if (this.waitFrames > 0) {
                    --this.waitFrames;
                } else {
                    Fighter fs = new Fighter();
                    fs.battleLink = this.actionData.fenShen;
                    fs.battleLink.bonus = 0;
                    fs.battleLink.applyTo(fs);
                    fs.animSet = fs.battleLink.getModel();
                    fs.isClone = true;
                    this.screen.placeUnit(fs, this.actionData.side, this.actionData.indexTo);
                    this.ready = true;
                    this.stage = 1;
                }
            }
            break;
        // Move to partner and strike. Phase 0 waits until partner is idle, phase 1 waits 13 frames
        // and then moves, phase 2 pauses 3 frames, phase 6 plays the strike, and phase 5 walks
        // home.
        case 7:
            if (this.nextPhase >= 0) {
                this.phase = this.nextPhase;
                this.nextPhase = -1;
                switch (this.phase) {
                case 1:
                    this.waitFrames = 13;
                    this.sprite.setFrame(0, 0);
                    this.targetX = this.computeTargetX(true);
                    this.targetY = this.partner.sprite.fixY + 1;
                    this.stepX = (this.targetX - this.sprite.fixX) / 4;
                    this.stepY = (this.targetY - this.sprite.fixY) / 4;
                    this.moveFrames = 4;
                    Sprite hitFx = Sprite.create(this.screen.spriteFile);
                    hitFx.setFrame(3, 0);
                    hitFx.setScreenXY(this.getScreenX() + this.getDirection(), this.getScreenY() - 50);
                    this.effects.add(hitFx);
                    break;
                case 2:
                    this.waitFrames = 3;
                    break;
                case 3:
                    int sign;
                    if (this.facing == 0) {
                        sign = 1;
                    } else {
                        sign = -1;
                    }

                    this.stepX = sign * 6 << 6;
                    this.waitFrames = 4;
                    break;
                case 4:
                    if (this.facing == 0) {
                        sign = -1;
                    } else {
                        sign = 1;
                    }

                    this.stepX = sign * 6 << 6;
                    this.waitFrames = 4;
                    break;
                case 5:
                    this.cooldown = 2;
                    this.targetX = this.homeX;
                    this.targetY = this.homeY;
                    this.stepX = (this.targetX - this.sprite.fixX) / 4;
                    this.stepY = (this.targetY - this.sprite.fixY) / 4;
                    this.moveFrames = 4;
                    break;
                case 6:
                    this.sprite.setFrame(4, 0);
                    this.waitFrames = -1;
                }
            }

            switch (this.phase) {
            case 0:
                if (this.partner.state == 1) {
                    this.nextPhase = 1;
                }
                break;
            case 1:
                if (this.waitFrames > 0) {
                    --this.waitFrames;
                } else if (this.advanceTimer()) {
                    this.nextPhase = 2;
                }
                break;
            case 2:
                if (this.waitFrames > 0) {
                    --this.waitFrames;
                } else {
                    this.nextPhase = 6;
                }
                break;
            case 3:
                if (this.waitFrames > 0) {
                    this.sprite.moveBy(this.stepX, 0);
                    --this.waitFrames;
                } else {
                    this.nextPhase = 4;
                    this.partner.stage = 3;
                    this.partner.isSwitching = true;
                }
                break;
            case 4:
                if (this.waitFrames > 0) {
                    this.sprite.moveBy(this.stepX, 0);
                    --this.waitFrames;
                } else {
                    this.nextPhase = 5;
                }
                break;
            case 5:
                if (this.cooldown > 0) {
                    --this.cooldown;
                } else if (this.advanceTimer()) {
                    this.ready = true;
                    this.stage = 1;
                }
                break;
            // At frame 14, each subEntry's unit is forced into state 3 with isSwitching, so it
            // takes its pendingValue as its new hp. A bonus of 1 first gives that unit a fresh
            // SkillData whose yun is 1.
            case 6:
                this.showingHit = true;
                if (this.waitFrames == -1) {
                    int animDone = this.sprite.advanceFrame() ? 1 : 0;
                    if (this.sprite.frameIndex == 14) {
                        this.waitFrames = 6;
                        ObjectList entries = this.actionData.subEntries;
                        int n = entries.size();

                        for(int i = 0; i < n; ++i) {
                            BuffValues bv = (BuffValues)entries.get(i);
                            Fighter other;
                            if (bv.type == 0) {
                                other = (Fighter)this.screen.playerUnits.get(bv.count);
                            } else {
                                other = (Fighter)this.screen.enemyUnits.get(bv.count);
                            }

                            if (bv.bonus == 1) {
                                other.actionData = new SkillData();
                                other.actionData.yun = bv.bonus;
                            }

                            other.stage = 3;
                            other.isSwitching = true;
                            this.waitFrames = 6;
                            this.screen.spawnUnit(other);
                        }

                        idx = animDone;
                    } else {
                        idx = animDone;
                    }
                } else if (this.waitFrames == 0) {
                    idx = this.sprite.advanceFrame() ? 1 : 0;
                } else {
                    --this.waitFrames;
                }

                if (idx != 0) {
                    this.nextPhase = 5;
                }
            }
            break;
        // Fade: alpha drops 15 per frame, 17 frames from 255, and is ANDed into the top byte of
        // lastFrame on the body and every attachment. That byte can only lose bits and reaches 0
        // with alpha, after which state 9 removes the unit.
        case 8:
            if (this.alpha > 0) {
                this.alpha -= 15;
                if (this.alpha < 0) {
                    this.alpha = 0;
                }

                int alphaMask = this.alpha << 24 | 0xFFFFFF;
                int masked = this.sprite.lastFrame & alphaMask;
                this.sprite.lastFrame = masked;
                if (this.headSprite != null) {
                    this.headSprite.lastFrame = masked;
                }

                EffectManager gauge = this.skillGauge;
                int n = gauge.effects.size();

                for(int i = 0; i < n; ++i) {
                    BuffHolder eff = (BuffHolder)gauge.effects.get(i);
                    eff.buff.lastFrame = masked;
                }

                if (this.shadowSprite != null) {
                    this.shadowSprite.lastFrame = masked;
                }

                if (this.rageSprite != null) {
                    this.rageSprite.lastFrame = masked;
                }
            } else {
                this.stage = 9;
            }
            break;
        // Removed: zeroes level and hp, hides the body and drops the overlays. This runs on every
        // frame while the unit is in state 9, and the null checks leave nothing to redo after the
        // first pass.
        case 9:
            this.level = 0;
            this.hp = 0;
            this.sprite.visible = false;
            if (this.headSprite != null) {
                this.screen.canvas.remove(this.headSprite);
                this.headSprite = null;
            }

            this.skillGauge.clearEffects();
            if (this.shadowSprite != null) {
                this.screen.canvas.remove(this.shadowSprite);
                this.shadowSprite = null;
            }

            if (this.rageSprite != null) {
                this.screen.canvas.remove(this.rageSprite);
                this.rageSprite = null;
            }
            break;
        // Strike in place: after the 3-frame pause, the same hit-frame handling as state 2 runs,
        // without the approach or the walk home.
        case 10:
            if (this.nextPhase >= 0) {
                this.phase = this.nextPhase;
                this.nextPhase = -1;
                switch (this.phase) {
                case 2:
                    this.waitFrames = 3;
                    break;
                case 6:
                    this.sprite.setFrame(4, 0);
                    this.waitFrames = -1;
                }
            }

            switch (this.phase) {
            case 0:
                if (this.cooldown > 0) {
                    --this.cooldown;
                } else {
                    this.nextPhase = 2;
                }
                break;
            case 2:
                if (this.waitFrames > 0) {
                    --this.waitFrames;
                } else {
                    this.nextPhase = 6;
                }
                break;
            case 6:
                this.showingHit = true;
                if (this.waitFrames == -1) {
                    int animDone = this.sprite.advanceFrame() ? 1 : 0;
                    if (this.sprite.frameIndex == 14) {
                        if (this.skillState.action.limit >= 0) {
                            this.level = this.skillState.action.limit;
                        }

                        int n = this.group.size();
                        boolean spawned = false;

                        // Each member goes to state 4 if it blocks, otherwise to state 3. Only the
                        // first non-blocking member triggers spawnUnit and sound 43.
                        for(int i = 0; i < n; ++i) {
                            Fighter other = (Fighter)this.group.get(i);
                            if (other.actionData.hasBlock()) {
                                other.stage = 4;
                            } else {
                                other.stage = 3;
                                if (!spawned) {
                                    this.screen.spawnUnit(other);
                                    game.sound.play(43);
                                }

                                spawned = true;
                            }
                        }

                        this.waitFrames = 6;
                        idx = animDone;
                    } else {
                        idx = animDone;
                    }
                } else if (this.waitFrames == 0) {
                    idx = this.sprite.advanceFrame() ? 1 : 0;
                } else {
                    --this.waitFrames;
                }

                // With no walk home, the end of the animation ends the action.
                if (idx != 0) {
                    this.stage = 1;
                    this.ready = true;
                }
            }
            break;
        // For ids 4 and 27, slotCount counts down by one per frame while the body cycles frames;
        // gauge.world is this unit. At 13, the seventh tick after entry set 20, resetAfterHit
        // applies the new hp. At 0, or at once for any other id, the unit fades if hp is gone,
        // else goes idle, and it reports ready.
        case 12: {
            EffectManager gauge = this.skillGauge;
            SkillData sd = this.actionData;
            if (sd.id == 4) {
                gauge.world.sprite.cycleFrame();
                --gauge.slotCount;
                if (gauge.slotCount == 13) {
                    gauge.world.resetAfterHit();
                }

                if (gauge.slotCount != 0) {
                    idx = 1;
                }
            } else if (sd.id == 27) {
                gauge.world.sprite.cycleFrame();
                --gauge.slotCount;
                if (gauge.slotCount == 13) {
                    gauge.world.resetAfterHit();
                }

                if (gauge.slotCount != 0) {
                    idx = 1;
                }
            }

            this.hasRage = idx != 0;
            if (!this.hasRage) {
                if (this.hp <= 0) {
                    this.stage = 8;
                    this.ready = true;
                } else {
                    this.stage = 1;
                    this.ready = true;
                }
            }
            break;
        }
        }

        // Horizontal centre of the current frame's bounds. Attachments use it while a strike frame
        // shows, and the shadow uses it always.
        int centerX = this.sprite.screenX + (this.sprite.bounds.x + this.sprite.bounds.width / 2);
        if (this.showingHit) {
            this.skillGauge.refreshEffects(centerX);
            if (this.headSprite != null) {
                this.updateEffectPosition();
                this.headSprite.setScreenXY(centerX, this.headSprite.screenY);
                this.headSprite.cycleFrame();
            }

            if (this.rageSprite != null) {
                this.rageSprite.cycleFrame();
                int y = this.sprite.screenY + 1;
                this.rageSprite.setScreenXY(centerX, y);
            }
        } else {
            this.skillGauge.refreshEffects(-1);
            if (this.headSprite != null) {
                this.updateEffectPosition();
                this.headSprite.cycleFrame();
            }

            if (this.rageSprite != null) {
                this.rageSprite.cycleFrame();
                int y = this.sprite.screenY + 1;
                this.rageSprite.setScreenXY(this.sprite.screenX, y);
            }
        }

        if (this.shadowSprite != null) {
            // Matches the shadow's width to the body: a body 80 wide at scale 10000 over a shadow
            // 100 wide gives 8000.
            this.shadowSprite.scaleX = this.sprite.bounds.width * this.sprite.scaleX / this.shadowSprite.bounds.width;
            this.shadowSprite.setScreenXY(centerX, this.sprite.screenY);
        }

    }

    /**
     * Sprite's screen Y moved up by 60/320 of the scaled height, so 120 px at a height of 640. It
     * anchors the UI frame, the name label and the flyouts.
     */
    public final int getGroundY() {
        return this.screen.canvas.grid.toScreenY(this.sprite.screenY) - ScreenMetrics.getScaledHeight() * 60 / 320;
    }

    /**
     * Creates the shadow once; later calls keep the existing one.
     */
    public final void spawnShadow() {
        if (this.shadowSprite == null) {
            Text name = new Text();
            name.value = "yingzi";
            this.shadowSprite = this.screen.createSprite(name);
            this.screen.canvas.add(this.shadowSprite);
            this.shadowSprite.setScreenXY(this.sprite.screenX, this.sprite.screenY);
        }
    }

}

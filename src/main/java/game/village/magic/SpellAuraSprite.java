/*
 * Tile cell for one CellSlot that shows a glow effect and a countdown, and emits fading particles
 * while the slot has cellFlag 1. State 0 means the cooldown is over (glow at full alpha, timer
 * hidden) and state 1 means it is running (timer shown and refreshed on each draw). runTasks moves
 * between the states by comparing cdEndTime with game.clock, fades the glow in as the cooldown
 * elapses and spawns MagicParticle tasks. bindLayout and then setItem must come before onShow,
 * which looks up the layers and reads the slot.
 */
package game.village.magic;

import engine.Actor;
import app.config.GameState;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.layout2.TiledImageLayer;
import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import m.au.magicspace.CellSlot;

public final class SpellAuraSprite extends TileCell {
    public CellSlot slot;
    public boolean started;
    public NestedEffectLayer glowSprite;
    public LayoutNode sprite;
    public TiledImageLayer timerLabel;
    public int state;
    public int particleCount;
    public UiCache scene;

    /**
     * Formats cdEndTime minus now as hours, minutes and seconds, each padded to two digits: 3725
     * left gives 01:02:05.
     */
    private Text formatRemainingTime(final int now_time) {
        final int time_left = this.slot.cdEndTime - now_time;
        final int hours = time_left / 3600;
        final int minutes = (time_left - hours * 3600) / 60;
        final int seconds = time_left % 60;
        final Text h_text = Text.valueOf(hours).padLeft(2, '0');
        final Text m_text = Text.valueOf(minutes).padLeft(2, '0');
        final Text s_text = Text.valueOf(seconds).padLeft(2, '0');
        final Text sep_text = Text.ofChar(':');
        return new Text().append(h_text).append(sep_text).append(m_text).append(sep_text).append(s_text);
    }

    /**
     * Shows the layers for the new state; values other than 0 and 1 only store the state.
     */
    private void setState(final int new_state) {
        this.state = new_state;
        switch (this.state) {
            case 0: {
                this.glowSprite.visible = true;
                this.timerLabel.visible = false;
                final NestedEffectLayer glowSprite = this.glowSprite;
                glowSprite.effect.lastFrame = Canvas2.setAlpha(glowSprite.effect.lastFrame, 255);
                break;
            }

            case 1: {
                final int now_time = game.clock.now();
                this.glowSprite.visible = true;
                this.timerLabel.visible = true;
                this.timerLabel.image = this.formatRemainingTime(now_time);
                break;
            }
        }
    }

    @Override
    public final Widget findChild(Text name, final boolean recurse) {
        return Group.findChildAt(this, name, recurse);
    }

    @Override
    public final Rect findById(final int id) {
        return null;
    }

    @Override
    public final void update() {
        if (this.scene != null) {
            this.scene.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(final Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void setItem(final Actor item) {
        this.slot = (CellSlot)item;
    }

    public final void bindLayout(final LayoutNode layout_node) {
        this.sprite = layout_node;
        this.sprite.resourceId = 34;
        this.sprite.hasPendingTasks();
        // The cell's size comes from the bound layout.
        this.screenX = this.sprite.width2;
        this.screenY = this.sprite.height2;
    }

    @Override
    public final void onLayout(final Canvas2 canvas, final int item_id, final int size_limit) {
        // Centres the layout on the given point: with screenX 80 and item_id 200, posX becomes
        // 160.
        this.sprite.posX = (short)(item_id - this.screenX / 2);
        this.sprite.posY = (short)(size_limit - this.screenY / 2);
        this.sprite.width2 = (short)this.screenX;
        this.sprite.height2 = (short)this.screenY;
        this.sprite.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.sprite.draw(canvas);
    }

    @Override
    public final void addChild(final Widget widget, final Action tile) {
        Group.addChild(this, widget, tile);
    }

    @Override
    public final void removeChild(final Widget widget, final Action tile) {
        Group.removeChild(this, widget, tile);
    }

    @Override
    public final void draw(final Canvas2 canvas) {
        // Children are drawn before the layout here, so the layout covers them.
        Group.drawChildren(this, canvas);
        this.sprite.posX = (short)Widget.originX(this);
        this.sprite.posY = (short)Widget.originY(this);
        this.sprite.width2 = (short)this.screenX;
        this.sprite.height2 = (short)this.screenY;
        this.sprite.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // While the cooldown runs, the timer text is rebuilt from the clock on every draw.
        if (this.state == 1) {
            final int now_time = game.clock.now();
            this.timerLabel.image = this.formatRemainingTime(now_time);
        }
        this.sprite.draw(canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        this.sprite.renderFrame();
        // The effect's frame is set once, on the first run after its stage has loaded.
        if (!this.started && this.glowSprite.effect.stage.isLoaded()) {
            this.started = true;
            this.glowSprite.effect.setFrame(1, 0);
        }
        // Slots without cellFlag 1 get no state changes and no particles.
        if (this.slot.cellFlag == 1) {
            final int now_time = game.clock.now();
            switch (this.state) {
                case 0: {
                    // A cdEndTime equal to now still counts as cooling down.
                    if (this.slot.cdEndTime >= now_time) {
                        this.setState(1);
                        break;
                    }
                    break;
                }

                case 1: {
                    if (this.slot.cdEndTime < now_time) {
                        this.setState(0);
                        break;
                    }
                    break;
                }
            }
            final int time_left = this.slot.cdEndTime - now_time;
            int life_percent = 0;
            // After the cooldown three attempts are made, and a life_percent of 200 beats any roll
            // from 0 to 100, so each attempt spawns a particle.
            if (time_left < 0) {
                this.particleCount = 3;
                life_percent = 200;
            }
            else {
                // share of the cooldown already elapsed, in percent
                final int cooldown_remains = 28801 - time_left;
                // Example: 14401 left gives 14400 elapsed, 14400 / 288 = 50 percent, a glow alpha
                // of 50 * 255 / 100 = 127, and two attempts that each spawn with about even odds.
                final int cooldown_cycle = 288;
                life_percent = cooldown_remains / cooldown_cycle;
                this.particleCount = 2;
                final int alpha_range = life_percent * 255 / 100;
                final NestedEffectLayer glowSprite = this.glowSprite;
                glowSprite.effect.lastFrame = Canvas2.setAlpha(glowSprite.effect.lastFrame, alpha_range);
            }
            final Rect local_screen = new Rect();
            local_screen.x = Widget.originX(this);
            local_screen.y = Widget.originY(this);
            local_screen.width = this.screenX;
            local_screen.height = this.screenY;
            final Text sprite_id = new Text("magicspace1");
            // Each attempt rolls once; a particle spawns when the roll is below life_percent.
            for (int index = 0; index < this.particleCount; ++index) {
                final int chance = game.random.nextInt(0, 100);
                if (chance < life_percent) {
                    // Every particle takes its own sprite from the pak cache.
                    final Sprite new_sprite = game.pakCache.getPakByName(sprite_id, null);
                    final MagicParticle particle_action = new MagicParticle();
                    particle_action.sprite = new_sprite;
                    particle_action.index = index;
                    final GameState game_state = GameState.getInstance();
                    // this_y bounds the x range and this_x the y range, so the spawn point is
                    // uniform over the widget's rectangle; it is then converted to fixed point.
                    final int this_y = local_screen.x + local_screen.width;
                    final int this_x = local_screen.y + local_screen.height;
                    final int origin_y = game_state.random.nextInt(local_screen.x, this_y);
                    final int origin_x = game_state.random.nextInt(local_screen.y, this_x);
                    particle_action.x = FixedMath.fromInt(origin_y);
                    particle_action.y = FixedMath.fromInt(origin_x);
                    int dx_min = 0;
                    dx_min = FixedMath.addScaled(dx_min, -400);
                    int dx_max = 0;
                    dx_max = FixedMath.addScaled(dx_max, 400);
                    // Speeds on each axis lie between FixedMath.addScaled(0, -400) and
                    // FixedMath.addScaled(0, 400).
                    particle_action.dx = game_state.random.nextInt(dx_min, dx_max);
                    int dy_min = 0;
                    dy_min = FixedMath.addScaled(dy_min, -400);
                    int dy_max = 0;
                    dy_max = FixedMath.addScaled(dy_max, 400);
                    particle_action.dy = game_state.random.nextInt(dy_min, dy_max);
                    // Starting at alpha 0 with phase 20, the particle fades in before
                    // MagicParticle turns it around.
                    particle_action.phase = 20;
                    new_sprite.lastFrame = Canvas2.setAlpha(new_sprite.lastFrame, 0);
                    // The same random scale on both axes keeps the particle's proportions.
                    new_sprite.scaleX = game_state.random.nextInt(3000, 10000);
                    new_sprite.scaleY = new_sprite.scaleX;
                    // Added as a task of this cell.
                    Widget.addTask(this, particle_action);
                }
            }
        }
        Group.dispatchInput(this);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean isTappable() {
        return false;
    }

    @Override
    public final Actor getItem() {
        return this.slot;
    }

    @Override
    public final TileCell newCell() {
        // The copy gets no slot; setItem must be called on it before onShow.
        final LayoutNode new_sprite = this.sprite.createCopy();
        final SpellAuraSprite new_cell = new SpellAuraSprite();
        new_cell.bindLayout(new_sprite);
        return new_cell;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        // Looks up the glow (45) and timer (55) layers in the bound layout and gives the glow its
        // own effect sprite.
        this.glowSprite = (NestedEffectLayer)this.sprite.findById(45);
        this.timerLabel = (TiledImageLayer)this.sprite.findById(55);
        final Text sprite_id = new Text("magicspace1");
        this.glowSprite.effect = game.pakCache.getPakByName(sprite_id, null);
        switch (this.slot.cellFlag) {
            // With cellFlag 0 both layers are hidden and state is set to 1 directly, without
            // setState, so no timer text is built here.
            case 0: {
                this.timerLabel.visible = false;
                this.glowSprite.visible = false;
                this.state = 1;
                break;
            }

            case 1: {
                // With cellFlag 1 the starting state follows the clock.
                final int now_time = game.clock.now();
                if (this.slot.cdEndTime < now_time) {
                    this.setState(0);
                    break;
                }
                this.setState(1);
                break;
            }
        }
    }
}

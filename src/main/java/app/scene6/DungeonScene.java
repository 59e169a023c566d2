/*
 * Single quest card with a selectable effect image. The constructor fetches the GameState
 * singleton, pushes a pak cache layer and creates a UiCache; update clears that cache, pops the
 * layer and passes the quest to the listener. init must run before draw, findById or runTasks,
 * because it builds the sprite, binds the quest texts and resolves the effect holder. After that,
 * frame events either close the card, run the quest's actions and then close it, or step the
 * effect slot through 501 to 523.
 */
package app.scene6;

import app.anim.FadeAction;
import app.condition.ConfigStringLookup;

import app.config.GameState;

import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;

import app.condition.QuestNode;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Sprite;

import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;

public final class DungeonScene extends Widget {
    public GameState game;
    public int slotId;
    public QuestNode petData;
    public Rect position;
    public NestedEffectLayer frame;
    public UiCache resources;
    public LayoutNode sprite;
    public Listener listener;

    public DungeonScene() {
        game = (GameState) DungeonScene.PLACEHOLDER;
        petData = (QuestNode) DungeonScene.PLACEHOLDER;
        // The singleton replaces the placeholder, and every later use of game reads this instance.
        game = GameState.getInstance();
        game.pakCache.pushLayer();
        resources = game.createUiCache();
    }

    private void showPopup() {
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, true, 6, 255, 0);
        app.dialog.DialogManager.show(this, fade);
    }

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return null;
    }

    /**
     * Rects come from the sprite built in init, so this depends on init having run first.
     */
    @Override
    public final Rect findById(int id) {
        return sprite.computeRect(id);
    }

    @Override
    public final void update() {
        resources.clear();
        game.pakCache.popLayer();

        if (listener != null) {
            listener.onComplete(petData);
        }
    }

    /**
     * slotId always starts at 501, whatever resId is; resId only sets the sprite's resource.
     * Element 5 gets the description with user placeholders replaced, and element 1 gets the
     * reward text.
     */
    public final void init(int resId, QuestNode quest, Listener listener) {
        slotId = 501;
        petData = quest;
        this.listener = listener;
        resources.loadScreen(1, -1);
        sprite = resources.createView(1);
        sprite.resourceId = (short) resId;
        sprite.setBounds(0, 0, width, height);
        LayoutNode spriteNode = sprite;
        AnimatedLayer title = (AnimatedLayer) spriteNode.findById(5);
        {
            title.name = game.replaceUserPlaceholders(quest.description, true, game.mapView.userName);
        }
        LayoutNode spriteNode2 = sprite;
        AnimatedLayer reward = (AnimatedLayer) spriteNode2.findById(1);
        {
            reward.name = quest.rewardText();
        }
        // The effect holder is element 10 when it exists, and element 6 otherwise. position is
        // always taken from the same element as the holder.
        frame = (NestedEffectLayer) sprite.findById(10);
        position = sprite.computeRect(10);

        if (frame == null) {
            frame = (NestedEffectLayer) sprite.findById(6);
            position = sprite.computeRect(6);
        }
        // When a quest is present, its npcId selects the effect. getPak is called with the id as
        // text first, then the effect is fetched by id and hidden until draw places it.
        if (quest != null) {
            Text name = Text.valueOf(quest.npcId);
            game.pakCache.getPak(name);
            frame.effect = game.pakCache.getPakById(quest.npcId, null);
            frame.visible = false;
        }
        FadeAction fade = new FadeAction();
        // Fades from 0 up to 255 and starts interaction over the whole widget area.
        FadeAction.start(fade, this, false, 6, 0, 255);
        Widget.beginInteraction(this, fade, 0, 0, width, height);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        sprite.posX = (short) Widget.originX(this);
        sprite.posY = (short) Widget.originY(this);
        sprite.alpha = Canvas2.blend(opacity, pointerState);

        // Place the effect once its atlas has loaded, then mark it visible.
        NestedEffectLayer frame = this.frame;
        if (!frame.visible && frame.effect.stage.isLoaded()) {
            Rect position = this.position;
            // Only effects whose scaleX is 10000 are moved, to x 0 and half the holder height; for
            // example, a height of 120 gives y 60. Any other effect is shown where it already is.
            if (frame.effect.stage.isLoaded() && frame.effect.scaleX == 10000) {
                int tileR = frame.effect.bounds.height;
                int tileB = frame.effect.bounds.y;
                int halfHeight = position.height >> 1;
                frame.effect.setScreenXY(0, halfHeight);
            }
            // Marking the effect visible stops placement from running again until a slot change
            // hides it.
            this.frame.visible = true;
        }

        sprite.draw(canvas);
    }

    @Override
    public final void runTasks() {
        // When the guide is ready and the quest has a pending action, the hint is pointed at rect
        // 7.
        if (game.guideReady) {
            if (petData.hasPendingAction()) {
                Text text = ConfigStringLookup.lookupConfig(518119);
                Rect rect = findById(7);
                game.setPendingDialog(rect, 4, text);
            }
        }
        int renderResult = sprite.renderFrame();

        // Events 4 and 8 only play the sound and close with the popup, while event 7 runs the
        // quest's actions before closing.
        switch (renderResult) {
            case 4:
            case 8:
                game.sound.play(0);
                showPopup();
                break;
            case 7:
                game.sound.play(0);
                petData.executeActions();
                showPopup();
                break;
            case 9:
                // Effect slots cycle through 501..523.
                int value = slotId - 1;
                slotId = value;
                // Stepping back from 501 gives 500, which wraps around to 523.
                if (value < 501) {
                    slotId = 523;
                }
                NestedEffectLayer frame = this.frame;
                int effectKey = slotId;
                Sprite effectName = null;
                // The new effect starts hidden, so draw places it again once its stage has loaded.
                frame.effect = game.pakCache.getPakById(effectKey, effectName);
                this.frame.visible = false;
                break;
            case 11:
                int value2 = slotId + 1;
                slotId = value2;
                // Stepping forward from 523 gives 524, which wraps around to 501.
                if (value2 > 523) {
                    slotId = 501;
                }
                NestedEffectLayer frame2 = this.frame;
                int effectKey2 = slotId;
                Sprite effectName2 = null;
                frame2.effect = game.pakCache.getPakById(effectKey2, effectName2);
                this.frame.visible = false;
                break;
            default:
                break;
        }

    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}

/*
 * Builds and draws one SlotEntry per skill countdown. addSlot creates the main icon and positions
 * it, then places the badge and the turn-count shadow relative to it. draw shows each icon with an
 * optional shake, and with digits from the shadow sprite when five or fewer turns remain. It adds
 * a clipped second copy of the icon that shrinks as the cooldown runs down, and a text overlay on
 * highlighted slots. findMostUrgent picks the slot with the fewest turns; BattleState highlights
 * it and clearHighlights clears every flag.
 */
package game.battle.slots;

import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.res.loader.ResourceLoader;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import battle.layout.Rect;
import game.battle.countdown.Countdown;

// 技能冷却槽位列表
public final class SlotManager extends Actor {
    public ObjectList entries = null;
    public int count;

    public SlotManager() {
        this.entries = new ObjectList();
    }

    /**
     * Returns the first slot whose countdown has the key, or null when no slot matches.
     */
    public final SlotEntry findByKey(int key) {
        for (int i = 0, entryCount = this.entries.size(); i < entryCount; i++) {
            SlotEntry slot = ((SlotEntry) this.entries.get(i));
            if (slot.countdown.key == key) {
                return slot;
            }
        }
        return null;
    }

    // 创建槽位: 主图标、位置、剩余回合数、徽章和阴影
    public final SlotEntry addSlot(SpriteFile spriteFile, int x, int y, Countdown countdown, SpriteFile badgeFile) {
        SlotEntry slot = new SlotEntry();
        // Sprite 主图标
        slot.mainSprite = Sprite.create(spriteFile);
        // Dividing 300000 by the size scales the icon to 30 units at 1/10000 scale. A width of 60
        // gives 5000, and 60*5000/10000 = 30.
        slot.mainSprite.scaleX = 300000 / slot.mainSprite.bounds.width;
        slot.mainSprite.scaleY = 300000 / slot.mainSprite.bounds.height;

        Sprite sprite = slot.mainSprite;
        // The adjusted point is shifted by the bounds origin so the sprite's bounds, not its raw
        // origin, land on it.
        sprite.setScreenXY(MathUtil.adjustByFlags(sprite.bounds.width, x, 30, 3) - sprite.bounds.x, MathUtil.adjustByAltFlags(sprite.bounds.height, y, 30, 3) - sprite.bounds.y);

        this.entries.add(slot);

        int posX = slot.mainSprite.screenX;
        int posY = slot.mainSprite.screenY;
        // The first position is kept as the slot's start point.
        slot.startX = posX;
        slot.startY = posY;

        // 剩余回合数
        slot.countdown = countdown;

        // 大招圆按钮 Sprite
        slot.badge = Sprite.create(badgeFile);
        slot.badge.setFrame(1, 0);
        slot.badge.scaleX = 5000;
        slot.badge.scaleY = 5000;
        slot.badge.setScreenXY(slot.mainSprite.screenX, slot.mainSprite.screenY);

        // 剩余多少回合的图片倒计时 Sprite
        slot.shadow = Sprite.create(badgeFile);
        slot.shadow.setFrame(0, 0);
        slot.shadow.scaleX = 2500;
        slot.shadow.scaleY = 2500;

        // These are the scaled half sizes: 15 for the 30-unit icon, and 5 for a 40-wide shadow at
        // 2500. The shadow is shifted by their difference, here 10, from the icon's point.
        int slotScaledW = slot.mainSprite.scaleX * slot.mainSprite.bounds.width / 2 / 10000;
        int slotScaledH = slot.mainSprite.scaleY * slot.mainSprite.bounds.height / 2 / 10000;
        int shadowScaledW = slot.shadow.scaleX * slot.shadow.bounds.width / 2 / 10000;
        int shadowScaledH = slot.shadow.scaleY * slot.shadow.bounds.height / 2 / 10000;
        int offX = (slotScaledW - shadowScaledW) + slot.mainSprite.screenX;
        int offY = (slotScaledH - shadowScaledH) + slot.mainSprite.screenY;
        slot.shadow.setScreenXY(offX, offY);

        return slot;
    }

    public final void clearHighlights() {
        int entryCount = this.entries.size();
        for (int i = 0; i < entryCount; i++) {
            ((SlotEntry) this.entries.get(i)).highlighted = false;
        }
    }

    public final void draw(Canvas2 canvas) {
        int entryCount = this.entries.size();

        for (int i = 0; i < entryCount; i++) {
            SlotEntry slot = ((SlotEntry) this.entries.get(i));

            // With 1 to 5 turns left, the shadow shows frame remaining-1, so 3 turns shows frame
            // 2. At 0 it is hidden, and above 5 it is not drawn.
            if (slot.countdown.remaining <= 5) {
                slot.shadow.visible = true;

                if (slot.countdown.remaining > 0) {
                    int frame = slot.countdown.remaining - 1;
                    slot.shadow.setFrameIndex(frame);
                } else {
                    slot.shadow.visible = false;
                }

                // A drop since the last frame restarts the pop-in. The scale is
                // (duration-delay)*5000/duration/2, which grows from 0 to 2500 over five frames
                // with a duration of 5.
                if (slot.lastCount > slot.countdown.remaining) {
                    slot.delay = slot.duration;
                }

                slot.shadow.scaleY = slot.shadow.scaleX = (slot.duration - slot.delay) * 5000 / slot.duration / 2;
            } else {
                slot.shadow.visible = false;
            }

            // delay counts down once per draw and stops at 0, which holds the shadow at its full
            // 2500 scale.
            slot.delay--;
            if (slot.delay < 0) {
                slot.delay = 0;
            }
            slot.lastCount = slot.countdown.remaining;
            int xOff = 0, yOff = 0;
            // An odd left value shakes along x and an even one along y. Negating left keeps its
            // parity, so the axis stays fixed while height counts down and the sign flips every
            // frame; at 0 the shake is dropped.
            if (slot.animation != null) {
                Rect anim = slot.animation;
                if ((anim.left % 2) != 0) {
                    xOff = MathUtil.scaleSigned(anim.top, anim.left, anim.width, anim.height);
                }

                anim = slot.animation;
                if ((anim.left % 2) == 0) {
                    yOff = MathUtil.scaleSigned(anim.top, anim.left, anim.width, anim.height);
                }

                anim = slot.animation;
                if (anim.height > 0) {
                    anim.height--;
                    anim.left *= -1;
                } else {
                    slot.animation = null;
                }
            }

            // The icon is drawn twice: once normally with lastFrame -1, and once inside the clip
            // below with a different lastFrame value.
            slot.mainSprite.lastFrame = -1;

            slot.badge.draw(canvas, xOff, yOff);
            slot.mainSprite.draw(canvas, xOff, yOff);

            // The clip is a 30-unit square, 15 units around the icon's point, moved down by 30 -
            // remaining*30/resetTo. With 1 turn of 4 it moves 23, leaving the bottom 7 units. With
            // remaining equal to resetTo it covers the whole icon, and with 0 it covers nothing.
            int left = slot.mainSprite.screenX - 15;
            int top = slot.mainSprite.screenY - 15;
            // A zero resetTo is checked before dividing; it then covers nothing when remaining is
            // 0 and the whole icon otherwise.
            if (slot.countdown.resetTo != 0) {
                top += (30 - (slot.countdown.remaining * 30) / slot.countdown.resetTo);
            } else if (slot.countdown.remaining == 0) {
                top += 30;
            }
            canvas.save();
            canvas.clipRect(left, top, 30, 30);
            slot.mainSprite.lastFrame = -8553091;
            slot.mainSprite.draw(canvas, 0, 0);
            canvas.restore();

            Text.valueOf(slot.countdown.level);
            Text.valueOf(slot.countdown.remaining);

            if (slot.shadow.visible) {
                slot.shadow.draw(canvas, 0, 0);
            }
            if (slot.highlighted) {
                // Highlighted slots get a text resource drawn over the same 30-unit square as the
                // icon.
                canvas.drawTextAligned(ResourceLoader.loadSprite(150357), -65536, 0, slot.mainSprite.screenX - 15, slot.mainSprite.screenY - 15, 30, 30, 495, 3);
            }
        }
    }

    // 找到剩余回合最少的英雄
    public final SlotEntry findMostUrgent() {
        // The search starts at 100, so a slot with 100 or more turns left is never picked. Ties
        // keep the earlier slot, and an empty list returns null.
        int lowest = 100;
        SlotEntry slot = null;
        for (int i = 0, entryCount = this.entries.size(); i < entryCount; i++) {
            SlotEntry entry = (SlotEntry) this.entries.get(i);
            if (entry.countdown.remaining < lowest) {
                lowest = entry.countdown.remaining;
                slot = entry;
            }
        }
        return slot;
    }
}

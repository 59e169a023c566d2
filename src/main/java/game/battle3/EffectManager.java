/*
 * Keeps the status-effect sprites drawn over one fighter. addStatus and removeStatus read a
 * SkillData's flags and turn them into slot numbers from 0 to 20; addEffect picks a sprite for a
 * slot, draws it at the fighter's screen position and records it in effects as a BuffHolder, while
 * removeEffect takes it off both the list and the canvas. refreshEffects puts every recorded
 * sprite back on the fighter and steps its animation, and clearEffects drops them all. Every add
 * and remove touches both the effects list and the screen canvas, which keeps the two in step.
 */
package game.battle3;

import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.sprite.Sprite;
import battle.buff.BuffHolder;
import battle.skill.SkillData;

public final class EffectManager extends Actor {
    public int slotCount;
    public ObjectList effects = null;
    /**
     * Taken from parentNode when the object is built; every drawing step reaches the screen, the
     * canvas and the fighter's sprite position through this reference.
     */
    public Fighter world = (Fighter) parentNode;

    public EffectManager() {
        this.effects = new ObjectList();
    }

    /**
     * Finds the first holder whose slot matches by a linear scan, then removes it from the list
     * and its sprite from the canvas; when no holder has that slot, nothing happens.
     */
    private void removeEffect(int targetSlot) {
        int count = this.effects.size();
        BuffHolder target = null;
        for (int i = 0; i < count; i++) {
            BuffHolder holder = (BuffHolder) this.effects.get(i);
            if (holder.slot == targetSlot) {
                target = holder;
                break;
            }
        }
        if (target != null) {
            this.effects.remove(target);
            this.world.screen.canvas.remove(target.buff);
        }
    }

    private void addEffect(int effectId) {
        // Starts with the slot-0 sprite name, so any id outside 0 to 20 falls through the default
        // branch and still draws that sprite.
        Text spriteName = new Text("xuanyun");
        switch (effectId) {
            case 0:
                spriteName = new Text("xuanyun");
                break;
            case 1:
                spriteName = new Text("shuimian");
                break;
            case 2:
                spriteName = new Text("zhongdu");
                break;
            case 3:
                spriteName = new Text("mabi");
                break;
            case 4:
                spriteName = new Text("zhongdu");
                break;
            case 5:
                spriteName = new Text("zhongdu");
                break;
            case 6:
                spriteName = new Text("hunluan");
                break;
            case 7:
                spriteName = new Text("hudun");
                break;
            case 8:
                spriteName = new Text("xuanyun");
                break;
            case 9:
                spriteName = new Text("zhongdu");
                break;
            case 10:
                spriteName = new Text("fengYin");
                break;
            case 11:
                spriteName = new Text("shiFuHuDun");
                break;
            case 12:
                spriteName = new Text("bingDong");
                break;
            case 13:
                spriteName = new Text("jiaGong");
                break;
            case 14:
                spriteName = new Text("jiaFang");
                break;
            case 15:
                spriteName = new Text("jiaGF");
                break;
            case 16:
                spriteName = new Text("jiangGong");
                break;
            case 17:
                spriteName = new Text("jiangFang");
                break;
            case 18:
                spriteName = new Text("jiangGF");
                break;
            case 19:
                spriteName = new Text("shiming");
                break;
            case 20:
                spriteName = new Text("shihua");
                break;
            default:
                break;
        }
        // Clearing the slot first means adding an effect that is already shown replaces its sprite
        // instead of stacking a second one, so each slot holds at most one holder.
        removeEffect(effectId);
        Sprite effectSprite = this.world.screen.createSprite(spriteName);
        this.world.screen.canvas.add(effectSprite);
        // The new sprite starts at the fighter's current screen position; later moves are applied
        // by refreshEffects.
        effectSprite.setScreenXY(this.world.sprite.screenX, this.world.sprite.screenY);
        effectSprite.spareY = 1;
        BuffHolder holder = new BuffHolder();
        holder.buff = effectSprite;
        holder.slot = effectId;
        this.effects.add(holder);
    }

    /**
     * Removes each holder's sprite from the canvas before clearing the list, because once the list
     * is cleared the sprites can no longer be reached to remove them.
     */
    public final void clearEffects() {
        int count = this.effects.size();
        for (int i = 0; i < count; i++) {
            BuffHolder holder = (BuffHolder) this.effects.get(i);
            this.world.screen.canvas.remove(holder.buff);
        }
        this.effects.clear();
    }

    /**
     * For each effect, snaps the sprite to the fighter's screen position, then, when offsetX is
     * zero or more, overrides only the x. For example, an offsetX of -1 leaves the sprite on the
     * fighter, while an offsetX of 40 puts it at x 40 with the fighter's y. The last step advances
     * its animation frame.
     */
    public final void refreshEffects(int offsetX) {
        int count = this.effects.size();
        for (int i = 0; i < count; i++) {
            BuffHolder holder = (BuffHolder) this.effects.get(i);
            holder.buff.setScreenXY(this.world.sprite.screenX, this.world.sprite.screenY);
            if (offsetX >= 0) {
                holder.buff.setScreenXY(offsetX, holder.buff.screenY);
            }
            holder.buff.cycleFrame();
        }
    }

    /**
     * Each flag is checked on its own, so one call can clear several slots; a flag at 0 removes
     * its slot's sprite whether or not one is shown.
     */
    public final void removeStatus(SkillData skill) {
        if (skill.yun == 0) {
            removeEffect(0);
        }
        if (skill.shui == 0) {
            removeEffect(1);
        }
        if (skill.zhongDu == 0) {
            removeEffect(2);
        }
        if (skill.fengYin == 0) {
            removeEffect(10);
        }
        if (skill.maBi == 0) {
            removeEffect(3);
        }
        int pgFg = skill.pgFg;
        int huiFu = skill.huiFu;
        if (skill.kongZhi == 0) {
            removeEffect(6);
        }
        if (skill.huDun == 0) {
            removeEffect(7);
        }
        if (skill.link == 0) {
            removeEffect(8);
        }
        if (skill.jF == 0) {
            removeEffect(9);
        }
        if (skill.shiFuHuDun == 0) {
            removeEffect(11);
        }
        if (skill.dong == 0) {
            removeEffect(12);
        }
        if (skill.slotB == 0) {
            removeEffect(14);
        }
        if (skill.slotC == 0) {
            removeEffect(15);
        }
        if (skill.slotD == 0) {
            removeEffect(16);
        }
        if (skill.slotE == 0) {
            removeEffect(17);
        }
        if (skill.slotF == 0) {
            removeEffect(18);
        }
        if (skill.shiMing == 0) {
            removeEffect(19);
        }
        if (skill.shiHua == 0) {
            removeEffect(20);
        }
    }

    /**
     * An if-else chain, so at most one effect is added per call, and it is the first flag at 1 in
     * this order. For example, with yun and dong both at 1, only slot 0 is drawn. A 1 in pgFg,
     * huiFu, link, jF or slotA ends the chain without adding anything, which also hides any later
     * flag.
     */
    public final void addStatus(SkillData skill) {
        if (skill.yun == 1) {
            addEffect(0);
        } else if (skill.shui == 1) {
            addEffect(1);
        } else if (skill.zhongDu == 1) {
            addEffect(2);
        } else if (skill.maBi == 1) {
            addEffect(3);
        } else if (skill.pgFg == 1 || skill.huiFu == 1) {
        } else {
            if (skill.kongZhi == 1) {
                addEffect(6);
            } else if (skill.huDun == 1) {
                addEffect(7);
            } else if (skill.link == 1) {
            } else {
                if (skill.jF == 1) {
                    return;
                }
                if (skill.fengYin == 1) {
                    addEffect(10);
                } else if (skill.shiFuHuDun == 1) {
                    addEffect(11);
                } else if (skill.dong == 1) {
                    addEffect(12);
                } else if (skill.slotA == 1) {
                } else {
                    if (skill.slotB == 1) {
                        addEffect(14);
                    } else if (skill.slotC == 1) {
                        addEffect(15);
                    } else if (skill.slotD == 1) {
                        addEffect(16);
                    } else if (skill.slotE == 1) {
                        addEffect(17);
                    } else if (skill.slotF == 1) {
                        addEffect(18);
                    } else if (skill.shiMing == 1) {
                        addEffect(19);
                    } else if (skill.shiHua == 1) {
                        addEffect(20);
                    }
                }
            }
        }
    }
}

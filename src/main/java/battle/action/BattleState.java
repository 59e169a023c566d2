/*
 * Runs as a phase machine over successive ticks. When nextPhase holds a new phase, that phase's
 * setup runs once, and then the work for the current phase runs every tick. Phase 11 spawns the
 * sprite at the map's screen point and adds it to the canvas and the active sprite list. Phase 12
 * moves it in 30 steps from the screen centre to the main icon of the slot with the fewest
 * remaining turns. Phase 13 plays the hit frames, and phase 15 counts down before tick returns
 * true. The track is the right one in mode 0 and the left one otherwise.
 */
package battle.action;

import app.core.SessionState;
import app.mathutil.Canvas2;
import app.mathutil.Point2;
import app.mathutil.ScreenMetrics;
import app.sprite.Sprite;
import battle.layout.Layout;
import battle.skill.SkillData;
import game.battle.slots.SlotEntry;
import game.battle3.BattleScreen;

// 动作: 生成精灵，移动到剩余回合最少的槽位，播放被击帧
public final class BattleState extends ActionNode {

    /**
     * Holds the start and end points, the step count and the per-step deltas scaled by 10000, all
     * set up when phase 12 begins.
     */
    public Layout movement;
    public Sprite sprite = null;

    @Override
    public final void draw(Canvas2 canvas) {
        ActionNode.drawLabel(this, canvas);
        // The sprite stays hidden until it exists and its animIndex is above 0.
        if (sprite != null && sprite.animIndex > 0) {
            sprite.draw(canvas, 0, 0);
        }
    }

    @Override
    public final boolean tick() {
        // ActionNode.load runs before the phase fields are read on each tick.
        ActionNode.load(this);
        int screenWidth = ScreenMetrics.getScaledWidth();
        int screenHeight = ScreenMetrics.getScaledHeight();

        // Values of 2 or less, including the -1 set here, mean no transition is pending. Resetting
        // nextPhase to -1 makes each phase's setup run only once.
        if (nextPhase > 2) {
            phase = nextPhase;
            nextPhase = -1;
            switch (phase) {
                case 11: { // 出现
                    // 阶段11: 创建Sprite并加入屏幕
                    this.cache.guide.applyTrigger(44);
                    // 创建Sprite
                    this.sprite = BattleScreen.loadScaledSprite(this.effects);
                    Point2 screenPoint = new Point2();
                    screenPoint.x = battle.mapData.screenX;
                    screenPoint.y = battle.mapData.screenY;
                    this.sprite.setScreenXY(screenPoint.x, screenPoint.y);

                    // 模式为1时设置方向
                    if (SessionState.mode == 1) {
                        this.sprite.setDirection(2);
                    }

                    // 加入画布和活动精灵列表
                    battle.canvas.add(this.sprite);
                    battle.activeSprites.add(this.sprite);

                    this.timer = 13;
                    break;
                } // end 出现
                case 12: { // 移动
                    // 阶段12: 切换到帧1，放到屏幕中心，并设置移动动画的起止坐标
                    this.sprite.setFrame(1, 0);
                    // The shifts halve the scaled screen size; a width of 480 gives x 240.
                    this.sprite.setScreenXY(screenWidth >> 1, screenHeight >> 1);
                    // Scale is in units of 1/10000; a grid ratio of 3/2 gives 15000, that is 1.5
                    // times.
                    this.sprite.scaleX = this.battle.canvas.grid.scaleNum * 10000 / this.battle.canvas.grid.scaleDen;
                    this.sprite.scaleY = this.sprite.scaleX;

                    // 创建Layout动画
                    this.movement = new Layout();
                    SlotEntry slot;

                    if (SessionState.mode == 0) {
                        slot = this.battle.rightTrack.findMostUrgent();
                    } else {
                        slot = battle.leftTrack.findMostUrgent();
                    }

                    // With no slot, the action jumps to phase 15 and returns before the per-tick
                    // switch, so the move code never runs without a target.
                    if(slot == null) {
                        this.nextPhase = 15;
                        return false;
                    }

                    this.movement.startX = sprite.screenX;
                    this.movement.startY = sprite.screenY;
                    this.movement.endX = slot.mainSprite.screenX;
                    this.movement.endY = slot.mainSprite.screenY;
                    this.movement.steps = 30;
                    this.movement.step = 0;
                    // Deltas are kept scaled by 10000 to keep the fraction. Moving from x 100 to
                    // 400 gives 300*10000/30 = 100000 per step.
                    this.movement.stepX = (this.movement.endX - this.movement.startX) * 10000 / this.movement.steps;
                    this.movement.stepY = (this.movement.endY - this.movement.startY) * 10000 / this.movement.steps;
                    break;
                } // end 移动
                case 13: { // 被击帧
                    // 阶段13: 复用阶段11创建的sprite, 设置帧2
                    sprite.setFrame(2, 0);
                    break;
                } // end 被击帧
                case 15: { // 完结
                    // 阶段15: 清理引用并设置计时器
                    this.effects = null;
                    this.timer = 5;
                    break;
                } // end 完结
            }
        }

        switch (phase) {
            case 11: // 出现
                // 阶段11: 等待动画完成, 进入下一阶段
                if (sprite.isLastFrame()) {
                    this.nextPhase = 12;
                }
                break; // end 出现

            case 12: { // 移动
                // 阶段12: 移动动画逐步插值, 完成后进入阶段13
                int interpX = movement.startX + movement.stepX * movement.step / 10000;
                int interpY = movement.startY + movement.stepY * movement.step / 10000;

                Point2 screenPoint = new Point2();
                screenPoint.x = interpX;
                screenPoint.y = interpY;

                sprite.setScreenXY(screenPoint.x, screenPoint.y);
                // 检查是否完成
                if (movement.advance()) {
                    // 移动结束, 设置最终位置
                    sprite.setScreenXY(movement.endX, movement.endY);

                    nextPhase = 13;
                }
                break;
            } // end 移动

            case 13: { // 被击帧
                // 阶段13: 等待被击帧动画完成
                if (sprite.advanceFrame()) {
                    SlotEntry slot;

                    // 判断英雄是否放大招
                    boolean isUltimate = this.unit.kind == 1;

                    if (isUltimate) {
                        if (SessionState.mode == 0) {
                            slot = this.battle.rightTrack.findMostUrgent();
                        } else {
                            slot = battle.leftTrack.findMostUrgent();
                        }

                        // Phase 15 follows either way. A highlighted slot makes SlotManager.draw
                        // show its text overlay over that icon.
                        if (slot == null) {
                            nextPhase = 15;
                        } else {
                            slot.highlighted = true;
                        }
                    }
                    nextPhase = 15;
                }
                break;
            } // end 被击帧
            case 15: { // 完结
                // 阶段15: 计时器递减, 到0则返回true完结
                if (this.timer > 0) {
                    this.timer--;
                } else {
                    return true;
                }
                break;
            } // end 完结
        }
        return false;
    }
}

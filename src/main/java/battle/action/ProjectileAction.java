/*
 * Plays a three-step clone skill after the shared intro. Phase 11 puts the effect on each fighter
 * in list and waits 20 ticks. Phase 12 places another copy at the tile named by the first
 * fighter's AdvancedSkillData, showing frame 1, and waits 13 ticks. Phase 13 builds a new clone
 * Fighter from that data's fenShen config and places it at side and indexTo. tick returns true
 * from phase 13 on.
 */
package battle.action;

import app.mathutil.Canvas2;
import app.mathutil.Point2;
import app.sprite.Sprite;
import battle.skill.AdvancedSkillData;
import game.battle3.BattleScreen;
import game.battle3.Fighter;

public final class ProjectileAction extends ActionNode
{
	
	@Override
	public final void draw(Canvas2 canvas)
	{
		drawLabel(this, canvas);
	}

	
	@Override
	public final boolean tick()
	{
		load(this);
		Sprite spriteInfo;
		if (this.nextPhase > 2) {
			this.phase = this.nextPhase;
			this.nextPhase = -1;
			switch (this.phase) {
				case 11:
					 {
						this.cache.sound.play(44);
						int count = list.size();
						int i = 0;
						while (i < count) {
							Fighter fighter = (Fighter) list.get(i);
							sendUnitEvent(this, fighter);
							i++;
						}
						// effects is kept here because phase 12 loads its tile sprite from it, and
						// it is set to null only after that.
						this.timer = 20;
					}
				break;
				case 12:
					 {
						AdvancedSkillData data = (AdvancedSkillData) ((Fighter) list.get(0)).actionData;
						Point2 pos = this.battle.getTilePosition(data.side, data.indexTo);
						spriteInfo = BattleScreen.loadScaledSprite(this.effects);
						spriteInfo.setScreenXY(pos.x, pos.y);
						if (this.unit.action.baseIndex == 1) {
							spriteInfo.setDirection(2);
						}
						spriteInfo.setFrame(1, 0);
						this.battle.canvas.add(spriteInfo);
						this.battle.activeSprites.add(spriteInfo);
						this.timer = 13;
						this.effects = null;
					}
				break;
				case 13:
					 {
						Fighter fighter = (Fighter) this.list.get(0);
						Fighter newFighter = new Fighter();
						AdvancedSkillData action = (AdvancedSkillData) fighter.actionData;
						newFighter.battleLink = action.fenShen;
						// hpStart is zeroed on the config object held by the skill data before
						// applyTo copies it into the clone, and that change stays on
						// action.fenShen.
						newFighter.battleLink.hpStart = 0;
						newFighter.battleLink.applyTo(newFighter);
						newFighter.animSet = newFighter.battleLink.getModel();
						newFighter.isClone = true;
						this.battle.placeUnit(newFighter, action.side, action.indexTo);
					}
				default:
			}
		}
		switch (this.phase) {
			case 11:
				 {
				if (this.timer > 0) {
					--this.timer;
				} else {
					this.nextPhase = 12;
				}
			}
				break;
			case 12:
				 {
				if (this.timer > 0) {
					--this.timer;
				} else {
					this.nextPhase = 13;
				}
			}
				break;
			case 13:
				return true;
			default:
		}
		return false;
	}

}

/*
 * Deploys a unit onto a battle tile once the shared intro phases finish. Phase 11 plays a sound,
 * places the effect sprite at the tile named by the first target's SkillData and waits 13 ticks.
 * Phase 12 takes the fighter at index extra from the reserve list for side 0, or from the dead
 * list otherwise, sets its hp to rate and seats it in the player or enemy slot indexTo. tick
 * returns true only from phase 12 on.
 */
package battle.action;

import app.mathutil.Canvas2;
import app.mathutil.Point2;
import app.sprite.Sprite;
import battle.skill.SkillData;
import game.battle3.BattleScreen;
import game.battle3.Fighter;

public final class DeployAction extends ActionNode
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

		// Values above 2 are subclass phases left pending by load. Their entry work runs once,
		// then the per-tick switch below runs in the same call.
		if (this.nextPhase > 2) {
			this.phase = this.nextPhase;
			this.nextPhase = -1;
			switch (this.phase) {
				case 11:
					 {
						this.cache.sound.play(44);
						// The first entry of unit.targets must be a SkillData holding side,
						// extra, rate and indexTo.
						SkillData data = (SkillData) this.unit.targets.get(0);
						Point2 pos = this.battle.getTilePosition(data.side, data.indexTo);
						spriteInfo = BattleScreen.loadScaledSprite(this.effects);
						spriteInfo.setScreenXY(pos.x, pos.y + 1);
						if (this.unit.action.baseIndex == 1) {
							spriteInfo.setDirection(2);
						}
						this.battle.canvas.add(spriteInfo);
						this.battle.activeSprites.add(spriteInfo);
						this.effects = null;
						this.timer = 13;
					}
				break;
				case 12:
					 {
						SkillData data = (SkillData) this.unit.targets.get(0);
						Point2 pos = this.battle.getTilePosition(data.side, data.indexTo);
						if (data.side == 0) {
							Fighter fighter = (Fighter) this.battle.reserveUnits.get(data.extra);
							fighter.enterBattle();
							fighter.hp = data.rate;
							fighter.sprite.setScreenXY(pos.x, pos.y);
							this.battle.playerUnits.set(data.indexTo, fighter);
						} else {
							Fighter fighter = (Fighter) this.battle.deadUnits.get(data.extra);
							fighter.enterBattle();
							fighter.hp = data.rate;
							fighter.sprite.setScreenXY(pos.x, pos.y);
							this.battle.enemyUnits.set(data.indexTo, fighter);
						}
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
				return true;
			default:
		}
		return false;
	}

}

/*
 * Applies the skill effect to every fighter in list after the shared intro phases, waits 13 ticks,
 * then sets each fighter's stage to 3. tick reports completion only once every listed fighter is
 * ready, so an empty list finishes as soon as phase 12 starts.
 */
package battle.action;

import app.mathutil.Canvas2;
import game.battle3.Fighter;

public final class FormAction extends ActionNode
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
						// The effect file is dropped once every fighter has its own sprite.
						this.effects = null;
						this.timer = 13;
					}
				break;
				case 12:
					 {
						int count = list.size();
						int i = 0;
						while (i < count) {
							((Fighter) list.get(i)).stage = 3;
							i++;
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
				 {
				int i = 0;
				int count = list.size();
				while (i < count) {
					if (!((Fighter) list.get(i)).ready) {
						return false;
					}
					i++;
				}
				return true;
			}
			default:
		}
		return false;
	}

}

/*
 * Runs a staggered group skill after the shared intro. The first fighter in list gets its effect
 * when phase 11 starts and the rest get theirs when the 30-tick timer reaches 15. Phase 12 then
 * sets every fighter's stage to 3, and tick finishes once every listed fighter is ready.
 */
package battle.action;

import app.mathutil.Canvas2;
import game.battle3.Fighter;

public final class RallyAction extends ActionNode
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
						int i = 0;
						int count = 0;
						// With count 0 and <= the loop body runs once, for index 0 only, so list
						// needs at least one fighter.
						while (i <= count) {
							Fighter fighter = (Fighter) list.get(i);
							sendUnitEvent(this, fighter);
							i++;
						}
						this.timer = 30;
					}
				break;
				case 12:
					 {
						int i = 0;
						int count = list.size();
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
					// the remaining fighters get their effect halfway through
					if (this.timer == 15) {
						int i = 1;
						int count = list.size();
						while (i < count) {
							Fighter fighter = (Fighter) list.get(i);
							sendUnitEvent(this, fighter);
							i++;
						}
						// Set to null only after the second batch, which still reads effects.
						this.effects = null;
					}
					--this.timer;
				} else {
					this.nextPhase = 12;
				}
			}
				break;
			case 12:
				 {
				int count = list.size();
				int i = 0;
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

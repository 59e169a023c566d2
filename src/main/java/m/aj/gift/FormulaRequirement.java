/*
 * Holds the stuff amounts and minimum level that one formula part needs, and checks them against
 * the shared GameState in isMet.
 */
package m.aj.gift;

import app.config.GameState;

import engine.Actor;

import app.mathutil.RenderContext;

import app.mathutil.Text;

import app.mathutil.ObjectList;

public final class FormulaRequirement extends Actor {
	public RenderContext requirements = null;// <Text, Text>
	public int minLevel;
	
	public FormulaRequirement() {
		requirements = new RenderContext();
	}
	
	/**
	 * True only if player attribute 7 is at least minLevel and each requirement's stuff count is
	 * at least its amount. For example, needing 3 of stuff 101 while holding 2 gives false. Keys
	 * and values must be integer text for Integer.parseInt.
	 */
	public final boolean isMet() {
		GameState gs = GameState.getInstance();
		if (gs.player.attributes.get(7) >= minLevel) {
			boolean result = true;
			int c = requirements.map.size();
			ObjectList keys = requirements.keys();
			for (int i = 0; i < c; ++i) {
				Text key = (Text)keys.get(i);
				Text value = (Text)requirements.get(key);
				int stuffId = Integer.parseInt(key.value);
				int reqAmount = Integer.parseInt(value.value);
				int realAmount = gs.giftCounter.getCount(stuffId);
				if (realAmount < reqAmount) {
					result = false;
					break;
				}
			}
			return result;
		}
		return false;
	}
}

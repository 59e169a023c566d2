/*
 * Parses the shared skill fields, then always builds a fenShen UnitConfig from the same JSON,
 * where the base parser does so only when a FenShen key exists. It then repeats the side mapping.
 * Its four has checks match the base ones, each true for any nonzero count.
 */
package battle.skill;

import app.mathutil.Text;
import app.pet.team.PropKeys;
import game.battle3.UnitConfig;
import app.json.JsonObject;

/**
 * skill data that always builds the clone unit config
 */
public final class AdvancedSkillData extends SkillData
{
	@Override
	public final void loadFrom(JsonObject source)
	{
		SkillData.parseInto(this, source);
		this.fenShen = new UnitConfig();
		this.fenShen.load(source);
		final Text sideKey = PropKeys.side();
		if (source.has(sideKey)) {
			Text side = source.getText(sideKey);
			if (side.equals(PropKeys.keyA())) {
				this.side = 0;
			} else {
				this.side = 1;
			}
		}
	}

	@Override
	public final boolean hasPierce()
	{
		return this.pierce != 0;
	}

	@Override
	public final boolean hasBlock()
	{
		return this.block != 0;
	}

	@Override
	public final boolean hasDodge()
	{
		return this.dodge != 0;
	}

	@Override
	public final boolean hasSplit()
	{
		return this.split != 0;
	}

}

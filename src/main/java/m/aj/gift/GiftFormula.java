/*
 * Builds one gift formula. parsePart turns a part string into a FormulaRequirement and stores it
 * in parts under the slot type that EquipItem.typeFromTag gives for the part name.
 */
package m.aj.gift;

import engine.Actor;

import app.json.JsonObject;

import app.mathutil.RenderContext;

import app.mathutil.Text;

import app.mathutil.ObjectList;

import app.battle.hero.EquipItem;

import app.pet.team.DataUtil;

public final class GiftFormula extends Actor {
	public RenderContext parts = null;// <int, FormulaRequirement>
	public Text formulaId;
	public int color;
	
	public GiftFormula() {
		parts = new RenderContext();
	}
	
	public final void parsePart(Text partName, JsonObject jo) {
		Text s = new Text();
		s = jo.getText(partName);
		FormulaRequirement fReq = new FormulaRequirement();
		// Entries are separated by ';', and each is either a bare level or "id|amount". For
		// example, "30;101|2" sets minLevel 30 and requires 2 of stuff 101; a later bare level
		// overwrites an earlier one.
		ObjectList ol = s.split(';');
		int c = ol.size();
		for (int i = 0; i < c; ++i) {
			s = (Text)ol.get(i);
			ObjectList pair = s.split('|');
			if (pair.size() == 1) {
				fReq.minLevel = Integer.parseInt(  ((Text)pair.get(0)).value );
			} else {
				Text key = (Text)pair.get(0);
				Text value = (Text)pair.get(1);
				fReq.requirements.put(key, value);
			}
		}
		int slotType = EquipItem.typeFromTag(partName);
		DataUtil.putData(parts, slotType, fReq);
	}
}

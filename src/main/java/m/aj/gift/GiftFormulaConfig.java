/*
 * Loads gift formulas and two prices from one JSON object. Each Formula row becomes a GiftFormula
 * with an id, a color and seven parts parsed by GiftFormula.parsePart, and it is stored in
 * formulas by color.
 */
package m.aj.gift;

import engine.Actor;

import app.json.JsonArray;

import app.json.JsonObject;

import app.mathutil.RenderContext;

import app.mathutil.Text;

import app.pet.team.DataUtil;

public final class GiftFormulaConfig extends Actor {
	public RenderContext formulas = null;
	public int stuffFbPrice;
	public int yueLiFbPrice;
	
	public GiftFormulaConfig() {
		formulas = new RenderContext();
	}
	
	/**
	 * Returns false when jo is null or has no Formula array, although the prices are read before
	 * the array check. formulas is not emptied before loading.
	 */
	public final boolean loadFormulas(JsonObject jo) {
		boolean result = false;
		if (jo != null) {
			Text field = new Text();
			field.value = "StuffFBPrice"; stuffFbPrice = jo.getInt(field);
			field.value = "YueLiFBPrice"; yueLiFbPrice = jo.getInt(field);
			field.value = "Formula";
			JsonArray ja = jo.getArray(field);
			if (ja != null) {
				int c = ja.items.size();
				for (int i = 0; i < c; ++i) {
					JsonObject jo1 = ja.getObject(i);
					GiftFormula giftFormula = new GiftFormula();
					field.value = "giftFormulaId"; giftFormula.formulaId = jo1.getText(field);
					field.value = "color"; giftFormula.color = jo1.getInt(field);
					// The shared field Text is passed as the part name; this works because
					// parsePart reads it before the next line changes its value.
					field.value = "PF"; giftFormula.parsePart(field, jo1);
					field.value = "PG"; giftFormula.parsePart(field, jo1);
					field.value = "FG"; giftFormula.parsePart(field, jo1);
					field.value = "FF"; giftFormula.parsePart(field, jo1);
					field.value = "JG"; giftFormula.parsePart(field, jo1);
					field.value = "JF"; giftFormula.parsePart(field, jo1);
					field.value = "HP"; giftFormula.parsePart(field, jo1);
					// Rows with the same color share one key in formulas.
					DataUtil.putData(formulas, giftFormula.color, giftFormula);
				}
				result = true;
			}
		}
		return result;
	}
}

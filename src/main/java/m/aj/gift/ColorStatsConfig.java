/*
 * Loads two lookup tables from JSON arrays. parseColorStats builds a fresh colorStats map from
 * each row's Color text to a UnitRecord whose stats are copied from that row's matching keys, and
 * getColorStats reads it back by turning an int color into a Text key. parseGradePrices builds a
 * fresh gradePrices map from gLevel text to price text. Each parse replaces its map, so rows from
 * an earlier call are dropped, and both parse methods return true.
 */
package m.aj.gift;

import engine.Actor;

import app.json.JsonArray;

import app.json.JsonObject;

import app.battle.hero.UnitRecord;

import app.mathutil.RenderContext;

import app.mathutil.Text;

public final class ColorStatsConfig extends Actor {
	/**
	 * Stays null until parseColorStats runs, so getColorStats must not be called before it.
	 */
	public RenderContext colorStats = null;
	public RenderContext gradePrices = null;// <Text, Text>
	
	public final UnitRecord getColorStats(int color) {
		// The lookup succeeds only when the JSON "Color" value has the same text that Text.valueOf
		// gives for this int.
		Text key = Text.valueOf(color);
		return (UnitRecord)colorStats.get(key);
	}
	
	public final boolean parseColorStats(JsonArray ja) {
		colorStats = new RenderContext();
		int c = ja.items.size();
		for (int i = 0; i < c; ++i) {
			JsonObject jo = ja.getObject(i);
			UnitRecord unitRecord = new UnitRecord();
			Text key = new Text(); key.value = "Color";
			// The row's Color text replaces the key variable and becomes this record's map key.
			key = jo.getText(key);
			Text field = new Text();
			// pLevel is read without a has check. Each stat below is optional and keeps the
			// UnitRecord's default value when absent.
			field.value = "pLevel"; unitRecord.level = jo.getInt(field);
			field.value = "HP"; if (jo.has(field)) unitRecord.hp = jo.getInt(field);
			field.value = "PG"; if (jo.has(field)) unitRecord.pg = jo.getInt(field);
			field.value = "JG"; if (jo.has(field)) unitRecord.jg = jo.getInt(field);
			field.value = "FG"; if (jo.has(field)) unitRecord.fg = jo.getInt(field);
			field.value = "PF"; if (jo.has(field)) unitRecord.pf = jo.getInt(field);
			field.value = "JF"; if (jo.has(field)) unitRecord.jf = jo.getInt(field);
			field.value = "FF"; if (jo.has(field)) unitRecord.ff = jo.getInt(field);
			field.value = "PGAdd"; if (jo.has(field)) unitRecord.pgAdd = jo.getInt(field);
			field.value = "JGAdd"; if (jo.has(field)) unitRecord.jgAdd = jo.getInt(field);
			field.value = "FGAdd"; if (jo.has(field)) unitRecord.fgAdd = jo.getInt(field);
			field.value = "HPAdd"; if (jo.has(field)) unitRecord.hpAdd = jo.getInt(field);
			field.value = "PFAdd"; if (jo.has(field)) unitRecord.pfAdd = jo.getInt(field);
			field.value = "JFAdd"; if (jo.has(field)) unitRecord.jfAdd = jo.getInt(field);
			field.value = "FFAdd"; if (jo.has(field)) unitRecord.ffAdd = jo.getInt(field);
			field.value = "BaoJi"; if (jo.has(field)) unitRecord.baoJi = jo.getInt(field);
			field.value = "RenXing"; if (jo.has(field)) unitRecord.renXing = jo.getInt(field);
			field.value = "MingZhong"; if (jo.has(field)) unitRecord.mingZhong = jo.getInt(field);
			field.value = "ShanBi"; if (jo.has(field)) unitRecord.shanBi = jo.getInt(field);
			field.value = "PoJi"; if (jo.has(field)) unitRecord.poJi = jo.getInt(field);
			field.value = "GeDang"; if (jo.has(field)) unitRecord.geDang = jo.getInt(field);
			field.value = "BiSha"; if (jo.has(field)) unitRecord.biSha = jo.getInt(field);
			field.value = "QiShi"; if (jo.has(field)) unitRecord.qiShi = jo.getInt(field);
			field.value = "BaoJiAdd"; if (jo.has(field)) unitRecord.baoJiAdd = jo.getInt(field);
			field.value = "RenXingAdd"; if (jo.has(field)) unitRecord.renXingAdd = jo.getInt(field);
			field.value = "MingZhongAdd"; if (jo.has(field)) unitRecord.mingZhongAdd = jo.getInt(field);
			field.value = "ShanBiAdd"; if (jo.has(field)) unitRecord.shanBiAdd = jo.getInt(field);
			field.value = "PoJiAdd"; if (jo.has(field)) unitRecord.poJiAdd = jo.getInt(field);
			field.value = "GeDangAdd"; if (jo.has(field)) unitRecord.geDangAdd = jo.getInt(field);
			field.value = "BiShaAdd"; if (jo.has(field)) unitRecord.biShaAdd = jo.getInt(field);
			field.value = "QiShiAdd"; if (jo.has(field)) unitRecord.qiShiAdd = jo.getInt(field);
			colorStats.put(key, unitRecord);
		}
		return true;
	}
	
	public final boolean parseGradePrices(JsonArray ja) {
		gradePrices = new RenderContext();
		int c = ja.items.size();
		for (int i = 0; i < c; ++i) {
			JsonObject jo = ja.getObject(i);
			Text field = new Text();
			// The names are swapped: field ends up holding the gLevel value and key the price
			// value, so the map goes from gLevel to price.
			field.value = "gLevel"; field = jo.getText(field);
			Text key = new Text(); key.value = "price";
			key = jo.getText(key);
			gradePrices.put(field, key);
		}
		return true;
	}
}

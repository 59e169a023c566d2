/*
 * Holds a guild's summary and fills it from a server JSON object in parseGuildInfo. Each top-level
 * field is copied only when its key is present, so an absent key keeps the earlier value, and
 * partial updates can be applied to the same instance. builds maps each build key to a GuildInfo
 * that is updated in place. members is emptied and rebuilt from the "mems" array as GuildMember
 * objects keyed by user id text, and GuildMember.parseMember fills each one.
 */
package app.guild;

import engine.Actor;

import app.json.JsonArray;

import app.json.JsonObject;

import app.mathutil.ObjectList;

import app.mathutil.RenderContext;

import app.mathutil.Text;

public final class GuildInfo2 extends Actor {
	public int guildId;
	
	public Text guildName = new Text();
	
	public int ownerId;
	public Text ownerName = new Text();
	
	public Text notice = new Text();
	
	public Text description = new Text();
	
	public int createTime;
	
	/**
	 * Keyed by Text.valueOf of each member's uId, and cleared and refilled whenever the JSON
	 * carries "mems".
	 */
	public RenderContext members = null;
	
	/**
	 * Maps each key of the "builds" object to its GuildInfo. parseGuildInfo merges entries and
	 * does not remove builds that are missing from a later JSON.
	 */
	public RenderContext builds = null;
	
	public int exp;
	
	public int rank;
	public int capacity;
	
	public int expMax;
	public int memMax;
	public int memCount;
	
	public int guildLevel;
	
	public GuildInfo2() {
		members = new RenderContext();
		builds = new RenderContext();
	}
	
	public final void parseGuildInfo(JsonObject jo) {
		// One key Text is reused for every lookup by resetting its value before each has/get pair.
		Text key = new Text();
		key.value = "gId";
		if (jo.has(key)) {
			guildId = jo.getInt(key);
		}
		
		key.value = "uId";
		if (jo.has(key)) {
			ownerId = jo.getInt(key);
		}
		
		key.value = "cTime";
		if (jo.has(key)) {
			createTime = jo.getInt(key);
		}
		
		key.value = "gLv";
		if (jo.has(key)) {
			guildLevel = jo.getInt(key);
		}
		
		key.value = "builds";
		if (jo.has(key)) {
			JsonObject joBuilds = jo.getObject(key);
			ObjectList keys = joBuilds.keys();
			int c = keys.size();
			for (int i = 0; i < c; ++i) {
				Text buildKey = (Text)keys.get(i);
				JsonObject buildJson = joBuilds.getObject(buildKey);
				// An existing GuildInfo for this key is reused, so fields absent from this JSON
				// keep their earlier values; a missing key gets a new one with default fields.
				GuildInfo guildInfo = (GuildInfo)builds.get(buildKey);
				if (guildInfo == null) {
					guildInfo = new GuildInfo();
				}
				
				Text field = new Text();
				field.value = "lv";
				if (buildJson.has(field)) {
					guildInfo.level = buildJson.getInt(field);
				}
				
				// The JSON names differ from the fields: "exp" goes to count, "expMax" to
				// capacity, and later "buildMoney" to cost.
				field.value = "exp";
				if (buildJson.has(field)) {
					guildInfo.count = buildJson.getInt(field);
				}
				
				field.value = "expMax";
				if (buildJson.has(field)) {
					guildInfo.capacity = buildJson.getInt(field);
				}
				
				field.value = "memMax";
				if (buildJson.has(field)) {
					guildInfo.memMax = buildJson.getInt(field);
				}
				
				field.value = "bType";
				if (buildJson.has(field)) {
					guildInfo.type = buildJson.getText(field);
				}
				
				field.value = "bName";
				if (buildJson.has(field)) {
					guildInfo.buildName = buildJson.getText(field);
				}
				
				field.value = "petMax";
				if (buildJson.has(field)) {
					guildInfo.petMax = buildJson.getInt(field);
				}
				
				field.value = "buildMoney";
				if (buildJson.has(field)) {
					guildInfo.cost = buildJson.getInt(field);
				}
				
				// The put runs for reused entries too, and it is what stores a new GuildInfo the
				// first time its key is seen.
				builds.put(buildKey, guildInfo);
			}
		}
		
		key.value = "exp";
		if (jo.has(key)) {
			exp = jo.getInt(key);
		}
		
		key.value = "rank";
		if (jo.has(key)) {
			rank = jo.getInt(key);
		}
		
		key.value = "expMax";
		if (jo.has(key)) {
			expMax = jo.getInt(key);
		}
		
		key.value = "memMax";
		if (jo.has(key)) {
			memMax = jo.getInt(key);
		}
		
		key.value = "memCount";
		if (jo.has(key)) {
			memCount = jo.getInt(key);
		}
		
		key.value = "gName";
		if (jo.has(key)) {
			guildName = jo.getText(key);
		}
		
		key.value = "uName";
		if (jo.has(key)) {
			ownerName = jo.getText(key);
		}
		
		key.value = "notice";
		if (jo.has(key)) {
			notice = jo.getText(key);
		}
		
		key.value = "desc";
		if (jo.has(key)) {
			description = jo.getText(key);
		}
		
		key.value = "mems";
		if (jo.has(key)) {
			JsonArray membersJa = jo.getArray(key);
			int c = membersJa.items.size();
			GuildMember guildMember;
			JsonObject jo2;
			Text text;
			// Clearing first drops members that are absent from this list. After that, the lookup
			// below only finds a member added earlier in the same array, such as a repeated uId,
			// and parseMember then overlays that same object.
			members.map.clear();
			for (int i = 0; i < c; ++i) {
				jo2 = membersJa.getObject(i);
				text = Text.valueOf(jo2.getInt(new Text("uId")));
				guildMember = (GuildMember)members.get(text);
				if (guildMember == null) {
					guildMember = new GuildMember();
					members.put(text, guildMember);
				}
				guildMember.parseMember(jo2);
			}
		}
	}
}

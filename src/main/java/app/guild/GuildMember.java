/*
 * Holds one guild member's state and fills it from a JSON object in parseMember, which copies each
 * field only when its key is present. GuildInfo2 keys these objects by user id, and
 * MemberPosComparator sorts them by pos, then exp. The "dayTag" string is split on commas into
 * dayTags, which hasSevenDayTag scans for a "7" tag.
 */
package app.guild;

import app.config.GameState;

import engine.Actor;

import app.json.JsonObject;

import app.mathutil.ObjectList;

import app.mathutil.Text;

/**
 * 帮会成员信息
 * 
 */
public final class GuildMember extends Actor {
	public int guildId;
	public int userId;
	public int userLevel;
	public int joinTime;
	public int pos;
	public int exp;
	public int lastActivity;
	
	public Text userName = new Text();
	public int leftExpTimes;
	/**
	 * Each element is a Text tag from the comma-separated "dayTag" value; the whole list is
	 * replaced on each parse that has that key.
	 */
	public ObjectList dayTags = null;
	/**
	 * Starts as "noavatar", and parseMember falls back to it when GameState.isNullOrEmpty reports
	 * the received avatar as null or empty.
	 */
	public Text avatar = new Text("noavatar");
	public int buildFb;
	public int memberFlag;
	
	public int expDataline;
	public int expTimes;
	
	public GuildMember() {
		dayTags = new ObjectList();
	}

	public final void parseMember(JsonObject jo) {
		Text key = new Text();
		key.value = "gId";
		if (jo.has(key)) {
			guildId = jo.getInt(key);
		}
		
		key.value = "uId";
		if (jo.has(key)) {
			userId = jo.getInt(key);
		}
		
		key.value = "uLv";
		if (jo.has(key)) {
			userLevel = jo.getInt(key);
		}
		
		key.value = "jTime";
		if (jo.has(key)) {
			joinTime = jo.getInt(key);
		}
		
		key.value = "pos";
		if (jo.has(key)) {
			pos = jo.getInt(key);
		}
		
		key.value = "exp";
		if (jo.has(key)) {
			exp = jo.getInt(key);
		}
		
		key.value = "lastActivity";
		if (jo.has(key)) {
			lastActivity = jo.getInt(key);
		}
		
		key.value = "uName";
		if (jo.has(key)) {
			userName = jo.getText(key);
		}
		
		key.value = "leftExpTimes";
		if (jo.has(key)) {
			leftExpTimes = jo.getInt(key);
		}
		
		key.value = "dayTag";
		if (jo.has(key)) {
			Text dayTagText = jo.getText(key);
			// For example, "1,7" splits into "1" and "7". Clearing before addAll keeps tags from
			// piling up across repeated parses.
			ObjectList tags = dayTagText.split(',');
			dayTags.clear();
			dayTags.addAll(tags);
		}
		
		key.value = "uAvatar";
		if (jo.has(key)) {
			avatar = jo.getText(key);
			if (GameState.isNullOrEmpty(avatar)) {
				avatar = new Text("noavatar");
			}
		}
		
		key.value = "buildFB";
		if (jo.has(key)) {
			buildFb = jo.getInt(key);
		}
		
		key.value = "expDataline";
		if (jo.has(key)) {
			expDataline = jo.getInt(key);
		}
		
		key.value = "expTimes";
		if (jo.has(key)) {
			expTimes = jo.getInt(key);
		}
	}

	/** True when the member belongs to a guild (guild id above 0). */
	public final boolean hasGuild() {
		return guildId > 0;
	}

	/**
	 * Scans dayTags in order and stops at the first tag that the "7" Text matches; an empty list
	 * gives false.
	 */
	public final boolean hasSevenDayTag() {
		Text sevenTag = new Text("7");
		int i = 0;
		boolean result = false;
		int c = dayTags.size();
		while (i < c) {
			Text tag = (Text) dayTags.get(i);
			if (sevenTag.matches(tag)) {
				result = true;
				break;
			}
			++i;
		}
		
		return result;
		
	}

}

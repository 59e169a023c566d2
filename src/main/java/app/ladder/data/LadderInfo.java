/*
 * Holds the ladder state and fills it from server JSON. handleResponse is the entry point. It
 * first runs parse, which reads reward lists, the player detail, a message, fight records and
 * point totals. It then runs parseLadder for the sorted level table and layout numbers. Last, it
 * reads the player's tickets and times under myLadder and a found opponent under opp. In parse and
 * parseLadder, a field whose key is absent keeps its earlier value, and a null root changes
 * nothing. currentLevel, findLevelById, pageHeight and getCost answer questions from the stored
 * state.
 */
package app.ladder.data;

import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.model3.BattleState;
import app.stack.ViewSorter;
import app.stack.ViewStack;

/**
 * Ladder data: levels, reward lists, player detail and fight records, parsed from JSON.
 */
public final class LadderInfo extends Actor {
	/**
	 * This same ItemList is reused across parses; parse clears and refills its lists in place.
	 */
	public ItemList rewardLists;
	public Text title;
	public int tierId;
	public Text message;
	public boolean loaded;
	public int itemsPerRow;
	public int rowHeight;
	public int refreshSeconds;
	/**
	 * Level table rebuilt by parseLadder and sorted with ScoreOrderComparator. currentLevel
	 * compares each level with the one after it, so its result depends on that order.
	 */
	public ObjectList levels;
	/**
	 * Fight records are keyed by a text read from each record, so a repeated key updates the
	 * existing record instead of adding a second one.
	 */
	public ViewStack cache;
	public LadderPlayer detail;
	public int totalPoints;
	public int maxPoints;
	public int currentPoints;
	public int bonusPoints;
	public int coins;
	public int gems;
	public int stamina;
	public int attackCount;
	public int maxLevel;
	public int winCount;
	public int lossCount;
	// Fight tickets left, the price of a fight, and the bought extra tickets (used of max, each for goldCost).
	public int ticketCount;
	public int cost;
	public int usedCount;
	public int maxCount;
	public int goldCost;
	// Ends of the fight cooldown and of the revenge time, in server seconds.
	public int cooldownEnd;
	public int revengeEnd;
	// Set while the ladder page is to ask for the ladder (getMyLadder), cleared by its reply.
	public boolean needsInit = true;
	// Set while a ladder fight's result is awaited.
	public boolean busy;
	// Sent with an attack as isNPC when the opponent found is not a player.
	public Text npcFlag;

	/**
	 * itemsPerRow and rowHeight stay zero until parseLadder reads them.
	 */
	public LadderInfo() {
		this.levels = null;
		this.cache = null;
		this.rewardLists = new ItemList();
		this.levels = new ObjectList();
		this.cache = new ViewStack();
		this.loaded = true;
		this.refreshSeconds = 120;
	}

	// --- Data access ---
	public final int pageHeight(int index) {
		// Rounds up to whole rows. With 4 items per row, index 9 gives 2 full rows plus 1 for the
		// remainder, so 3 times rowHeight. An itemsPerRow of zero throws ArithmeticException, so
		// parseLadder must have set it first.
		int rows = index / this.itemsPerRow;
		if (index % this.itemsPerRow > 0) {
			rows++;
		}
		return rows * this.rowHeight;
	}

	/**
	 * Returns the first level whose band holds currentPoints: at least its own minPoints and below
	 * the next level's minPoints, with no upper limit for the last level. For minPoints 0, 100 and
	 * 250 with 120 points, the second level is returned. Returns null when the list is empty or
	 * the points are below every minimum.
	 */
	public final LadderLevel currentLevel() {
		int count = this.levels.size();
		for (int i = 0; i < count; i++) {
			LadderLevel level = (LadderLevel) this.levels.get(i);
			if (this.currentPoints >= level.minPoints) {
				int nextIndex = i + 1;
				LadderLevel next = nextIndex < count ? (LadderLevel) this.levels.get(nextIndex) : null;
				if (next == null || this.currentPoints < next.minPoints) {
					return level;
				}
			}
		}
		return null;
	}

	public final void parse(JsonObject root) {
		if (root == null) {
			return;
		}
		Text key = new Text();
		key.value = "";
		if (root.has(key)) {
			JsonObject rewards = root.getObject(key);
			if (rewards != null) {
				ItemList lists = this.rewardLists;
				Text itemKey = new Text();
				itemKey.value = "";
				if (rewards.has(itemKey)) {
					JsonObject goldRewards = rewards.getObject(itemKey);
					if (goldRewards != null) {
						// The gold list is cleared only when its object is present, then refilled
						// with types 3, 0, 1 and 2 in that order. An amount of zero adds no item.
						lists.gold.clear();
						itemKey.value = "";
						if (goldRewards.has(itemKey)) {
							int amount = goldRewards.getInt(itemKey);
							if (amount != 0) {
								LadderItem item = new LadderItem();
								item.set(3, amount, itemKey);
								lists.gold.add(item);
							}
						}
						itemKey.value = "";
						if (goldRewards.has(itemKey)) {
							int amount = goldRewards.getInt(itemKey);
							if (amount != 0) {
								LadderItem item = new LadderItem();
								item.set(0, amount, itemKey);
								lists.gold.add(item);
							}
						}
						itemKey.value = "";
						if (goldRewards.has(itemKey)) {
							int amount = goldRewards.getInt(itemKey);
							if (amount != 0) {
								LadderItem item = new LadderItem();
								item.set(1, amount, itemKey);
								lists.gold.add(item);
							}
						}
						itemKey.value = "";
						if (goldRewards.has(itemKey)) {
							int amount = goldRewards.getInt(itemKey);
							if (amount != 0) {
								LadderItem item = new LadderItem();
								item.set(2, amount, itemKey);
								lists.gold.add(item);
							}
						}
					}
				}
				itemKey.value = "";
				if (rewards.has(itemKey)) {
					JsonObject stoneRewards = rewards.getObject(itemKey);
					if (stoneRewards != null) {
						// Unlike the gold list, the stone list keeps its entry even when the
						// amount is zero.
						lists.exStone.clear();
						itemKey.value = "";
						if (stoneRewards.has(itemKey)) {
							int amount = stoneRewards.getInt(itemKey);
							LadderItem item = new LadderItem();
							item.set(3, amount, itemKey);
							lists.exStone.add(item);
						}
					}
				}
			}
		}
		key.value = "";
		if (root.has(key)) {
			JsonObject me = root.getObject(key);
			if (me != null) {
				// A new LadderPlayer replaces the old detail whenever this section is present, so
				// any field missing from the JSON gets its default, not the previous player's
				// value.
				this.detail = new LadderPlayer();
				LadderPlayer player = this.detail;
				Text field = new Text();
				field.value = "";
				if (me.has(field)) {
					player.rank = me.getInt(field);
				}
				field.value = "";
				if (me.has(field)) {
					player.wins = me.getInt(field);
				}
				field.value = "";
				if (me.has(field)) {
					player.losses = me.getInt(field);
				}
				field.value = "";
				if (me.has(field)) {
					player.points = me.getInt(field);
				}
				field.value = "";
				if (me.has(field)) {
					player.streak = me.getInt(field);
				}
				field.value = "";
				if (me.has(field)) {
					player.kills = me.getInt(field);
				}
				field.value = "";
				if (me.has(field)) {
					player.name = me.getText(field);
				}
				field.value = "";
				if (me.has(field)) {
					player.avatar = me.getText(field);
				} else {
					// A missing avatar becomes the text "noavatar", so the detail always has an
					// avatar text.
					player.avatar = new Text("noavatar");
				}
				field.value = "";
				if (me.has(field)) {
					// History is cleared only when its key is present. A null array entry is kept
					// as a null slot, so each position matches the array's index.
					player.history.clear();
					JsonArray entries = me.getArray(field);
					if (entries != null) {
						int count = entries.items.size();
						for (int i = 0; i < count; i++) {
							JsonObject entry = entries.getObject(i);
							if (entry != null) {
								BattleState state = new BattleState();
								state.parseFields(entry);
								player.history.add(state);
							} else {
								player.history.add((Object) null);
							}
						}
					}
				}
				field.value = "";
				me.has(field);
			}
		}
		key.value = "";
		if (root.has(key)) {
			this.message = root.getText(key);
		} else {
			// A missing message becomes an empty text rather than null.
			this.message = new Text("");
		}
		key.value = "";
		if (root.has(key)) {
			JsonArray warns = root.getArray(key);
			if (warns != null) {
				int count = warns.items.size();
				for (int i = 0; i < count; i++) {
					JsonObject warn = warns.getObject(i);
					key.value = "";
					key = warn.getText(key);
					// The record is looked up by the text read from the entry. A found record is
					// reparsed in place; otherwise a new one is parsed and stored under that key.
					FightRecord record = (FightRecord) this.cache.getViewByKey(key);
					if (record == null) {
						record = new FightRecord();
						record.parse(warn);
						this.cache.add(record, key);
					} else {
						record.parse(warn);
					}
				}
			}
		}
		key.value = "";
		if (root.has(key)) {
			JsonObject ladder = root.getObject(key);
			if (ladder != null) {
				key.value = "";
				if (ladder.has(key)) {
					this.totalPoints = ladder.getInt(key);
				}
				key.value = "";
				if (ladder.has(key)) {
					this.maxPoints = ladder.getInt(key);
				}
				key.value = "";
				if (ladder.has(key)) {
					this.currentPoints = ladder.getInt(key);
				}
				key.value = "";
				if (ladder.has(key)) {
					this.bonusPoints = ladder.getInt(key);
				}
				key.value = "";
				if (ladder.has(key)) {
					this.coins = ladder.getInt(key);
				}
				key.value = "";
				if (ladder.has(key)) {
					this.gems = ladder.getInt(key);
				}
				key.value = "";
				if (ladder.has(key)) {
					this.stamina = ladder.getInt(key);
				}
				key.value = "";
				if (ladder.has(key)) {
					this.attackCount = ladder.getInt(key);
				}
				key.value = "";
				if (ladder.has(key)) {
					this.title = ladder.getText(key);
				}
				key.value = "";
				if (ladder.has(key)) {
					this.tierId = ladder.getInt(key);
				}
			}
		}
	}

	/**
	 * The gold price of clearing a cooldown with the given seconds left: one per started minute.
	 */
	public final int getCost(int remaining) {
		// Worked values: 61 seconds costs 2, 60 seconds costs 1, and 0 seconds costs 0.
		return (remaining + 59) / 60;
	}

	/**
	 * Takes a ladder reply (getMyLadder 11100, search 11101, buyTimes 11103, clearcd 11104): what
	 * parse reads, the levels (parseLadder), the player's tickets, bought tickets and times under
	 * myLadder and the opponent a search found under opp (no source names these keys).
	 */
	public final void handleResponse(JsonObject root) {
		if (root == null) {
			return;
		}
		// parse runs before the myLadder read, so the point value under myLadder, read last,
		// overrides the one parse took from the totals section.
		parse(root);
		parseLadder(root);
		JsonObject mine = root.getObject(new Text("myLadder"));
		if (mine != null) {
			this.ticketCount = mine.getInt(new Text("times"));
			this.usedCount = mine.getInt(new Text("buyTimes"));
			this.maxCount = mine.getInt(new Text("maxBuyTimes"));
			this.goldCost = mine.getInt(new Text("buyPrice"));
			this.cooldownEnd = mine.getInt(new Text("cdEndTime"));
			this.revengeEnd = mine.getInt(new Text("revengeEndTime"));
			this.currentPoints = mine.getInt(new Text("point"));
		}
		JsonObject opp = root.getObject(new Text("opp"));
		if (opp != null) {
			// The opponent replaces the player detail, so after a search, detail describes the
			// opponent. rewardPool refers to the same avatar text.
			this.detail = new LadderPlayer();
			this.detail.targetId = opp.getInt(new Text("uId"));
			this.detail.targetSlot = opp.getInt(new Text("sId"));
			this.detail.name = opp.getText(new Text("uName"));
			this.detail.avatar = opp.getText(new Text("uAvatar"));
			this.detail.rewardPool = this.detail.avatar;
			this.detail.rank = opp.getInt(new Text("level"));
			this.detail.points = opp.getInt(new Text("fightForce"));
			// npcFlag is set to null when the opponent has no isNPC key, so a flag from an earlier
			// search never carries over.
			this.npcFlag = opp.has(new Text("isNPC")) ? opp.getText(new Text("isNPC")) : null;
		}
	}

	/**
	 * Linear search; returns null when no level has this id, and the first match when ids repeat.
	 */
	public final LadderLevel findLevelById(int levelId) {
		int count = this.levels.size();
		for (int i = 0; i < count; i++) {
			LadderLevel item = (LadderLevel) this.levels.get(i);
			if (item.levelId == levelId) {
				return item;
			}
		}
		return null;
	}

	public final void parseLadder(JsonObject root) {
		if (root == null) {
			return;
		}
		Text key = new Text("ladder");
		if (root.has(key)) {
			JsonArray array = root.getArray(key);
			if (array != null) {
				// The table is cleared only when the ladder array is present, so a reply without
				// that array keeps the old levels.
				this.levels.clear();
				int count = array.items.size();
				for (int i = 0; i < count; i++) {
					JsonObject item = array.getObject(i);
					// A null array entry still adds a level with default values, so the list has
					// one level per array slot.
					LadderLevel level = new LadderLevel();
					if (item != null) {
						Text field = new Text();
						field.value = "";
						if (item.has(field)) {
							level.levelId = item.getInt(field);
						}
						field.value = "";
						if (item.has(field)) {
							level.minPoints = item.getInt(field);
						}
						field.value = "";
						if (item.has(field)) {
							level.maxPoints = item.getInt(field);
						}
						field.value = "";
						if (item.has(field)) {
							level.needs = item.getInt(field);
						}
						field.value = "";
						if (item.has(field)) {
							level.bonus = item.getInt(field);
						}
						field.value = "";
						if (item.has(field)) {
							level.count = item.getInt(field);
						}
						field.value = "";
						if (item.has(field)) {
							level.label = item.getText(field);
						}
					}
					this.levels.add(level);
				}
				ScoreOrderComparator comparator = new ScoreOrderComparator();
				// Sorting after every rebuild keeps the order that currentLevel walks.
				ViewSorter.sort(this.levels, comparator, false);
			}
		}
		// rowHeight and itemsPerRow read from this section are the values pageHeight divides and
		// multiplies by.
		key.value = "";
		if (root.has(key)) {
			JsonObject cfg = root.getObject(key);
			if (cfg != null) {
				key.value = "";
				if (cfg.has(key)) {
					this.maxLevel = cfg.getInt(key);
				}
				key.value = "";
				if (cfg.has(key)) {
					this.winCount = cfg.getInt(key);
				}
				key.value = "";
				if (cfg.has(key)) {
					this.lossCount = cfg.getInt(key);
				}
				key.value = "";
				if (cfg.has(key)) {
					this.rowHeight = cfg.getInt(key);
				}
				key.value = "";
				if (cfg.has(key)) {
					this.itemsPerRow = cfg.getInt(key);
				}
			}
		}
	}

}

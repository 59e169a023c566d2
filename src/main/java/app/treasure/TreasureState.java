/*
 * Holds treasure-hunt data loaded from configuration and the player's saved progress, and answers
 * queries over both. loadFromConfig must run first: it creates the item price curves, the map
 * entries and the reward stages that the lookup, cost and tile methods read. loadProgress then
 * fills the entry count, the entry deadline, the sweep queue, the special rewards and the map file
 * name from a save object. Counters keyed by item id track how many of an item are held and how
 * many were used, and the three cost methods price the next use from those counts. Lookups use the
 * decimal text of an int id as the key.
 */
package app.treasure;

import app.action.Action;
import app.config.GameState;
import app.mathutil.IntList;
import app.mathutil.IntList2;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.stack.ViewStack;

public final class TreasureState extends engine.Actor
{
	/**
	 * Map entries from the config's Map array, keyed by their MapId; null until loadFromConfig
	 * runs.
	 */
	public ViewStack mapData = null;
	/**
	 * Reward stages from the Reward array, keyed by treasureId; each Stage holds the map id in
	 * tileType, the reward kind code in colIndex, the count in rotation and the renascence value
	 * in flags.
	 */
	public ViewStack gridMaps = null;
	public ObjectList nameTable = null;
	public IntList2 intStore;
	public int enterDateline;
	/**
	 * Length of a hunt cycle, added to enterDateline or startTime to get the next opening time.
	 */
	public int treasureCycle;
	public boolean noRoads;
	public int selectedId;
	/**
	 * Map ids read from sweepMapId, appended in save order.
	 */
	public IntList sweepQueue;
	/**
	 * Map file name from the save; kept only when it has at least two characters, otherwise null.
	 */
	public Text mapFile;
	public int version;
	/**
	 * Price curves keyed by item Id; the cost methods read ids 601, 602 and 603 from here.
	 */
	public ViewStack itemPrices = null;
	/**
	 * Item counters keyed by id: variant is how many are held, frame how many have been used.
	 */
	public ViewStack counters = null;
	/**
	 * Special reward flags keyed by reward id, filled from speReward or by markSpecialReward.
	 */
	public ViewStack specialRewards = null;
	public TileMap grid;
	// the town screen's map editing switch, and the server time the last hunt began
	public boolean editMode;
	public int startTime;
	// gold per started hour of cooldown that clearing it costs
	public int clearCdCost;

	/**
	 * intStore gets two slots: slot 0 holds treasureTimes from config and slot 1 the enter count
	 * from progress. mapData, gridMaps and itemPrices stay null here, so loadFromConfig must run
	 * before anything reads them.
	 */
	public TreasureState()
	{
		this.counters = new ViewStack();
		this.specialRewards = new ViewStack();
		this.intStore = new IntList2();
		this.intStore.setSize(2);
		this.nameTable = new ObjectList();
		this.sweepQueue = new IntList();
	}
	private void setEnterTimes(int value)
	{
		this.intStore.set(1, value);
	}
	// Reuses the given key text for the next name and compares it to the value.
	private static boolean setAndMatch(Text text, String name, Text value)
	{
		text.value = name;
		return text.matches(value);
	}
	public final int getTreasureTimes() { return this.intStore.get(0); }
	/**
	 * Scans the reward stages in order and returns the first whose map id is col and kind code is
	 * row, or null; e.g. findReward(5, 12) finds a stage of map 5 with kind 12.
	 */
	public final Stage findReward(int col, int row)
	{
		int loop_max = this.gridMaps.views.size();
		Stage result = null;
		if (0 < loop_max)
		{
			int i = 0;
			Stage stage;
			boolean raw_val;
			boolean check1; 
			boolean check2;

			do {
				stage = (Stage)this.gridMaps.getView(i);
				check1 = stage.tileType == col;
			    check2 = stage.colIndex == row;
				raw_val = check1 && check2;
				if (raw_val) {
					return stage;
				}
				i++;
			}
			while (i < loop_max);
		}
		return result;
	}
	/**
	 * True only for a reward id that has an entry with enabled set; unknown ids give false.
	 */
	public final boolean isSpecialReward(int col)
	{
		Text key = Text.valueOf(col);
		ViewState stage = (ViewState)this.specialRewards.getViewByKey(key);
		return (stage != null) ? stage.enabled : false;
	}
	/**
	 * Rebuilds the three config stores from scratch, so a second call drops earlier entries.
	 * Returns false only for a null config; a missing Item, Map or Reward array still gives true.
	 */
	public final boolean loadFromConfig(app.json.JsonObject config)
	{
		this.mapData = new ViewStack();
		this.gridMaps = new ViewStack();
		this.itemPrices = new ViewStack();

		Text key = new Text("Item");
		boolean result = false;
		if (config != null)
		{
			app.json.JsonArray arr1 = config.getArray(key);
			if (arr1 != null)
			{
				int l1 = arr1.items.size();
				if (0 < l1)
				{
					int i = 0;
					do
					{
						app.json.JsonObject obj = arr1.getObject(i);
						// Each Item entry becomes a price curve: Id is the base value, FBPrice the
						// offset, FBPriceSpan the slope and FBPriceMax the limit; the curve is
						// stored under its Id.
						ValueCurve curve = new ValueCurve();
						Text itemKey = new Text();
						
						itemKey.value = "Id";
						int value = obj.getInt(itemKey);
						curve.baseValue = value;
						
						itemKey.value = "FBPrice";
						value = obj.getInt(itemKey);
						curve.offset = value;
				
						itemKey.value = "FBPriceSpan";
						value = obj.getInt(itemKey);
						curve.slope = value;
						
						itemKey.value = "FBPriceMax";
						value = obj.getInt(itemKey);
						curve.limit = value;
					
						value = curve.baseValue;
						key = Text.valueOf(value);
						
						this.itemPrices.add(curve, key); // this.itemPrices[curve.id] = curve;
					
						i += 1;
					}
					while (i < l1);
				}
				result = true;
			}
			else
			{
				result = true;
			}

			// treasureTimes and treasureCycle are read even when the Item array is missing;
			// clearcd_cost sets the per-hour gold that clearCost uses.
			key.value = "treasureTimes";
			this.intStore.set(0, config.getInt(key));

			key.value = "treasureCycle";
			this.treasureCycle = config.getInt(key);

			key.value = "clearcd_cost";
			this.clearCdCost = config.getInt(key);

			key.value = "Map";
			boolean check = config.has(key);
			if (check)
			{
				app.json.JsonArray arr2 = config.getArray(key);
				if (arr2 != null)
				{
					int l2 = arr2.items.size();
					if (0 < l2)
					{
						int i2 = 0;
						do
						{
							app.json.JsonObject mapEntry = arr2.getObject(i2);
							MapData map = new MapData();
							
							Text key_level = new Text("level");
							map.level = mapEntry.getInt(key_level);
							
							key_level.value = "MapId";
							map.id = mapEntry.getInt(key_level);
							
							key_level.value = "desc";
							map.mapName = mapEntry.getText(key_level);
							
							key_level.value = "AreaId";
							map.areaId = mapEntry.getInt(key_level);
							
							key_level.value = "file";

							Text elem = mapEntry.getText(key_level);
							// map.load receives the entry's file name; the map is then stored
							// under its MapId text so getLevel and loadGrid can find it by id.
							map.load(elem);
							key.value = "MapId";

							Text key_byMapId = mapEntry.getText(key);
							
							this.mapData.add(map, key_byMapId);
							i2 += 1;
						}
						while (i2 < l2);
					}
					result = true;
				}
			}

			key.value = "Reward";
			boolean check2 = config.has(key);
			if (check2)
			{
				app.json.JsonArray arr2 = config.getArray(key);
				if (arr2 != null)
				{
					int l3 = arr2.items.size();
					if (0 < l3)
					{
					 	int i_reward = 0;
					 	do
					 	{
							app.json.JsonObject rewardEntry = arr2.getObject(i_reward);
							Stage reward_stage = new Stage();
							
							Text key_MapId = new Text("MapId");
							reward_stage.tileType = rewardEntry.getInt(key_MapId);
							
							key_MapId.value = "treasureId";
							reward_stage.rowIndex = rewardEntry.getInt(key_MapId);
							
							key_MapId.value = "treasureName";

							Text elem = rewardEntry.getText(key_MapId);

					 		Text text;

					         int rawVal = -1;

					         // The first test that matches turns the treasure name into a reward
					         // kind code; two names give 12 and two give 17, and a name not listed
					         // leaves the code at -1.
					         if ((text = new Text("小钱箱")).matches(elem))   rawVal = 9;
					    else if (setAndMatch(text, "中钱箱", elem))   rawVal = 10;
					    else if (setAndMatch(text, "大钱箱", elem))   rawVal = 11;
					    else if (setAndMatch(text, "怪", elem))       rawVal = 3;
					    else if (setAndMatch(text, "小魔晶", elem))   rawVal = 12;
					    else if (setAndMatch(text, "大魔晶", elem))   rawVal = 13;
					    else if (setAndMatch(text, "魔晶", elem))     rawVal = 12;
					    else if (setAndMatch(text, "体力宝箱", elem)) rawVal = 14;
					    else if (setAndMatch(text, "Boss", elem))     rawVal = 2;
					    else if (setAndMatch(text, "终极宝箱", elem)) rawVal = 24;
					    else if (setAndMatch(text, "材料箱", elem))   rawVal = 15;
					    else if (setAndMatch(text, "声望宝箱", elem)) rawVal = 23;
					    else if (setAndMatch(text, "矿石箱", elem))   rawVal = 16;
					    else if (setAndMatch(text, "精炼石宝箱", elem)) rawVal = 17;
					    else if (setAndMatch(text, "精炼石", elem))   rawVal = 17;
					    else if (setAndMatch(text, "药材箱", elem))   rawVal = 18;
					    else if (setAndMatch(text, "灵识箱", elem))   rawVal = 19;
					    else if (setAndMatch(text, "粮食箱", elem))   rawVal = 22;
					    else if (setAndMatch(text, "钻石箱", elem))   rawVal = 21;
					    else if (setAndMatch(text, "药剂卷轴", elem)) rawVal = 20;
					    else if (setAndMatch(text, "魔物", elem))     rawVal = 25;
					    else if (setAndMatch(text, "怪兽球", elem))   rawVal = 26;
					    else if (setAndMatch(text, "血脉宝箱", elem)) rawVal = 28;
					    else {
					        (new Text("未识别的宝箱名称")).append(elem);
					        rawVal = -1; 
					    }
					    reward_stage.colIndex = rawVal;

							// num is the count of this reward on the map, later read as how many
							// tiles of its kind to place.
							key_MapId.value = "num";
							reward_stage.rotation = rewardEntry.getInt(key_MapId);
							
							key_MapId.value = "renascence";
							reward_stage.flags = rewardEntry.getInt(key_MapId);
							
							key_MapId.value = "reward";
							Text reward = rewardEntry.getText(key_MapId);
							
							// The reward text is split on semicolons and each piece is parsed into
							// a ResourceCost stored under its position, 0, 1, 2 and so on.
							reward_stage.children = new ViewStack();
							ObjectList parsedRewards = reward.split(';');

							int loop_max = parsedRewards.size();
							int i_parse_reward = 0;

							boolean check2_inner = 0 < loop_max;

							if (check2_inner)
							{
								do {
									Text parsed_reward = (Text)parsedRewards.get(i_parse_reward);
									ResourceCost res_cost = new ResourceCost();
									res_cost.parse(parsed_reward);
									Text key5_byIndex = Text.valueOf(i_parse_reward);
									reward_stage.children.add(res_cost, key5_byIndex); 
									i_parse_reward += 1;
								}
								while (i_parse_reward < loop_max);
							}

							// Stages are stored under their treasureId text.
							Text key6_byRowIndex = Text.valueOf(reward_stage.rowIndex);
							this.gridMaps.add(reward_stage, key6_byRowIndex);

					 		i_reward++;
					 	}
					 	while (i_reward < l3);
					}
				}
				result = true;
			}
		}
		return result;
	}
	public final int getEnterTimes() { return this.intStore.get(1); }
	/**
	 * Held amount for an item id, 0 when no counter exists.
	 */
	public final int getCounter(int col)
	{
		Text key = Text.valueOf(col);
		TerrainType stage = (TerrainType)this.counters.getViewByKey(key);
		return (stage != null) ? stage.variant : 0;
	}
	/**
	 * Counts, rather than finds, the stages matching map id col and kind code row; 0 if none match
	 * or gridMaps is empty.
	 */
	public final int countRewards(int col, int row)
	{
		int loop_max = this.gridMaps.views.size();
		int result = 0;
		if (0 < loop_max)
		{
			int i = 0;
			Stage stage;
			do
			{
				stage = (Stage)this.gridMaps.getView(i);
				boolean check1 = stage.tileType == col;
			    boolean check2 = stage.colIndex == row;
				boolean raw_val = check1 && check2;
				if (raw_val == true)
					result += 1;
				i += 1;
			}
			while (i < loop_max);
		}
		return result;
	}
	
	/**
	 * Leaves state untouched for a null config and returns true in every case. loadSweepMaps and
	 * loadSpecialRewards need a non-null config, so they run inside the check.
	 */
	public final boolean loadProgress(app.json.JsonObject config)
	{
		boolean result = true;
		if (config != null)
		{
			Text key = new Text();
			key.value = "ver";
			
			boolean check1 = config.has(key);
			if (check1) {
				this.version = config.getInt(key);
			}
			// When changeEnterTimes is present the stored count goes up by one and enterTimes is
			// ignored; otherwise enterTimes replaces it, or the count resets to 0 when absent.
			key.value = "changeEnterTimes";
			check1 = config.has(key);
			if (check1)
				this.incrementEnterTimes();
			
			else
			{
				key.value = "enterTimes";
				check1 = config.has(key);
				if (check1) {
					this.setEnterTimes(config.getInt(key));
				}
				else {
					this.setEnterTimes(0);
				}
			}
			key.value = "enterDateline";
			check1 = config.has(key);
			if (check1) {
				this.enterDateline = config.getInt(key);
			}
			else {
				this.enterDateline = 0;
			}
			this.loadSweepMaps(config);
			this.loadSpecialRewards(config);
			// mapFile is cleared first, so a save without a usable file name leaves it null.
			this.mapFile = null;
			key.value = "file";
			check1 = config.has(key);
			if (check1) {
				Text file_value = config.getText(key);
				int raw_val4 = file_value.length();
				if (2 <= raw_val4) {
					this.mapFile = file_value;
				}
			}
		}
		return result;
	}
	public final void incrementEnterTimes()
	{
		int raw_val = this.getEnterTimes();
		int new_val = raw_val + 1;
		this.setEnterTimes(new_val);
	}
	/**
	 * Moves one unit from held to used for the item; an id with no counter is left alone.
	 */
	public final void consumeCounter(int col)
	{
		Text key = Text.valueOf(col);
		TerrainType stage = (TerrainType)this.counters.getViewByKey(key);
		if (stage != null)
		{
			stage.variant += -1;
			stage.frame += 1;
		}
	}
	/**
	 * config must be non-null. Entries are appended without clearing sweepQueue first.
	 */
	public final void loadSweepMaps(app.json.JsonObject config)
	{
		int map_id;
		Text key = new Text();
		key.value = "sweepMapId";
		if (config.has(key))
		{
			app.json.JsonArray mapIds = config.getArray(key);
			if (mapIds != null)
			{
				int loop_max = mapIds.items.size();
				if (0 < loop_max)
				{
					int i = 0;
					do
					{
						int ret = mapIds.getInt(i);
						map_id = ret;
						this.sweepQueue.add(map_id);
					
						// map_id is reused as the next index so the loop test compares it with the
						// array size.
						i = map_id = i + 1;
					}
					while (map_id < loop_max);
				}
			}
		}
	}
	/**
	 * Drops every counter, then adds one unit of item 601, creating its counter afresh.
	 */
	public final void reset()
	{
		this.counters.clear();
		this.addCounter(601);
	}
	/**
	 * The first add for an id creates the counter through loadTerrain before the held amount is
	 * raised by one.
	 */
	public final void addCounter(int col)
	{
		Text key = Text.valueOf(col);
		TerrainType stage = (TerrainType)this.counters.getViewByKey(key);
		if (stage == null)
		{
			stage = new TerrainType();
			stage.loadTerrain(col);
			this.counters.add(stage, key);

		}
		stage.variant += 1;
	}
	/**
	 * Acts only when speReward is present; the old flags are cleared before the text is checked,
	 * so an empty value leaves no special rewards.
	 */
	public final void loadSpecialRewards(app.json.JsonObject config)
	{
		Text key = new Text("speReward");
		boolean check1 = config.has(key);
		if (check1)
		{
			this.specialRewards.clear();
			Text reward_text = config.getText(key);
			boolean check2 = GameState.isNullOrEmpty(reward_text);
			if (!check2)
			{
				Text text = new Text(",");
				// A single leading comma is dropped, then each comma-separated number is divided
				// by 100 with integer division; e.g. ",10205,30401" gives ids 102 and 304. An item
				// that is not a number makes Integer.parseInt throw NumberFormatException.
				boolean check3 = reward_text.startsWith(text);
				Text delim = check3 ? reward_text.substringFrom(1) : reward_text;
				ObjectList parsed = delim.split(',');
				int loop_max = parsed.size();

				if (0 < loop_max)
				{
					int i3 = 0;
					do
					{
						Text item = (Text)parsed.get(i3);
						int raw_val5 = Integer.parseInt(item.value) / 100;
						ViewState state = new ViewState();
						state.rotation = raw_val5;
						state.enabled = true;
						int raw_val6 = state.rotation;
						Text key5 = Text.valueOf(raw_val6);
						this.specialRewards.add(state, key5); // this.specialRewards[state.rotation] = state;
						i3 += 1;
					}
					while (i3 < loop_max);
				}
			}
		}
		return;
	}
	/**
	 * Prices item 601 at its used count minus one, e.g. two uses evaluate the curve at 1, while
	 * items 602 and 603 use the count itself. itemPrices must hold a curve for the id.
	 */
	public final int getFirstCost()
	{
		int susMsg = this.getConsumed(601);
		int raw_val = susMsg - 1;
		Text key = Text.valueOf(601);
		ValueCurve curve = (ValueCurve)this.itemPrices.getViewByKey(key);
		int result = curve.evaluate(raw_val);

		return result;
	}
	/**
	 * Used amount for an item id, 0 when no counter exists.
	 */
	public final int getConsumed(int col)
	{
		Text key = Text.valueOf(col);
		TerrainType stage = (TerrainType)this.counters.getViewByKey(key);
		return (stage != null) ? stage.frame : 0;
	}
	public final int getSecondCost()
	{
		int raw_val = this.getConsumed(602);
		Text key = Text.valueOf(602);
		ValueCurve curve = (ValueCurve)this.itemPrices.getViewByKey(key);
		int result = curve.evaluate(raw_val);
	
		return result;
	}
	/**
	 * this.grid is replaced by the new TileMap before it loads the map entry for col, so the old
	 * grid is gone even if loading does not complete.
	 */
	public final void loadGrid(int col)
	{
		Text key = Text.valueOf(col);
		MapData level_data = (MapData)this.mapData.getViewByKey(key);
		TileMap grid = new TileMap();
		this.grid = grid;
		grid.load(level_data);
	
		return;
	}
	public final int getThirdCost()
	{
		int raw_val = this.getConsumed(603);
		Text key = Text.valueOf(603);
		ValueCurve curve = (ValueCurve)this.itemPrices.getViewByKey(key);
		return curve.evaluate(raw_val);
	}
	public final MapData getLevel(int col)
	{
		Text key = Text.valueOf(col);
		return (MapData)this.mapData.getViewByKey(key);
	}
	/**
	 * Builds a list holding each reward's kind code on map col once per unit of its count, removes
	 * one matching entry for each tile whose value and type are both nonzero, and returns how many
	 * remain. grid must be loaded; it is walked as a square whose side is grid.tiles.size().
	 */
	public final int countReachable(int col)
	{
		IntList powers = new IntList();
	
		int loop_max = this.gridMaps.views.size();
	
		if (0 < loop_max)
		{
			int i = 0;
			do
			{
				Stage stage = (Stage)this.gridMaps.getView(i);
				if (stage.tileType == col)
				{
					int loop_max2 = stage.rotation;
					if (0 < loop_max2)
					{
						int i2 = 0;
						do
						{
							powers.add(stage.colIndex);
							i2 += 1;
						} while (i2 < loop_max2);
					}
				}
				i = i + 1;
			}
			while (i < loop_max);
		}
	
		int row_len = this.grid.tiles.size();
		int max_index = row_len * row_len;
		
		if (0 < max_index)
		{
			int row_index = 0;
			do
			{
				// Index i maps to getTile(i / side, i % side); with side 3, index 7 gives (2, 1).
				int col_index = row_index / row_len;
				int y_index = row_index % row_len;
				Action tile = this.grid.getTile(col_index, y_index);
				boolean check = (tile.value == 0);
				if (!check)
				{
					check = tile.type == 0;
					if (!check)
					{
						// each occupied tile removes the last pending entry of its type
						int i3 = powers.values.length;
						while (--i3 >= 0)
						{
							if (powers.values[i3] == tile.type)
							{
								powers.removeAt(i3);
								break;
							}
						}
					}
				}
				++row_index;
			} while (row_index < max_index);
		}
	
		return powers.values.length;
	}
	public final boolean hasNoMapFile()
	{
		return this.mapFileCount() == 0;
	}
	public final int mapFileCount()
	{
		Text file = this.mapFile;
		boolean check = GameState.isNullOrEmpty(file);
		return check ? 1 : 0;
	}
	/**
	 * Lists the kind code of each reward on map col once per unit of its count, skipping kinds 2,
	 * 24 and 25, then pads the list with kind 3 up to the number of road cells. The map entry for
	 * col must exist.
	 */
	public final IntList buildTileTypes(int col)
	{
		int rewards_a;
		int itr_max;
		IntList powers = new IntList();
		int count = this.gridMaps.views.size();
		boolean raw_val;
		boolean check1;

		if (0 < count)
		{
			int i = 0;
			Stage stage;
			do
			{
				stage = (Stage)this.gridMaps.getView(i);
				check1 = stage.tileType == col;

				if (check1)
				{
					int raw_val2 = stage.colIndex;
					switch (raw_val2)
					{
						case 2:
						case 24:
						case 25:
							raw_val = false;
							break;
						default:
							raw_val = true;
							break;
					}
					if (raw_val)
					{
						itr_max = stage.rotation;
						if (0 < itr_max)
						{
							rewards_a = 0;
							do
							{
								int tile_type = stage.colIndex;
								powers.add(tile_type);
								rewards_a += 1;
							}
							while (rewards_a < itr_max);
						}
					}
				}
				i += 1;
			}
			while (i < count);
		}

		MapData level = this.getLevel(col);
		rewards_a = level.grid.size();
		Text key = new Text();
		int road_count = 0;
		if (0 < rewards_a)
		{
			itr_max = 0;

			// Walks the level's cells as a square of side grid.size(), with the second getCell
			// argument in the outer loop; a cell counts as road when roadType is nonzero, gridType
			// is zero and noRoads is false, so noRoads keeps the count at 0.
			while (true)
			{
				if (0 < rewards_a)
				{
					int i2 = 0;
					do
					{
						app.json.JsonObject item = level.getCell(i2, itr_max);
						key.value = "gridType";
						int gridType = item.getInt(key);
						key.value = "roadType";
						int item_value_sq = item.getInt(key);

						if (item_value_sq != 0) {
							check1 = gridType != 0;
							if (!check1) {
								check1 = this.noRoads;
								if (!check1) road_count += 1;
							}
						}
						i2 += 1;
					}
					while (i2 < rewards_a);
				}
				itr_max += 1;
				if (itr_max >= rewards_a) break;
			}
		}
		
		int raw_val3 = powers.values.length;
		// Padding covers only the shortfall: 10 road cells and 6 listed rewards add four entries
		// of 3, while more rewards than roads add none.
		rewards_a = road_count - raw_val3;

		if (0 < rewards_a)
		{
			int i3 = 0;
			do
			{
				powers.add(3);
				i3 += 1;
			}
			while (i3 < rewards_a);
		}

		return powers;
	}
	/**
	 * Time left until enterDateline plus treasureCycle, negative once that point has passed; e.g.
	 * dateline 1000, cycle 3600 and clock 4000 give 600.
	 */
	public final int getRemaining()
	{
		GameState instance = GameState.getInstance();
		int raw_bg = instance.clock.now();
		int result = this.enterDateline + this.treasureCycle;
		return result - raw_bg;
	}
	public final boolean isSpecialRewarded(int col)
	{
		Text key = Text.valueOf(col);
		ViewState stage = (ViewState)this.specialRewards.getViewByKey(key);
		return (stage != null) ? stage.enabled : false;
	}
	/**
	 * Enables an existing flag or adds a new one keyed by col, matching the keys
	 * loadSpecialRewards uses.
	 */
	public final void markSpecialReward(int col)
	{
		Text key = Text.valueOf(col);
		ViewState stage = (ViewState)this.specialRewards.getViewByKey(key);
		if (stage != null)
		{
			stage.enabled = true;
		}
		else
		{
			ViewState new_special_reward = new ViewState();
			new_special_reward.rotation = col;
			new_special_reward.enabled = true;
			this.specialRewards.add(new_special_reward, key);
		}
		return;
	}
	/** Seconds left before the next hunt: treasureCycle from the last start, below zero once past. */
	public final int cooldown()
	{
		// Same sum as getRemaining, but counted from startTime rather than enterDateline.
		return this.startTime + this.treasureCycle - GameState.getInstance().clock.now();
	}
	/** The gold that clears this many seconds of cooldown: clearCdCost per started hour. */
	public final int clearCost(int seconds)
	{
		// Adding 3599 rounds up: 3601 seconds become 2 hours and 3600 seconds become 1; zero or
		// negative seconds down to -3600 cost 0 because Java integer division truncates toward
		// zero.
		return (seconds + 3599) / 3600 * this.clearCdCost;
	}
	/** Picks a map and builds its tile map, as the map editor opens it. */
	public final void select(int mapId)
	{
		// selectedId is set before loadGrid, so it names the map even if building its tile map
		// fails.
		this.selectedId = mapId;
		this.loadGrid(mapId);
	}
	/** Starts a hunt on the picked map: scene 10 then builds the map afresh and enters it. */
	public final void begin()
	{
		// Only clears the tile map and the map file name; countReachable needs grid loaded again,
		// through select or loadGrid, before it runs.
		this.grid = null;
		this.mapFile = null;
	}
	/** A map opens at its level: known maps whose level the player has reached. */
	public final boolean isUnlocked(int mapId)
	{
		MapData map = this.getLevel(mapId);
		// An unknown map id gives false; a map whose level equals the player's level is open.
		return map != null && map.level <= GameState.getInstance().player.getLevel();
	}
}

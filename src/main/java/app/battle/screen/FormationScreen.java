/*
 * Runs the formation editor: a 3x3 grid of pet cells above a paged list of waiting pets. The first
 * runTasks call reads the saved formation and the active pets. It fills slots through
 * slotForIndex, puts each active pet that is not in the grid into waiting, and builds the grid and
 * list views with FormationClickHandler listeners that edit those two lists. Later calls lay out
 * children, page the list on layout triggers and dispatch input. update writes the grid back
 * through indexForSlot and sends it only when its text differs from the saved one. It also pops
 * the cache layer pushed on first run, so it must follow an initializing runTasks.
 */
package app.battle.screen;

import engine.Actor;
import app.condition.ConditionParser;
import app.condition.QuestNode;
import app.config.AppState;
import app.config.GameState;
import app.dialog.GridView;
import app.dialog.PanelView;
import app.fight.request.FightRequests;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.mathutil.ScreenMetrics;
import app.model2.Pet;
import app.pet.team.RuneSlots;
import app.scene.Scene;
import app.stack.ViewSorter;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class FormationScreen extends Scene
{
	public Text caption;
	public TextLayer sprite;
	public LayoutNode map;
	public UiCache cache;
	public boolean initialized;
	/**
	 * waiting holds the unplaced active pets in display order; slots holds one entry per grid
	 * cell, null when the cell is empty. The click handlers edit both lists directly.
	 */
	public ObjectList waiting = null;
	public ObjectList slots = null;
	public PanelView panel = (PanelView) placeholder;
	public GridView toolbar = (GridView) placeholder;
	// The game settings, taken when the screen is first laid out.
	public app.model3.GameSettings settings;

	// Maps a saved formation position to its grid cell.
	public static int slotForIndex(int index) {
		// Position i, in row i/3 and column i%3, goes to cell column*3 + (2 - row): position 0
		// goes to cell 2 and position 7 to cell 3. Position 6 takes the default branch and gets
		// cell 0, so positions 0 to 8 fill all nine cells; any other value also gives 0.
		switch (index) {
		default: return 0;
		case 0: return 2;
		case 1: return 5;
		case 2: return 8;
		case 3: return 1;
		case 4: return 4;
		case 5: return 7;
		case 7: return 3;
		case 8: return 6;
		}
	}

	// Maps a grid cell back to its saved formation position.
	public static int indexForSlot(int slot) {
		// Inverse of slotForIndex: cell 5 gives position 1, and slotForIndex(1) is 5 again. Cell 2
		// takes the default branch and gets position 0, as does any value above 8.
		switch (slot) {
		default: return 0;
		case 0: return 6;
		case 1: return 3;
		case 3: return 7;
		case 4: return 4;
		case 5: return 1;
		case 6: return 8;
		case 7: return 5;
		case 8: return 2;
		}
	}

	// True when another placed pet (other than b) shares a's group.
	public final boolean hasConflict(Pet a, Pet b) {
		// Empty cells and pet b are skipped, so a pet being replaced does not block its
		// replacement. With A in group 1 and B in group 2 placed, hasConflict(C of group 1, A) is
		// false and hasConflict(C of group 1, B) is true.
		boolean outcome = false;
		int i = 0;
		int count = slots.size();
		while (i < count) {
			Pet e = (Pet) slots.get(i);
			if (e != b && e != null) {
				if (e.template.family == a.template.family) {
					outcome = true;
					break;
				}
			}
			i += 1;
		}
		return outcome;
	}

	/**
	 * Empty cells are stored as nulls, so the list size alone does not give the number of placed
	 * pets.
	 */
	public final int countFilled() {
		int c = 0;
		int i = 0;
		int count = slots.size();
		while (i < count) {
			if (slots.get(i) != null) {
				c += 1;
			}
			i += 1;
		}
		return c;
	}

	@Override public final void runTasks()
	{
		// Set-up runs only once; the layer pushed on host.pakCache here is popped in update.
		if(!initialized) {
			initialized = true;
			bounds = host.formationName;
			settings = host.settings;
			host.pakCache.pushLayer();
			cache = host.createUiCache();
			waiting = new ObjectList();
			slots = new ObjectList();
			cache.loadScreen(38, -1);
			map = cache.createView(38);
			map.width2 = (short) screenX;
			map.height2 = (short) screenY;
			// Image 13 shows the player's money in place of the host's placeholder text.
			TiledImageLayer bg = (TiledImageLayer) map.findById(13);
			Text shown = bg.image;
			Text moneyPart = Text.valueOf(host.player.getMoney());
			bg.image = shown.replace(host.placeholder0, moneyPart);
			RuneSlots lines = host.petData.pets.petBook;
			int count = lines.slots.values.length;
			slots.clear();
			// slots is sized to the saved formation's length before each saved position is copied
			// into its grid cell.
			slots.setSize(count);
			int i = 0;
			while (i < count) {
				int lineId = lines.slots.get(i);
				int slotIndex = slotForIndex(i);
				Pet pet = host.petData.pets.findActivePet(lineId);
				slots.set(slotIndex, pet);
				i += 1;
			}
			ObjectList pool = host.petData.pets.activePets.views;
			waiting.clear();
			boolean placed = false;
			i = 0;
			count = pool.size();
			// Active pets are matched to grid pets by petId; unmatched ones form the waiting list,
			// and placed records whether any active pet is already in the grid.
			while (i < count) {
				Pet pet = (Pet) pool.get(i);
				boolean found = false;
				int j = 0;
				int jCount = slots.size();
				while (j < jCount) {
					Pet p = (Pet) slots.get(j);
					if (p != null) {
						if (pet.petId == p.petId) {
							found = true;
							break;
						}
					}
					j += 1;
				}
				if (found) {
					placed = true;
				} else {
					waiting.add(pet);
				}
				i += 1;
			}
			ArmyComparator cmp = new ArmyComparator();
			// The sort threshold is 0 when any pet is placed and the player's money otherwise.
			if (placed) {
				cmp.threshold = 0;
			} else {
				cmp.threshold = host.player.getMoney();
			}
			ViewSorter.sort(waiting, cmp, false);
			BattleSlotScene proto = new BattleSlotScene();
			proto.init();
			// Grid taps use action 1 and drags from the grid use action 3; list taps use action 4
			// and long presses use action 6.
			FormationClickHandler h1 = new FormationClickHandler();
			h1.setup(this, 1);
			FormationClickHandler h2 = new FormationClickHandler();
			h2.setup(this, 3);
			Rect box = map.computeRect(6);
			ObjectList targets = new ObjectList();
			// With a box 300 high and cells 60 high, rowGap is (300 - 180) / 4 = 30 and the rows
			// get y = 60, 150 and 240, so the last row ends at the box's bottom edge. colGap is
			// half of the matching horizontal gap.
			int rowGap = (box.height - proto.screenY * 3) / 4;
			int colGap = ((box.width - proto.screenX * 3) / 4) / 2;
			int j = 0;
			int jCount = slots.size();
			// Lay the slots out as a 3x3 grid inside the box.
			while (j < jCount) {
				Rect cellBox = new Rect();
				targets.add(cellBox);
				int row = j / 3;
				int col = j % 3;
				// Counts rows up from the bottom edge: row 0 sits three cell heights up and row 2
				// one.
				int bottom = 3 - row;
				cellBox.x = MathUtil.scaleBetween(row, 0, box.width - (proto.screenX + colGap) * 3 + colGap, 2, 0) + MathUtil.scaleBetween(col, 0, 0, 2, (proto.screenX + colGap) * 2);
				cellBox.y = box.height + rowGap - (bottom * (proto.screenY + rowGap));
				cellBox.width = proto.screenX;
				cellBox.height = proto.screenY;
				j += 1;
			}
			panel = new PanelView();
			PanelView.setup(panel, slots, proto, h1, targets);
			panel.handler = h2;
			Widget.setBounds(panel, box.x, box.y, box.width, box.height);
			Group.addChild(this, panel, null);
			BattleHeroPanel helper = new BattleHeroPanel();
			helper.init();
			FormationClickHandler h3 = new FormationClickHandler();
			h3.setup(this, 4);
			FormationClickHandler h4 = new FormationClickHandler();
			h4.setup(this, 6);
			Rect band = map.computeRect(21);
			toolbar = new GridView();
			GridView.setup(toolbar, true, waiting, helper, h3);
			toolbar.longClickListener = h4;
			toolbar.cellSpacingX = 3;
			toolbar.cellSpacingY = 0;
			Widget.setBounds(toolbar, band.x, band.y, band.width, band.height);
			Group.addChild(this, toolbar, null);
			TiledImageLayer note = (TiledImageLayer) map.findById(3);
			caption = note.image;
			sprite = (TextLayer) map.findById(31);
			sprite.size = -1;
		}
		Group.layoutChildren(this);
		// Layout triggers are read only while no widget task is pending; trigger 28 moves the list
		// forward a page and 30 moves it back.
		if (!Widget.hasPending(this)) {
			int trigger = map.renderFrame();
			switch (trigger) {
			case 28: toolbar.nextPage(); break;
			case 30: toolbar.prevPage(); break;
			}
		}
		Group.dispatchInput(this);
	}

	@Override
	public final void createCopy() {
	}

	@Override
	public final boolean canGoBack() {
		return true;
	}

	@Override
	public final boolean canGoForward() {
		return true;
	}

	@Override
	public final boolean canSkip() {
		return false;
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	@Override
	public final Rect findById(int id) {
		// Ids are split by range: 2000 and up go to the waiting list, 1000 to 1999 to the grid,
		// and lower ids to the layout. For example, id 2005 asks the list for its rect 5.
		if (id >= 2000) { return toolbar.findById(id - 2000); }
		if (id >= 1000) { return panel.findById(id - 1000); }
		return map.computeRect(id);
	}

	@Override
	public final int isEnabled() {
		return -1;
	}

	@Override
	public final boolean isLocked() {
		return false;
	}

	@Override public final Actor renderFrame() {
		return null;
	}

	@Override
	public final void setContent(Actor e) {
	}

	@Override
	public final void addChild(Widget child, Action anim) {
		Group.addChild(this, child, anim);
	}

	@Override
	public final Widget findChild(Text aspect, boolean recurse) {
		return Group.findChildAt(this, aspect, recurse);
	}

	@Override
	public final void removeChild(Widget child,Action anim) {
		Group.removeChild(this, child, anim);
	}

	@Override
	public final void update() {
		// The saved formation before any edits, used both for the change test and as the old value
		// in the request.
		Text serial = host.petData.pets.petBook.toText();
		RuneSlots lines = new RuneSlots();
		int j = 0;
		int jCount = lines.slots.values.length;
		// Each cell's pet id is stored at the cell's saved position, with -1 for an empty cell.
		while (j < jCount) {
			Pet e = (Pet) slots.get(j);
			int index = indexForSlot(j);
			if (e == null) {
				lines.setSlot(index, -1);
			} else {
				lines.setSlot(index, e.petId);
			}
			j += 1;
		}
		Text updated = lines.toText();
		// Only send the formation when it changed.
		if (!serial.matches(updated)) {
			// Flags are cleared on all waiting pets first and then set on the placed ones.
			int k = 0;
			int count = waiting.size();
			while (k < count) {
				Pet e = (Pet) waiting.get(k);
				e.setFormationFlag(false);
				k += 1;
			}
			k = 0;
			count = slots.size();
			while (k < count) {
				Pet e = (Pet) slots.get(k);
				if (e != null) {
					e.setFormationFlag(true);
				}
				k += 1;
			}
			// The request carries both the new and the old formation text; the saved book is then
			// parsed from the new text, so the next comparison starts from it.
			FightRequests r = host.session.fightRequests;
			GameState state = GameState.getInstance();
			Text type = new Text("villagecp");
			Text name = new Text("formation");
			Text method = new Text("update");
			JsonObject data = new JsonObject();
			Text key = new Text("myformation");
			data.put(key, updated);
			key = new Text("myformationold");
			data.put(key, serial);
			AppState app = AppState.getInstance();
			state.session.send(app.baseUrl, type, name, method, 2011, data, true, true, true, null);
			host.petData.pets.petBook.parse(updated);
		}
		// Runs whether or not anything was sent, and pops the layer pushed on first run.
		cache.clear();
		Group.updateChildren(this);
		host.pakCache.popLayer();
	}

	@Override
	public final void queueTask(Action task) {
		Widget.addTask(this, task);
	}

	@Override
	public final void draw(Canvas2 canvas) {
		if (initialized) {
			map.posX = (short) Widget.originX(this);
			map.posY = (short) Widget.originY(this);
			map.alpha = Canvas2.blend(opacity, pointerState);
			Text text = new Text("");
			// The page label uses a 1-based page number: page index 0 of 3 pages gives "1:=:3".
			text = text.append(toolbar.pageIndex + 1).append(":=:").append(toolbar.pageCount);
			sprite.setShiftedText(text, '0');
			map.draw(canvas);
			Group.drawChildren(this, canvas);
			// The guide's hint: the current quest's description when its first unmet
			// condition has type 65.
			if (host.guideReady) {
				QuestNode quest = host.guide.firstIncomplete();
				if (quest != null) {
					ConditionParser parser = quest.firstUnmetCondition();
					if (parser != null) {
						switch (parser.type) {
						case 65:
							{
								// The hint fills a band 20 pixels tall at y 20 across the screen
								// width and draws the quest text there in size 14, after user
								// placeholders are replaced.
								int wide = ScreenMetrics.getWidth();
								canvas.fillRect(0, 20, wide, 20, 0x7f000000);
								Canvas2.setFont(14);
								canvas.drawTextAligned(host.replaceUserPlaceholders(quest.description, false, null), -1, 0xff000000, 0, 20, wide, 20, 0, 3);
							}
							break;
						}
					}
				}
			}
		}
	}
}

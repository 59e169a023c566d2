/*
 * Keeps a square grid of MapCell rows plus a list of placed builds (MineSlot), and turns both into
 * and out of pipe-separated text. setup either generates the board at random from the host's mine
 * list or rebuilds it from the text that serialize writes. The text holds the board size, each
 * cell's kind, the build list and a number per cell. The serialize mode decides which cells are
 * flagged and which builds are left out. setup creates cells and moves, so it must run before
 * getCell, getTileAt, distanceToNearest or serialize.
 */
package game.board;

import engine.Actor;
import app.mathutil.IntList;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import app.config.GameState;
import m.bd.mine.MapCell;
import m.bd.mine.MapSlot;
import m.bd.mine.MineEntry;
import m.bd.mine.MineSlot;

public final class Board extends Actor
{

	/**
	 * Starts as the shared current screen cast to VillageScreen; setup replaces it with the screen
	 * passed in.
	 */
	public VillageScreen screen = (VillageScreen) Board.currentScreen;

	public MapSlot snapshot;

	public SpriteFile pack;

	/**
	 * setup makes size rows of size cells each, so the grid is square; getCell and getPixelWidth
	 * rely on that.
	 */
	public ObjectList cells = null; ///< [y][x] 2D array (MapCell)

	public ObjectList placements = null;
	/**
	 * slotX is a build's column and slotY its row; after setup every cell holding a build has kind
	 * 1.
	 */
	public ObjectList moves = null; ///< (MineSlot)

	public ObjectList undoneMoves = null;

	/**
	 * Side length in cells; a restored board overwrites it with the first token.
	 */
	public int size = 8;

	public int selectedX;
	public int selectedY;

	/**
	 * Must be set before serialize(1); its row field is compared with the column index and col
	 * with the row index.
	 */
	public MapCell cursor = null; ///< Highlighted cell

	// Dimensions (in pixels)
	public int cellPixels = 80;
	public int cellInset = 40;
	/// Map scroll offset, copied from the screen each update
	public int scrollX;
	public int scrollY;
	/// "row/col" keys of the cells already dug
	public ObjectList dugCells = new ObjectList();

	/// Board width (in pixels)
	public final int getPixelWidth()
	{
		// Uses the row count, so 8 rows of 80 pixels give 640.
		return this.cells.size() * this.cellPixels;
	}

	/// Get MapCell at (x,y) or null if out of bounds.
	public final MapCell getCell(int x, int y)
	{
		if (x < 0 || y < 0) {
			return null;
		}
		int n = this.cells.size();
		// Both axes are checked against the row count because the grid is square.
		if (x >= n || y >= n) {
			return null;
		}
		// Rows are indexed first, so x picks the cell inside row y.
		return (MapCell) ((ObjectList) this.cells.get(y)).get(x);
	}

	/// Serializes the board; the mode selects what is encoded.
	public final Text serialize(int m)
	{
		int c, r, i, x, y, n = this.cells.size(); // int
		ObjectList row; // (MapCell)
		boolean ownership_set = false;
		boolean old_ownership_set = false;
		MineSlot build;
		MapCell cell; // MapCell
		Text separated;
		Text builds = new Text(); // String
		// Output order is the size, then n*n kinds, then the build count and "id|x|y" triples,
		// then n*n numbers, which is the order setup reads back.
		Text board = Text.valueOf(n);  // String
		for (r = 0; r < n; ++r)
		{
			row = (ObjectList) this.cells.get(r);
			for (c = 0; c < n; ++c)
			{
				cell = (MapCell) row.get(c);
				separated = board.append("|");

				// Mode 0 writes stored kinds, mode 1 writes 2 for the cursor cell, mode 2 writes 2
				// for each cell with a build, and any other mode writes 0.
				switch (m)
				{
					case 0: i = cell.kind; break;
					case 1: // mark the cursor cell
						// cell.row holds the column c, which is why c is matched against
						// cursor.row.
						i = (c == this.cursor.row && r == this.cursor.col) ? 2 : cell.kind;
						break;
					case 2: // mark every occupied cell
						i = this.getTileAt(c, r) != null ? 2 : cell.kind;
						break;
					default: i = 0; break;
				}
				board = separated.append(i);
			}
		}

		int bn = this.moves.size();
		for (i = 0; i < bn; ++i)
		{
			build = (MineSlot) this.moves.get(i);
			// Mode 1 drops only the build on the cursor cell, mode 2 drops every build, and other
			// modes keep all of them.
			switch (m)
			{
				case 1:
					if (build.slotX == this.cursor.row && build.slotY == this.cursor.col)
					{
						ownership_set = true;
						old_ownership_set = true;
						break;
					}
					ownership_set = false;
					break;
				case 2: ownership_set = true; old_ownership_set = true; break;
				default: ownership_set = false; break;
			}

			builds = !ownership_set ? builds.append("|").append(build.entry.mineId).append("|").append(build.slotX).append("|").append(build.slotY) : builds;
		}

		separated = board.append("|");
		// The written count must equal the number of triples, since setup reads exactly that many.
		switch (m)
		{
			case 1: // the build under the cursor is left out
				if (old_ownership_set)
				{
					bn--;
				}
				break;
			case 2: bn = 0; break; // no builds are stored
			default: break;
		}
		board = separated.append(bn).append(builds);

		for (r = 0; r < n; ++r)
		{
			row = (ObjectList) this.cells.get(r);
			for (c = 0; c < n; ++c)
			{
				cell = (MapCell) row.get(c);
				separated = board.append("|");
				// Starting at -1 makes an unknown mode write -1 for every cell.
				x = -1;
				switch (m)
				{
					case 0: x = cell.count; break;
					case 1:
						// For the cursor cell, mode 1 writes the Chebyshev distance to the nearest
						// kind 1 cell, capped at size; a cursor at column 2, row 3 and a kind 1
						// cell at column 5, row 1 give max(3, 2) = 3.
						if (c == this.cursor.row && r == this.cursor.col)
						{
							// Distance from the cursor to the nearest occupied cell
							ObjectList spots = new ObjectList(); // (Point2)
							int s; // int

							for (int tr = 0; tr < this.size; ++tr)
							{
								ObjectList spotRow = (ObjectList) this.cells.get(tr);
								for (int tc = 0; tc < this.size; ++tc)
								{
									switch (((MapCell) (spotRow.get(tc))).kind)
									{
										case 1:
										{
											Point2 t;
											t = new Point2();
											t.x = tc;
											t.y = tr;
											spots.add(t);
											break;
										}
										default: break;
									}
								}
							}

							s = spots.size();
							x = this.size;
							for (int k = 0; k < s; ++k)
							{
								Point2 p = (Point2) spots.get(k);

								y = MathUtil.max(MathUtil.abs((p.x) - (c)), MathUtil.abs((p.y) - (r)));
								// Keeps a running minimum: a new distance replaces x only when it
								// is smaller.
								if (!((y < x)))
								{
									y = x;
								}
								x = y;
							}
							break;
						}
						x = cell.count;
						break;
					case 2: x = cell.count; break;
					default: break;
				}
				board = separated.append(x);
			}
		}

		return board;
	}

	public final void setup(VillageScreen g)
	{
		int n, i, k, c, r, u;
		ObjectList row;
		MapCell cell;
		MineSlot spot;

		this.screen = g;

		Text package_name = g.host.mineData.mapData;
		Text mapTxt = new Text("mineSyle.pak");
		this.pack = new SpriteFile();
		this.pack.loadResource(mapTxt);

		// Empty map data means a fresh board is generated; otherwise the stored text is parsed.
		if (GameState.isNullOrEmpty(package_name))
		{
			//
			// Generate new board
			//
			IntList special_tiles = new IntList();
			GameState gs = GameState.getInstance();
			// The player's attribute at index 9 is the rank limit compared with each entry's
			// minLevel.
			int max_rank = gs.player.attributes.get(9);
			ObjectList dips_available = new ObjectList();
			dips_available.addAll(this.screen.host.mineData.mineList);
			MineEntry entry;

			// Entries of rank 0 are always used
			for (i = dips_available.size() - 1; i >= 0; --i)
			{
				entry = (MineEntry) dips_available.get(i);
				if (0 == entry.minLevel)
				{
					special_tiles.add(entry.mineId);
					dips_available.removeAt(i);
				}
			}

			if (max_rank >= this.screen.host.mineData.freeLevel)
			{
				// At or above the free level the list is filled to 6 from any remaining entry; the
				// loop does nothing if rank 0 already supplied 6 or more.
				for (i = special_tiles.values.length; i < 6; ++i)
				{
					n = dips_available.size();
					k = gs.random.nextInt(0, n);
					special_tiles.add(((MineEntry) dips_available.get(k)).mineId);
					dips_available.removeAt(k);
				}
			}
			else
			{
				ObjectList top_spots = new ObjectList();

				boolean found = false;
				int top_rank = -1;
				n = dips_available.size();
				// Collect the entries of the highest rank not above max_rank
				for (k = n - 1; k >= 0; --k)
				{
					entry = (MineEntry) dips_available.get(k);
					if (found)
					{
						if (entry.minLevel != top_rank)
						{
							break;
						}
						top_spots.add(entry);
						dips_available.removeAt(k);
					}
					else if (entry.minLevel <= max_rank)
					{
						found = true;
						top_rank = entry.minLevel;
						top_spots.add(entry);
						dips_available.removeAt(k);
					}
				}

				// Randomly select up to two top-ranked spots
				for (i = 0; i < 2; ++i)
				{
					n = top_spots.size();
					if (n == 0)
					{
						break;
					}
					k = gs.random.nextInt(0, n);
					special_tiles.add(((MineEntry) top_spots.get(k)).mineId);
					top_spots.removeAt(k);
				}

				// Add the remaining entries up to the first rank above max_rank
				boolean passed = false;
				int next_rank = -1;
				// Moves entries from the front into the same pool as the unpicked top-rank ones,
				// stopping after the whole first rank above max_rank.
				while (dips_available.size() > 0)
				{
					entry = (MineEntry) dips_available.get(0);
					if (passed)
					{
						if (next_rank < entry.minLevel)
						{
							break;
						}
					}
					else if (entry.minLevel > max_rank)
					{
						passed = true;
						next_rank = entry.minLevel;
					}
					top_spots.add(entry);
					dips_available.removeAt(0);
				}

				// Randomly fill up the remaining spots
				for (i = special_tiles.values.length; i < 6; ++i)
				{
					n = top_spots.size();
					k = gs.random.nextInt(0, n);
					special_tiles.add(((MineEntry) top_spots.get(k)).mineId);
					top_spots.removeAt(k);
				}
			}

			int special_tiles_count = special_tiles.values.length;

			this.moves = new ObjectList();
			this.moves.setSize(special_tiles_count);

			for (i = 0; i < special_tiles_count; ++i)
			{
				spot = new MineSlot();
				int mineId = special_tiles.values[i];
				spot.entry = this.screen.host.mineData.findItem(mineId);
				this.moves.set(i, spot);
			}

			this.cells = new ObjectList();
			n = this.size;
			this.cells.setSize(n);
			for (r = 0; r < n; ++r)
			{
				row = new ObjectList();
				row.setSize(n);
				this.cells.set(r, (Object) row);

				for (c = 0; c < n; ++c)
				{
					cell = new MapCell();
					cell.col = r;
					cell.row = c;
					cell.kind = 0;
					cell.sprite = Sprite.create(this.pack);
					row.set(c, cell);
				}
			}

			// Place the builds on randomly chosen cells
			int cell_count = this.size * this.size;
			IntList spot_order = new IntList();
			spot_order.resize(cell_count);

			for (i = 0; i < cell_count; ++i)
			{
				spot_order.values[i] = i;
			}

			n = this.moves.size();
			for (i = 0; i < n; ++i)
			{
				// Each pick removes its index from spot_order, so no two builds share a cell; with
				// size 8, u = 19 gives r = 2 and c = 3.
				k = gs.random.nextInt(0, spot_order.values.length);
				u = spot_order.values[k];
				spot_order.removeAt(k);

				r = u / this.size;
				c = u % this.size;
				this.getCell(c, r).kind = 1;
				spot = (MineSlot) this.moves.get(i);
				spot.slotX = c;
				spot.slotY = r;
			}
		}
		else
		{
			//
			// Restore a serialized board
			//
			ObjectList build_stuff = package_name.split('|');

			mapTxt = (Text) build_stuff.get(0);
			i = 1;
			this.size = Integer.parseInt(mapTxt.value);
			this.cells = new ObjectList();
			n = this.size;
			this.cells.setSize(n);

			for (r = 0; r < n; ++r)
			{
				row = new ObjectList();
				row.setSize(n);
				this.cells.set(r, (Object) row);

				for (c = 0; c < n; ++c, ++i)
				{
					mapTxt = (Text) build_stuff.get(i);
					cell = new MapCell();
					cell.col = r;
					cell.row = c;
					cell.kind = Integer.parseInt(mapTxt.value);
					cell.sprite = Sprite.create(this.pack);
					row.set(c, cell);
				}
			}

			mapTxt = (Text) build_stuff.get(i);
			++i;
			int b = Integer.parseInt(mapTxt.value);
			this.moves = new ObjectList();
			this.moves.setSize(b);

			// Each build is stored as id|x|y
			for (k = 0; k < b; ++k)
			{
				int id = Integer.parseInt(((Text) build_stuff.get(i)).value);
				++i;
				int x = Integer.parseInt(((Text) build_stuff.get(i)).value);
				++i;
				int y = Integer.parseInt(((Text) build_stuff.get(i)).value);
				++i;

				spot = new MineSlot();
				spot.slotX = x;
				spot.slotY = y;
				spot.entry = g.host.mineData.findItem(id);
				this.moves.set(k, spot);
			}

			// Load serialized distances (if applicable)
			if (build_stuff.size() > i)
			{
				for (int pos = 0; pos < n; ++pos)
				{
					row = (ObjectList) this.cells.get(pos);
					for (int neg = 0; neg < n; ++neg, ++i)
					{
						mapTxt = (Text) build_stuff.get(i);
						((MapCell) row.get(neg)).count = Integer.parseInt(mapTxt.value);
					}
				}
			}

			b = this.moves.size();
			// Build cells are set back to kind 1 after parsing because modes 1 and 2 can store 2
			// for them.
			for (k = 0; k < b; ++k)
			{
				spot = (MineSlot) this.moves.get(k);
				this.getCell(spot.slotX, spot.slotY).kind = 1;
			}
		}

		this.snapshot = new MapSlot();
		// Uses the cell at column 4, row 4, which getCell returns as null on a board with fewer
		// than 5 rows.
		this.snapshot.cell = this.getCell(4, 4);

		this.undoneMoves = new ObjectList();
	}

	/// Chebyshev distance to the nearest build, at most the board size.
	public final int distanceToNearest(int x, int y)
	{
		int n = this.moves.size();
		int dist = this.size;
		int data;

		MineSlot build;
		for (int r = 0; r < n; ++r)
		{
			build = (MineSlot) this.moves.get(r);
			data = MathUtil.max(MathUtil.abs(build.slotX - x), MathUtil.abs(build.slotY - y));
			// Ties keep the current minimum, and with no builds the result is size; a build at
			// column 1, row 1 and a query at (4, 3) give 3.
			if (data >= dist) {
				data = dist;
			}
			dist = data;
		}

		return dist;
	}

	public final MineEntry getTileAt(int x, int y)
	{
		MineSlot sp;
		for (int r = 0, n = this.moves.size(); r < n; ++r)
		{
			sp = (MineSlot) this.moves.get(r);
			// Returns the first build found on that cell, or null if none is there.
			if ((sp.slotX == x) && (sp.slotY == y))
			{
				return sp.entry;
			}
		}
		return null;
	}
}

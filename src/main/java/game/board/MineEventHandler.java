/*
 * Handles server replies for mining: code 7601 adds one mine to the current count, and code 7602
 * adds one per collected slot in the village's moves list, animates every occupied tile, then
 * grants and reports the rewards. For 7602 the steps run in a fixed order: grid scan, reward
 * grant, summary message, then clearing moves. Both later loops read moves, so the clear must stay
 * last. Each tile queues one MineLightEffect and three MineDigEffect pieces on the screen's
 * container, and a MineMessageEffect shows the summary. Replies with a negative status change
 * nothing.
 */
package game.board;

import app.config.GameState;
import app.mathutil.FixedMath;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.sprite.Sprite;
import app.ui.Group;
import mine.effect.MineDigEffect;
import mine.effect.MineLightEffect;
import mine.effect.MineMessageEffect;
import m.bd.mine.MapCell;
import m.bd.mine.MineEntry;
import m.bd.mine.MineItemLookup;
import m.bd.mine.MineSlot;

public final class MineEventHandler extends BaseHandler {

    public GameState game = (GameState) unset;
    /**
     * The constructor does not assign screen, but a 7602 reply dereferences it, so it must be set
     * before such a reply arrives.
     */
    public VillageScreen screen = (VillageScreen) unset;

    public MineEventHandler() {
        super();
        game = GameState.getInstance();
    }

    @Override
    public final void onError(int tick) {
    }

    @Override
    public final void onResponse(Response reply) {
        switch (reply.code) {
            case 7602:
            {
                if (reply.status < 0) {
                    return;
                }
                // Counted before moves is cleared at the end, because addCurrentMines needs the
                // number of slots this dig collected.
                int si = screen.village.moves.size();
                game.mineData.addCurrentMines(si);
                game.mineData.autoMine = false;
                int ci = 0;
                int y = 0;
                for (int i = 0; i < screen.village.size; i++) {
                    ObjectList list = (ObjectList) screen.village.cells.get(i);
                    for (int j = 0; j < screen.village.size; j++) {
                        MapCell cell = (MapCell) list.get(j);
                        // getTileAt takes column j, then row i, which is the reverse of the loop
                        // order. A non-null entry marks a tile to animate.
                        MineEntry me = screen.village.getTileAt(j, i);
                        if (me != null) {
                            cell.kind = 2;
                            Point2 xy = screen.cellPosition(cell.row, cell.col);
                            // Cell coordinates go through the shaker so that the effects start
                            // where the tile is currently drawn.
                            int x = screen.shaker.toScreenX(xy.x);
                            int ax = screen.shaker.toScreenY(xy.y);
                            {
                                // flash effect on the tile
                                MineLightEffect mle = new MineLightEffect();
                                mle.init(null, x, ax, null);
                                screen.container.queueTask(mle);
                            }
                            // ci counts the tiles found so far, so each tile starts five ticks
                            // after the one before. The pieces of the third tile found (ci = 2)
                            // wait 10, 13 and 16 ticks.
                            int w = ci * 5;
                            int y2 = ax - 16;
                            VillageScreen view = screen;
                            // The starting direction is random. The loop header then flips it
                            // between 4 and 8 for each piece, and MineDigEffect sends a piece
                            // leftwards on 4.
                            y = view.host.random.nextInt(0, 1) == 0 ? 4 : 8;
                            // Every piece flies to the centre of widget 86 in the mine screen; a
                            // rect at x 100 with width 40 gives a target x of 120.
                            Rect rect = Group.getItemAt(view.host.screens, view.host.mineScreenName, 86);
                            int x2 = rect.x + rect.width / 2;
                            int y3 = rect.y + rect.height / 2;
                            // each piece starts near the previous one and alternates its direction
                            for (int k = 0; k < 3; k++, y = (y == 8) ? 4 : 8) {
                                MineDigEffect mde = new MineDigEffect();
                                x = view.host.random.nextInt(x - 20, x + 20);
                                Sprite t = view.host.pakCache.getPakById(me.mineId, null);
                                mde.target = t;
                                mde.direction = y;
                                mde.duration = w + k * 3;
                                // endY and endAlpha carry the target x and y, which
                                // MineDigEffect's final phase reads under those names.
                                mde.endY = x2;
                                mde.endAlpha = y3;
                                t.setScreenPosition(x, y2, 0);
                                // Added to vertical speed on every tick, so it pulls the piece
                                // back down.
                                mde.speed = FixedMath.fromInt(-3);
                                mde.startX = FixedMath.addScaled(0, 800);
                                // One update before queueing runs the effect's first phase switch,
                                // which hides the sprite and starts its delay.
                                mde.update();
                                view.container.queueTask(mde);
                            }
                            ci++;
                        }
                    }
                }
                int di = screen.village.moves.size();
                for (int i2 = 0; i2 < di; i2++) {
                    MineSlot ms = (MineSlot) screen.village.moves.get(i2);
                    int num = ms.entry.mineCount;
                    // Rewards double while mineData.dataLoaded is set, so a slot with mineCount 3
                    // grants 6.
                    if (screen.host.mineData.dataLoaded) {
                        num *= 2;
                    }
                    game.giftCounter.changeCount(ms.entry.mineId, num);
                }
                {
                    Text text = new Text();
                    int ei = screen.village.moves.size();
                    for (int i3 = 0; i3 < ei; i3++) {
                        MineSlot ms2 = (MineSlot) screen.village.moves.get(i3);
                        int num2 = ms2.entry.mineCount;
                        if (screen.host.mineData.dataLoaded) {
                            num2 *= 2;
                        }
                        // Entries are joined with '|'. Slots of 3 and 5 with doubling give "<name>
                        // + 6|<name> + 10".
                        if (i3 > 0) {
                            text = text.append("|");
                        }
                        text = text.append(game.nameTable.nameOf(ms2.entry.mineId)).append(" + ").append(num2);
                    }
                    Text itemConfig = MineItemLookup.get(399787);
                    MineMessageEffect mme = new MineMessageEffect();
                    mme.listener = null;
                    mme.title = itemConfig;
                    mme.text = text;
                    screen.container.queueTask(mme);
                }
                screen.village.moves.clear(); // clear collected mines
            }
            break;

            case 7601:
                if (reply.status < 0) {
                    return;
                }
                // A 7601 reply always adds exactly one, whatever the moves list holds.
                game.mineData.addCurrentMines(1);
                game.mineData.autoMine = false;
                break;
        }
    }
}

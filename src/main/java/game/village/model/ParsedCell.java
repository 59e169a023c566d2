/*
 * Parses one comma-separated level line into numeric fields. SlotRegistry.load keeps one
 * ParsedCell per entry of a type's levels array.
 */
package game.village.model;

import app.mathutil.ObjectList;
import app.mathutil.Size;
import app.mathutil.Text;
import engine.Actor;

/**
 * Cell definition parsed from a comma-separated line.
 */
public final class ParsedCell extends Actor {
    public int id;
    public int row;
    public int column;
    public Size size;
    public int cost;
    public int buildTime;
    public int upkeep;
    public int capacity;

    /**
     * Expects eight tokens: id, row, column, w*h size, cost, build time, upkeep, capacity.
     * "7,2,3,2*3,500,60,5,8" gives a 2 by 3 size and capacity 8. Tokens are not trimmed, so a
     * space beside a comma makes Integer.parseInt throw NumberFormatException.
     */
    public final void parse(Text line) {
        ObjectList tokens = line.split(',');

        Text idTok = (Text)tokens.get(0);
        id = Integer.parseInt(idTok.value);

        Text rowTok = (Text)tokens.get(1);
        row = Integer.parseInt(rowTok.value);

        Text colTok = (Text)tokens.get(2);
        column = Integer.parseInt(colTok.value);

        Text sizeTok = (Text)tokens.get(3);
        ObjectList sizeParts = sizeTok.split('*');
        size = new Size();
        Text widthTok = (Text)sizeParts.get(0);
        size.width = Integer.parseInt(widthTok.value);
        Text heightTok = (Text)sizeParts.get(1);
        size.height = Integer.parseInt(heightTok.value);

        Text costTok = (Text)tokens.get(4);
        cost = Integer.parseInt(costTok.value);

        Text timeTok = (Text)tokens.get(5);
        buildTime = Integer.parseInt(timeTok.value);

        Text upkeepTok = (Text)tokens.get(6);
        upkeep = Integer.parseInt(upkeepTok.value);

        Text capTok = (Text)tokens.get(7);
        capacity = Integer.parseInt(capTok.value);
    }
}

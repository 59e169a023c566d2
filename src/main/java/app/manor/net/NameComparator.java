package app.manor.net;

import engine.Actor;
import app.mathutil.Text;
import app.stack.ViewSorter;

/**
 * Orders names (Text) by their characters, so the seed tables' names and their checksums are
 * written and read back in the same order.
 */
public final class NameComparator extends ViewSorter
{
    public final int compare(Actor left, Actor right)
    {
        return ((Text) left).value.compareTo(((Text) right).value);
    }
}

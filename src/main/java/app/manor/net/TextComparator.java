/*
 * Orders Text objects by their string values with String.compareTo, and both arguments must be
 * Text instances.
 */
package app.manor.net;

import engine.Actor;
import app.mathutil.Text;
import app.stack.ViewSorter;

public final class TextComparator extends ViewSorter
{

    @Override
    public final int compare(Actor o1, Actor o2)
    {
        Text str1 = (Text) o1;
        Text str2 = (Text) o2;

        return str1.value.compareTo(str2.value);
    }

}

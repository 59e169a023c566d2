package app.view.crop;

import engine.Actor;
import app.manor.model.ManorSlot;
import app.mathutil.ObjectList;
import app.mathutil.Text;

/**
 * Named list of manor slots, held as pages.
 */
public final class CropPageList extends Actor {
    public ObjectList pages = null;
    public Text name;

    public CropPageList() {
        this.pages = new ObjectList();
        this.name = new Text();
        this.name.value = "crop";
    }

    /**
     * Returns the first page whose level equals pageNo, or null when none matches or the list is
     * empty.
     */
    public ManorSlot findPage(int pageNo) {
        ManorSlot w;
        int n = pages.size();
        for (int i = 0; i < n; i++) {
            w = (ManorSlot)pages.get(i);
            if (w.level == pageNo) {
                return w;
            }
        }
        w = null;
        return w;
    }
}

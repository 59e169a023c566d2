/*
 * Keeps a fixed-size, lazily filled table of SpriteFile objects indexed by sprite number, plus the
 * header and image pool those files read against. Slots start null. ensureLoaded parses the
 * numbered .spt file into a slot, getFrame wraps a slot in a Sprite, and clear releases each
 * loaded file's images back to the pool and empties its slot.
 */
package app.sprite;

import java.util.Vector;

import app.mathutil.HeatList;
import app.mathutil.ImageLoader;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Response;
import app.mathutil.Text;
import app.resource.loader.ResourceBuffer;

// ==================== 精灵库 ====================
public final class SpriteBank extends ObjectList {
    SpriteHeader header;
    RenderContext context;
    /**
     * Neither constructor assigns this, so it must be set before files with images are parsed or
     * clear runs, since both go through it.
     */
    public ImageLoader pool;

    public SpriteBank() {
        this.header = new SpriteHeader();
        final SpriteHeader header = this.header;
        final ResourceBuffer reader = new ResourceBuffer();
        reader.load("spriteload.cfg");
        header.read(reader);
        this.context = new RenderContext();
        final ResourceBuffer reader2 = new ResourceBuffer("spritenames.txt");
        // Each name maps to a HeatList whose value is its position in the comma-separated list; if
        // the file yields no data, the map stays empty.
        if (reader2.data != null) {
            final ObjectList spriteNames = Text.fromBytes(reader2.data).split(',');
            for (int i = 0; i < spriteNames.size(); ++i) {
                final HeatList index = new HeatList();
                index.value = i;
                this.context.put((Text)spriteNames.get(i), index);
            }
        }
        // setSize fills the vector with header.count nulls, so elementAt and setElementAt work for
        // every index before anything is loaded.
        this.items = new Vector<Object>(this.header.count);
        this.items.setSize(this.header.count);
    }

    public SpriteBank(final SpriteHeader header) {
        this.header = header;
        this.items = new Vector<Object>(this.header.count);
        this.items.setSize(this.header.count);
    }

    @Override
    public final void clear() {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.elementAt(i) != null) {
                final SpriteFile spriteFile = (SpriteFile)this.items.elementAt(i);
                for (int j = 0; j < spriteFile.imageCount; ++j) {
                    spriteFile.bank.pool.release(((Response)spriteFile.imageRefs.get(j)).cacheKey);
                }
                spriteFile.imageRefs = null;
                // The slot keeps its position, so a later ensureLoaded for this index parses the
                // file again.
                this.items.setElementAt(null, i);
            }
        }
    }

    public final void ensureLoaded(final int index) {
        if (this.items.elementAt(index) == null) {
            final SpriteFile spriteFile = new SpriteFile(this);
            final ResourceBuffer reader = new ResourceBuffer();
            reader.load("spt" + index + ".spt");
            spriteFile.index = (short)index;
            spriteFile.parseData(reader, true);
            this.items.setElementAt(spriteFile, index);
        }
    }

    /**
     * Passes the slot as it is, which is null until ensureLoaded has filled it.
     */
    public final Sprite getFrame(final int index) {
        return Sprite.create((SpriteFile)this.items.elementAt(index));
    }
}

package app.net;

import app.mathutil.RenderContext;
import app.mathutil.Text;

/**
 * Resources loaded from the resource server, by name, each with the user it was loaded for.
 */
public final class ResourceCache {

    public RenderContext entries = new RenderContext();

    /** True when name is cached for another user than userId. */
    public final boolean heldByOther(Text name, int userId) {
        CachedResource res = (CachedResource) this.entries.get(name);
        return res != null && res.ownerId != userId;
    }

    public final void release(Text name) {
        this.entries.removeKey(name);
    }
}

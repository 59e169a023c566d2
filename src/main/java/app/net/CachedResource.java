/*
 * Holds one resource's bytes in a ResourceBuffer and gets them from the quickest source available.
 * load tries ResourceBuffer.fetch and then loadCached. A hit stores that buffer and sets loaded. A
 * miss builds cachePath once and queues the object on the DownloadQueue. The download path later
 * calls readStream, which fills store from the stream and saves it back while cacheable is still
 * set. setResource assigns the resource and marks it cacheable before handing the object to
 * AsyncLoader, so load and readStream find resource set.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import engine.BaseRenderer;
import app.mathutil.ByteReader;
import app.mathutil.Text;
import app.resource.loader.AsyncLoader;
import app.resource.loader.ResourceBuffer;

public class CachedResource extends BaseRenderer {

    public int priority = 2;
    // The user the resource was loaded for.
    public int ownerId;
    public Text resource;
    /**
     * Set by setResource and cleared by a cache hit in load; readStream saves downloaded bytes
     * only while it is true.
     */
    public boolean cacheable;
    public boolean loaded;
    public boolean loading;
    public ResourceBuffer store;
    public String cachePath;

    public Object getValue() {
        return null;
    }

    /**
     * Reads one byte at a time until end of stream. An IOException is thrown on, so the queue
     * downloads again while tries remain and the resource is not marked loaded.
     */
    public void readStream(InputStream inputStream) {
        byte[] data = null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            while (true) {
                int c = inputStream.read();
                if (c == -1) {
                    data = buffer.toByteArray();
                    buffer.close();
                    break;
                }
                buffer.write(c);
            }
        } catch (IOException x) {
            throw new RuntimeException(x);
        }

        store = new ResourceBuffer();
        store.data = new ByteReader(data).bytes;

        if (cacheable) {
            store.saveResource(resource);
        }
        loaded = true;
    }

    /**
     * Copies only the loaded flag; an argument that is not a CachedResource makes the cast throw
     * ClassCastException.
     */
    public void copyFrom(Object other) {
        loaded = ((CachedResource) other).loaded;
    }

    public final void setResource(Text resource) {
        cacheable = true;
        this.resource = resource;
        AsyncLoader.enqueue(this, cacheable);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void requestLoad() {
        DownloadQueue.getInstance().enqueue(this);
    }

    public void load() {
        ResourceBuffer resourceBuffer = new ResourceBuffer();
        boolean cached;
        if (resourceBuffer.fetch(resource)) {
            cached = true;
        } else if (resourceBuffer.loadCached(resource)) {
            new StringBuilder("从rms中读取成功:").append(resource.value);
            cached = true;
        } else {
            cached = false;
        }

        if (cached) {
            cacheable = false;
            store = resourceBuffer;
            loaded = true;
        } else {
            // Built at most once, from ResourceBuffer.baseUrl followed by the resource value;
            // later misses reuse the same path.
            if (cachePath == null) {
                cachePath = new StringBuilder(String.valueOf(ResourceBuffer.baseUrl)).append(resource.value).toString();
            }
            requestLoad();
            new StringBuilder("去网络中寻找:").append(resource.value);
        }
    }
}

/*
 * Completion hook for ResourceBuffer.downloadFile: readStream copies each byte of its stream into
 * the owning buffer's data, then sets finished, which ends that method's polling loop. Its
 * queue-side load hooks do nothing.
 */
package app.resource.loader;

import app.net.CachedResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class ResourceCallback
        extends CachedResource {
    final ResourceBuffer buffer;

    @Override
    public final void readStream(InputStream input) {
        byte[] buffer = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            int input1 = input.read();

            while (input1 != -1) {
                stream.write(input1);
                input1 = input.read();
            }


            buffer = stream.toByteArray();
            stream.close();
        } catch (IOException e) {
            // While tries remain the queue downloads again; the last failure ends with no data.
            if (this.priority > 0) {
                throw new RuntimeException(e);
            }
        }
        // Also runs after a failure with no tries left, so data becomes null and the waiting
        // caller still wakes.
        this.buffer.data = buffer;
        this.buffer.finished = true;
    }

    ResourceCallback(ResourceBuffer resource) {
        super();
        this.buffer = resource;
    }

    @Override
    public final boolean isLoaded()
    {
        return false;
    }

    @Override
    public final void load() {
    }

    @Override
    public final void requestLoad() {
    }
}

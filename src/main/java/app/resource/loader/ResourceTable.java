/*
 * Loads a pack of byte entries and serves each one by index as a ByteReader or a ResourceBuffer.
 * The pack is a big-endian short count, then count+1 int offsets, then the entry bodies, each of
 * whose bytes parseStream lowers by 2*count+1. loadByMode picks the source by mode, as
 * ResourceBuffer.load does, and records currentPath so that a downloaded pack can be saved to the
 * cache under that name. A failed parse sets entries to null, after which size and the getters
 * throw.
 */
package app.resource.loader;

import engine.BaseRenderer;
import app.core.FileCache;
import app.mathutil.ByteReader;
import app.mathutil.Text;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 一个资源包，读取后可按索引快速获取相关数据
 */
public final class ResourceTable extends BaseRenderer {
    /**
     * 0: assets, then cache, then download and save; 1: download only; 2: cache only.
     */
    int mode;
    private byte[][] entries;
    public boolean usedX2Assets = false;
    public String currentPath = "";
    public int scale;

    public ResourceTable() {
        scale = 1;
    }

    public ResourceTable(String path) {
        loadByMode(path);
    }
    
    private boolean parseBytes(byte[] content) {
    	boolean success = false;
    	if (content != null) {
    		InputStream stream = new ByteArrayInputStream(content);
			success = parseStream(stream, false);
			try {
				stream.close();
			} catch (IOException ignored) {}
    	}
    	return success;
	}
    
    public final int size() {
        return entries.length;
    }

    /**
     * The async flag is passed to parseStream as needSave, so true also writes the raw pack to the
     * cache under currentPath.
     */
    private boolean loadEntry(String resourcePath, boolean async) {
        ResourceBuffer netData = new ResourceBuffer();
        netData.loadMode = 1;
        boolean result = netData.loadNetwork(new Text(resourcePath));
        if (result) {
            InputStream stream = new ByteArrayInputStream(netData.data);
            result = parseStream(stream, async);
        }
        return result;
    }

    public final ByteReader getEntry(int id) {
        return new ByteReader(entries[id]);
    }

    public final void loadAd(Text resourcePath) {
    	loadByMode(resourcePath.value);
    }

    private boolean loadByMode(String resourcePath) {
        boolean result = true;
        if (resourcePath.indexOf("/") == 0) {
            resourcePath = resourcePath.substring(1);
        }
        currentPath = resourcePath;

        switch(mode) {
        // Modes 0 and 1 return true even when loading fails; only mode 2 reports failure.
        case 0:
            if (!loadFromAssets(resourcePath)) {
                 if (!loadFromFile(resourcePath)) {
                     loadEntry(resourcePath, true);
                 }
            }
            break;
        case 1:
            loadEntry(resourcePath, false);
            break;
        case 2:
            result = loadFromFile(resourcePath);
        }
        return result;
    }

    /** 转成ByteArrayInputStream再逐条解析 */
    public final boolean parseStream(InputStream input, boolean needSave) {
        boolean success = false;
        try {
            InputStream src = input;
            // The whole stream is buffered first so the same bytes can be saved and then parsed.
            if (needSave) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                while (true) {
                    int len = input.read(buf);
                    if (len == -1) 
                    {
                    	break;
                    }
                    output.write(buf, 0, len);
                }
                input.close();
                byte[] contentData = output.toByteArray();
                output.close();
                ResourceBuffer netData = new ResourceBuffer();    
                netData.data = contentData;
                netData.saveToFile(currentPath);
                src = new ByteArrayInputStream(contentData);
            }
            DataInputStream reader = new DataInputStream(src);
            short count = reader.readShort();
            if (count < 0) {
                throw new IOException("invalid entry count: " + count);
            }
            entries = new byte[count][];
            // 17 >>> 16 is 0, so this holds count + 1 offsets: entry i spans idx[i] to idx[i+1].
            int[] idx = new int[count + (1 << (17 >>> 16))];
            // 每个字节都减去此偏移量来解码
            int sec = (count << 1) + 1;
            for (int i = 0; i < idx.length; ++i) {
                idx[i] = reader.readInt();
            }

            for (int i = 0; i < count; ++i) {
                // Only differences between offsets matter, since the bodies are read back to back
                // after the table; offsets 0, 3, 5 give lengths 3 and 2.
                long span = (long) idx[i + 1] - (long) idx[i];
                if (span < 0 || span > Integer.MAX_VALUE) {
                    throw new IOException("invalid entry length: " + span);
                }
                int length = (int) span;
                entries[i] = readEntry(reader, length);
                for (int j = length - 1; j >= 0; --j) {
                    // With count 3, sec is 7, so a stored byte 10 decodes to 3; byte arithmetic
                    // wraps.
                    entries[i][j] -= sec;
                }
            }
            success = true; // 解析成功
        }
        catch (IOException e) {
            // IOException also covers truncated input, through DataInputStream and readEntry.
            entries = null;
        }
        return success;
    }

    private static byte[] readEntry(DataInputStream reader, int length) throws IOException {
        // Reads exactly length bytes in chunks of at most 4096 and throws EOFException if the
        // stream ends first; the initial capacity is capped so a large declared length is not
        // allocated up front.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] buf = new byte[4096];
        int remaining = length;
        while (remaining > 0) {
            int n = reader.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * assets加载
     *
     * @param resourcePath assets路径
     * @return 是否加载成功
     */
    public final boolean loadFromAssets(String resourcePath) {
        boolean loaded = false;
        String basePath = ResourceBuffer.rootPath;
        // openAsset strips one leading slash and may switch to the x2 variant, whose scale and
        // flag are copied here.
        resourcePath = basePath + "/" + resourcePath;
        InputStream content = null;
        try {
            entries = null;
            ResourceBuffer netData = new ResourceBuffer();
            content = netData.openAsset(resourcePath);
            usedX2Assets = netData.usedX2Assets;
            scale = netData.scale;

            entries = null;

            if (content != null) {
                loaded = parseStream(content, false);
                content.close();
            }
        } catch (IOException e) {
            entries = null;
        }

        return loaded;
    }

    /** 本地缓存加载 */
    public final boolean loadFromFile(String resourcePath) {

        boolean loaded = false;
        // Returns false without touching entries when no cached file exists.
        if (FileCache.exists(resourcePath)) {
            byte[] buf;
            entries = null;
            buf = FileCache.readFile(resourcePath);
			loaded = parseBytes(buf);
        }
        return loaded;
    }

    public final ResourceBuffer getResource(int id) {
        // The buffer receives the entry array itself as its data.
        return new ResourceBuffer(entries[id]);
    }
}

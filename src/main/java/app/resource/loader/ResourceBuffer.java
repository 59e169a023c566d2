/*
 * Holds one byte array with a cursor and reads and writes big-endian bytes, shorts, ints and
 * length-prefixed text on it, advancing position each time. load fills the array from an asset,
 * the local file cache or a blocking download, as loadMode chooses, and saveToFile writes it back
 * to the cache. A buffer built with writeInt, writeString and writeAd reads back with readInt,
 * readAd and readAdPayload.
 */
package app.resource.loader;

import android.content.Context;

import engine.Actor;
import engine.BaseRenderer;
import app.core.FileCache;
import app.core.SessionState;
import app.device.DeviceInfo;
import app.mathutil.ByteReader;
import app.mathutil.Platform2;
import app.mathutil.Text;
import app.net.CachedResource;
import app.net.DownloadQueue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 统一数据解析结构 提供字节、短整型、整型和字符串的读写
 */
public final class ResourceBuffer
        extends BaseRenderer {

	public static String baseUrl = "http://203.0.113.10/mon_res/ios/";
    public static String rootPath = "";
	public static String folderName = "system";

	public int scale = 1;
	public byte[] data = new byte[0];
	/**
	 * 0 tries assets, then cache, then a download; 1 downloads only; 2 reads the cache only.
	 */
	public int loadMode = 0;
	public int position = 0;
	/**
	 * Set, together with scale 2, when openAsset found the x2 variant; never cleared here.
	 */
	public boolean usedX2Assets = false;
	boolean finished = false;

	public ResourceBuffer() {
		this.position = 0;
	}

	public ResourceBuffer(byte[] newData) {
		position = 0;
		data = newData;
	}

	public ResourceBuffer(String resourcePath) {
		load(resourcePath);
	}

	public final byte readByte()
	{
		byte value = data[position];
		position++;
		return value;
	}

	/**
	 * Reads an unsigned value of 1, 2 or 4 bytes; any other width returns 0 without moving
	 * position. For bytes 0xFF, 0xFE a width of 2 gives 65534, not -2.
	 */
	public final int readValue(int bytes)
	{
		switch (bytes)
		{
			case 1:
			{
				return readByte() & 0xff;
			}
			case 2:
			{
				return readShort() & 65535;
			}
			case 4:
			{
				return readInt();
			}
		}

		return 0;
	}

	public final short readShort()
	{
		// Big-endian: the byte at position is high, so 0x01, 0x02 gives 258, and 0xFF, 0xFE
		// becomes -2 after the cast.
		int value = data[(position + 1)] & 0xFF | data[position] << 8 & 0xFF00;
		position += 2;
		return (short)value;
	}

	public final int readUnsignedShort()
	{
		int val = data[(position + 1)] & 0xFF | data[position] << 8 & 0xFF00;
		position += 2;
		return val;
	}

	public final int readInt() 
	{
		int val = data[(position + 3)] & 0xFF | data[(position + 2)] << 8 & 0xFF00 | data[(position + 1)] << 16 & 0xFF0000 | data[position] << 24 & 0xFF000000;
		position += 4;
		return val;
	}

	/**
	 * Replaces data with everything left in input, read one byte at a time, and closes both
	 * streams; on an IOException data becomes null. position is not reset.
	 */
	public final void readFully(InputStream input) {
		byte[] bytes = null;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			int data = input.read();
			while (data != -1) {
				output.write(data);
				data = input.read();
			}
			bytes = output.toByteArray();
			output.close();
			input.close();
		} catch (IOException e) {
			try {
				output.close();
				input.close();
			} catch (IOException e1) {
			}
		} finally {
			try {
				output.close();
				input.close();
			} catch (IOException e) {
			}
		}
		// The int named data inside try is a local that shadows the field, so this line assigns
		// the field.
		data = bytes;
	}

	/**
	 * Reads a 4-byte length and then that many bytes as Text, the layout writeAd produces; a
	 * length of 0 or less consumes only the prefix and gives an empty Text.
	 */
	public final Text readAdPayload() {
		int count = readInt();
		Text result;
		if (count > 0) 
		{
			byte[] buf = new byte[count];
			System.arraycopy(data, position, buf, 0, count);
			position += count;
			result = Text.fromBytes(buf);
		} else {
			result = new Text();
		}
		return result;
	}

	public final Text readAd() {
		// Same as readAdPayload but with a 2-byte signed length, matching writeString.
		int count = readShort();
		Text result;
		if (count > 0) 
		{
			byte[] buf = new byte[count];
			System.arraycopy(data, position, buf, 0, count);
			position += count;
			result = Text.fromBytes(buf);
		} else {
			result = new Text();
		}
		return result;
	}

	/** 加载成功时直接更新到 data 中 */
	public final boolean load(String resourcePath) {
		boolean result = true;

		//  这里去掉首字母的/
		if (resourcePath.indexOf("/") == 0) {
			resourcePath = resourcePath.substring(1);
		}
		
		// Mode 0 returns true even when every source fails, leaving data null; only mode 2 reports
		// failure, and any other mode leaves data unchanged.
		switch (loadMode) {
		case 0:
			if (!fetchAndRead(resourcePath)) {
				if (!loadFromCache(resourcePath))
				{
					downloadFile(resourcePath);
					// Stores the downloaded bytes so the next mode-0 load finds them in the cache;
					// saveToFile skips null data.
					saveToFile(resourcePath);
				}
				
			
			}
			break;
		case 1:
			downloadFile(resourcePath);
			break;
		case 2:
			result = loadFromCache(resourcePath);
		}
		return result;
	}

	public static boolean isCached(Text path) {
		return FileCache.exists(path.value);
	}

	public static boolean hasCachedCopy(Text cachePath) {
		return FileCache.exists(cachePath.value);
	}

	public static void clearCache(Text cachePath) {
		String cacheFileName = cachePath.value;
		// Deletes every private app file whose name ends with the given value, not only an exact
		// match.
		String[] cacheFileList = getContext().fileList();
		if (cacheFileList != null) {

			for (int i = 0; i < cacheFileList.length; i++) {
				String key = cacheFileList[i];
				if (key.endsWith(cacheFileName)) {
					getContext().deleteFile(key);
				}
			}
		}
	}

	public static boolean existsInCache(Text url) {
		// Checks by opening the path as an asset, not by looking in the file cache; the bytes read
		// are discarded.
		return new ResourceBuffer().fetch(url);
	}

	private void writeByte(int val) {
		data = ByteReader.ensureCapacity(data, position, 1);
		data[position] = (byte) val;
		position += 1;
	}

	public final ByteReader toPacket() {
		return new ByteReader(data);
	}

	private boolean fetchAndRead(String resourcePath) {
		InputStream stream = openAsset(resourcePath);
		// openAsset returns null when neither asset exists; readAll then fails inside its catch,
		// setting data to null and returning false.
		return readAll(stream);
	}

	private boolean readAll(InputStream input) {
		boolean result = false;
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] bytes = new byte[2048];
			int amountRead = 0;
			while (0 <= (amountRead = input.read(bytes))) {
				output.write(bytes, 0, amountRead);
			}
			input.close();
			data = output.toByteArray();
			output.close();
			result = true;
		} catch (Exception e) {
			data = null;
		}
		return result;
	}

	private boolean loadFromCache(String uniqueName) {
		data = FileCache.readFile(uniqueName);
		return data != null;
	}
	
	/** 提交下载任务并阻塞等待回调写入 data */
	private boolean downloadFile(String resourcePath) {
		DownloadQueue downloader = new DownloadQueue();
		downloader.status = 1;
		downloader.start();
		CachedResource unit = new ResourceCallback(this);

		unit.cachePath = baseUrl + resourcePath;
		downloader.enqueue(unit);
		SessionState system = SessionState.getSystem();
		new Text(resourcePath);
		system.setBusy(true);
		if (Platform2.isLoading()) {
			BaseRenderer.getHolder().requestFrame();
			getGLSurfaceView().requestRender();
		}
		// Blocks the calling thread, polling every 100 ms, until ResourceCallback sets finished.
		while (!finished) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException ignored) {}
		}
		downloader.stop();
		system = SessionState.getSystem();
		new Text(resourcePath);
		system.setBusy(false);

		// True when the callback stored bytes; a final failed try leaves data null.
		return data != null;
	}

    public final boolean fetch(Text text) {
        return fetchAndRead(text.value);
    }

    public final boolean loadNetwork(Text text) {
        return downloadFile(text.value);
    }

    public final boolean loadCached(Text uniqueName) {
        return loadFromCache(uniqueName.value);
    }

    public final boolean loadItem(Text text) 
    {
    	return load(text.value);
	}

    public final void writeAd(Text val) {
        // Writes a 4-byte length and then the bytes, as readAdPayload expects.
        byte[] data = Text.toBytes(val.value);

        writeInt(data.length);
        int bytes = data.length;
		if (bytes > 0) 
		{
			appendBytes(data);
		}
	}

    /**
     * 把当前数据保存为本地缓存文件
     * 
     * @param cachePath
     *            缓存文件名
     */
    public final void saveResource(Text cachePath) {
    	saveToFile(cachePath.value);
    }

    private void appendBytes(byte data[]) {
		this.data = ByteReader.ensureCapacity(this.data, position, data.length);
		System.arraycopy(data, 0, this.data, position, data.length);
		position += data.length;
	}

    public final void writeString(Text text) {
		byte data[] = Text.toBytes(text.value.toString());
		// A 2-byte length prefix, read back by readAd; only the low 16 bits of the length are
		// kept.
		writeShort(data.length);
		if (data.length > 0) 
		{
			appendBytes(data);
		}
	}

	private void writeShort(int val) {
		writeByte(val >> 8 & 255);
		writeByte(val & 255);
	}

	public final void writeInt(int val) {
		// High half first: 258 is written as 00 00 01 02.
		writeShort(val >> 16);
		writeShort(val);
	}

    /** 将当前数据写入本地缓存文件 */
    public final void saveToFile(String filename) {
    	byte[] buffer = this.data;
    	if (buffer == null) {
    		return;
    	}
    	filename = FileCache.toCacheName(filename);
    	try {
    		FileOutputStream fos = getContext().openFileOutput(filename,
    		Context.MODE_PRIVATE);
    		try {
    			DataOutputStream dos = new DataOutputStream(fos);
    			dos.write(buffer, 0, buffer.length);
    		} finally {
    			fos.close();
    		}
    	} catch (FileNotFoundException e) {
    	} catch (IOException e) {
    		// A write failure deletes the partial file; FileNotFoundException is caught first and
    		// deletes nothing.
    		getContext().deleteFile(filename);
    	}
	}

    public static void deleteCache(Text cachePath) {
        String cacheFileName = cachePath.value;
        if (FileCache.exists(cacheFileName)) {
        	cacheFileName = FileCache.toCacheName(cacheFileName);
            getContext().deleteFile(cacheFileName);
        }
    }

    public final InputStream openAsset(String resourcePath) {

        if (resourcePath.charAt(0) == '/') {
            resourcePath = resourcePath.substring(1);
        }

        
        InputStream result = null;

        // On wide screens the x2 variant is tried first, and finding it sets scale to 2; otherwise
        // the plain path is opened, and null is returned if neither exists.
        if (DeviceInfo.isWideScreen()) {
            try {
                result = getContext().getAssets().open("x2/"+resourcePath);
            } catch (IOException e) {
            }
        }

        if (result != null) {
            usedX2Assets = true;
            scale = 2;
        } else {
            try {
                result = getContext().getAssets().open(resourcePath);
            } catch (IOException e) {
            }
        }

        return result;
    }

}

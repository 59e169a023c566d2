/*
 * A cached image that is either plain, holding its own ImageInfo (loadState 0), or a tile of a
 * texture atlas (loadState 1) that reads its bounds, UVs and texture through parentTile. load
 * tries local storage and then the cache; on a miss it builds a download path and queues a
 * download. readStream turns the downloaded bytes into the image, saves them when cacheable,
 * notifies the listener and switches to plain mode. The size, bounds and UV getters branch on
 * loadState and divide tile values by scale.
 */
package app.mathutil;

import app.core.ImagePicker;
import app.core.InitGuard;
import app.net.CachedResource;
import app.net.DownloadQueue;
import app.net.ResponseListener;
import app.render.SpriteInfo;
import app.render2.HLTexture;
import app.resource.loader.AsyncLoader;
import app.resource.loader.ResourceBuffer;
import ElviVex.ImageInfo;
import java.io.InputStream;
import javax.microedition.khronos.opengles.GL10;

public final class Response extends CachedResource {

	public boolean loaded2;

	public ImageInfo imageData = null;

	/** 图集缓存中的键 */
	public int cacheKey = 0;
	/**
	 * Sizes reported while no image data exists; readStream and load replace them with the image's
	 * real size.
	 */
	private short defaultWidth = 1;
	private short defaultHeight = 1;
	/**
	 * 0=正常 ,1=代表他tile来自ImageLoader
	 */
	public int loadState = 0;

	/** 取自图块数据的标志 */
	public boolean reusable = false;
	/**
	 * Divisor for every reported size: tile bounds 64 wide with scale 2 report 32.
	 */
	public int scale = 1;
	public SpriteInfo parentTile;
	public ResponseListener listener;

	/**
	 * Reads the named resource into bytes and decodes them; resource keeps the name for saving
	 * later.
	 */
	public static Response create(Text res) {
		ResourceBuffer o = new ResourceBuffer();
		o.loadItem(res);
		new Response();
		Response result = Response.createFromBytes(o.data, o.scale);
		result.resource = res;
		return result;
	}

	public static Response createFromBytes(byte[] data, float scale) {
		Response result = new Response();
		// The float scale is truncated, so 1.5 becomes 1.
		result.scale = (int) scale;
		result.imageData = ImageInfo.fromBytes(data);
		result.loaded2 = true;
		return result;
	}

	private void setDefaultSize(int width, int height) {
		this.defaultWidth = (short) width;
		this.defaultHeight = (short) height;
	}

	public static Response resetCache() {
		InitGuard.initOnce();
		return null;
	}

	public static void flushRequests() {
		ImagePicker.startCamera();
	}

	public static void flushAll() {
		ImagePicker.startGallery();
	}

	@Override
	public final Object getValue() {
		return this.imageData;
	}

	@Override
	public final void readStream(InputStream i) {
		ResourceBuffer buffer = new ResourceBuffer();
		buffer.readFully(i);
		byte[] data;
		// A set cachePath marks a downloaded image, whose bytes are converted to PNG before
		// decoding.
		if (this.cachePath != null) {
			data = HLTexture.toPngBytes(buffer.data);
			buffer.data = data;
		}
		this.imageData = Response.createFromBytes(buffer.data, buffer.scale).imageData;
		// The resource name is preferred as the save key, with cachePath as the fallback.
		if (this.cacheable) {
			if (this.resource != null) {
				buffer.saveResource(this.resource);
			} else {
				buffer.saveResource(new Text(this.cachePath));
			}
		}
		setDefaultSize(this.imageData.getWidth(), this.imageData.getHeight());
		if (listener != null) {
			listener.onResponse(this, null);
		}
		// After a download the object draws its own image, even if it started as a tile.
		loadState = 0;

		this.loaded2 = true;
	}

	@Override
	public final void copyFrom(Object value) {
		this.imageData = (ImageInfo) value;
	}

	public final void initialize(Text mediaFileName, Response src) {
		boolean autoDisk;
		this.loaded2 = false;
		autoDisk = this.cacheable = true;

		// Until its download ends the object shows src: a plain src lends its image data, and a
		// tile src lends its parentTile.
		if (src != null) {
			if (src.loadState == 0) {
				imageData = src.imageData;
			} else {
				parentTile = src.parentTile;
				loadState = 1;
			}
		}
		cachePath = mediaFileName.value;

		autoDisk = this.cacheable;
		this.resource = new Text(mediaFileName.value);
		this.cacheable = autoDisk;
		AsyncLoader.enqueue(this, autoDisk);
	}

	/**
	 * 尝试绘制图片
	 * 
	 * @param gl
	 * @return boolean 返回真表示绘制成功
	 */
	public final boolean draw(GL10 gl) {
		Response pic = this;

		// A tile's texture may itself be a tile, so the chain is followed until a plain image is
		// reached.
		while (pic.loadState == 1)
			pic = pic.parentTile.texture;

		// Returns false while nothing is decoded, so callers can try again on a later frame.
		if (pic.imageData == null || pic.imageData.imageData == null)
			return false;

		return pic.imageData.imageData.ensureLoaded(gl);
	}

	/**
	 * 如果图片已经载入,为真
	 */
	@Override
	public final boolean isLoaded() {
		return this.loaded2;
	}

	/**
	 * 从网上下载图片,为了安全起见,这里只放在队列中
	 */
	@Override
	public final void requestLoad() {
		// Only a non-blank path that has not loaded yet is queued.
		if (cachePath != null && !cachePath.equals("") && !cachePath.trim().equals("")) {
			if (!this.loaded2)
				DownloadQueue.getInstance().enqueue(this);
		}
	}

	public final int getWidth() {
		if (loadState == 1) {
			return parentTile.bounds.width / scale;
		} else if (imageData != null) {
			return imageData.getWidth() / scale;
		} else {
			return defaultWidth;
		}
	}

	public final int getHeight() {
		if (loadState == 1) {
			return parentTile.bounds.height / scale;
		} else if (imageData != null) {
			return imageData.getHeight() / scale;
		} else {
			return defaultHeight;
		}
	}

	@Override
	public final void load() {
		ResourceBuffer buffer = new ResourceBuffer();
		Text url = null;

		if (resource != null) {
			url = new Text(resource.value);
		} else if (cachePath != null) {
			url = new Text(cachePath);
		}

		boolean ok = false;
		// 尝试从本地装载
		if (!buffer.fetch(url)) {
			// 从RMS缓存装载
			if (!buffer.loadCached(url)) {
				ok = false;

			} else {
				ok = true;
				new StringBuilder("从rms中读取成功:").append(url.value);
			}
		} else {
			ok = true;
			new StringBuilder("从本地读取成功:").append(url.value);
		}
		if (ok) {
			// Data found locally needs no saving, so cacheable is cleared.
			this.cacheable = false;
			imageData = Response.createFromBytes(buffer.data, buffer.scale).imageData;
			setDefaultSize(this.imageData.getWidth(), this.imageData.getHeight());
			loadState = 0;
			this.loaded2 = true;
			this.loaded2 = true;
		} else {
			// Without a path, the download address is the base URL followed by the resource name.
			if (this.cachePath == null) {
				this.cachePath = new StringBuilder(String.valueOf(ResourceBuffer.baseUrl))
						.append(this.resource.value).toString();
			}
			this.requestLoad();
			new StringBuilder("去网络中寻找:").append(this.cachePath);
		}
	}

	/**
	 * @return 返回的矩形坐标是角落而不是中心点
	 */
	public final Rect getBounds() {
		// A tile reports its position inside the atlas; a plain image starts at 0, 0.
		return (loadState == 1) ? new Rect(parentTile.bounds.x / scale,
				parentTile.bounds.y / scale, parentTile.bounds.width / scale,
				parentTile.bounds.height / scale) : new Rect(0, 0, this.getWidth(), this
				.getHeight());
	}

	public final int getTextureWidth() {
		// A plain image reports its texture's own size unscaled, while tile sizes are divided by
		// scale.
		return (loadState == 1) ? parentTile.textureSize.width / scale
				: imageData.imageData.texWidth;
	}

	public final int getTextureHeight() {
		return (loadState == 1) ? parentTile.textureSize.height / scale
				: imageData.imageData.texHeight;
	}

	public final float getU0() {
		return (loadState == 1) ? parentTile.u0 : 0;
	}

	public final float getV0() {
		return (loadState == 1) ? parentTile.v0 : 0;
	}

	public final float getU1() {
		// A plain image spans UVs from 0 up to the ImageInfo's u and v scale.
		return (loadState == 1) ? parentTile.u1 : imageData.imageData.uScale;
	}

	public final float getV1() {
		return (loadState == 1) ? parentTile.v1 : imageData.imageData.vScale;
	}

	public final int getTextureId() {
		// A tile draws with its atlas texture's id.
		return (loadState == 1) ? parentTile.texture.imageData.imageData.textureId
				: imageData.imageData.textureId;
	}
}

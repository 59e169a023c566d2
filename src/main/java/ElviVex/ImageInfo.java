package ElviVex;

import app.render2.HLTexture;

/**
 * J2me图像对象的替代。
 */
public final class ImageInfo {
    //图像数据，加载失败时为null。
    public HLTexture imageData;
    //图像的标记，缺省为-1。
    public int handle = -1;
    /** Tint the image is drawn with; -1 draws it as it is. */
    public int color = -1;

    /**
     * 创建图像。
     */
    public ImageInfo() {
    }

    /**
     * 由图像数据创建图像。加载失败时返回的图像不含图像数据。
     *
     * @param bytes 图像数据数组。
     * @return 创建的图像。
     */
    public static ImageInfo fromBytes(byte[] bytes) {
        // A failed decode still returns an object, with imageData left null.
        ImageInfo img = new ImageInfo();
        try {
            img.imageData = new HLTexture(bytes);
        } catch (Exception e) {	// load image fail
        }
        return img;
    }

    /**
     * 获取图像的宽度。
     *
     * @return 图像的宽度。
     */
    public final int getWidth() {
        // Zero when decoding failed, so callers need no null check.
        return imageData == null ? 0 : imageData.width;
    }

    /**
     * 获取图像的高度。
     *
     * @return 图像的高度。
     */
    public final int getHeight() {
        return imageData == null ? 0 : imageData.height;
    }
}

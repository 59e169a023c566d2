/*
 * Starts the camera or the gallery picker and turns the result into an ImageInfo for the renderer.
 * Both paths meet at request code 11: the gallery asks for a square crop at once, while a camera
 * result (code 10) is written to tempUri and passed on to the system crop with code 11. For code
 * 11, handleResult decodes tempUri, re-encodes it as JPEG and reports it in a Response as renderer
 * state 27; cancellation or a failed decode reports state 28.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import engine.BaseRenderer;
import app.mathutil.Response;
import app.render2.HLTexture;
import ElviVex.ImageInfo;

/**
 * 图像的选取。实现创建图像的选取界面。
 */
public final class ImagePicker extends BaseRenderer {

	/**
	 * One fixed file serves as camera output, crop input and crop output, so each new pick
	 * overwrites the previous one.
	 */
	static Uri tempUri = Uri.parse("file:///sdcard/temp.jpg");
	private static int maxWidth = 480;
	private static int maxHeight = 480;

	/**
	 * 对指定URI加载需要的Bitmap位图。
	 * 
	 * @param uri
	 *            图像文件所在的URI。
	 * @return 该图像文件解析成的Bitmap位图。
	 */
	private static Bitmap loadBitmap(Uri uri) {
		// Returns null when the URI cannot be opened or the stream does not decode; the stream is
		// closed in every case.
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getActivity().getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 调用设备的拍照功能。
	 */
	public static void startCamera() {
		maxWidth = 480;
		maxHeight = 480;
		final Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		// The camera writes the full image to tempUri instead of returning only a small thumbnail.
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
		// 请求码10：拍照
		getActivity().startActivityForResult(takePictureIntent, 10);
	}

	static String cameraFileName = "camera.jpg";

	/**
	 * 处理拍照与裁剪的返回结果。拍照完成后进入裁剪，裁剪完成后通知选取的图像。
	 */
	public static void handleResult(int requestCode, int resultCode) {
		byte[] data = null;
		Bitmap bitmap = null;
		switch (requestCode) {
		case 10:
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			Uri uri = tempUri;
			int outputX = maxWidth;
			// maxWidth is used for both sides, which gives a 480 × 480 crop.
			int outputY = maxWidth;
			final Intent beginCrop = new Intent("com.android.camera.action.CROP");
			beginCrop.setDataAndType(uri, "image/*");
			beginCrop.putExtra("crop", "true");
			beginCrop.putExtra("aspectX", 1);
			beginCrop.putExtra("aspectY", 1);
			beginCrop.putExtra("outputX", outputX);
			beginCrop.putExtra("outputY", outputY);
			beginCrop.putExtra("scale", true);
			beginCrop.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// With return-data false, the crop result stays in the file, and case 11 reads it back
			// from there.
			beginCrop.putExtra("return-data", false);
			beginCrop.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			beginCrop.putExtra("noFaceDetection", true);
			// 请求码11：裁剪
			getActivity().startActivityForResult(beginCrop, 11);
			// Returns here; the crop result arrives later with request code 11.
			return;
		case 11:
			bitmap = loadBitmap(tempUri);
			break;
		}
		// Code 11 decodes the file before this check, yet a non-OK result still reports state 28.
		if (resultCode != Activity.RESULT_OK) {
			if (renderer != null) {
				renderer.setState(28, null);
			}
			return;
		}
		if (bitmap == null) {
			if (renderer != null) {
				renderer.setState(28, null);
				return;
			}
		} else {
			// Recycling frees the bitmap's pixels once the JPEG bytes exist.
			data = HLTexture.toJpegBytes(bitmap);
			bitmap.recycle();
		}
		Response r = new Response();
		r.imageData = new ImageInfo();
		r.imageData.imageData = new HLTexture(data);
		r.imageData.imageData.recycle = false;
		r.loaded = true;
		r.loaded2 = true;
		if (renderer != null) {
			renderer.setState(27, r);
		}
	}

	/**
	 * 调用设备的图像库查看功能。
	 */
	public static void startGallery() {
		maxWidth = 480;
		maxHeight = 480;
		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", maxWidth);
		intent.putExtra("outputY", maxWidth);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		// The picker intent carries its own crop extras, so its result comes straight back as code
		// 11.
		getActivity().startActivityForResult(intent, 11);
	}
}

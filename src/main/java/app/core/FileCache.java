/*
 * Reads cached resources from the app's private file storage, first mapping each resource path to
 * a flat cache file name.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import engine.BaseRenderer;

/**
 * 本地文件缓存的读取。
 */
public final class FileCache {

	/**
	 * 获取指定本地的缓存文件名。
	 * 
	 * @param resourcePath
	 *            指定的文件路径。
	 * @return 将"/"替换为"_"后的文件名，超过32个字符时只保留末尾32个字符。
	 */
	public static String toCacheName(final String resourcePath) {
		// Slashes become underscores, e.g. "img/ui/a.png" → "img_ui_a.png"; longer names keep only
		// their last 32 characters, so paths that end alike can share one cache file.
		String cacheName = resourcePath.replace("/", "_");
		if (cacheName.length() > 32) {
			cacheName = cacheName
					.substring(cacheName.length() - 32);
		}
		return cacheName;
	}

	/**
	 * 根据缓存文件名获取对应的文件。
	 * 
	 * @param fileName
	 *            需要从缓存中获取的文件名。
	 * @return 从对应的缓存路径中查找到的文件在的字节数组数据，未找到则为null。
	 */
	public static byte[] readFile(final String fileName) {
		String cacheName = toCacheName(fileName);
		final int MAX_BUFFER_SIZE = 1024;
		final int EOF = -1;
		byte[] data = null;
		try {
			// The file is read in 1 KB chunks until read returns -1; an empty file gives an empty
			// array, while a missing or unreadable file gives null.
			FileInputStream fin = BaseRenderer.getActivity()
					.openFileInput(cacheName);
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			byte[] buffer = new byte[MAX_BUFFER_SIZE];
			int length;
			while ((length = fin.read(buffer)) != EOF) {
				byteOut.write(buffer, 0, length);
			}
			data = byteOut.toByteArray();
			fin.close();
			byteOut.close();
		} catch (FileNotFoundException ex) {
			data = null;
		} catch (IOException ex) {
			data = null;
		}
		return data;
	}

	/**
	 * 查看对应的文件在缓存中是否存在。
	 * 
	 * @param fileName
	 *            对应需要查找的文件名。
	 * @return 文件是否存在。
	 */
	public static boolean exists(final String fileName) {
		String cacheName = toCacheName(fileName);
		boolean exist = false;
		// Compares by exact name against the full list of the app's private files; a null list
		// counts as not found.
		String[] list = BaseRenderer.getActivity().fileList();
		if (list != null) {
			for (int i = 0; i < list.length; ++i) {
				if (list[i].equals(cacheName)) {
					return true;
				}
			}
		}
		return exist;
	}
}

package com.zenbevio.device;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the customer's signature for the trade upload.
 */
public class BitmapFileUtils {

	/**
	 * Writes the bitmap as a PNG into dir and returns the file's path ("" when it can't be written).
	 */
	public static String saveBitmap(File dir, Bitmap bitmap) {
		File file = new File(dir, "LLusersign.png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

package jp.co.telvivio.smartpasslocknfc.utility;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a text file from the assets.
 */
public final class AssetUtils {
	/**
	 * @return the file's text in UTF-8, or an empty string when it cannot be read
	 */
	public static String readText(Resources resources, String name) {
		try (InputStream in = resources.getAssets().open(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}

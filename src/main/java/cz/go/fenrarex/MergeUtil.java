/*
 * Turns the attach.properties asset into an AttachInfo and concatenates the listed asset parts
 * into launcher.apk on external storage on a worker thread. The caller learns that the merge is
 * over only through the Handler message. That message comes whether or not the merge succeeded, so
 * the caller must check whether the file exists.
 */
package cz.go.fenrarex;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Reads the attach info from the assets and joins the attached launcher APK's parts into one
 * file on external storage.
 */
public class MergeUtil {
	public static final String ATTACH_INFO_ASSET = "attach.properties";
	public static final String MERGE_FILE_NAME = "launcher.apk";

	/**
	 * Returns null when the theme carries no attach info.
	 */
	public static AttachInfo getAttachInfo(Context context) {
		Properties props = new Properties();
		try {
			InputStream is = context.getAssets().open(ATTACH_INFO_ASSET);
			try {
				// The stream is closed in the finally block even when parsing fails. A failure to
				// open or load drops into the catch and returns null.
				props.load(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			return null;
		}
		AttachInfo ai = new AttachInfo();
		// parseBoolean gives true only for "true" in any case, so a missing key or null value
		// reads as false.
		ai.mAttachApk = Boolean.parseBoolean(props.getProperty("attachapk"));
		String parts = props.getProperty("apkparts", "").trim();
		// For example "a.bin , b.bin" becomes ["a.bin", "b.bin"]. A blank value is checked first
		// because splitting an empty string would give one empty part name.
		ai.mApkParts = parts.length() == 0 ? new String[0] : parts.split("\\s*,\\s*");
		ai.mApkUrl = props.getProperty("apkurl");
		ai.mGotoKTOllehMarket = Boolean.parseBoolean(props.getProperty("ktolleh"));
		ai.mGotoKOOZ = Boolean.parseBoolean(props.getProperty("kooz"));
		ai.mGotoKOTS = Boolean.parseBoolean(props.getProperty("kots"));
		return ai;
	}

	public static String getMergeFileName() {
		// Always the same path, so each merge overwrites the previous file and later code can find
		// it without being told.
		return new File(Environment.getExternalStorageDirectory(), MERGE_FILE_NAME).getPath();
	}

	/**
	 * On a background thread, writes the APK parts in order into the merge file, then sends the
	 * handler an empty message. A file that could not be written whole is deleted.
	 */
	public static void DoMergeFileTask(final Handler handler, final Context context) {
		// Read on the calling thread before the worker starts; the worker only sees this snapshot.
		final AttachInfo ai = getAttachInfo(context);
		new Thread(new Runnable() {
			public void run() {
				File file = new File(getMergeFileName());
				try {
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						// Parts are appended in the order listed in apkparts, so that order
						// decides the byte layout of the merged file.
						for (String part : ai.mApkParts) {
							InputStream in = context.getAssets().open(part);
							try {
								int n;
								// read returns -1 at end of stream, which ends the loop for that
								// part.
								while ((n = in.read(buffer)) > 0) {
									out.write(buffer, 0, n);
								}
							} finally {
								in.close();
							}
						}
					} finally {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Removes a partly written file, so an existing merge file always means every
					// part was copied.
					file.delete();
				}
				// Sent with what 0 after both success and failure, on whatever looper the handler
				// belongs to.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
}

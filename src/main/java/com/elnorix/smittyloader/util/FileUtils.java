package com.elnorix.smittyloader.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.elnorix.smittyloader.R;
import com.elnorix.smittyloader.prefs.JavaScriptSettings;

import java.io.File;
import java.util.Locale;

public class FileUtils {

	public interface DeleteCallback {
		void onDeleted();

		void onDeleteFailed();
	}

	static final String FILE_PROVIDER = "com.elnorix.smittyloader.fileprovider";

	/** The external storage root. */
	public static File getStorageDir(Context context) {
		return Environment.getExternalStorageDirectory();
	}

	/** The save folder under the storage root; null when external storage is not mounted. */
	public static File getDownloadFolder(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return new File(getStorageDir(context), JavaScriptSettings.getSaveFolder(context));
	}

	public static String getDisplayPath(File file) {
		return file.getAbsolutePath();
	}

	/** The name, or one not yet taken in the storage root. */
	public static String getUniqueName(Context context, String name) {
		return getUniqueFile(getStorageDir(context), name).getName();
	}

	/** name in dir, or name-1, name-2 … (before the extension) when it is taken. */
	public static File getUniqueFile(File dir, String name) {
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		String extension = dot > 0 ? name.substring(dot) : "";
		File file = new File(dir, name);
		for (int i = 1; file.exists(); i++) {
			file = new File(dir, base + "-" + i + extension);
		}
		return file;
	}

	/** Shows the file in an app that views its type. */
	public static void openFile(Context context, File file) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase(Locale.ROOT);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(FileProvider.getUriForFile(context, FILE_PROVIDER, file), type != null ? type : "*/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.error_no_viewer, Toast.LENGTH_SHORT).show();
		}
	}

	public static void deleteFile(File file, Context context, DeleteCallback callback) {
		if (file.delete()) {
			callback.onDeleted();
		} else {
			callback.onDeleteFailed();
		}
	}

	/** Bytes, then KB, MB and GB with one decimal. */
	public static String formatSize(long size) {
		if (size < 1024) {
			return size + " B";
		}
		String[] units = { "KB", "MB", "GB" };
		double value = size / 1024.0;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
	}
}

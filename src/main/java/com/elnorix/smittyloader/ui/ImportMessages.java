package com.elnorix.smittyloader.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.elnorix.smittyloader.R;
import com.elnorix.smittyloader.favorites.FavoritesFileIo;
import com.elnorix.smittyloader.ui.components.AlertDialogs;
import com.elnorix.smittyloader.ui.menu.FavoriteContextMenu;
import com.elnorix.smittyloader.util.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The favorites import: picking an export file, and the summary of what was imported. */
public class ImportMessages {

	/** Lists the export files in the storage root; the picked one goes to the menu's import listener. */
	public static void launchFilePicker(Activity activity) {
		String exportName = FavoritesFileIo.getExportFileName();
		final String base = exportName.substring(0, exportName.lastIndexOf('.'));
		final File[] files = FileUtils.getStorageDir(activity).listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile() && file.getName().startsWith(base) && file.getName().endsWith(".json");
			}
		});
		if (files == null || files.length == 0) {
			AlertDialogs.createAlert(activity, R.string.dialog_favorites_file_import_error_title,
					R.string.error_import_no_files).show();
			return;
		}
		Arrays.sort(files);
		List<String> names = new ArrayList<>();
		for (File file : files) {
			names.add(file.getName());
		}
		AlertDialogs.createListDialog(activity, R.string.dialog_import_pick_title, names, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FavoriteContextMenu.Listener listener = FavoriteContextMenu.getImportListener();
				if (listener != null) {
					listener.onImport(files[position]);
				}
			}
		}).show();
	}

	public static String buildSummary(Context context, int imported, int skipped) {
		return context.getString(R.string.import_summary, imported, skipped);
	}
}

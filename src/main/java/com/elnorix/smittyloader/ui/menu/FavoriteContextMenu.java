/*
 * Builds the favorites screen's list dialog. The four row choices (open, edit, move, delete) are
 * listed only when a favorite is selected, followed by add, delete all, export and import. Choices
 * are kept as string ids, so a clicked position maps back to its id and calls the matching
 * Listener method. Import also stores the listener in a static field, so the file picker, which
 * runs later, can reach it through getImportListener and call onImport.
 */
package com.elnorix.smittyloader.ui.menu;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.elnorix.smittyloader.R;
import com.elnorix.smittyloader.model.Favorite;
import com.elnorix.smittyloader.ui.components.AlertDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The favorites screen's menu. Each choice closes it and calls its method. */
public class FavoriteContextMenu {

	public interface Listener {
		void onOpen();

		void onEdit();

		void onMove();

		void onDelete();

		void onDeleteAll();

		void onExport();

		void onImportRequest();

		void onAdd();

		void onImport(File file);
	}

	/** The listener of the last Import request; the file picker hands the picked file to it. */
	private static Listener importListener;

	private final AlertDialogs.AlertDialogBuilder dialog;

	public FavoriteContextMenu(Activity activity, Favorite selected, final Listener listener) {
		// String ids in row order; position i of the dialog is choices.get(i), so with no
		// selection position 0 is add and position 3 is import.
		final List<Integer> choices = new ArrayList<>();
		if (selected != null) {
			choices.add(R.string.menu_open);
			choices.add(R.string.menu_edit);
			choices.add(R.string.menu_move);
			choices.add(R.string.btn_delete);
		}
		choices.add(R.string.menu_add);
		choices.add(R.string.menu_delete_all);
		choices.add(R.string.menu_export);
		choices.add(R.string.menu_import);
		List<String> labels = new ArrayList<>();
		for (int choice : choices) {
			labels.add(activity.getString(choice));
		}
		dialog = AlertDialogs.createListDialog(activity, R.string.menu_title, labels, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The Integer is unboxed for the switch on resource ids.
				switch (choices.get(position)) {
					case R.string.menu_open:
						listener.onOpen();
						break;
					case R.string.menu_edit:
						listener.onEdit();
						break;
					case R.string.menu_move:
						listener.onMove();
						break;
					case R.string.btn_delete:
						listener.onDelete();
						break;
					case R.string.menu_add:
						listener.onAdd();
						break;
					case R.string.menu_delete_all:
						listener.onDeleteAll();
						break;
					case R.string.menu_export:
						listener.onExport();
						break;
					default:
						// Set before onImportRequest so the picker started from there finds it;
						// this class never clears it, and only the next Import request replaces
						// it.
						importListener = listener;
						listener.onImportRequest();
						break;
				}
			}
		});
	}

	public static Listener getImportListener() {
		return importListener;
	}

	public Dialog getDialog() {
		return dialog.getDialog();
	}

	public void show() {
		dialog.show();
	}
}

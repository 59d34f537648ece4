/*
 * Shows a dialog with title and URL fields, filled from the given favorite when there is one. On
 * Save the URL is normalized, and an invalid one brings a toast while the dialog stays open. A
 * valid entry replaces the favorite in the shared FavoritesStore when edit is set, or is added
 * otherwise; the dialog is then dismissed and the listener notified.
 */
package com.elnorix.smittyloader.ui.favorites;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elnorix.smittyloader.R;
import com.elnorix.smittyloader.favorites.FavoritesStore;
import com.elnorix.smittyloader.model.Favorite;
import com.elnorix.smittyloader.ui.components.AlertDialogs;
import com.elnorix.smittyloader.util.UrlUtils;

/** Title and URL of a favorite: edits the given one, or adds a new one. */
public class FavoriteEditorDialog {

	/**
	 * Called once a favorite has been stored and the dialog dismissed.
	 */
	public interface FavoriteSaveListener {
		void onSaved();
	}

	/** favorite fills the fields when given; with edit it is the one changed. listener may be null. */
	public static void show(Activity activity, final Favorite favorite, final boolean edit,
			final FavoriteSaveListener listener) {
		final AlertDialogs.AlertDialogBuilder dialog = AlertDialogs.createCustomDialog(activity,
				edit ? R.string.editor_title_edit : R.string.editor_title_add, R.layout.dialog_favorite_editor);
		final EditText titleInput = (EditText) dialog.findView(R.id.editText_favorite_title);
		final EditText urlInput = (EditText) dialog.findView(R.id.editText_favorite_url);
		if (favorite != null) {
			titleInput.setText(favorite.getTitle());
			urlInput.setText(favorite.getUrl());
		}
		dialog.setNegativeButton(R.string.btn_cancel);
		dialog.setPositiveButton(R.string.btn_save, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = UrlUtils.normalizeUrl(urlInput.getText().toString(), true);
				if (!UrlUtils.isValidUrl(url)) {
					Toast.makeText(v.getContext(), R.string.error_invalid_url, Toast.LENGTH_SHORT).show();
					// Returning without dismissing keeps the dialog open so the URL can be
					// corrected.
					return;
				}
				// The title is trimmed, and an empty title stays empty.
				Favorite saved = new Favorite(titleInput.getText().toString().trim(), url);
				if (edit) {
					FavoritesStore.getInstance().replace(favorite, saved);
				} else {
					FavoritesStore.getInstance().add(saved);
				}
				// The dialog is dismissed before the listener runs.
				dialog.dismiss();
				if (listener != null) {
					listener.onSaved();
				}
			}
		});
		dialog.show();
	}
}

/*
 * Builds the browser's list dialog: fixed action labels from ACTIONS come first, then one label
 * per favorite, taken from a snapshot of FavoritesStore made in the constructor. A click maps its
 * position back: positions past the actions index the snapshot, and the rest select an action by
 * its string id and call the matching listener method. The dialog is built in the constructor and
 * only shown by show().
 */
package com.elnorix.smittyloader.ui.menu;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.elnorix.smittyloader.R;
import com.elnorix.smittyloader.favorites.FavoritesStore;
import com.elnorix.smittyloader.model.Favorite;
import com.elnorix.smittyloader.ui.components.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

/** The browser's menu: its actions, then the stored favorites. Each choice closes it. */
public class BrowserMenuDialog {

	public interface BrowserMenuListener {
		void addFavorite();

		void openFavorite(Favorite favorite);

		void toggleJavaScript();

		void showHelp();

		void toggleFullscreen();

		void zoomIn();

		void zoomOut();
	}

	/**
	 * Row order follows this array, so favorite n sits at row 6 + n, which the browser test relies
	 * on with pickMenu(6 + 3).
	 */
	private static final int[] ACTIONS = { R.string.menu_add_favorite, R.string.menu_javascript,
			R.string.menu_fullscreen, R.string.menu_zoom_in, R.string.menu_zoom_out, R.string.menu_help };

	private final AlertDialogs.AlertDialogBuilder dialog;

	public BrowserMenuDialog(Activity activity, final BrowserMenuListener listener) {
		// Copied into a new list so positions stay aligned with the labels built below, even if
		// the store changes while the menu is open.
		final ArrayList<Favorite> favorites = new ArrayList<>(FavoritesStore.getInstance().getFavorites());
		List<String> labels = new ArrayList<>();
		for (int action : ACTIONS) {
			labels.add(activity.getString(action));
		}
		for (Favorite favorite : favorites) {
			// A favorite without a title is listed by its URL.
			labels.add(TextUtils.isEmpty(favorite.getTitle()) ? favorite.getUrl() : favorite.getTitle());
		}
		dialog = AlertDialogs.createListDialog(activity, R.string.menu_title, labels, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: with three favorites, position 8 opens favorites.get(8 - 6), the third
				// one.
				if (position >= ACTIONS.length) {
					listener.openFavorite(favorites.get(position - ACTIONS.length));
					return;
				}
				switch (ACTIONS[position]) {
					case R.string.menu_add_favorite:
						listener.addFavorite();
						break;
					case R.string.menu_javascript:
						listener.toggleJavaScript();
						break;
					case R.string.menu_fullscreen:
						listener.toggleFullscreen();
						break;
					case R.string.menu_zoom_in:
						listener.zoomIn();
						break;
					case R.string.menu_zoom_out:
						listener.zoomOut();
						break;
					// menu_help is the only id in ACTIONS left for default.
					default:
						listener.showHelp();
						break;
				}
			}
		});
	}

	public void show() {
		dialog.show();
	}
}

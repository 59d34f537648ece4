/*
 * Robolectric tests of the favorites screen, driven through its menu, editor dialog and keys. They
 * cover adding, rejecting an invalid URL, editing, moving, deleting one or all favorites, and
 * opening a page in the browser. They also cover export and import with their size and parse
 * limits, and the capacity limit. setUp grants storage write permission, so export and import run
 * without a prompt. The menu helper picks choices by label, because the rows of
 * FavoriteContextMenu shift depending on whether a row is selected.
 */
package com.elnorix.smittyloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnorix.smittyloader.MainActivity;
import com.elnorix.smittyloader.R;
import com.elnorix.smittyloader.Screens;
import com.elnorix.smittyloader.favorites.FavoritesStore;
import com.elnorix.smittyloader.model.Favorite;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {
	MainActivity activity;
	ListView list;
	/**
	 * The app's singleton store; the assertions read it directly instead of reading the list view.
	 */
	FavoritesStore store = FavoritesStore.getInstance();

	@Before
	public void setUp() {
		activity = Screens.start();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Screens.pick(activity, Screens.FAVORITES);
		list = activity.findViewById(R.id.listView_favorites);
	}

	/** Opens the menu with the given row selected (-1: none) and picks a choice by its label. */
	void menu(int row, int label) {
		// With a row, the MENU key opens the menu with that favorite selected; without one, the
		// screen's menu button opens it with no selection.
		if (row >= 0) {
			select(row);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		} else {
			activity.findViewById(R.id.button_favorites_menu).performClick();
		}
		Screens.idle();
		ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog);
		// Matching by label keeps this right whether or not the four row choices are listed.
		for (int i = 0; i < choices.getCount(); i++) {
			if (choices.getItemAtPosition(i).equals(activity.getString(label))) {
				choices.performItemClick(null, i, i);
			}
		}
		Screens.idle();
	}

	void select(int row) {
		// Gives the list focus and a selected row, which the MENU and DEL keys then act on.
		list.requestFocusFromTouch();
		list.setSelection(row);
		Screens.idle();
	}

	static void confirm() {
		// btn_dialog_right is the button the tests use to confirm, which is Save in the editor.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
		Screens.idle();
	}

	void add(String title, String url) {
		menu(-1, R.string.menu_add);
		Dialog editor = ShadowDialog.getLatestDialog();
		((EditText) editor.findViewById(R.id.editText_favorite_title)).setText(title);
		((EditText) editor.findViewById(R.id.editText_favorite_url)).setText(url);
		confirm();
	}

	String rowTitle(int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.textView_listitem_favorite_title)).getText().toString();
	}

	List<String> storedUrls() {
		List<String> urls = new ArrayList<>();
		for (Favorite favorite : store.getFavorites()) {
			urls.add(favorite.getUrl());
		}
		return urls;
	}

	@Test
	public void addEditMoveAndDelete() {
		add("Site", "example.com");
		add("", "http://example.org/files/video.mp4");
		add("", "http://example.net");
		// After normalizing, the text still holds spaces and fails isValidUrl, so the toast
		// appears and the editor stays open.
		add("", "not a url");
		assertEquals(activity.getString(R.string.error_invalid_url), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of("Site", "video.mp4", "example.net"), List.of(rowTitle(0), rowTitle(1), rowTitle(2)));

		// Move picked by touch: touch mode drops the list's selection, so the keys move nothing.
		select(0);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// Touch mode is entered by hand while the menu is open; choice 2 in that menu, with a row
		// selected, is Move.
		list.onTouchModeChanged(true);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog)).performItemClick(null, 2, 2);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		Screens.idle();
		assertEquals(List.of("Site", "video.mp4", "example.net"), List.of(rowTitle(0), rowTitle(1), rowTitle(2)));

		// Edit keeps the URL, so only the title changes.
		menu(0, R.string.menu_edit);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText_favorite_title)).setText("Renamed");
		confirm();
		assertEquals("Renamed", rowTitle(0));

		menu(0, R.string.menu_move);
		// DOWN moves the selected first favorite one place down; the store is checked after
		// leaving the screen.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		Screens.pick(activity, Screens.HOME);
		// These are stored URLs, not titles: the renamed example.com now sits second.
		assertEquals(List.of("http://example.org/files/video.mp4", "http://example.com", "http://example.net"), storedUrls());

		Screens.pick(activity, Screens.FAVORITES);
		// The list is looked up again after coming back to the screen.
		list = activity.findViewById(R.id.listView_favorites);
		select(1);
		// DEL on the selected row asks to delete it, and confirming removes example.com.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		confirm();
		assertEquals(List.of("http://example.org/files/video.mp4", "http://example.net"), storedUrls());

		menu(-1, R.string.menu_delete_all);
		confirm();
		assertTrue(store.isEmpty());
		// Once everything is deleted, the empty text shows and the title is hidden.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_favorites_empty).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.textView_favorites_title).getVisibility());
	}

	@Test
	public void openingAPageShowsTheBrowser() throws Exception {
		// Port 0 gets a free local port, and /page answers with an empty 200 HTML response, so the
		// browser loads it without the network.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/page", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "text/html");
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			add("", "http://127.0.0.1:" + server.getAddress().getPort() + "/page");
			select(0);
			list.performItemClick(list.getChildAt(0), 0, 0);
			// HomeFragmentTest.waitFor is used to wait until content_frame holds a
			// BrowserFragment.
			HomeFragmentTest.waitFor(() -> activity.getSupportFragmentManager()
					.findFragmentById(R.id.content_frame) instanceof BrowserFragment);
		} finally {
			// Stopped in finally, so the server is shut down even when the wait fails.
			server.stop(0);
		}
	}

	@Test
	public void exportImportAndTheirLimits() throws Exception {
		add("A", "http://a.example");
		add("B", "http://b.example");
		menu(-1, R.string.menu_export);
		// Export is confirmed in its dialog and reports success with a toast.
		confirm();
		assertEquals(activity.getString(R.string.export_favorites_finish_message_success), ShadowToast.getTextOfLatestToast());

		// With A deleted, importing the export adds A back and skips B, which is already stored,
		// giving "1 imported, 1 skipped".
		menu(0, R.string.btn_delete);
		confirm();
		menu(-1, R.string.menu_import);
		ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog);
		// Picks the first file listed, the export written above.
		files.performItemClick(null, 0, 0);
		Screens.idle();
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
		assertEquals("1 imported, 1 skipped", message.getText().toString());
		// The imported A is placed after the B that was kept.
		assertEquals(List.of("http://b.example", "http://a.example"), storedUrls());
		// A fresh start reads the store back, showing the import was saved.
		Screens.start();
		assertEquals("the next start reads them back", List.of("http://b.example", "http://a.example"), storedUrls());

		try (RandomAccessFile big = new RandomAccessFile(new File(Environment.getExternalStorageDirectory(),
				"favorites-big.json"), "rw")) {
			// One byte over 1 MiB (1048577 bytes), so the import is refused for its size.
			big.setLength(1024 * 1024 + 1);
		}
		menu(-1, R.string.menu_import);
		files = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog);
		// Position 0 is expected to be the oversized file in this listing.
		files.performItemClick(null, 0, 0);
		Screens.idle();
		message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
		assertEquals(activity.getString(R.string.error_import_filesize), message.getText().toString());

		// The truncated JSON cannot be parsed, which gives the read error.
		Files.write(new File(Environment.getExternalStorageDirectory(), "favorites-bad.json").toPath(), "[{".getBytes());
		menu(-1, R.string.menu_import);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog)).performItemClick(null, 0, 0);
		Screens.idle();
		message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
		assertEquals(activity.getString(R.string.error_import_read), message.getText().toString());

		ArrayList<Favorite> full = new ArrayList<>();
		for (int i = 0; i < FavoritesStore.CAPACITY; i++) {
			full.add(new Favorite("", "http://example.com/" + i));
		}
		// At CAPACITY, choosing Add brings the maximum-reached toast.
		store.setFavorites(full);
		menu(-1, R.string.menu_add);
		assertEquals(activity.getString(R.string.toast_maximum_favorites_reached), ShadowToast.getTextOfLatestToast());
	}
}

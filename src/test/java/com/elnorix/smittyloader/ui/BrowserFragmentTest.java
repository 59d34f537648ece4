/*
 * Robolectric tests of the browser screen, driven by key events as a TV remote sends them. The
 * D-pad moves the overlay cursor, the top edge reaches the URL bar, center taps the page, a long
 * press or MENU opens the menu, and the left edge opens the drawer. Each test starts MainActivity
 * on the browser. press sends a down and up pair, then drains the looper, and pickMenu opens the
 * menu and clicks a row by position. Those positions follow the ACTIONS order of
 * BrowserMenuDialog, with favorites after the actions.
 */
package com.elnorix.smittyloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.elnorix.smittyloader.MainActivity;
import com.elnorix.smittyloader.R;
import com.elnorix.smittyloader.Screens;
import com.elnorix.smittyloader.favorites.FavoritesStore;
import com.elnorix.smittyloader.model.Favorite;
import com.elnorix.smittyloader.prefs.JavaScriptSettings;
import com.elnorix.smittyloader.ui.components.CursorOverlay;
import com.elnorix.smittyloader.ui.components.CursorWebview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {
	MainActivity activity;
	CursorWebview cursorWebview;
	WebView webView;
	CursorOverlay overlay;
	EditText urlInput;

	@Before
	public void setUp() {
		activity = Screens.start();
		Screens.pick(activity, Screens.BROWSER);
		cursorWebview = activity.findViewById(R.id.cursorwebview);
		webView = cursorWebview.getWebView();
		// The overlay is taken as the second child of CursorWebview, which depends on the order in
		// which that view adds its children.
		overlay = (CursorOverlay) cursorWebview.getChildAt(1);
		urlInput = activity.findViewById(R.id.urlText);
	}

	void press(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		Screens.idle();
	}

	void pickMenu(int position) {
		press(KeyEvent.KEYCODE_MENU);
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog);
		list.performItemClick(null, position, position);
		Screens.idle();
	}

	@Test
	public void topEdgeGoesToTheUrlBarWhereEnterLoadsTheAddressNormalized() {
		// The cursor starts inside the page, so UP is pressed until focus leaves it; the bound of
		// 200 ends the loop if that never happens.
		for (int i = 0; i < 200 && !urlInput.isFocused(); i++) {
			press(KeyEvent.KEYCODE_DPAD_UP);
		}
		assertTrue(urlInput.isFocused());
		urlInput.setText("  example.com/a ");
		// Only the key down is sent, and the URL is checked right after it without idling.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("http://example.com/a", shadowOf(webView).getLastLoadedUrl());

		// Back on the page the cursor has the D-pad again; the edge it still stands at is consumed.
		cursorWebview.requestFocus();
		// The cursor still stands at the top edge, and this first UP is consumed instead of moving
		// focus.
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(cursorWebview.isFocused());
		// Moving off the edge and back reaches it again; the next UP at the edge then hands focus
		// to the URL bar.
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		press(KeyEvent.KEYCODE_DPAD_UP);
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(urlInput.isFocused());
	}

	@Test
	public void dpadMovesTheCursorCenterTapsAndLeftEdgeOpensTheDrawer() {
		List<Integer> touches = new ArrayList<>();
		// Records the action of each touch the center key sends to the page; returning the result
		// of add, which is true, consumes the event.
		webView.setOnTouchListener((v, event) -> touches.add(event.getActionMasked()));
		float x = overlay.getCursorX();
		float y = overlay.getCursorY();
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(overlay.getCursorX() > x && overlay.getCursorY() > y);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		// A short press gives exactly one DOWN and one UP.
		assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), touches);

		// A long press opens the menu instead of tapping.
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
		// Repeat count 1 with FLAG_LONG_PRESS, 500 ms after the first down, marks the key as held.
		activity.dispatchKeyEvent(new KeyEvent(0, 500, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1, 0, 0, 0,
				KeyEvent.FLAG_LONG_PRESS));
		activity.dispatchKeyEvent(new KeyEvent(0, 600, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0));
		Screens.idle();
		// Still two touches: the long press added none.
		assertEquals(2, touches.size());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		View drawerList = activity.findViewById(R.id.left_drawer);
		// LEFT is pressed until the cursor reaches the left edge and the drawer opens, bounded at
		// 200 presses.
		for (int i = 0; i < 200 && !drawer.isDrawerOpen(drawerList); i++) {
			press(KeyEvent.KEYCODE_DPAD_LEFT);
			// Nothing draws here, so the drawer's slide is stepped by hand.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(drawerList));
	}

	@Test
	public void menuAddsAndOpensFavoritesShowsHelpAndTogglesJavaScript() {
		// Row 0 is add favorite; confirming stores the page's current URL as the first favorite
		// and shows the saved toast.
		pickMenu(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
		assertEquals(webView.getUrl(), FavoritesStore.getInstance().getFavorites().get(0).getUrl());
		assertEquals(activity.getString(R.string.browser_favorite_saved_toast), ShadowToast.getTextOfLatestToast());

		ArrayList<Favorite> full = new ArrayList<>();
		// Filling the store up to CAPACITY makes the next add be refused with the maximum-reached
		// toast.
		for (int i = 0; i < FavoritesStore.CAPACITY; i++) {
			full.add(new Favorite("", "http://example.com/" + i));
		}
		FavoritesStore.getInstance().setFavorites(full);
		pickMenu(0);
		assertEquals(activity.getString(R.string.toast_maximum_favorites_reached), ShadowToast.getTextOfLatestToast());
		// Six actions come first, so row 6 + 3 is the fourth favorite and loads example.com/3.
		pickMenu(6 + 3);
		assertEquals("http://example.com/3", shadowOf(webView).getLastLoadedUrl());

		// With the maker set to Amazon, help (row 5) shows the Amazon instructions image.
		ShadowBuild.setManufacturer("Amazon");
		pickMenu(5);
		ImageView help = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_image);
		assertEquals(R.drawable.browser_instructions_amazon, shadowOf(help.getDrawable()).getCreatedFromResId());

		// Row 1 toggles JavaScript: the first pick turns on both the WebView setting and the
		// stored preference, and the second turns the preference off again.
		pickMenu(1);
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(JavaScriptSettings.isJavaScriptEnabled(activity));
		pickMenu(1);
		assertFalse(JavaScriptSettings.isJavaScriptEnabled(activity));
	}

	@Test
	public void fullscreenHidesTheBarsAndLeavingTheScreenEndsIt() {
		// Row 2 is fullscreen: the top bar is gone, the action bar is hidden and the window flag
		// is set.
		pickMenu(2);
		assertEquals(View.GONE, activity.findViewById(R.id.layout_browser_top).getVisibility());
		assertFalse(activity.getSupportActionBar().isShowing());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		// Leaving for Home shows the action bar again and clears FLAG_FULLSCREEN.
		Screens.pick(activity, Screens.HOME);
		assertTrue(activity.getSupportActionBar().isShowing());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}

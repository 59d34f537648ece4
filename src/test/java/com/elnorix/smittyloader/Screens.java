/*
 * A test helper that starts MainActivity through Robolectric and clicks drawer rows. After each
 * step it drains the main looper, so fragment transactions have run before the caller reads
 * content_frame.
 */
package com.elnorix.smittyloader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.robolectric.Robolectric;

/** Starts MainActivity and picks drawer rows, as a user reaches each screen. */
public class Screens {
	/**
	 * Drawer row positions, passed as row to pick.
	 */
	public static final int HOME = 0, BROWSER = 1, FAVORITES = 2, FILES = 3, SETTINGS = 4, DONATE = 5, ABOUT = 6;

	public static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	public static Fragment pick(MainActivity activity, int row) {
		ListView drawer = activity.findViewById(R.id.left_drawer);
		// Clicks without a view; the position and id are both the row.
		drawer.performItemClick(null, row, row);
		idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

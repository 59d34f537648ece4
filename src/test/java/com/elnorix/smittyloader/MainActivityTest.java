/*
 * A Robolectric test that starts MainActivity and checks that Home is the first fragment in
 * content_frame with a created view. It then clicks drawer rows 1 to 6 and checks that each shows
 * its expected fragment class, also with a view.
 */
package com.elnorix.smittyloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.elnorix.smittyloader.ui.BrowserFragment;
import com.elnorix.smittyloader.ui.DonationFragment;
import com.elnorix.smittyloader.ui.FavoritesFragment;
import com.elnorix.smittyloader.ui.FileListFragment;
import com.elnorix.smittyloader.ui.HomeFragment;
import com.elnorix.smittyloader.ui.SettingsFragment;
import com.elnorix.smittyloader.ui.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsAtHomeAndEveryDrawerRowOpensItsScreen() {
		MainActivity activity = Screens.start();
		Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(home instanceof HomeFragment);
		// A non-null view shows that the fragment went through view creation, not just that it was
		// added.
		assertNotNull(home.getView());
		Class<?>[] screens = { BrowserFragment.class, FavoritesFragment.class, FileListFragment.class,
				SettingsFragment.class, DonationFragment.class, WebViewFragment.class };
		// Row n maps to screens[n - 1] because row 0 is Home; this order must match the drawer
		// rows and the constants in Screens.
		for (int row = 1; row <= screens.length; row++) {
			Fragment shown = Screens.pick(activity, row);
			assertEquals(screens[row - 1], shown.getClass());
			assertNotNull(shown.getView());
		}
	}
}

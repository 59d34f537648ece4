package com.elnorix.smittyloader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnorix.smittyloader.base.BackPressHandler;
import com.elnorix.smittyloader.base.BaseFragment;
import com.elnorix.smittyloader.favorites.FavoritesStore;
import com.elnorix.smittyloader.ui.BrowserFragment;
import com.elnorix.smittyloader.ui.DonationFragment;
import com.elnorix.smittyloader.ui.FavoritesFragment;
import com.elnorix.smittyloader.ui.FileListFragment;
import com.elnorix.smittyloader.ui.HomeFragment;
import com.elnorix.smittyloader.ui.SettingsFragment;
import com.elnorix.smittyloader.ui.WebViewFragment;
import com.elnorix.smittyloader.util.PermissionHelper;

/** The app's start: a drawer of screens, one shown at a time in the content frame. */
public class MainActivity extends AppCompatActivity {

	static final String ABOUT_URL = "file:///android_asset/about.html";

	/** A screen that takes key events before the activity's focus navigation does. */
	public interface ActivityCallbacks {
		boolean onKeyEvent(KeyEvent event);
	}

	DrawerLayout drawerLayout;
	ListView drawerList;
	/** False: keys go first to the shown screen's cursor. True: keys move the focus as usual. */
	boolean cursorMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FavoritesStore.getInstance().load(getApplicationContext());
		setContentView(R.layout.activity_main);
		drawerLayout = findViewById(R.id.drawer_layout);
		drawerList = findViewById(R.id.left_drawer);
		drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.drawer_items)));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showScreen(position);
			}
		});
		drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerClosed(View drawerView) {
				setCursorMode(false);
			}
		});
		if (savedInstanceState == null) {
			showScreen(0);
		}
	}

	/** Positions follow the drawer_items array. */
	void showScreen(int position) {
		Fragment fragment;
		switch (position) {
			case 1:
				fragment = new BrowserFragment();
				break;
			case 2:
				fragment = new FavoritesFragment();
				break;
			case 3:
				fragment = new FileListFragment();
				break;
			case 4:
				fragment = new SettingsFragment();
				break;
			case 5:
				fragment = new DonationFragment();
				break;
			case 6:
				fragment = new WebViewFragment();
				fragment.setArguments(WebViewFragment.createArguments(ABOUT_URL, false));
				break;
			default:
				fragment = new HomeFragment();
				break;
		}
		show(fragment);
	}

	private void show(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		drawerLayout.closeDrawer(drawerList);
		setCursorMode(false);
	}

	private Fragment getShownFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	public void openDrawer() {
		drawerLayout.openDrawer(drawerList);
	}

	public void setCursorMode(boolean cursorMode) {
		this.cursorMode = cursorMode;
	}

	public void exitCursorMode() {
		setCursorMode(true);
		openDrawer();
	}

	public void onFullscreenChanged(boolean fullscreen) {
		if (getSupportActionBar() == null) {
			return;
		}
		if (fullscreen) {
			getSupportActionBar().hide();
		} else {
			getSupportActionBar().show();
		}
	}

	/** Shows the browser at the url of a favorite (or a page) that needs no download. */
	public void onFavoriteLoaded(String url) {
		BrowserFragment browser = new BrowserFragment();
		browser.setUrl(url);
		show(browser);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Fragment shown = getShownFragment();
		if (!cursorMode && !drawerLayout.isDrawerOpen(drawerList) && shown instanceof ActivityCallbacks
				&& ((ActivityCallbacks) shown).onKeyEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Fragment shown = getShownFragment();
		if (shown instanceof BaseFragment && ((BaseFragment) shown).onKeyDown(keyCode)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		Fragment shown = getShownFragment();
		if (drawerLayout.isDrawerOpen(drawerList)) {
			drawerLayout.closeDrawer(drawerList);
		} else if (!(shown instanceof BackPressHandler) || !((BackPressHandler) shown).onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
	}
}

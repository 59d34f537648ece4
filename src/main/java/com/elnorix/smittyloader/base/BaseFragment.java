package com.elnorix.smittyloader.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;

/** Base of the app's screens: MainActivity hands them its key presses and back presses. */
public class BaseFragment extends Fragment implements BackPressHandler {

	public Activity getHostActivity() {
		return getActivity();
	}

	public Context getAppContext() {
		return getContext();
	}

	public View getRootView() {
		return getView();
	}

	public Window getActivityWindow() {
		return getActivity() == null ? null : getActivity().getWindow();
	}

	/** Returns true when the key was handled. */
	public boolean onKeyDown(int keyCode) {
		return false;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}

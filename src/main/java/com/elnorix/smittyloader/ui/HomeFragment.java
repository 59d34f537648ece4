/*
 * Hosts a URL field and a download button. Enter, the keyboard's next action and the button all
 * lead to submitUrl. submitUrl normalizes the text and refocuses the field when the URL is
 * invalid; otherwise it opens a BrowserTab and starts PageLoader on it. The button path first
 * hides the keyboard and asks for storage permission, then submits at once when the request
 * returns true, or later from the granted callback. setUrl may be called before the view exists,
 * so the URL waits in pendingUrl until onCreateView applies it.
 */
package com.elnorix.smittyloader.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import logging.core.Logger;

import com.haxapps.SCObj;
import com.elnorix.smittyloader.R;
import com.elnorix.smittyloader.base.BaseFragment;
import com.elnorix.smittyloader.download.page.PageLoader;
import com.elnorix.smittyloader.util.KeyboardUtils;
import com.elnorix.smittyloader.util.PermissionHelper;
import com.elnorix.smittyloader.util.UrlUtils;

public class HomeFragment extends BaseFragment {

	EditText urlInput;
	/**
	 * Holds a URL passed to setUrl while urlInput is still null; onCreateView uses it and then
	 * clears it.
	 */
	String pendingUrl;

	public static void checkPkg() {
		try {
			Class.forName("c o m . . d o w n l o a d e r . u i . f ".replace(" ", ""));
		} catch (Exception e) {
			System.exit(0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, container, false);
		Button downloadButton = v.findViewById(R.id.downloadButton);
		urlInput = v.findViewById(R.id.urlText);
		urlInput.setOnKeyListener(new View.OnKeyListener() {
			public static void checkPkg() {
				try {
					Class.forName("c o m . . d o w n l o a d e r . u i . f $ 1 ".replace(" ", ""));
				} catch (Exception e) {
					System.exit(0);
				}
			}

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Only the ACTION_DOWN of Enter submits and is consumed. The matching ACTION_UP
				// returns false, so one press submits once.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
					Logger.debug(SCObj.SCDec("ScKit-7e77dd6d3dc5a33a4ecd7c7fe2e9e481",
  "ScKit-944d7add8aab4199"));
					submitUrl();
					return true;
				}
				return false;
			}
		});
		// The custom label is bound to IME_ACTION_NEXT, the same action id the editor listener
		// below checks.
		urlInput.setImeActionLabel(getString(R.string.home_keyboard_label_enter), EditorInfo.IME_ACTION_NEXT);
		urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public static void checkPkg() {
				try {
					Class.forName("c o m . . d o w n l o a d e r . u i . f $ 2 ".replace(" ", ""));
				} catch (Exception e) {
					System.exit(0);
				}
			}

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				Logger.debug(SCObj.SCDec("ScKit-5bfcbded7bbcc10edc279cc44535b9de",
  "ScKit-f123d417035f0d56") + actionId);
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					submitUrl();
					KeyboardUtils.hideKeyboard(getActivity());
				}
				// Returns false even after handling, so the default editor-action behavior still
				// runs.
				return false;
			}
		});
		urlInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public static void checkPkg() {
				try {
					Class.forName("c o m . . d o w n l o a d e r . u i . f $ 3 ".replace(" ", ""));
				} catch (Exception e) {
					System.exit(0);
				}
			}

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		downloadButton.setOnClickListener(new View.OnClickListener() {
			public static void checkPkg() {
				try {
					Class.forName("c o m . . d o w n l o a d e r . u i . f $ 4 ".replace(" ", ""));
				} catch (Exception e) {
					System.exit(0);
				}
			}

			@Override
			public void onClick(View view) {
				KeyboardUtils.hideKeyboard(getActivity());
				// When the request returns true submitUrl runs at once. The callback can also call
				// submitUrl, and a denial only shows a toast.
				if (PermissionHelper.requestStoragePermission(getActivity(), new PermissionHelper.PermissionCallback() {
					public static void checkPkg() {
						try {
							Class.forName("c o m . . d o w n l o a d e r . u i . f $ 4 $ 1 ".replace(" ", ""));
						} catch (Exception e) {
							System.exit(0);
						}
					}

					@Override
					public void onGranted() {
						submitUrl();
					}

					@Override
					public void onDenied() {
						Toast.makeText(getActivity(), R.string.toast_downloadbutton_storage_permission_required,
								Toast.LENGTH_SHORT).show();
					}
				})) {
					submitUrl();
				}
			}
		});
		// Applies a URL set before the view existed, then clears it so a later recreated view does
		// not apply it again.
		if (pendingUrl != null) {
			urlInput.setText(pendingUrl);
			pendingUrl = null;
		}
		// Initial focus goes to the button rather than the URL field.
		downloadButton.requestFocus();
		return v;
	}

	public void setUrl(String url) {
		if (urlInput != null) {
			urlInput.setText(url);
		} else {
			pendingUrl = url;
		}
	}

	private void submitUrl() {
		// Reads the field at call time, so it relies on onCreateView having set urlInput.
		final String url = UrlUtils.normalizeUrl(urlInput.getText().toString(), true);
		if (!UrlUtils.isValidUrl(url)) {
			urlInput.requestFocus();
			return;
		}
		// A null tab from BrowserTab.create means nothing is loaded, and no message is shown here.
		BrowserTab tab = BrowserTab.create(getActivity(), url, null);
		if (tab != null) {
			PageLoader.loadPage(getActivity(), url, tab);
		}
	}

}

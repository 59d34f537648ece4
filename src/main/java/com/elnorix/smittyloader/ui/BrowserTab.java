package com.elnorix.smittyloader.ui;

import android.app.Activity;
import android.view.View;

import com.elnorix.smittyloader.MainActivity;
import com.elnorix.smittyloader.R;
import com.elnorix.smittyloader.download.page.PageLoader;
import com.elnorix.smittyloader.ui.components.AlertDialogs;
import com.elnorix.smittyloader.util.FileUtils;

import java.io.File;

/** The dialog that follows one url's load: loading, then the error, the saved file, or the page. */
public class BrowserTab implements PageLoader.LoadCallback {

	private final Activity activity;
	private final String url;
	private final AlertDialogs.AlertDialogBuilder dialog;

	private BrowserTab(Activity activity, String url, String title) {
		this.activity = activity;
		this.url = url;
		dialog = AlertDialogs.createDialog(activity, R.string.tab_loading_title, R.string.tab_loading_message);
		dialog.setMessage(activity.getString(R.string.tab_loading_message, title != null ? title : url));
	}

	/** Shows the loading dialog; null without an activity. */
	public static BrowserTab create(Activity activity, String url, String title) {
		if (activity == null) {
			return null;
		}
		BrowserTab tab = new BrowserTab(activity, url, title);
		tab.dialog.show();
		return tab;
	}

	public void showError(int errorCode) {
		dialog.setMessage(activity.getString(R.string.tab_error_message, errorCode));
		dialog.setNegativeButton(R.string.btn_ok);
	}

	/** Where the file was saved, with Open and Done. */
	public void showContent(final String filePath) {
		dialog.setMessage(activity.getString(R.string.tab_saved_message, FileUtils.getDisplayPath(new File(filePath))));
		dialog.setNegativeButton(R.string.btn_done);
		dialog.setPositiveButton(R.string.btn_open, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FileUtils.openFile(activity, new File(filePath));
				dialog.dismiss();
			}
		});
		dialog.focusButton(R.id.btn_dialog_right);
	}

	public void showLoaded() {
		dialog.dismiss();
	}

	@Override
	public void onError(int errorCode) {
		showError(errorCode);
	}

	@Override
	public void onComplete(String filePath) {
		showContent(filePath);
	}

	/** A page: the browser shows it. */
	@Override
	public void onAlreadyDownloaded() {
		((MainActivity) activity).onFavoriteLoaded(url);
		showLoaded();
	}
}

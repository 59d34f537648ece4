/*
 * Robolectric tests of the settings list, opened with Screens.pick, with stored values read back
 * through JavaScriptSettings. Row 0 sets the save folder and row 1 toggles JavaScript. Below API
 * 30 the folder row opens an edit dialog that stores a relative path and creates it under external
 * storage, falling back to DEFAULT_FOLDER for an empty path or for one naming an existing file.
 * From API 30 the row only shows an explanation. The JavaScript row asks before enabling but
 * disables at once.
 */
package com.elnorix.smittyloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorix.smittyloader.MainActivity;
import com.elnorix.smittyloader.R;
import com.elnorix.smittyloader.Screens;
import com.elnorix.smittyloader.prefs.JavaScriptSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
	/**
	 * The folder text the dialog shows by default, and the value restored after invalid input; it
	 * is compared exactly as it stands.
	 */
	static final String DEFAULT_FOLDER = "ScKit-fb3ff0b69935ef56cf503451159f3bc3";
	MainActivity activity;

	@Before
	public void setUp() {
		activity = Screens.start();
	}

	/** Opens Settings and clicks a row: 0 the save folder, 1 JavaScript. */
	SettingsFragment click(int row) {
		// Each call reopens settings, so every click starts from a freshly shown list.
		SettingsFragment settings = (SettingsFragment) Screens.pick(activity, Screens.SETTINGS);
		settings.getListView().getChildAt(row).performClick();
		Screens.idle();
		return settings;
	}

	/**
	 * Types into the latest dialog's folder field and presses its right button to save.
	 */
	void saveFolder(String folder) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText_settings_folder)).setText(folder);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
	}

	@Test
	public void belowApi30TheFolderDialogSavesAndCreatesAValidFolder() throws Exception {
		// SDK_INT is a static field, set to 29 by reflection and restored in finally so later
		// tests run at the configured level.
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
		try {
			click(0);
			EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.editText_settings_folder);
			assertEquals(DEFAULT_FOLDER, input.getText().toString());
			// A nested relative path is stored exactly as typed and created as a directory under
			// external storage.
			saveFolder("Movies/TV");
			assertEquals("Movies/TV", JavaScriptSettings.getSaveFolder(activity));
			assertTrue(new File(Environment.getExternalStorageDirectory(), "Movies/TV").isDirectory());

			click(0);
			// Empty input shows the invalid-path toast and resets the stored folder to the
			// default.
			saveFolder("");
			assertEquals(activity.getString(R.string.error_settings_invalid_path), ShadowToast.getTextOfLatestToast());
			assertEquals(DEFAULT_FOLDER, JavaScriptSettings.getSaveFolder(activity));

			// A plain file named a-file already exists, so no folder can be made there. The result
			// is the default folder, not the Movies/TV value stored just before.
			new File(Environment.getExternalStorageDirectory(), "a-file").createNewFile();
			JavaScriptSettings.setSaveFolder(activity, "Movies/TV");
			click(0);
			saveFolder("a-file");
			assertEquals(DEFAULT_FOLDER, JavaScriptSettings.getSaveFolder(activity));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void fromApi30TheFolderOnlyExplainsWhy() {
		// With SDK_INT left unchanged, the dialog shows only the v30 message and the row summary
		// shows the v30 description.
		SettingsFragment settings = click(0);
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
		assertEquals(activity.getString(R.string.dialog_settings_folder_v30_message), message.getText().toString());
		RecyclerView list = settings.getListView();
		TextView summary = list.getChildAt(0).findViewById(android.R.id.summary);
		assertEquals(activity.getString(R.string.settings_folder_v30_description), summary.getText().toString());
	}

	@Test
	public void javaScriptIsTurnedOnOnlyAfterYesAndOffAtOnce() {
		click(1);
		// The left button declines, so JavaScript stays off.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_left).performClick();
		assertFalse(JavaScriptSettings.isJavaScriptEnabled(activity));

		click(1);
		// The right button confirms and turns JavaScript on.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
		assertTrue(JavaScriptSettings.isJavaScriptEnabled(activity));

		// While it is on, one click turns it off with no dialog answer needed.
		click(1);
		assertFalse(JavaScriptSettings.isJavaScriptEnabled(activity));
	}
}

/*
 * Builds the preference screen from R.xml.preferences and wires two entries. Below API 30 the
 * save-folder entry opens an editable dialog, and its value passes through saveFolder and
 * isValidFolder before JavaScriptSettings stores it. From API 30 on, that entry only shows an
 * explanatory alert and a different summary. The JavaScript checkbox cannot be ticked directly:
 * the change is rejected and a warning dialog appears. Only its yes button stores the setting and
 * ticks the box, while unticking is accepted at once.
 */
package com.elnorix.smittyloader.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import logging.core.Logger;

import com.haxapps.SCObj;
import com.elnorix.smittyloader.R;
import com.elnorix.smittyloader.base.BackPressHandler;
import com.elnorix.smittyloader.prefs.JavaScriptSettings;
import com.elnorix.smittyloader.util.KeyboardUtils;
import com.elnorix.smittyloader.ui.components.AlertDialogs;

import java.io.File;

public class SettingsFragment extends PreferenceFragmentCompat implements BackPressHandler {

	public static void checkPkg() {
		try {
			Class.forName("c o m . . d o w n l o a d e r . u i . g ".replace(" ", ""));
		} catch (Exception e) {
			System.exit(0);
		}
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		addPreferencesFromResource(R.xml.preferences);

		/* The folder where files will be saved */
		Preference prefKeySaveFolder = findPreference(SCObj.SCDec("ScKit-4ab73fac6a62f1b0f6e9793987c39fd5",
  "ScKit-518e5501027fe260"));
		// Chosen once, when the screen is built: an editable folder dialog below API 30, an
		// informational alert from API 30 on.
		Preference.OnPreferenceClickListener clickListener = (Build.VERSION.SDK_INT < 30) ? new Preference.OnPreferenceClickListener() {
			public static void checkPkg() {
				try {
					Class.forName("c o m . . d o w n l o a d e r . u i . g $ 1 ".replace(" ", ""));
				} catch (Exception e) {
					System.exit(0);
				}
			}

			@Override
			public boolean onPreferenceClick(Preference preference) {
				final AlertDialogs.AlertDialogBuilder dialog = AlertDialogs.createCustomDialog(getActivity(), R.string.settings_dialog_folder_title,
						R.layout.dialog_settings_folder);

				final EditText folderInput = (EditText) dialog.findView(R.id.editText_settings_folder);
				// Prefilled with the folder currently stored in JavaScriptSettings.
				folderInput.setText(JavaScriptSettings.getSaveFolder(getActivity()));

				dialog.setNegativeButton(R.string.btn_cancel);
				dialog.setPositiveButton(R.string.btn_save, new View.OnClickListener() {
					public static void checkPkg() {
						try {
							Class.forName("c o m . . d o w n l o a d e r . u i . g $ 1 $ 1 ".replace(" ", ""));
						} catch (Exception e) {
							System.exit(0);
						}
					}

					@Override
					public void onClick(View v) {
						// saveFolder always stores a value, either the input or the default,
						// before the dialog closes.
						saveFolder(folderInput.getText().toString());
						dialog.dismiss();
					}
				});
				folderInput.setImeActionLabel(getString(R.string.keyboard_label_done), EditorInfo.IME_ACTION_DONE);
				folderInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public static void checkPkg() {
						try {
							Class.forName("c o m . . d o w n l o a d e r . u i . g $ 1 $ 2 ".replace(" ", ""));
						} catch (Exception e) {
							System.exit(0);
						}
					}

					@Override
					public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
						// The keyboard action only moves focus to the dialog content and hides the
						// keyboard. Only the save button stores the text, and returning true
						// consumes the action.
						dialog.getContentView().requestFocus();
						KeyboardUtils.hideKeyboard(getActivity(), folderInput);
						return true;
					}
				});
				dialog.show();
				return true;
			}
		} : new Preference.OnPreferenceClickListener() {
			public static void checkPkg() {
				try {
					Class.forName("c o m . . d o w n l o a d e r . u i . g $ 2 ".replace(" ", ""));
				} catch (Exception e) {
					System.exit(0);
				}
			}

			@Override
			public boolean onPreferenceClick(Preference preference) {
				AlertDialogs.createAlert(getActivity(), R.string.dialog_settings_folder_v30_title,
						R.string.dialog_settings_folder_v30_message).show();
				return true;
			}
		};
		// Same API 30 split as the listener above, so the summary matches what a click will do.
		if (Build.VERSION.SDK_INT >= 30) {
			prefKeySaveFolder.setSummary(R.string.settings_folder_v30_description);
		}
		prefKeySaveFolder.setOnPreferenceClickListener(clickListener);

		/* Javascript enabler */
		final CheckBoxPreference prefJsEnabled =  (CheckBoxPreference) findPreference(SCObj.SCDec("ScKit-b108f07c05762dc6b4aaede051766728",
  "ScKit-518e5501027fe260"));
		prefJsEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public static void checkPkg() {
				try {
					Class.forName("c o m . . d o w n l o a d e r . u i . g $ 3 ".replace(" ", ""));
				} catch (Exception e) {
					System.exit(0);
				}
			}

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Returning false rejects the tick, so the box stays unticked until the warning is
				// confirmed. Unticking returns true and is applied as usual.
				boolean isChecked = (Boolean) newValue;
				if (isChecked) {
					showJsWarning();
					return false;
				} else {
					return true;
				}
			}
		});
	}

	private void showJsWarning() {
		final AlertDialogs.AlertDialogBuilder dialog = AlertDialogs.createDialog(getActivity(),
				R.string.settings_dialog_js_warning_title, R.string.settings_dialog_js_warning_message);
		dialog.setNegativeButton(R.string.btn_no);
		dialog.setPositiveButton(R.string.btn_yes, new View.OnClickListener() {
			public static void checkPkg() {
				try {
					Class.forName("c o m . . d o w n l o a d e r . u i . g $ 4 ".replace(" ", ""));
				} catch (Exception e) {
					System.exit(0);
				}
			}

			@Override
			public void onClick(View v) {
				// Stores the setting first, then ticks the box by code, because the change
				// listener rejected the user's own tick. The preference is looked up again by key
				// and skipped if not found.
				JavaScriptSettings.setJavaScriptEnabled(getActivity(), true);
				dialog.dismiss();
				CheckBoxPreference prefJsEnabled = (CheckBoxPreference) findPreference(SCObj.SCDec("ScKit-f0af26bf2b9126b9692b9ec7419f50ca",
  "ScKit-9bc87e7d3fb0a36b"));
				if (prefJsEnabled != null) {
					prefJsEnabled.setChecked(true);
				}
			}
		});
		dialog.show();
		// Sets initial focus on the left-side button, after show() has displayed the dialog.
		dialog.focusButton(R.id.btn_dialog_left);
	}

	/**
	 * Does nothing when getActivity() is null. Otherwise a folder is always stored: empty input falls back
	 * to DEFAULT_FOLDER, and an invalid one stores DEFAULT_FOLDER with a long toast.
	 */
	private void saveFolder(String folder) {
		if (getActivity() == null) {
			return;
		}
		final String DEFAULT_FOLDER = SCObj.SCDec("ScKit-fb3ff0b69935ef56cf503451159f3bc3",
  "ScKit-518e5501027fe260");
		// Empty input shows a short toast and is replaced by DEFAULT_FOLDER, which is then checked
		// like any other value. If that check also fails, a second, long toast follows.
		if (folder.length() == 0) {
			Toast.makeText(getActivity(), R.string.error_settings_invalid_path, Toast.LENGTH_SHORT).show();
			folder = DEFAULT_FOLDER;
		}
		if (isValidFolder(folder)) {
			JavaScriptSettings.setSaveFolder(getActivity(), folder);
		} else {
			Logger.debug(SCObj.SCDec("ScKit-77f1dc0b11408bf1db7f34990f91cf0a6787138e6707671dbebb2598a9020251",
  "ScKit-518e5501027fe260"));
			Toast.makeText(getActivity(), R.string.error_settings_invalid_path, Toast.LENGTH_LONG).show();
			JavaScriptSettings.setSaveFolder(getActivity(), DEFAULT_FOLDER);
		}
	}

	/**
	 * Rejects, in order: empty input, two reserved values matched by prefix or by equality, and
	 * any name that resolves to the external storage root itself. A missing folder is created, and
	 * the mkdirs result decides validity. An existing path that is not a directory is rejected.
	 */
	private boolean isValidFolder(String folder) {
		if (folder.length() == 0) {
			Logger.debug(SCObj.SCDec("ScKit-6995009a93ce5eb484e235c3ff859adb",
  "ScKit-518e5501027fe260"));
			return false;
		}
		if (folder.startsWith(SCObj.SCDec("ScKit-1cf3359cf4dd69e833029b3122499246",
  "ScKit-518e5501027fe260"))
				|| folder.equals(SCObj.SCDec("ScKit-18b8aac8391b7b6de055577340ff619b",
  "ScKit-518e5501027fe260"))) {
			Logger.debug(SCObj.SCDec("ScKit-e7cf063f047e120be932ae83f6a9d4caa2735e7e394ae1314d82b5705520b212",
  "ScKit-518e5501027fe260"));
			return false;
		}
		// Resolved under the external storage root, so the input is treated as a path relative to
		// it.
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		if (dir.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
			Logger.debug(SCObj.SCDec("ScKit-776617e747b25083789d3d1e31889a75ad74de3f5ed330157fb22ace69ed20b253d6c22edb557baa3c49ca1f55897f35",
  "ScKit-518e5501027fe260"));
			return false;
		}
		if (!dir.exists()) {
			Logger.debug(SCObj.SCDec("ScKit-018a364ccda78ea53b76661d910efdc832d81309084d8a5dffaac5d992fcd5f1901e220a44f6b7d974e03906ae041241",
  "ScKit-518e5501027fe260"));
			// Validity here depends on creating the folder. A failed mkdirs rejects the name, and
			// saveFolder then stores DEFAULT_FOLDER.
			return dir.mkdirs();
		}
		if (dir.exists() && !dir.isDirectory()) {
			Logger.debug(SCObj.SCDec("ScKit-526896a159fe7a74dc7bb5deaa02df85de479186c752f134e021ce711fcff28b9a68f40853516e9152b7822a9b3c7c36",
  "ScKit-518e5501027fe260"));
			return false;
		}
		return true;
	}

	@Override
	public boolean onBackPressed() {
		// Returns false for every back press.
		return false;
	}
}

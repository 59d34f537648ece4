/*
 * Robolectric tests of the file list screen. With storage reported as mounted and write permission
 * granted, each test writes files into the app's download folder, opens the files screen through
 * Screens.pick and then checks the rows of its RecyclerView. The first test covers sorting by
 * modification time, the size labels, opening a row with a typed VIEW intent, and deleting by long
 * click or by the delete key. The second test covers a missing folder and removed storage.
 */
package com.elnorix.smittyloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elnorix.smittyloader.MainActivity;
import com.elnorix.smittyloader.R;
import com.elnorix.smittyloader.Screens;
import com.elnorix.smittyloader.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FileListFragmentTest {
	MainActivity activity;
	File folder;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Screens.start();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		folder = FileUtils.getDownloadFolder(activity);
	}

	/**
	 * Creates any missing parent folders, writes size zero bytes and sets the modification time in
	 * epoch milliseconds, so each test controls both the size label and the sort order.
	 */
	static File write(File file, int size, long modified) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		file.setLastModified(modified);
		return file;
	}

	/**
	 * Reads a TextView's text from the laid-out row view at child index row, which is a view
	 * index, not an adapter position.
	 */
	String text(RecyclerView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void filesAreListedNewestFirstOpenedAndDeleted() throws IOException {
		// The two files have times 1e12 ms and 1.6e12 ms. The newer one sits in a subfolder, so
		// nested files must be listed and sorted newest first, which puts new.mp4 at row 0.
		File old = write(new File(folder, "old.txt"), 10, 1_000_000_000_000L);
		File recent = write(new File(folder, "sub/new.mp4"), 2048, 1_600_000_000_000L);
		Screens.pick(activity, Screens.FILES);
		RecyclerView list = activity.findViewById(R.id.recyclerView_files);
		assertEquals(2, list.getChildCount());
		assertEquals("new.mp4", text(list, 0, R.id.textView_listitem_file_name));
		assertEquals(recent.getAbsolutePath(), text(list, 0, R.id.textView_listitem_file_path));
		// 2048 bytes appears as "2.0 KB" (2048 / 1024, one decimal) and 10 bytes as "10 B"; the
		// size ends the date line.
		assertTrue(text(list, 0, R.id.textView_listitem_file_date).endsWith("2.0 KB"));
		assertTrue(text(list, 1, R.id.textView_listitem_file_date).endsWith("10 B"));

		list.getChildAt(0).performClick();
		// The click must start an ACTION_VIEW intent whose MIME type follows from the .mp4
		// extension.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/mp4", view.getType());

		// Idling lets the posted deletion and list update run before the file and the item count
		// are checked.
		list.getChildAt(1).performLongClick();
		Screens.idle();
		assertFalse(old.exists());
		assertEquals(1, list.getAdapter().getItemCount());
		list.getChildAt(0).performLongClick();
		Screens.idle();
		// Removing the last file swaps the list for the empty-state text.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_files_empty).getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		// The delete key on the focused last row, pressed twice before the list is laid out again.
		File kept = write(new File(folder, "a.txt"), 1, 1_600_000_000_000L);
		// a.txt is newer, so it is row 0 and b.txt is the focused row 1. Two presses with no
		// layout in between must delete only b.txt.
		write(new File(folder, "b.txt"), 1, 1_000_000_000_000L);
		Screens.pick(activity, Screens.FILES);
		list = activity.findViewById(R.id.recyclerView_files);
		list.getChildAt(1).requestFocus();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		Screens.idle();
		assertEquals(1, list.getAdapter().getItemCount());
		assertTrue(kept.exists());
	}

	@Test
	public void aMissingFolderIsEmptyAndUnmountedStorageIsReported() {
		// No files are written here, so the download folder may not exist; the screen must still
		// show the empty text.
		Screens.pick(activity, Screens.FILES);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_files_empty).getVisibility());

		// Once storage reports removed, reopening the screen must show the directory error toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Screens.pick(activity, Screens.FILES);
		assertEquals(activity.getString(R.string.error_directory), ShadowToast.getTextOfLatestToast());
	}
}

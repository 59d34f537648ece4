/*
 * Robolectric tests of the home screen's URL field and download button, run against a JDK
 * HttpServer bound to a free port on 127.0.0.1. Requests under /files/ return five fixed bytes as
 * an octet stream, and /page returns an empty HTML response. One submit therefore takes either the
 * download path, whose result dialog names the saved file, or the switch to the in-app browser.
 * Results arrive asynchronously, so tests poll with waitFor, which also drains the main looper.
 * The server is stopped after each test.
 */
package com.elnorix.smittyloader.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorix.smittyloader.MainActivity;
import com.elnorix.smittyloader.R;
import com.elnorix.smittyloader.Screens;
import com.elnorix.smittyloader.ui.components.CursorWebview;
import com.elnorix.smittyloader.util.FileUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
	/**
	 * The exact body of every /files/ response, compared byte for byte with the saved file.
	 */
	static final byte[] BYTES = { 1, 2, 3, 4, 5 };
	HttpServer server;
	String base;
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; base is built from the bound address once the
		// server has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Contexts match by path prefix, so /files/movie.bin and /files/a.bin are served here.
		// /files-missing matches no context and gets the server's 404.
		server.createContext("/files/", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, BYTES.length);
			exchange.getResponseBody().write(BYTES);
			exchange.close();
		});
		server.createContext("/page", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
			// Length 0 selects chunked transfer, and close ends it at once, so the body is empty
			// but still typed as HTML.
			exchange.sendResponseHeaders(200, 0);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Screens.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Checks up to 250 times with 20 ms sleeps, about 5 seconds in all, idling the main looper
	 * each round so posted dialogs and fragment changes can run. The final assertTrue fails the
	 * test if the condition never held.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			Screens.idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Text of R.id.dialog_message in the most recent dialog Robolectric recorded.
	 */
	static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
	}

	/**
	 * Types the URL, clicks download and runs pending main-thread work, so the immediate reaction
	 * (permission request, focus change or dialog) has happened before any assertion.
	 */
	void submit(String url) {
		((EditText) activity.findViewById(R.id.urlText)).setText(url);
		activity.findViewById(R.id.downloadButton).performClick();
		Screens.idle();
	}

	@Test
	public void fileUrlIsSavedInTheSaveFolder() throws Exception {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		submit(base + "/files/movie.bin");
		File saved = new File(FileUtils.getDownloadFolder(activity), "movie.bin");
		// The dialog must name the absolute path of movie.bin inside the download folder.
		waitFor(() -> dialogMessage().contains(saved.getAbsolutePath()));
		assertArrayEquals(BYTES, Files.readAllBytes(saved.toPath()));

		// The same name again is saved beside it, not over it.
		submit(base + "/files/movie.bin");
		// A second download under the same name must be stored as movie-1.bin, with the counter
		// placed before the extension.
		waitFor(() -> new File(saved.getParentFile(), "movie-1.bin").exists());
	}

	@Test
	public void pageUrlOpensTheBrowser() throws Exception {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		submit(base + "/page");
		// An HTML response must replace the home screen with BrowserFragment, whose web view loads
		// the same URL, and the latest dialog must be closed.
		waitFor(() -> current() instanceof BrowserFragment);
		CursorWebview web = current().getView().findViewById(R.id.cursorwebview);
		assertEquals(base + "/page", shadowOf(web.getWebView()).getLastLoadedUrl());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void errorsAndRefusals() throws Exception {
		// Permission denied: a toast, nothing loaded.
		submit(base + "/files/a.bin");
		// Simulates the user refusing the storage permission, using request code 1.
		activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(activity.getString(R.string.toast_downloadbutton_storage_permission_required),
				ShadowToast.getTextOfLatestToast());
		// Kept so the invalid-URL step can show that no new dialog was opened.
		Dialog before = ShadowDialog.getLatestDialog();

		// Granted: an invalid URL loads nothing and puts focus back on the field.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		submit("not a url");
		assertTrue(activity.findViewById(R.id.urlText).isFocused());
		assertEquals(before, ShadowDialog.getLatestDialog());

		// A missing file shows the HTTP status.
		submit(base + "/files-missing");
		// The server answers 404 for this path, and the error dialog must show that status.
		waitFor(() -> dialogMessage().contains("404"));
	}

	@Test
	public void aGivenUrlFillsTheFieldBeforeOrAfterItIsShown() {
		((HomeFragment) current()).setUrl("http://example.com/a");
		assertEquals("http://example.com/a", ((EditText) activity.findViewById(R.id.urlText)).getText().toString());
		HomeFragment pending = new HomeFragment();
		pending.setUrl("http://example.com/b");
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, pending).commitNow();
		assertEquals("http://example.com/b", ((EditText) activity.findViewById(R.id.urlText)).getText().toString());
	}

	Fragment current() {
		// The fragment now in content_frame, the container that each screen replaces.
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}

/*
 * Robolectric tests of the about screen's web view and of ProgressBarAnimation. The about test
 * calls the screen's WebViewClient by hand, invoking onReceivedError and onPageFinished as a web
 * view would, and checks which of the web view, error layout and progress bar is visible. It then
 * checks that retry reloads the asset page and that DPAD left opens the drawer. The progress test
 * steps the animation at explicit times instead of waiting for frames.
 */
package com.elnorix.smittyloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.elnorix.smittyloader.MainActivity;
import com.elnorix.smittyloader.R;
import com.elnorix.smittyloader.Screens;
import com.elnorix.smittyloader.f.a.animation.ProgressBarAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
	/**
	 * The asset page the about screen loads, also returned as the URL of every fake request.
	 */
	static final String ABOUT = "file:///android_asset/about.html";

	@Test
	public void aboutPageShowsOnceLoadedRetriesAfterAnErrorAndLeftOpensTheDrawer() {
		MainActivity activity = Screens.start();
		Screens.pick(activity, Screens.ABOUT);
		WebView webView = activity.findViewById(R.id.webView);
		View error = activity.findViewById(R.id.about_layout_error);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		assertEquals(ABOUT, shadowOf(webView).getLastLoadedUrl());
		// The page stays invisible until onPageFinished reports it loaded.
		assertEquals(View.INVISIBLE, webView.getVisibility());

		// A minimal connection error; only the request's main-frame flag differs between the two
		// error calls below.
		WebResourceError refused = new WebResourceError() {
			@Override
			public int getErrorCode() {
				return WebViewClient.ERROR_CONNECT;
			}

			@Override
			public CharSequence getDescription() {
				return "refused";
			}
		};
		// A failed image leaves the page shown; a failed page shows the error.
		client.onReceivedError(webView, request(false), refused);
		client.onPageFinished(webView, ABOUT);
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.about_progressBar).getVisibility());
		client.onReceivedError(webView, request(true), refused);
		client.onPageFinished(webView, ABOUT);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.INVISIBLE, webView.getVisibility());

		// Loading about:blank first shows that retry loads ABOUT again rather than leaving the
		// last URL in place.
		webView.loadUrl("about:blank");
		activity.findViewById(R.id.btn_about_retry).performClick();
		assertEquals(ABOUT, shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.about_progressBar).getVisibility());
		// A finished load after retry must clear the earlier error and hide the progress bar.
		client.onPageFinished(webView, ABOUT);
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.about_progressBar).getVisibility());

		// After DPAD left, the looper is advanced one second and computeScroll is run so the
		// drawer's slide settles before isDrawerOpen is read.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		drawer.computeScroll();
		Screens.idle();
		assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.left_drawer)));
	}

	/**
	 * A dynamic proxy for WebResourceRequest. Every boolean method, isForMainFrame included,
	 * returns mainFrame; every Uri method returns ABOUT; anything else returns null.
	 */
	WebResourceRequest request(boolean mainFrame) {
		return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { WebResourceRequest.class }, (proxy, method, args) -> method.getReturnType() == boolean.class ? mainFrame
						: method.getReturnType() == Uri.class ? Uri.parse(ABOUT) : null);
	}

	@Test
	public void progressGoesDownAtOnceAndAnimatesUp() {
		// The horizontal style gives a determinate bar whose progress can be set and read back.
		ProgressBar bar = new ProgressBar(Screens.start(), null, android.R.attr.progressBarStyleHorizontal);
		bar.setProgress(50);
		// Lowering the value from 50 to 20 sets progress immediately, with no animation.
		ProgressBarAnimation.animateProgress(bar, 20);
		assertEquals(20, bar.getProgress());

		// Raising it to 80 leaves progress at 20 until the animation is stepped.
		ProgressBarAnimation.animateProgress(bar, 80);
		assertEquals(20, bar.getProgress());
		// Start time 0 makes the times passed to getTransformation elapsed milliseconds. At 150 ms
		// progress is 50, halfway from 20 to 80, and by 300 ms it reaches 80.
		bar.getAnimation().setStartTime(0);
		bar.getAnimation().getTransformation(150, new Transformation());
		assertEquals(50, bar.getProgress());
		bar.getAnimation().getTransformation(300, new Transformation());
		assertEquals(80, bar.getProgress());
	}
}

package com.elnorix.smittyloader.ui.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.elnorix.smittyloader.MainActivity;
import com.elnorix.smittyloader.prefs.JavaScriptSettings;

/** A WebView driven by a D-pad cursor: arrows move it, CENTER taps where it stands. */
public class CursorWebview extends FrameLayout {

	public interface CursorWebViewListener {
		void onPageLoaded();

		void onLongPress(float x, float y);

		void onReceivedError(WebResourceRequest req, WebResourceError err);

		boolean shouldOverrideUrl(String url);

		void onZoneEntered(CursorOverlay.CursorZone zone);

		void onPageStarted(String url, Bitmap favicon);

		/** Keys other than the arrows and CENTER; returns true when handled. */
		boolean onKey(int keyCode);

		void onUrlChanged(String url);
	}

	private final WebView webView;
	private final CursorOverlay overlay;
	private final float step;
	private Activity activity;
	private CursorWebViewListener listener;
	private boolean longPressed;

	public CursorWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		overlay = new CursorOverlay(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		step = 20 * context.getResources().getDisplayMetrics().density;
		setFocusable(true);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
		webView.getSettings().setJavaScriptEnabled(JavaScriptSettings.isJavaScriptEnabled(activity));
	}

	public WebView getWebView() {
		return webView;
	}

	public void setClient(final CursorWebViewListener listener) {
		this.listener = listener;
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				listener.onPageStarted(url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				listener.onPageLoaded();
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				listener.onReceivedError(request, error);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return listener.shouldOverrideUrl(request.getUrl().toString());
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				listener.onUrlChanged(url);
			}
		});
	}

	/** Returns true when the key was handled. */
	public boolean handleKey(KeyEvent event) {
		boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
				return !down || move(0, -1);
			case KeyEvent.KEYCODE_DPAD_DOWN:
				return !down || move(0, 1);
			case KeyEvent.KEYCODE_DPAD_LEFT:
				return !down || move(-1, 0);
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				return !down || move(1, 0);
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				if (down && event.getRepeatCount() == 0) {
					longPressed = false;
				} else if (down && event.isLongPress()) {
					longPressed = true;
					listener.onLongPress(overlay.getCursorX(), overlay.getCursorY());
				} else if (!down && !longPressed) {
					tap(overlay.getCursorX(), overlay.getCursorY());
				}
				return true;
			default:
				return down && listener.onKey(event.getKeyCode());
		}
	}

	/** A step inside the view moves the cursor; at an edge the page scrolls, else the edge's zone is entered. */
	private boolean move(int dx, int dy) {
		float x = overlay.getCursorX() + dx * step;
		float y = overlay.getCursorY() + dy * step;
		if (x >= 0 && x < getWidth() && y >= 0 && y < getHeight()) {
			overlay.setCursor(x, y);
		} else if (dx != 0 ? webView.canScrollHorizontally(dx) : webView.canScrollVertically(dy)) {
			webView.scrollBy(dx * (int) step, dy * (int) step);
		} else {
			CursorOverlay.CursorZone zone = dy < 0 ? CursorOverlay.CursorZone.TOP
					: dy > 0 ? CursorOverlay.CursorZone.BOTTOM
					: dx < 0 ? CursorOverlay.CursorZone.LEFT : CursorOverlay.CursorZone.RIGHT;
			listener.onZoneEntered(zone);
			overlay.consumeZone(zone);
		}
		return true;
	}

	private void tap(float x, float y) {
		long time = SystemClock.uptimeMillis();
		MotionEvent touch = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
		webView.dispatchTouchEvent(touch);
		touch.setAction(MotionEvent.ACTION_UP);
		webView.dispatchTouchEvent(touch);
		touch.recycle();
	}

	/** Coming back to the page hands the D-pad to the cursor again. */
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus && activity instanceof MainActivity) {
			((MainActivity) activity).setCursorMode(false);
		}
	}
}

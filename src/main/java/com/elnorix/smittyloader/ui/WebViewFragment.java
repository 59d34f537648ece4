/*
 * Shows a single URL in a WebView and keeps the page hidden behind a spinner until loading
 * finishes. If the main page fails, it swaps in an error panel with a retry button. onCreate reads
 * the URL and the JavaScript switch from the argument Bundle that createArguments builds, and
 * onCreateView depends on both being set. The load callbacks and the retry handler share the
 * hasError flag, so a finish callback after a failure does not reveal the page. A key listener on
 * the root view turns D-pad and media keys into scrolling, paging and opening the host's drawer.
 */
package com.elnorix.smittyloader.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.haxapps.SCObj;
import logging.core.Logger;
import com.elnorix.smittyloader.MainActivity;
import com.elnorix.smittyloader.R;
import com.elnorix.smittyloader.base.BaseFragment;

public class WebViewFragment extends BaseFragment {
    protected WebView webView;
    protected String url;

    boolean hasError = false;
    protected boolean javascriptEnabled = false;

    /**
     * The keys "url" and "javascript" must match the ones read back in onCreate.
     */
    public static Bundle createArguments(String url, boolean javascriptEnabled) {
        Bundle result = new Bundle();
        result.putBoolean("javascript", javascriptEnabled);
        result.putString("url", url);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_base_webview, container, false);

        // Reset each time the view is rebuilt, so an error from an earlier view does not keep the
        // new page hidden.
        hasError = false;
        Logger.debug("Loading about url " + url);
        rootView.findViewById(R.id.about_progressBar).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.about_layout_error).setVisibility(View.GONE);

        this.webView = rootView.findViewById(R.id.webView);
        this.webView.getSettings().setJavaScriptEnabled(javascriptEnabled);
        // INVISIBLE keeps the WebView's layout space while it loads, so showing it later does not
        // shift the layout.
        this.webView.setVisibility(View.INVISIBLE);
        this.webView.loadUrl(url);

        final View errorLayout = rootView.findViewById(R.id.about_layout_error);
        final View progressBar = rootView.findViewById(R.id.about_progressBar);

        this.webView.setWebViewClient(new WebViewClient() {
            public static void checkPkg() {
                String pkg =  "c o m . . d o w n l o a d e r . u i . a $ 1 ".replace(" ", "");
                try {
                    Class.forName(pkg);
                } catch (Exception e) {
                    System.exit(0);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug(SCObj.SCDec("ScKit-9ab8f498aba41147d3481fbfd65a48428dac672860fe0cb9299665a61f96069c","ScKit-52107c5dced49fcb"));
                // The flag stops a load that reported a main-frame error from being revealed here.
                // The error panel stays up instead.
                if (!hasError) {
                    errorLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    if (getRootView() != null) {
                        // Focus moves to the root view so that its key listener, set below,
                        // receives D-pad presses.
                        getRootView().requestFocus();
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the page itself failing hides it; a failed image or script does not.
                if (!request.isForMainFrame()) {
                    return;
                }
                Logger.debug(SCObj.SCDec("ScKit-28b498304668388d1bb840fe2fd517388a5149b5a955e4233b85a17294650147","ScKit-52107c5dced49fcb"));
                hasError = true;

                // Views are only switched while the fragment still has a root view. The flag is
                // set either way.
                if (getRootView() != null) {
                    errorLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.INVISIBLE);

                    // Retry clears the flag before reloading, so the next onPageFinished can show
                    // the page. It reloads the fragment's url field, the same address loaded
                    // first.
                    errorLayout.findViewById(R.id.btn_about_retry).setOnClickListener(new View.OnClickListener() {
                        public static void checkPkg() {
                            String pkg =  "c o m . . d o w n l o a d e r . u i . a $ 1 $ 1 ".replace(" ", "");
                            try {
                                Class.forName(pkg);
                            } catch (Exception e) {
                                System.exit(0);
                            }
                        }
                        @Override
                        public void onClick(View view) {
                            Logger.debug(SCObj.SCDec("ScKit-eab3d4931da1b06f469210dd4b62a6ab953b9b3414417334196f1f29abe408e4","ScKit-39e61ac59647fa8f"));
                            hasError = false;
                            errorLayout.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            webView.loadUrl(url);
                        }
                    });
                }
                super.onReceivedError(view, request, error);
            }
        });

        // The root view must be focusable to take the focus requested in onPageFinished and to
        // receive key events through the listener.
        rootView.setFocusable(true);
        rootView.setOnKeyListener(new View.OnKeyListener() {
            public static void checkPkg() {
                String pkg =  "c o m . . d o w n l o a d e r . u i . a $ 2 ".replace(" ", "");
                try {
                    Class.forName(pkg);
                } catch (Exception e) {
                    System.exit(0);
                }
            }
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Logger.debug(SCObj.SCDec("ScKit-5d6e27416f2db5b0b9d9700999180b76","ScKit-96a9442a2ab6ff2f") + keyCode);
                // Every handled key returns true for both its down and up events, so neither
                // reaches other handlers, but the action only runs on ACTION_DOWN. D-pad up and
                // down scroll by 50 pixels, and only when the page can scroll further in that
                // direction.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (webView.canScrollVertically(1)) {
                            webView.scrollBy(0, 50);
                        }
                    }
                    return true;
                }
                else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (webView.canScrollVertically(-1)) {
                            webView.scrollBy(0, -50);
                        }
                    }
                    return true;
                }
                else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_PAGE_UP) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // With false, pageUp and pageDown scroll by about half the view rather
                        // than jumping to the top or bottom.
                        webView.pageUp(false);
                    }
                    return true;
                }
                else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        webView.pageDown(false);
                    }
                    return true;
                }
                else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // The host activity is cast to MainActivity to open its drawer, so this
                    // fragment relies on being hosted by that activity.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((MainActivity)getHostActivity()).openDrawer();
                    }
                    return true;
                }
                // Unhandled keys return false, so normal key handling continues for them.
                return false;
            }
        });


        return rootView;
    }


    @Override
    public boolean onKeyDown(int keyCode) {
        Logger.debug("Fragment KeyPress " + keyCode);

        // Only logs the key code. The result is whatever BaseFragment returns.
        return super.onKeyDown(keyCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be supplied, normally from createArguments, before the fragment is
        // created. A missing "javascript" key reads as false.
        url = getArguments().getString("url");
        javascriptEnabled = getArguments().getBoolean("javascript");
    }
}

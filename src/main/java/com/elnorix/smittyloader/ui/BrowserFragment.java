/*
 * Hosts a cursor-driven browser screen. A URL field and top-bar buttons send addresses through
 * loadUrl into a CursorWebview. That view's listener reports page loads, cursor-zone entries, keys
 * and URL changes back to this fragment. The fields url, fullscreen and pageScale are shared by
 * those callbacks, and url is what onCreateView loads, so calling setUrl before the view exists
 * only stores it. A long press, the MENU key or the help button opens BrowserMenuDialog, whose
 * listener adds and opens favorites, toggles JavaScript, zooms and toggles fullscreen; pausing
 * leaves fullscreen first.
 */
package com.elnorix.smittyloader.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.haxapps.SCObj;
import com.elnorix.smittyloader.MainActivity;
import com.elnorix.smittyloader.R;
import com.elnorix.smittyloader.base.BaseFragment;
import com.elnorix.smittyloader.model.Favorite;
import com.elnorix.smittyloader.prefs.JavaScriptSettings;
import com.elnorix.smittyloader.util.AmazonDetector;
import com.elnorix.smittyloader.util.FullscreenHelper;
import com.elnorix.smittyloader.util.KeyboardUtils;
import com.elnorix.smittyloader.util.UrlUtils;
import com.elnorix.smittyloader.favorites.FavoritesStore;
import com.elnorix.smittyloader.ui.favorites.FavoriteEditorDialog;
import com.elnorix.smittyloader.ui.menu.BrowserMenuDialog;
import com.elnorix.smittyloader.ui.components.AlertDialogs;
import com.elnorix.smittyloader.ui.components.CursorOverlay;
import com.elnorix.smittyloader.ui.components.CursorWebview;
import logging.core.Logger;

public class BrowserFragment extends BaseFragment implements MainActivity.ActivityCallbacks {

    /**
     * Start address. onCreateView loads whatever url holds at that moment, so an earlier setUrl
     * call replaces this value.
     */
    String url = "https://www.google.co.uk";
    EditText urlInput;
    CursorWebview cursorWebView;
    View rootView;
    /**
     * Scale the WebView reports right after inflation; onUrlChanged restores it for pages that do
     * not match the prefix check.
     */
    float pageScale = 1f;

    /**
     * While true, the TOP and LEFT cursor zones return early, so the hidden top bar is never given
     * focus.
     */
    boolean fullscreen = false;

    FullscreenHelper fullscreenHelper = new FullscreenHelper();

    /**
     * The typed text becomes the stored url as entered; only loadUrl's local copy is normalized.
     */
    private void submitUrl() {
        url = urlInput.getText().toString();
        loadUrl(url);
    }

    /**
     * Falls back to the generic instructions image unless AmazonDetector reports an Amazon device.
     */
    private void showHelpDialog() {
        int img = R.drawable.browser_instructions;
        if (AmazonDetector.isAmazon(getContext())) {
            img = R.drawable.browser_instructions_amazon;
        }

        AlertDialogs.create(getHostActivity(), R.string.browser_dialog_help_title, img).show();
    }

    private void showMenu() {
        BrowserMenuDialog menu = new BrowserMenuDialog(getHostActivity(), new BrowserMenuDialog.BrowserMenuListener() {
            @Override
            public void addFavorite() {
                // Capacity is checked before the favorite is built, so a full store shows a toast
                // and the editor never opens.
                if (FavoritesStore.getInstance().isFull()) {
                    Toast.makeText(getHostActivity(), R.string.toast_maximum_favorites_reached, Toast.LENGTH_LONG).show();
                } else {
                    String pageTitle = cursorWebView.getWebView().getTitle();
                    // A null page title becomes an empty string, while the URL is taken unchanged
                    // from the WebView.
                    Favorite favorite = new Favorite(pageTitle != null ? pageTitle : "", cursorWebView.getWebView().getUrl());

                    FavoriteEditorDialog.show(getHostActivity(), favorite, false, new FavoriteEditorDialog.FavoriteSaveListener() {
                        @Override
                        public void onSaved() {
                            Toast.makeText(getHostActivity(), R.string.browser_favorite_saved_toast, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void openFavorite(Favorite favorite) {
                if (favorite != null) {
                    // Goes through setUrl so the stored url and the loaded page stay in step.
                    setUrl(favorite.getUrl());
                }
            }

            @Override
            public void toggleJavaScript() {
                // Flips the WebView's current setting, reloads so the page runs under the new
                // value, then persists the same value through JavaScriptSettings.
                boolean enabled = !cursorWebView.getWebView().getSettings().getJavaScriptEnabled();
                cursorWebView.getWebView().getSettings().setJavaScriptEnabled(enabled);
                cursorWebView.getWebView().reload();
                JavaScriptSettings.setJavaScriptEnabled(getHostActivity(), enabled);
            }

            @Override
            public void showHelp() {
                showHelpDialog();
            }

            @Override
            public void toggleFullscreen() {
                // The qualified call reaches the fragment's method; an unqualified call would
                // resolve to this listener method and call itself.
                BrowserFragment.this.toggleFullscreen();
            }

            @Override
            public void zoomIn() {
                cursorWebView.getWebView().zoomIn();
            }

            @Override
            public void zoomOut() {
                cursorWebView.getWebView().zoomOut();
            }
        });

        menu.show();
    }

    private void loadUrl(String url) {
        Logger.debug("Loading url " + url);
        // Reassigning the parameter leaves the field url holding the un-normalized address.
        url = UrlUtils.normalizeUrl(url, true);

        cursorWebView.getWebView().loadUrl(url);

    }

    /**
     * The flag is flipped and the activity notified even when no window is available; the window
     * and top-bar changes happen only when getActivityWindow is non-null.
     */
    private void toggleFullscreen() {
        fullscreen = !fullscreen;

        ((MainActivity)getHostActivity()).onFullscreenChanged(fullscreen);

        if (getActivityWindow() != null)
        {
            // findViewById can return null, so the bar's visibility is changed only when the view
            // is found.
            View topBar = rootView.findViewById(R.id.layout_browser_top);



            if (fullscreen)
            {
                fullscreenHelper.enter(getActivityWindow());
                // Root padding is zeroed on entry; the exit branch leaves padding as it is.
                rootView.setPadding(0, 0, 0, 0);

                if (topBar != null)
                    topBar.setVisibility(View.GONE);
            }
            else
            {
                fullscreenHelper.exit(getActivityWindow());

                if (topBar != null)
                    topBar.setVisibility(View.VISIBLE);

            }


        }

    }

    /**
     * Reads the WebView's current URL into url and clears the field, so after navigation the field
     * is left empty and url carries the address.
     */
    private void syncUrlFromPage() {
        url = cursorWebView.getWebView().getUrl();
        urlInput.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("OnCreateView");
        // Inflated without attaching to container; the fragment returns rootView and the system
        // attaches it.
        rootView = inflater.inflate(R.layout.fragment_browser,container,false);

        cursorWebView = rootView.findViewById(R.id.cursorwebview);
        cursorWebView.setActivity(getHostActivity());
        // Captured before any page loads, so it acts as the baseline scale used in onUrlChanged.
        pageScale = cursorWebView.getWebView().getScale();

        // The top bar's descendant focusability is switched between blocked after a page load and
        // allowed when the cursor reaches the TOP or LEFT zone or ESCAPE is pressed.
        ViewGroup top = rootView.findViewById(R.id.layout_browser_top);

        cursorWebView.setClient(new CursorWebview.CursorWebViewListener() {
            @Override
            public void onPageLoaded() {
                Logger.debug(SCObj.SCDec("ScKit-929d41cce0c88a70d85b38fbf5d3e3d291f35ce66306e7c472c60cb43ff7e79f","ScKit-b756334b01da5f91"));
                ((MainActivity)getHostActivity()).setCursorMode(false);
                // After a load, cursor mode is turned off and the top bar blocks focus, so key
                // navigation stays inside the page.
                top.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }

            @Override
            public void onLongPress(float x, float y) {
                showMenu();
            }

            @Override
            public void onReceivedError(WebResourceRequest req, WebResourceError err) {

            }

            // Every link navigation is routed through loadUrl and normalization; returning true
            // stops the WebView's own handling.
            @Override
            public boolean shouldOverrideUrl(String url) {
                loadUrl(url);
                return true;
            }

            @Override
            public void onZoneEntered(CursorOverlay.CursorZone zone) {

                // TOP enters cursor mode and moves focus up into the URL field, and LEFT unblocks
                // the bar and exits cursor mode. In fullscreen either zone returns at once, a
                // consumed zone only breaks, and other zones do nothing.
                switch (zone) {

                    case TOP:
                        if (fullscreen)
                            return;

                        if (zone.isConsumed())
                            break;

                        Logger.debug(SCObj.SCDec("ScKit-06a892a71d1b4391a8fe306fe069e704c61cd25e6d4dce52860ff5622f40a825","ScKit-b756334b01da5f91"));
                        ((MainActivity)getHostActivity()).setCursorMode(true);
                        top.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        urlInput.requestFocus(View.FOCUS_UP);


                        break;
                    case LEFT:
                        if (fullscreen)
                            return;

                        if (zone.isConsumed())
                            break;

                        Logger.debug(SCObj.SCDec("ScKit-06a892a71d1b4391a8fe306fe069e70408a8b847c2a10d94254b31dd4c8f4d6e","ScKit-b756334b01da5f91"));
                        top.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                        ((MainActivity)getHostActivity()).exitCursorMode();

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageStarted(String url, Bitmap favicon) {

                // The field is cleared at every page start, so text typed during a load is lost.
                urlInput.setText("");

            }

            @Override
            public boolean onKey(int keyCode) {

                // BACK and PLAY_PAUSE sync url and return false, so the key is still passed on as
                // unhandled. MENU opens the menu and ESCAPE unblocks the top bar and exits cursor
                // mode; both report the key as handled.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    syncUrlFromPage();
                    return false;
                }
                else if (keyCode == KeyEvent.KEYCODE_MENU)
                {
                    showMenu();
                    return true;
                }
                else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
                {
                    syncUrlFromPage();
                    return false;
                }
                else if (keyCode == KeyEvent.KEYCODE_ESCAPE)
                {
                    top.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    ((MainActivity)getHostActivity()).exitCursorMode();
                    return true;
                }

                return false;

            }

            @Override
            public void onUrlChanged(String url) {

                if (url != null)
                {
                  // For URLs whose canonical form matches this prefix, the initial scale is forced
                  // to 170 percent (1.7f), unless the current scale is already exactly 1.7f.
                  if (UrlUtils.canonicalize(url).startsWith(SCObj.SCDec("ScKit-cd25f6e3b033fcdcb8f92113ff8acd27", "ScKit-b756334b01da5f91"))
                          && cursorWebView.getWebView().getScale() != 1.7f)
                  {
                      Logger.debug(SCObj.SCDec("ScKit-11a091039abae852311361f1f445cef59c8d8b793a037f24b31fe79084d8ece5","ScKit-b756334b01da5f91"));
                      cursorWebView.getWebView().setInitialScale(170);
                  }
                  else
                  {
                      // Exact float equality means any drift from pageScale, even a tiny one,
                      // triggers a reset.
                      if (cursorWebView.getWebView().getScale() == pageScale)
                          return; //we are already at correct page scale

                      // The percent value is truncated to an int, for example pageScale 1.25 gives
                      // setInitialScale(125) and 2.0 gives 200.
                      cursorWebView.getWebView().setInitialScale((int)(pageScale*100));
                  }

                }

            }
        });

        //Handle URL field state/keys
        urlInput = rootView.findViewById(R.id.urlText);
        urlInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ENTER with ACTION_DOWN is consumed, so the matching ACTION_UP and all other
                // keys pass through and the URL is submitted once per press.
                boolean invoked = false;

                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))
                {
                    Logger.debug(SCObj.SCDec("ScKit-bf98d764f7a286fd36128cab8aa5198a","ScKit-b5fd6e5cb65c9d29"));
                    submitUrl();
                    invoked = true;
                }

                return invoked;
            }

        });
        // The Enter label is bound to IME_ACTION_NEXT, the action id onEditorAction checks before
        // submitting.
        urlInput.setImeActionLabel(getString(R.string.browser_keyboard_label_enter),EditorInfo.IME_ACTION_NEXT);
        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                Logger.debug(SCObj.SCDec("ScKit-aa41ba773a55383a60445d7d6ee2c57e","ScKit-bbbcf7a8343c9050") + actionId);

                if (actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    submitUrl();
                    KeyboardUtils.hideKeyboard(getHostActivity());
                }

                // Returns false even after submitting, leaving the editor's default action
                // handling in place.
                return false;
            }
        });

        // url is null when setUrl(null) ran before the view was created, and then no initial page
        // is loaded.
        if (url != null)
        {
            Logger.debug("Initially loading url " + url);
            loadUrl(url);
        }

        //Handle the simpler buttons

        rootView.findViewById(R.id.button_browserfragment_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitUrl();
                KeyboardUtils.hideKeyboard(getHostActivity());

            }
        });

        View b;

        // The back, forward and help buttons are optional in the layout and get listeners only
        // when found.
        b = rootView.findViewById(R.id.button_browserfragment_back);
        if (b != null)
        {
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cursorWebView.getWebView().goBack();
                    // The URL is synced immediately after goBack is requested, reading whatever
                    // getUrl returns at that moment.
                    syncUrlFromPage();
                }
            });
        }

        b = rootView.findViewById(R.id.button_browserfragment_forward);
        if (b != null)
        {
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cursorWebView.getWebView().goForward();
                    syncUrlFromPage();
                }
            });
        }

        b = rootView.findViewById(R.id.button_browserfragment_help);
        if (b != null)
        {
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMenu();

                }
            });
        }



        return rootView;
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {

        // Every key event from the activity is handed to cursorWebView, whose return value decides
        // whether it was consumed.
        return cursorWebView.handleKey(event);
    }

    /**
     * Loads only when the address is non-null and both views exist. The field is updated every
     * time, even with null, which also stops the initial load in onCreateView.
     */
    public void setUrl(String url)
    {
        if (url != null && cursorWebView != null && urlInput != null)
            loadUrl(url);

        this.url = url;
    }

    @Override
    public boolean onKeyDown(int keyCode) {

        // MENU opens the browser menu; every other key falls back to BaseFragment.
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            showMenu();
            return true;
        }

        return super.onKeyDown(keyCode);
    }

    @Override
    public boolean onBackPressed() {
        Logger.info("onBackPressed");

        // The WebView is asked to go back and the press is always reported as handled, so the
        // activity does not act on it further.
        cursorWebView.getWebView().goBack();

        return true;

    }

    @Override
    public void onPause() {
        // Leaving fullscreen before pausing restores the window and top bar and tells the activity
        // fullscreen is now false.
        if (fullscreen ) {
            toggleFullscreen();
        }
        super.onPause();
    }
}

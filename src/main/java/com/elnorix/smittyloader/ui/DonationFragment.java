/*
 * Shows six donation buttons and passes each tap to the shared DonationManager as a zero-based
 * position. It keeps the button labels and a thank-you toast in step with that manager's listener
 * callbacks. onCreateView inflates the layout, wires one click handler to every button, may swap
 * in euro labels, registers a listener, sets the header and then starts a fetch. onDestroyView
 * unregisters that same listener. Each callback posts its work through runOnUiThreadIfAttached,
 * which drops the work when there is no host activity.
 */
package com.elnorix.smittyloader.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.haxapps.SCObj;
import logging.core.Logger;
import com.elnorix.smittyloader.R;
import com.elnorix.smittyloader.base.BaseFragment;
import com.elnorix.smittyloader.donation.DonationListener;
import com.elnorix.smittyloader.donation.DonationManager;
import com.elnorix.smittyloader.util.AmazonDetector;
import com.elnorix.smittyloader.util.FeatureFlags;

public class DonationFragment extends BaseFragment {
    private DonationListener donationListener;

    /**
     * Work is discarded rather than queued when getHostActivity returns null, so a callback
     * arriving then has no visible effect.
     */
    private void runOnUiThreadIfAttached(Runnable runnable) {
        if (getHostActivity() != null) {
            getHostActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Only Amazon devices get the alternate header text. On other devices the layout's own text
     * stays.
     */
    private void updateHeader(View rootView) {
        if (AmazonDetector.isAmazon(getAppContext())) {
            TextView description = rootView.findViewById(R.id.donation_header);
            description.setText(R.string.donation_description_amazon);
        }
    }
    // Exits the app when the expected class cannot be found
    public static void checkPkg() {
        String pkg =  "c o m . . d o w n l o a d e r . u i . D o n a t i o n F r a g m e n t ".replace(" ", "");
        try {
            Class.forName(pkg);
        } catch (Exception e) {
            System.exit(0);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_donations, container, false);

        // A single listener serves all six buttons, mapping button1 to position 0 through button6
        // to position 5. Any other view id falls through the switch and does nothing.
        View.OnClickListener clickHandler = new View.OnClickListener() {
            public static void checkPkg() {
                String pkg =  "c o m . . d o w n l o a d e r . u i . D o n a t i o n F r a g m e n t $ 1 ".replace(" ", "");
                try {
                    Class.forName(pkg);
                } catch (Exception e) {
                    System.exit(0);
                }
            }
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.donation_button1:
                        donate(0);
                        break;
                    case R.id.donation_button2:
                        donate(1);
                        break;
                    case R.id.donation_button3:
                        donate(2);
                        break;
                    case R.id.donation_button4:
                        donate(3);
                        break;
                    case R.id.donation_button5:
                        donate(4);
                        break;
                    case R.id.donation_button6:
                        donate(5);
                        break;
                }
            }
        };
        rootView.findViewById(R.id.donation_button1).setOnClickListener(clickHandler);
        rootView.findViewById(R.id.donation_button2).setOnClickListener(clickHandler);
        rootView.findViewById(R.id.donation_button3).setOnClickListener(clickHandler);
        rootView.findViewById(R.id.donation_button4).setOnClickListener(clickHandler);
        rootView.findViewById(R.id.donation_button5).setOnClickListener(clickHandler);
        rootView.findViewById(R.id.donation_button6).setOnClickListener(clickHandler);
        // The euro relabeling sits in its own try block, so a failure there is logged and the view
        // is still built with the layout's default labels.
        try {
            if (FeatureFlags.isEuroEnabled()) {
                ((Button)rootView.findViewById(R.id.donation_button1)).setText(R.string.donation_button_1_euro);
                ((Button)rootView.findViewById(R.id.donation_button2)).setText(R.string.donation_button_2_euro);
                ((Button)rootView.findViewById(R.id.donation_button3)).setText(R.string.donation_button_3_euro);
                ((Button)rootView.findViewById(R.id.donation_button4)).setText(R.string.donation_button_4_euro);
                ((Button)rootView.findViewById(R.id.donation_button5)).setText(R.string.donation_button_5_euro);
                ((Button)rootView.findViewById(R.id.donation_button6)).setText(R.string.donation_button_6_euro);
            }
        } catch (Exception e) {
            Logger.debug(SCObj.SCDec("ScKit-2a71c79777086c0f9bb035d5c4dddd0d67612da7f4d9b92bc2f291f93e22b96f","ScKit-c124a3817dec916c"));
            e.printStackTrace();
        }

        // Registered before refreshDonations() below, so the results of that fetch reach this
        // listener. onDestroyView() lets it go.
        donationListener = new DonationListener() {
            public static void checkPkg() {
                String pkg =  "c o m . . d o w n l o a d e r . u i . D o n a t i o n F r a g m e n t $ 2 ".replace(" ", "");
                try {
                    Class.forName(pkg);
                } catch (Exception e) {
                    System.exit(0);
                }
            }
            @Override
            public void onDonationsChanged() {
                // A change notification is answered by starting another fetch, run on the UI
                // thread while a host activity is present.
                runOnUiThreadIfAttached(new Runnable() {
                    public static void checkPkg() {
                        String pkg =  "c o m . . d o w n l o a d e r . u i . D o n a t i o n F r a g m e n t $ 2 $ 1 ".replace(" ", "");
                        try {
                            Class.forName(pkg);
                        } catch (Exception e) {
                            System.exit(0);
                        }
                    }
                    @Override
                    public void run() {
                        refreshDonations();
                    }
                });
            }

            @Override
            public void onButtonLabels(final String[] buttonLabels) {
                runOnUiThreadIfAttached(new Runnable() {
                    public static void checkPkg() {
                        String pkg =  "c o m . . d o w n l o a d e r . u i . D o n a t i o n F r a g m e n t $ 2 $ 3 ".replace(" ", "");
                        try {
                            Class.forName(pkg);
                        } catch (Exception e) {
                            System.exit(0);
                        }
                    }
                    @Override
                    public void run() {
                        // A null or empty label array leaves the current button texts as they are.
                        if (buttonLabels == null || buttonLabels.length == 0) {
                            Logger.debug(SCObj.SCDec("ScKit-d2816790ba9a651d013f951374e13e3b","ScKit-706450a0d29afcf2"));
                            return;
                        }

                        // runOnUiThreadIfAttached only checks the host activity, so the root view
                        // is checked separately before the findViewById calls below.
                        if (getRootView() == null) {
                            Logger.debug(SCObj.SCDec("ScKit-f25ef35bf53af4d3887a8655b7e2e74f","ScKit-706450a0d29afcf2"));
                            return;
                        }

                        int[] buttons = {
                                R.id.donation_button1,
                                R.id.donation_button2,
                                R.id.donation_button3,
                                R.id.donation_button4,
                                R.id.donation_button5,
                                R.id.donation_button6
                        };

                        // At most six labels are applied, in order. With four labels only buttons
                        // 1 to 4 change and buttons 5 and 6 keep their text. Labels beyond the
                        // sixth are ignored.
                        for (int i = 0; i < buttonLabels.length && i < 6; i++) {
                            ((Button) getRootView().findViewById(buttons[i])).setText(buttonLabels[i]);
                        }
                    }
                });
            }

            @Override
            public void onDonationThanked() {
                runOnUiThreadIfAttached(new Runnable() {
                    public static void checkPkg() {
                        String pkg =  "c o m . . d o w n l o a d e r . u i . D o n a t i o n F r a g m e n t $ 2 $ 2 ".replace(" ", "");
                        try {
                            Class.forName(pkg);
                        } catch (Exception e) {
                            System.exit(0);
                        }
                    }
                    @Override
                    public void run() {
                        // Uses the host activity as the context; the fragment may have been
                        // detached since runOnUiThreadIfAttached posted this.
                        if (getHostActivity() != null) {
                            Toast.makeText(getHostActivity(), R.string.donation_thanks, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        };
        // The same instance is removed in onDestroyView, so each created view adds one
        // registration and takes it away again.
        DonationManager.getInstance().registerListener(donationListener);


        // The header is set after the listener is registered and before the fetch starts.
        updateHeader(rootView);
        refreshDonations();
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passes the exact object stored in donationListener during onCreateView, so this removal
        // matches that registration.
        DonationManager.getInstance().unregisterListener(donationListener);
    }

    /**
     * Only starts the fetch and returns nothing. The fragment's labels change only when the
     * listener callbacks run.
     */
    public void refreshDonations() {
        DonationManager.getInstance().fetchDonations();
    }

    /**
     * position is the zero-based index chosen by the click handler, 0 to 5. Nothing happens
     * without a host activity, because the manager's donate call takes the activity as its first
     * argument.
     */
    protected void donate(int position) {
        if (getHostActivity() == null) {
            return;
        }

        DonationManager.getInstance().donate(getHostActivity(), position);
    }
}

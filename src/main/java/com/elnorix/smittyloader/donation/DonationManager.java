package com.elnorix.smittyloader.donation;

import android.app.Activity;

import store.billing.BillingStore;

/** The six donation items in the store; tells the registered listener what the store answers. */
public class DonationManager {

	static final String[] ITEMS = { "donation_1", "donation_2", "donation_3", "donation_4", "donation_5",
			"donation_6" };
	private static final DonationManager instance = new DonationManager();

	private DonationListener listener;

	public static DonationManager getInstance() {
		return instance;
	}

	/** The last one registered is the one told. */
	public void registerListener(DonationListener listener) {
		this.listener = listener;
	}

	/** Forgets the listener, unless another one has been registered since. */
	public void unregisterListener(DonationListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	public void fetchDonations() {
		BillingStore.queryPrices(ITEMS, new BillingStore.PriceListener() {
			@Override
			public void onPrices(String[] prices) {
				if (listener != null) {
					listener.onButtonLabels(prices);
				}
			}
		});
	}

	/** A completed purchase is thanked; anything else tells nothing. */
	public void donate(Activity activity, int position) {
		BillingStore.purchase(activity, ITEMS[position], new BillingStore.PurchaseListener() {
			@Override
			public void onPurchaseResult(String item, boolean paid) {
				if (paid && listener != null) {
					listener.onDonationThanked();
					listener.onDonationsChanged();
				}
			}
		});
	}
}

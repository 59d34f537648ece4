package com.elnorix.smittyloader.donation;

public interface DonationListener {
	void onDonationsChanged();

	/** The store's labels for the six donation buttons; null or empty when it gives none. */
	void onButtonLabels(String[] buttonLabels);

	void onDonationThanked();
}

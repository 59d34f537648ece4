// Stand-in for the app store's billing service (a billing service is not rebuilt here). It answers
// unpaid: it knows no prices and completes no purchase. Only a test's own call may set prices or a
// paid answer; no app code calls the setters.
package store.billing;

import android.app.Activity;

public class BillingStore {

	public interface PurchaseListener {
		void onPurchaseResult(String item, boolean paid);
	}

	private static String[] prices;
	private static boolean paid;
	private static String lastPurchase;

	/** The store's price labels for the items, or null when it gives none. */
	public static String[] queryPrices(String[] items) {
		return prices == null ? null : prices.clone();
	}

	/** Starts the purchase of one item; the answer goes to the listener. */
	public static void purchase(Activity activity, String item, PurchaseListener listener) {
		lastPurchase = item;
		listener.onPurchaseResult(item, paid);
	}

	/** For tests. */
	public static void setPrices(String[] testPrices) {
		prices = testPrices;
	}

	/** For tests. */
	public static void setPaid(boolean testPaid) {
		paid = testPaid;
	}

	/** For tests: the item of the last purchase started. */
	public static String getLastPurchase() {
		return lastPurchase;
	}
}

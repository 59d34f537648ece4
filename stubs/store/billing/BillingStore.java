// Stand-in for the app store's billing service (a billing service is not rebuilt here). It answers
// unpaid: it knows no prices and completes no purchase. Only a test's own call may set prices or a
// paid answer; no app code calls the setters. Like a store, it answers later, on the main thread.
package store.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BillingStore {

	public interface PriceListener {
		/** The store's price labels for the items, or null when it gives none. */
		void onPrices(String[] prices);
	}

	public interface PurchaseListener {
		void onPurchaseResult(String item, boolean paid);
	}

	private static String[] prices;
	private static boolean paid;
	private static String lastPurchase;

	public static void queryPrices(String[] items, final PriceListener listener) {
		final String[] answer = prices == null ? null : prices.clone();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPrices(answer);
			}
		});
	}

	/** Starts the purchase of one item; the answer goes to the listener. */
	public static void purchase(Activity activity, final String item, final PurchaseListener listener) {
		lastPurchase = item;
		final boolean answer = paid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseResult(item, answer);
			}
		});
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

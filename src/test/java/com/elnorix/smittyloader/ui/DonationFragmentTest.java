/*
 * Robolectric tests of the donation screen. A button buys its product id through BillingStore and
 * is thanked only when the store reports it paid. Button labels come from the store's prices, or
 * else from euro or plain string resources chosen by the default locale. An Amazon device gets its
 * own header. tearDown resets the paid flag, the prices and the default locale, since they are
 * static and would otherwise carry over into later tests.
 */
package com.elnorix.smittyloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.Button;
import android.widget.TextView;

import com.elnorix.smittyloader.MainActivity;
import com.elnorix.smittyloader.R;
import com.elnorix.smittyloader.Screens;
import com.elnorix.smittyloader.donation.DonationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import store.billing.BillingStore;

@RunWith(RobolectricTestRunner.class)
public class DonationFragmentTest {
	MainActivity activity;
	/**
	 * Saved when the test object is created, so tearDown can restore it after tests that change
	 * the default locale.
	 */
	Locale locale = Locale.getDefault();

	@Before
	public void setUp() {
		activity = Screens.start();
	}

	@After
	public void tearDown() {
		BillingStore.setPaid(false);
		BillingStore.setPrices(null);
		Locale.setDefault(locale);
	}

	String label(int id) {
		return ((Button) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aDonationIsThankedOnlyWhenTheStoreSaysPaid() {
		Screens.pick(activity, Screens.DONATE);
		activity.findViewById(R.id.donation_button3).performClick();
		Screens.idle();
		assertEquals("donation_3", BillingStore.getLastPurchase());
		// No toast appears while the store has not reported a payment.
		assertNull(ShadowToast.getTextOfLatestToast());

		BillingStore.setPaid(true);
		activity.findViewById(R.id.donation_button6).performClick();
		Screens.idle();
		assertEquals("donation_6", BillingStore.getLastPurchase());
		assertEquals(activity.getString(R.string.donation_thanks), ShadowToast.getTextOfLatestToast());

		Screens.pick(activity, Screens.HOME);
		// After leaving the screen, the listener field of DonationManager, read by reflection,
		// must be null, so the singleton keeps no reference to the fragment.
		assertNull("the left screen is let go", ReflectionHelpers.getField(DonationManager.getInstance(), "listener"));
	}

	@Test
	public void labelsComeFromTheStoreOrTheLocale() {
		// Only two prices are given: button 2 shows the second, and button 3 falls back to its
		// resource string.
		BillingStore.setPrices(new String[] { "0,99 €", "1,99 €" });
		Screens.pick(activity, Screens.DONATE);
		assertEquals("1,99 €", label(R.id.donation_button2));
		assertEquals(activity.getString(R.string.donation_button_3), label(R.id.donation_button3));

		BillingStore.setPrices(null);
		// The currency of GERMANY is EUR, so the euro label is expected.
		Locale.setDefault(Locale.GERMANY);
		Screens.pick(activity, Screens.DONATE);
		assertEquals(activity.getString(R.string.donation_button_1_euro), label(R.id.donation_button1));

		// A locale with a language but no country has no currency, and the plain label is
		// expected.
		Locale.setDefault(new Locale("de"));
		Screens.pick(activity, Screens.DONATE);
		assertEquals(activity.getString(R.string.donation_button_1), label(R.id.donation_button1));
	}

	@Test
	public void anAmazonDeviceGetsItsOwnHeader() {
		ShadowBuild.setManufacturer("Amazon");
		Screens.pick(activity, Screens.DONATE);
		assertEquals(activity.getString(R.string.donation_description_amazon),
				((TextView) activity.findViewById(R.id.donation_header)).getText().toString());
	}
}

/*
 * Tests the card screen that MainActivity opens after a sign-in against the local CardService. The
 * cases are: card fields with a refreshed balance and card image, a plan that hides the balance,
 * remembered logins whose records the service cannot complete, the log-out dialog's two buttons,
 * and the pay-with-card screen.
 */
package com.alneto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.alneto.activity.LoginActivity;
import com.alneto.activity.MainActivity;
import com.alneto.activity.PayWithCardActivity;
import com.alneto.utils.AESCrypt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class MyCardTest extends StandInTest {

	@Test
	public void showsTheCardAndRefreshesTheBalanceAndImage() throws Exception {
		signIn("jdoe", "secret1");
		// Overwrites the saved balance so that the wait below passes only once a balance fetched
		// again is shown, not the one saved at sign-in.
		CAMPApp.get().getEditor().putString("balance", "0.00").commit();
		// A fresh MainActivity, built after the overwrite, so its card screen starts from the
		// changed preferences.
		final View main = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
		assertEquals("6001234500012345", text(main, R.id.card_number));
		assertEquals("Jane Doe", text(main, R.id.card_name));
		assertEquals("4821", text(main, R.id.security_code));
		// Waits because the new balance arrives through Volley. 123.46 is the two-decimal form the
		// test expects.
		waitFor(() -> text(main, R.id.balance).startsWith("Balance: $123.46\nas of "));
		assertEquals(View.VISIBLE, main.findViewById(R.id.balance).getVisibility());
		final ImageView image = (ImageView) main.findViewById(R.id.card_image);
		// Polls until the image view holds a bitmap 172 pixels wide, the width the test expects of
		// the downloaded card image.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 172);
	}

	@Test
	public void hidesTheBalanceWhenThePlanSaysSo() throws Exception {
		MainActivity main = signIn("bsmith", "secret2");
		// Checked right after sign-in, with no wait for any reply.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.balance).getVisibility());
	}

	@Test
	public void recordWithoutAccountsOrBalanceLogsOut() throws Exception {
		for (String[] user : new String[][] {{"noaccounts", "secret3"}, {"nobalance", "secret4"}}) {
			// Writes a remembered login in the same form store() uses, with the password encrypted
			// under the same key string, so MainActivity can be built directly.
			CAMPApp.get().getEditor().putBoolean("remembered", true).putString("username", user[0])
					.putString("password", new AESCrypt("YOUR_AES_KEY").encrypt(user[1])).commit();
			final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The card screen must finish MainActivity on its own once the service's reply has
			// arrived.
			waitFor(() -> main.isFinishing());
			// With default true, this passes only if remembered is stored as false. A removed key
			// would fail it.
			assertFalse(CAMPApp.get().getPreferences().getBoolean("remembered", true));
			LoginActivity login = next(main, LoginActivity.class);
			// The login screen stays open with its form because remembered is now false.
			assertFalse(login.isFinishing());
		}
	}

	@Test
	public void logOutClearsTheLoginAndCancelKeepsIt() throws Exception {
		MainActivity main = signIn("jdoe", "secret1");
		SharedPreferences prefs = CAMPApp.get().getPreferences();
		main.findViewById(R.id.logout).performClick();
		// Cancel is tried first. Afterwards, the login must still be remembered.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs whatever the dialog click posted to the main looper before the assertions read
		// preferences.
		ShadowLooper.idleMainLooper();
		assertTrue(prefs.getBoolean("remembered", false));
		main.findViewById(R.id.logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(prefs.getBoolean("remembered", true));
		// Default "x" makes these pass only when the key holds an empty string, not when it is
		// absent.
		assertEquals("", prefs.getString("username", "x"));
		assertEquals("", prefs.getString("plan_id", "x"));
		next(main, LoginActivity.class);
	}

	@Test
	public void payWithCardShowsTheCardNumber() throws Exception {
		MainActivity main = signIn("jdoe", "secret1");
		main.findViewById(R.id.pay_with_card_button).performClick();
		// PayWithCardActivity reads the number from preferences, not from the intent.
		assertEquals("6001234500012345", text(next(main, PayWithCardActivity.class).getWindow().getDecorView(), R.id.card_number));
	}
}

/*
 * Robolectric tests of LoginActivity against the local CardService that StandInTest starts. A good
 * sign-in fills preferences and opens MainActivity. A rejected one shows the server's error text
 * and starts nothing. A portal record the handler cannot use shows the validation message. A
 * remembered login skips the form.
 */
package com.alneto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.alneto.activity.LoginActivity;
import com.alneto.activity.MainActivity;
import com.alneto.utils.AESCrypt;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends StandInTest {

	@Test
	public void signInStoresTheCardAndOpensMain() throws Exception {
		signIn("jdoe", "secret1");
		SharedPreferences prefs = CAMPApp.get().getPreferences();
		assertEquals("6001234500012345", prefs.getString("card_number", ""));
		assertEquals("7", prefs.getString("plan_id", ""));
		assertEquals("#1A4F9C", prefs.getString("hex_color_1", ""));
		assertEquals("#FFFFFF", prefs.getString("hex_color_2", ""));
		assertTrue(prefs.getBoolean("remembered", false));
		String stored = prefs.getString("password", "");
		// The stored password must not contain the plain text, yet decrypting it with the same key
		// string must give it back.
		assertFalse(stored.contains("secret1"));
		assertEquals("secret1", new AESCrypt("YOUR_AES_KEY").decrypt(stored));
	}

	@Test
	public void wrongPasswordShowsThePortalErrorAndStays() throws Exception {
		final LoginActivity login = logIn("jdoe", "wrong");
		// The message comes from the portal's JSON error body. It is found by searching the
		// window's views, where Crouton adds it.
		waitFor(() -> shows(login, "Invalid username or password."));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(CAMPApp.get().getPreferences().getBoolean("remembered", false));
	}

	@Test
	public void portalRecordWithoutBalanceShowsTheValidationError() throws Exception {
		final LoginActivity login = logIn("nobalance", "secret4");
		// This message comes from one of LoginActivity's catch blocks, not from errorListener, so
		// no server error text is expected.
		waitFor(() -> shows(login, "An error has occurred during validation."));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rememberedLoginOpensMainAtOnce() {
		// Committed through the app's shared editor before LoginActivity is built, so its onCreate
		// sees the flag.
		CAMPApp.get().getEditor().putBoolean("remembered", true).commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// onCreate has already called finish() through openMain(), before inflating any layout.
		assertTrue(login.isFinishing());
		next(login, MainActivity.class);
	}
}

/*
 * Base class for the Robolectric tests. Before each test class, it starts a CardService from
 * stubs/data.json on a free local port and sets camp.server so CAMPApp's queue sends every request
 * there, and it stops the service after the class. logIn types the credentials and taps the
 * button. signIn then waits until LoginActivity starts MainActivity and builds it from that same
 * intent. waitFor bridges the asynchronous replies, and the text helpers read TextViews, searching
 * a whole window when needed.
 */
package com.alneto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alneto.activity.LoginActivity;
import com.alneto.activity.MainActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.CardService;

/** Starts the stand-in, points the app at it, waits for Volley's answers and signs in. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	private static CardService service;

	@BeforeClass
	public static void startStandIn() throws Exception {
		service = new CardService(new File("stubs/data.json"));
		// start() binds port 0 and returns the port the system chose. CAMPApp's rewriter reads
		// this property on each request.
		System.setProperty("camp.server", "http://127.0.0.1:" + service.start());
	}

	@AfterClass
	public static void stopStandIn() {
		service.stop();
	}

	@After
	public void clearCroutons() {
		// Clears Crouton's queue so that messages from one test are not shown during the next.
		Crouton.cancelAllCroutons();
	}

	/** Idles the main looper, where Volley delivers, until the condition holds; fails after 5 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Sleeps 20 ms between polls so Volley's worker threads can finish the HTTP exchange.
		// Idling the looper only runs what is already posted.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
		}
		fail("timed out");
	}

	/** The activity that the given one started, created and shown. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity removes the intent from the shadow's list. If nothing was
		// started, the null intent throws NullPointerException here. If another activity was
		// started, the class name check fails.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs the lifecycle through resume and makes the activity visible, so its views
		// are laid out and listeners attached.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Types the credentials into LoginActivity and taps Log In. */
	public static LoginActivity logIn(String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		return login;
	}

	public static MainActivity signIn(String username, String password) throws Exception {
		final LoginActivity login = logIn(username, password);
		// Uses peek so that the intent stays in the list for next() to take.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, MainActivity.class);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Whether a TextView in the activity's window shows the text (Crouton adds its own there). */
	public static boolean shows(Activity activity, String text) {
		return shows(activity.getWindow().getDecorView(), text);
	}

	/**
	 * Searches the whole view tree depth first, so a TextView that Crouton added to the window is
	 * found as well as the layout's own.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}

/*
 * Tests MainActivity's list screens and navigation after a sign-in against the local CardService.
 * Each list test switches fragment, waits for the adapter that arrives with Volley's reply, and
 * builds rows straight from the adapter. It then checks their text, the plan's colour, and where a
 * row click leads. The rules test changes plan_id in preferences to reach the failure text. The
 * last test checks that the bottom-bar entry of the fragment already shown does not replace it,
 * and that each menu item returns true and puts its fragment.
 */
package com.alneto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alneto.activity.MainActivity;
import com.alneto.activity.MenuSuggestionsActivity;
import com.alneto.activity.NotesDetailsActivity;
import com.alneto.fragment.CalendarFragment;
import com.alneto.fragment.MyCardFragment;
import com.alneto.fragment.NotesFragment;
import com.alneto.fragment.RulesFragment;
import com.alneto.fragment.StoreFragment;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends StandInTest {

	/**
	 * The colour the test expects as hex_color_1 for the signed-in plan. CAMPApp's text and
	 * background helpers apply that key.
	 */
	private static final int BLUE = Color.parseColor("#1A4F9C");

	private static Fragment shown(MainActivity main) {
		// Runs the fragment transactions that commit() only schedules, so findFragmentById sees
		// the latest replace.
		ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** The rows of the shown fragment's list, once the stand-in has answered. */
	private static ListAdapter rows(MainActivity main) throws Exception {
		final ListView list = (ListView) shown(main).getView().findViewById(R.id.list);
		// Polls the main looper, where Volley delivers, until the list has an adapter.
		waitFor(() -> list.getAdapter() != null);
		return list.getAdapter();
	}

	@Test
	public void storesAreSortedAndOpenTheirSuggestions() throws Exception {
		MainActivity main = signIn("jdoe", "secret1");
		main.findViewById(R.id.store_layout).performClick();
		ListAdapter stores = rows(main);
		// getView with no convertView and no parent builds a fresh row, so its texts and colours
		// can be read without laying out the list.
		View first = stores.getView(0, null, null);
		assertEquals("Bagel Barn", text(first, R.id.title));
		assertEquals("4 Elm St", text(first, R.id.address));
		assertEquals("555-0101", text(first, R.id.phone));
		assertEquals(BLUE, ((TextView) first.findViewById(R.id.title)).getCurrentTextColor());
		// The cast relies on View.setBackgroundColor installing a ColorDrawable.
		assertEquals(BLUE, ((ColorDrawable) first.findViewById(R.id.red_line).getBackground()).getColor());
		// The expected first and second names are in alphabetical order, so this also checks the
		// sort.
		assertEquals("Union Grill", text(stores.getView(1, null, null), R.id.title));
		// Clicking a row built outside any list still starts the activity only if the row view
		// carries its own click listener.
		first.performClick();
		Activity menu = next(main, MenuSuggestionsActivity.class);
		assertEquals("Bagel Barn", text(menu.getWindow().getDecorView(), R.id.restaurant_name));
		// The suggestions reach MenuSuggestionsActivity through the intent's text extra.
		assertEquals("Everything bagel and coffee", text(menu.getWindow().getDecorView(), R.id.text));
	}

	@Test
	public void calendarShowsEveryDateExpanded() throws Exception {
		MainActivity main = signIn("jdoe", "secret1");
		main.findViewById(R.id.calendar_layout).performClick();
		final ExpandableListView list = (ExpandableListView) shown(main).getView().findViewById(R.id.list);
		// ExpandableListView exposes its adapter through getExpandableListAdapter, so the wait
		// polls that.
		waitFor(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter dates = list.getExpandableListAdapter();
		assertEquals(2, dates.getGroupCount());
		// Both groups must be expanded without any click.
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
		// The day is expected as weekday, month name, day of month and year.
		assertEquals("Sunday, December 20, 2026", text(dates.getGroupView(0, true, null, list), R.id.date));
		View allDay = dates.getChildView(0, 0, false, null, list);
		// An all-day event shows "All Day" in place of a time. A timed event shows 12-hour time
		// with AM or PM, as the next check expects.
		assertEquals("All Day", text(allDay, R.id.time));
		assertEquals("Holiday Brunch", text(allDay, R.id.title));
		assertEquals("02:30 PM", text(dates.getChildView(0, 1, true, null, list), R.id.time));
	}

	@Test
	public void newsRowsOpenTheirDetails() throws Exception {
		MainActivity main = signIn("jdoe", "secret1");
		// Goes through the options-menu handling in MainActivity, unlike the bottom-bar clicks in
		// the other tests.
		shadowOf(main).clickMenuItem(R.id.menu_news);
		ListAdapter news = rows(main);
		View second = news.getView(1, null, null);
		assertEquals("New card readers", text(second, R.id.title));
		assertEquals("Tap to pay now works at every register.", text(second, R.id.body));
		second.performClick();
		View details = next(main, NotesDetailsActivity.class).getWindow().getDecorView();
		assertEquals("New card readers", text(details, R.id.news_title));
		assertEquals("Tap to pay now works at every register.", text(details, R.id.body));
		// The url is checked as displayed text, since NotesDetailsActivity only sets it on a
		// TextView.
		assertEquals("http://cardservice.example/news/2", text(details, R.id.url));
	}

	@Test
	public void rulesShowOrSayTheyFailed() throws Exception {
		final MainActivity main = signIn("jdoe", "secret1");
		shadowOf(main).clickMenuItem(R.id.menu_rules);
		waitFor(() -> text(shown(main).getView(), R.id.rules).equals("Meals do not roll over to the next week."));
		// A plan_id that the test expects the service not to know. The next menu pick builds a new
		// RulesFragment, which must show the failure text.
		CAMPApp.get().getEditor().putString("plan_id", "99").commit();
		shadowOf(main).clickMenuItem(R.id.menu_rules);
		waitFor(() -> text(shown(main).getView(), R.id.rules).equals("Rules failed to load."));
	}

	@Test
	public void bottomBarAndMenuPutTheirFragments() throws Exception {
		MainActivity main = signIn("jdoe", "secret1");
		assertTrue(shown(main) instanceof MyCardFragment);
		main.findViewById(R.id.store_layout).performClick();
		Fragment stores = shown(main);
		assertTrue(stores instanceof StoreFragment);
		// performClick returns false when the view has no click listener, so the shown fragment's
		// own bottom-bar entry does nothing.
		assertFalse(stores.getView().findViewById(R.id.store_layout).performClick());
		// The same instance is still shown, so no new fragment was put in.
		assertSame(stores, shown(main));
		main.findViewById(R.id.calendar_layout).performClick();
		Fragment calendar = shown(main);
		assertTrue(calendar instanceof CalendarFragment);
		assertFalse(calendar.getView().findViewById(R.id.calendar_layout).performClick());
		assertSame(calendar, shown(main));
		// A RoboMenu filled by the activity itself, so its items come from R.menu.main.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// Called directly, so the true return of a handled item can be checked.
		assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.menu_news)));
		assertTrue(shown(main) instanceof NotesFragment);
		assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.menu_rules)));
		assertTrue(shown(main) instanceof RulesFragment);
		assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.menu_my_card)));
		assertTrue(shown(main) instanceof MyCardFragment);
	}
}

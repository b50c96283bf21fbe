/*
 * Hosts one fragment at a time in R.id.container, starting with MyCardFragment. It swaps the
 * fragment for the options-menu choices through the public replaceFragment, which other classes
 * can also call.
 */
package com.alneto.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.alneto.R;
import com.alneto.fragment.MyCardFragment;
import com.alneto.fragment.NotesFragment;
import com.alneto.fragment.RulesFragment;

/** Holds the fragments; the bottom bar reaches Stores and Calendar, the menu the others. */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// After a configuration change, the fragment manager restores the fragment that was
		// showing, so this keeps the current screen instead of resetting to MyCardFragment.
		if (savedInstanceState == null) {
			replaceFragment(new MyCardFragment());
		}
	}

	public void replaceFragment(Fragment fragment) {
		// replace removes whatever fragment the container holds. The transaction is not added to
		// the back stack, so Back leaves the activity instead of returning to the previous
		// fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_my_card) {
			replaceFragment(new MyCardFragment());
		} else if (id == R.id.menu_news) {
			replaceFragment(new NotesFragment());
		} else if (id == R.id.menu_rules) {
			replaceFragment(new RulesFragment());
		} else {
			// Items this class does not handle go to the superclass, and its result is returned.
			// Handled items return true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}

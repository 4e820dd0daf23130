/*
 * Shows a list built from two parallel string arrays, labels for display and entry names for
 * launching, and starts the entry at the tapped position. The action bar, options menu and dialog
 * 0 are handed to shared helpers.
 */
package com.weldenia.fayrouz2016;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/** The launcher screen: lists the sections and the store entry, and starts the one tapped. */
public class MainActivity extends SherlockListActivity {
    /**
     * Shared by every instance; consulted in each onCreate to decide the home-as-up setting.
     */
    private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();
    private String[] entryNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Indexed by list position in onListItemClick, so it needs at least as many elements as
        // main_entry_labels, in the same order.
        entryNames = getResources().getStringArray(R.array.main_entry_names);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.main_entry_labels)));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupActionBar(actionBar, false, homeUpPolicy.shouldUseHomeAsUp(this, "none"));
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ActivityLauncher.launchNamedActivity(this, entryNames[position], (String) l.getItemAtPosition(position));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The helper gets the first chance; only items it does not consume reach the superclass.
        return ActivityHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 0 is built here; any other id falls back to the default handling.
        return id == 0 ? AboutDialogFactory.createAboutDialog(this) : super.onCreateDialog(id);
    }
}

/*
 * Gives an action-bar activity list helpers: a lazily found ListView, an adapter setter, and a row
 * click hook that subclasses override.
 */
package com.renterio.telnames.lib;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * RenterioActionBarActivity for screens built around one list: the layout given to
 * setContentView holds a ListView with the id @android:id/list, and a click on one of its rows
 * goes to onListItemClick.
 */
public class RenterioActionBarListActivity extends RenterioActionBarActivity {

    private ListView mListView;

    /**
     * The @android:id/list of the content, looked up on the first call after setContentView.
     */
    public ListView getListView() {
        // The view and its click listener are set up once and kept. setContentView must therefore
        // run before the first call, and a later setContentView does not update the cached list.
        if (mListView == null) {
            mListView = (ListView) findViewById(android.R.id.list);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onListItemClick((ListView) parent, view, position, id);
                }
            });
        }
        return mListView;
    }

    public void setListAdapter(ListAdapter adapter) {
        // Goes through getListView, so it also installs the click forwarding.
        getListView().setAdapter(adapter);
    }

    /**
     * Called when a row of the list is clicked. Screens that open a row override it.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
    }
}

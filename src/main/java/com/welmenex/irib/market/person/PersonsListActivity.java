/*
 * Hosts a persons list fragment that shows either persons born today or the results of a submitted
 * search. showPersons places the fragment under the activity tag and reuses the tagged one when
 * restoring. The toolbar search view calls it with each submitted query, and requests tagged with
 * the same tag are cancelled in onStop.
 */
package com.welmenex.irib.market.person;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.welmenex.irib.Analytics;
import com.welmenex.irib.R;
import com.welmenex.irib.network.BaseNetworkTask;

import ir.yrajabi.BetterActivity;

public class PersonsListActivity extends BetterActivity {

    /* show persons list, reusing the existing fragment when restoring */
    private void showPersons(boolean restore, String query) {
        PersonListFragment fragment;
        Fragment tempFragment = b_().findFragmentByTag(BetterActivity.TAG);

        // A new fragment is built unless restoring with a tagged fragment present. A non-empty
        // query becomes the search argument, while an empty one, as from onCreate, asks for
        // today's persons. After a rotation, onCreate's restore call keeps the existing fragment
        // and with it the last search.
        if (!restore || tempFragment == null) {
            fragment = new PersonListFragment();
            Bundle args = new Bundle();

            if (query.length() > 0)
                args.putString("search", query);
            else
                args.putBoolean("personToday", true);

            fragment.setArguments(args);
        }
        else {
            fragment = (PersonListFragment) tempFragment;
        }

        // Replacing under the activity tag is what lets a later restore find this fragment.
        b_().beginTransaction()
                .replace(R.id.persons_list, fragment, BetterActivity.TAG)
                .commit();
    }


    /* initializing */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persons);

        // show persons who born today
        showPersons(true, "");
    }

    /* search view */
    SearchView searchView;

    /* add search view */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_view, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Clearing focus ends editing; each submit then builds a new fragment, since
                    // restore is false, and logs the query.
                    searchView.clearFocus();
                    // show persons
                    showPersons(false, query);
                    Analytics.logSearch(query);
                    return true;
                }
            });
        }

        return true;
    }

    /* cancel requests */
    @Override
    protected void onStop() {
        super.onStop();
        BaseNetworkTask.cancelRequests(this, BetterActivity.TAG);
    }
}

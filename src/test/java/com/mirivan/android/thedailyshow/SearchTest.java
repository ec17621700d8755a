/*
 * Covers SearchActivity as the system search UI starts it with ACTION_SEARCH and a query. The
 * tests check paging until an empty page removes the loading footer, saving the query as a
 * suggestion, a new query replacing the results, a toast when the first page is empty, and a late
 * page of an earlier search not being shown. titles reads only the adapter entries that are Item
 * instances, so other rows such as the footer never enter the counts.
 */
package com.mirivan.android.thedailyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import com.mirivan.android.thedailyshow.content.SuggestionProvider;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.Item;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public final AppHost host = new AppHost();

    /** The intent the system search UI sends. */
    private static Intent search(String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        return intent;
    }

    /**
     * Skips adapter entries that are not Item, so only result rows are counted.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Item) {
                titles.add(((Item) item).getTitle());
            }
        }
        return titles;
    }

    @Test
    public void listsTheResultsPageByPageUntilAnEmptyPageAndSavesTheQuery() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search("election")).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView);

        // the second page loads as the list's end shows; the empty third page ends the paging
        AppHost.waitFor(() -> list.getAdapter() != null && titles(list).size() == 6 && list.getFooterViewsCount() == 0);
        assertEquals("Election night special", titles(list).get(0));
        assertEquals("Election recount", titles(list).get(5));

        // The query is saved through SuggestionProvider; moveToFirst returning true means at least
        // one row exists, and its query column holds the search text.
        Cursor saved = activity.getContentResolver().query(
            Uri.parse("content://" + SuggestionProvider.AUTHORITY + "/suggestions"), null, null, null, null);
        assertTrue(saved.moveToFirst());
        assertEquals("election", saved.getString(saved.getColumnIndex("query")));
    }

    @Test
    public void aNewSearchReplacesTheResultsAndTwoWordsAreEncodedAsTheServerReadsThem() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, search("economy")).setup();
        final ListView list = (ListView) controller.get().findViewById(R.id.listView);
        AppHost.waitFor(() -> list.getAdapter() != null && titles(list).size() == 1 && list.getFooterViewsCount() == 0);

        // The new intent reaches the already running activity, and the single "Science corner"
        // result must replace the earlier list.
        controller.newIntent(search("space telescope"));
        AppHost.waitFor(() -> titles(list).size() == 1 && titles(list).get(0).equals("Science corner"));
    }

    @Test
    public void anEmptyFirstPageSaysNothingWasFound() {
        Robolectric.buildActivity(SearchActivity.class, search("nothing like this")).setup();

        AppHost.waitFor(() -> "No clips match your search.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The election search has several pages, so one of them can still arrive after the new search
     * starts. The list must end up holding only the new result, with the footer gone.
     */
    @Test
    public void aPageOfTheOldSearchThatArrivesAfterANewOneIsDropped() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, search("election")).setup();
        final ListView list = (ListView) controller.get().findViewById(R.id.listView);
        AppHost.waitFor(() -> list.getAdapter() != null && titles(list).size() > 0);

        controller.newIntent(search("space telescope"));
        AppHost.waitFor(() -> titles(list).size() == 1 && titles(list).get(0).equals("Science corner"));
        AppHost.waitFor(() -> list.getFooterViewsCount() == 0);
    }
}

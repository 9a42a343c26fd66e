/*
 * Boots PIBActivity under Robolectric with HTTP routed to the SiteStandIn server. It waits until
 * the story list binds at least one row, then prints the page title, the last refresh time and
 * each row's title and date.
 */
package com.lorbelix.pib;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorbelix.pib.activities.PIBActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: Robolectric is its host here, the news-site stand-in its web. Prints what the
 * first screen shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInSites.start();
        final PIBActivity activity = Robolectric.buildActivity(PIBActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The wait's result is not checked, so a list still empty after ten seconds prints only
        // the two header lines.
        StandInSites.waitFor(() -> !StandInSites.rows(list).isEmpty());
        System.out.println(((TextView) activity.findViewById(R.id.pageTitle)).getText());
        System.out.println(((TextView) activity.findViewById(R.id.pageLastRefreshTime)).getText());
        for (String[] row : StandInSites.rows(list)) {
            System.out.println("  " + row[0] + "  |  " + row[1]);
        }
    }
}

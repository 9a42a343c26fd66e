/*
 * Test helper that sends the JVM's plain-HTTP requests to a SiteStandIn server on a free local
 * port. It also pumps Robolectric's main looper until a condition holds, and binds story rows
 * off-screen so their text can be read. start must run before the activity under test makes any
 * requests.
 */
package com.lorbelix.pib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorbelix.pib.adapters.StoryAdapter;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import sites.SiteStandIn;

/**
 * Starts the news-site stand-in once and makes it the JVM's HTTP proxy, so the app's own URLs
 * reach it; runs the main looper while the app waits on the network.
 */
public final class StandInSites {

    /**
     * Shared by every test in the JVM; start creates it only once, under the class lock.
     */
    private static SiteStandIn server;

    private StandInSites() {
    }

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = new SiteStandIn(Paths.get("stubs/web/sites/sites.txt"));
            // Port 0 lets the server take any free port, and the port it reports goes into the
            // proxy properties.
            int port = server.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
            // An empty nonProxyHosts sends even local host names through the proxy.
            System.setProperty("http.nonProxyHosts", "");
        }
    }

    /**
     * Runs the main looper, its clock going with real time, until the condition holds or ten
     * seconds pass; returns the condition.
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            // Each pass advances the looper's clock 10 ms and sleeps 10 ms, so both timed tasks
            // and background threads make progress; about 1000 passes fit in the ten seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // A final idle runs tasks already due, before the condition is read one last time.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.call();
    }

    /** The bound view of the story row at index, after the list's header views. */
    public static RecyclerView.ViewHolder row(RecyclerView list, int index) {
        int position = ((StoryAdapter) list.getAdapter()).getHeaderCount() + index;
        // A fresh holder is created and bound on every call; it is not the view the RecyclerView
        // shows.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    /** The title and date of each story row of a list, as the list binds them. */
    public static List<String[]> rows(RecyclerView list) {
        List<String[]> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView title = holder.itemView.findViewById(R.id.job_title);
            // Rows without a job_title view are skipped; a row that has a title is expected to
            // have job_date as well.
            if (title != null) {
                TextView date = holder.itemView.findViewById(R.id.job_date);
                rows.add(new String[]{title.getText().toString(), date.getText().toString()});
            }
        }
        return rows;
    }
}

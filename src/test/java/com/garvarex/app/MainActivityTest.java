package com.garvarex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import gdata.FeedServer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String CARTOONS = "PLmok3uIs0I8SSmGNH0vcPrk4ss1P7eQB0";
    static final String OLD_MOVIES = "PL5B477C09D3D603E3";
    static FeedServer server;
    MainActivity activity;

    /** Cartoons holds 50 videos: v3 has no view count and v5 no thumbnail. Old Good Movies holds 2. */
    @BeforeClass
    public static void startFeedServer() throws Exception {
        StringBuilder data = new StringBuilder();
        for (int i = 1; i <= 50; i++) {
            data.append(CARTOONS + "\tToon \"Club\"\tv" + i + "\tCartoon " + i + "\t"
                    + (i == 3 ? "-" : i * 10) + "\t" + (i == 5 ? "-" : "2266AA") + "\n");
        }
        data.append(OLD_MOVIES + "\tArchive\tm1\tMovie 1\t7\tAA2222\n" + OLD_MOVIES + "\tArchive\tm2\tMovie 2\t8\tAA2222\n");
        File file = File.createTempFile("playlists", ".txt");
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        server = new FeedServer(file.toPath(), 80);
    }

    @AfterClass
    public static void stopFeedServer() {
        server.stop();
    }

    @Before
    public void startActivity() {
        server.requests.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> activity.list.getAdapter() != null);
    }

    void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Picks a playlist in the drop-down once (setSelectedNavigationItem here reports it again later). */
    void choose(int position) {
        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.action_bar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof Spinner) {
                Spinner spinner = (Spinner) toolbar.getChildAt(i);
                spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
            }
        }
    }

    void loadMore() {
        ListAdapter old = activity.list.getAdapter();
        activity.loadBtn.performClick();
        await(() -> activity.list.getAdapter() != old || !activity.loadBtn.isEnabled());
    }

    @Test
    public void startRequestsAdsAndListsThePlaylistsInCodeOrder() {
        assertEquals("banner requested", ShadowLog.getLogsForTag("AdView").get(0).msg);
        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, actionBar.getNavigationMode());
        assertEquals(6, actionBar.getNavigationItemCount());
        assertEquals(0, actionBar.getSelectedNavigationIndex());
        assertEquals("[Cartoons, Old Good Movies, Classic Movies, Christmas Movies, Movies Video Clips, "
                + "Latest Added Movies ]", activity.dropdownName.toString());
        assertEquals(CARTOONS, activity.playlistCode);
    }

    @Test
    public void choosingAPlaylistShowsItsFirstPage() {
        assertEquals("/feeds/api/playlists/" + CARTOONS + "?max-results=45&alt=json", server.requests.get(0));
        assertEquals(44, activity.list.getAdapter().getCount());
        View row = activity.list.getAdapter().getView(0, null, activity.list);
        assertEquals("Cartoon 1", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("Toon \"Club\"", ((TextView) row.findViewById(R.id.authorTextView)).getText().toString());
        assertEquals("10", ((TextView) row.findViewById(R.id.viewsTextView)).getText().toString());
        assertEquals(120, activity.bitmaps.get(0).getWidth());
        assertNotNull(((ImageView) row.findViewById(R.id.listImageView)).getDrawable());
        assertEquals(View.GONE, activity.loader.getVisibility());
    }

    @Test
    public void noRequestIsMadeWithoutAConnectedNetwork() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.requests.clear();
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        activity.loadBtn.performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void loadMoreAppendsPagesUntilTheEndAndChoosingAPlaylistStartsOver() {
        loadMore();
        assertEquals("/feeds/api/playlists/" + CARTOONS + "?max-results=45&start-index=46&alt=json", server.requests.get(1));
        assertEquals(49, activity.list.getAdapter().getCount());
        assertEquals("Cartoon 50", activity.listLinkView.get(48).getTitle());
        loadMore();
        assertTrue(server.requests.get(2).contains("start-index=91"));
        assertFalse(activity.loadBtn.isEnabled());
        assertEquals(View.GONE, activity.loader.getVisibility());

        ListAdapter old = activity.list.getAdapter();
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        assertTrue(activity.loadBtn.isEnabled());
        await(() -> activity.list.getAdapter() != old);
        assertEquals("/feeds/api/playlists/" + OLD_MOVIES + "?max-results=45&alt=json", server.requests.get(3));
        assertEquals("Movie 1", activity.listLinkView.get(0).getTitle());
        assertEquals(2, activity.list.getAdapter().getCount());
    }

    @Test
    public void tappingARowPlaysItsVideo() {
        activity.list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Video.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://www.youtube.com/watch?v=v2&feature=youtube_gdata", intent.getStringExtra("reallink"));
        assertEquals("v2", intent.getStringExtra("link"));

        Video video = Robolectric.buildActivity(Video.class, intent).setup().get();
        WebView webView = (WebView) video.findViewById(R.id.videoWebView);
        assertEquals("http://www.youtube.com/embed/v2", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void optionsMenuIsInflatedAndSelectionGoesToSuper() {
        Menu menu = new PopupMenu(activity, activity.list).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(0, menu.size());
        assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(R.id.listView)));
    }

    @Test
    public void backLeavesAndShowsTheLoadedInterstitial() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals("shown interstitial-ad-unit", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
    }

    @Test
    public void anEntryWithoutViewCountAddsNeitherRowNorThumbnail() {
        assertEquals(44, activity.listLinkView.size());
        assertEquals(44, activity.bitmaps.size());
        assertEquals("Cartoon 4", activity.listLinkView.get(2).getTitle());
    }

    @Test
    public void aFailedThumbnailKeepsItsPlaceAndLaterImagesStayOnTheirRows() {
        assertEquals("Cartoon 5", activity.listLinkView.get(3).getTitle());
        assertNull(activity.bitmaps.get(3));
        assertNotNull(activity.bitmaps.get(4));
        loadMore();
        assertEquals(49, activity.bitmaps.size());
        for (int i = 0; i < 49; i++) {
            assertEquals("row " + i, i == 3, activity.bitmaps.get(i) == null);
        }
    }

    @Test
    public void choosingAnotherPlaylistDropsWhatThePreviousOneIsStillLoading() {
        // Old Good Movies' page is held back, then (its page let through) its thumbnails are.
        for (int answers : new int[] {0, 1}) {
            server.permits.drainPermits();
            choose(1);
            server.permits.release(answers);
            await(() -> activity.listLinkView.size() == 2 * answers && server.permits.hasQueuedThreads());
            choose(0);
            server.permits.release(Integer.MAX_VALUE);
            await(() -> activity.bitmaps.size() >= 44);
            assertEquals(44, activity.listLinkView.size());
            assertEquals(44, activity.bitmaps.size());
            assertNull(activity.bitmaps.get(3));
        }
    }
}

/*
 * Robolectric tests of the splash screen. A first launch downloads the song and singer lists,
 * stores them in Realm and opens main after one second. A later launch opens main after five
 * seconds and makes no request. Any failure on the first launch (offline, a missing file, a song
 * without a url) shows one toast, stores nothing and closes. The failure tests edit the server's
 * files in place and restore them in finally, because every test reads those same files.
 */
package com.quavalia.shelaah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quavalia.shelaah.database.tables.SingerTable;
import com.quavalia.shelaah.database.tables.SongTable;
import com.quavalia.shelaah.ui.activity.main.MainActivity;
import com.quavalia.shelaah.ui.activity.splash.SplashActivity;

import contentserver.ContentServer;

import io.realm.Realm;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The splash's first and later launches, and its failure branches. */
public class SplashTest extends AppHost {
    /**
     * All three first-launch failure paths share this one toast.
     */
    private static final String OFFLINE_TOAST = "تأكد من إتصالك بالإنترنيت أول مره!";

    @Test
    public void firstLaunchStoresBothListsThenOpensMain() throws Exception {
        int before = ContentServer.requests().size();
        // The paused executor holds the download tasks until runAll, so storing is finished before
        // the one-second timer is checked.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        tasks.runAll();
        assertEquals(SONGS, storedSongs());
        // idle(999), then idle(1), pins the hand-over to exactly 1000 ms.
        idle(999);
        assertNull("main opens only after a second", shadowOf(splash).peekNextStartedActivity());
        idle(1);

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Only requests made after the baseline count, since the log is shared across tests.
        assertTrue(ContentServer.requests().subList(before, ContentServer.requests().size()).containsAll(java.util.Arrays.asList(
                "content.example/repo/master/shilat.json", "content.example/repo/master/singer.json")));
        Realm realm = Realm.getDefaultInstance();
        SongTable song = realm.where(SongTable.class).equalTo("name", "شيلة الحنين").findAll().get(0);
        assertEquals("love", song.getTag());
        assertEquals("ماجد العتيق", song.getSingerName());
        assertEquals("https://content.example/songs/s21.mp3", song.getUrl());
        SingerTable singer = realm.where(SingerTable.class).equalTo("name", "نايف السالم").findAll().get(0);
        assertEquals("https://content.example/singers/p3.png", singer.getImage());
        // Four singers are expected in the bundled singer list.
        assertEquals(4, realm.where(SingerTable.class).count());
    }

    @Test
    public void laterLaunchOpensMainAfterFiveSecondsWithoutNetwork() throws Exception {
        firstLaunch();
        int before = ContentServer.requests().size();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 4900 ms and then 200 more brackets the 5000 ms delay.
        idle(4900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idle(200);

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The sleep lets any stray request reach the server before the count is compared.
        Thread.sleep(300);
        assertEquals(before, ContentServer.requests().size());
    }

    @Test
    public void offlineFirstLaunchWarnsAndCloses() throws Exception {
        goOffline();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // No wait here: the offline check must happen during setup.
        assertEquals(OFFLINE_TOAST, ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertEquals(0, storedSongs());
    }

    private static void assertFirstLaunchStoresNothingWarnsAndCloses() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // In these failures the warning follows a network round trip, so the test waits for the
        // screen to finish closing.
        waitFor(splash::isFinishing);
        assertEquals(OFFLINE_TOAST, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        Thread.sleep(300);
        assertEquals(0, storedSongs());
    }

    @Test
    public void failedDownloadStoresNothingWarnsAndCloses() throws Exception {
        Path singers = Paths.get("stubs/contentserver/root/content.example/repo/master/singer.json");
        Path away = singers.resolveSibling("singer.json.away");
        // Without the file the server answers 404 for singer.json, while the song list still
        // downloads.
        Files.move(singers, away);
        try {
            assertFirstLaunchStoresNothingWarnsAndCloses();
        } finally {
            Files.move(away, singers);
        }
    }

    @Test
    public void songListMissingAFieldStoresNothingWarnsAndCloses() throws Exception {
        Path songs = Paths.get("stubs/contentserver/root/content.example/repo/master/shilat.json");
        byte[] list = Files.readAllBytes(songs);
        // Renaming one song's url key to link leaves the list with one field missing; nothing at
        // all should be stored, not even the other songs.
        Files.write(songs, new String(list, StandardCharsets.UTF_8).replace("\"url\": \"https://content.example/songs/s10.mp3\"",
                "\"link\": \"https://content.example/songs/s10.mp3\"").getBytes(StandardCharsets.UTF_8));
        try {
            assertFirstLaunchStoresNothingWarnsAndCloses();
        } finally {
            Files.write(songs, list);
        }
    }
}

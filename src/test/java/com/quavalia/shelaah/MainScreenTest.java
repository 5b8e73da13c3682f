/*
 * Tests MainActivity's pager, its downloaded and bundled song pages, sharing, and the playback
 * notification, on top of AppHost. Each test builds the screen, turns to a page with page(), and
 * taps rows with tapRow. It then reads the shared title view and the last created player to see
 * what plays. Downloaded songs are empty files in OFFLINE whose names start with a singer prefix.
 * Notification id 0 is read as the welcome one and id 1 as the playing one.
 */
package com.quavalia.shelaah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.quavalia.shelaah.ui.activity.main.MainActivity;
import com.quavalia.shelaah.ui.fragment.downloaded_fragment.DownloadedFragment;
import com.quavalia.shelaah.ui.fragment.mine_fragment.DataModel;
import com.quavalia.shelaah.ui.fragment.mine_fragment.MineFragment;

import contentserver.ContentServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** The main screen, its two song pages, sharing and playing in the background. */
public class MainScreenTest extends AppHost {

    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Intent sharedIntent(MainActivity main) {
        // The share button starts a chooser, and the intent actually shared sits in its
        // EXTRA_INTENT extra.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Creates count empty files; for example, count 2 gives "مغني_شيلة 1.mp3" and "مغني_شيلة
     * 2.mp3". createNewFile returns false for a name that exists, and setUpHost empties the folder
     * first, so each call must succeed.
     */
    private static void addDownloaded(int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            assertTrue(new File(OFFLINE, "مغني_شيلة " + i + ".mp3").createNewFile());
        }
    }

    @Test
    public void mainScreenOpensOnBundledPageWithTabsInStepRefreshesAndNotifiesOnce() throws Exception {
        MainActivity main = firstLaunch();
        ViewPager pager = main.findViewById(R.id.vp);
        ViewGroup tabs = main.findViewById(R.id.main_nts);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager opens on page 2, the bundled songs, not on page 0.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());

        // Both directions are checked: moving the pager selects the matching tab, and clicking a
        // tab moves the pager.
        pager.setCurrentItem(0);
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(2).isSelected());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());

        // Waits until the content server has seen the singers list requested, which shows the
        // screen's refresh ran.
        waitFor(() -> {
            try {
                return ContentServer.requests().contains("raw.githubusercontent.com/example-user/J/master/singer.json");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Notification welcome = shadowOf(notifications(main)).getNotification(0);
        assertEquals(main.getString(R.string.notification_title), welcome.extras.getString(Notification.EXTRA_TITLE));
        // After the welcome notification is cleared, a second MainActivity in the same run must
        // not post it again.
        notifications(main).cancelAll();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(notifications(main)).getNotification(0));
    }

    @Test
    public void bundledRowPlaysPausesHidesAndMovesTheMark() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = page(main, 2);
        View bar = main.findViewById(R.id.music_cv);

        // The first tap starts the bundled raw resource and shows the player bar. A second tap on
        // the same row pauses it and hides the bar.
        tapRow(list, 0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("لا يتلف الروح", title(main));
        assertEquals(DataSource.toDataSource(main, Uri.parse("android.resource://com.quavalia.shelaah/" + R.raw.a49)), player().getDataSource());
        assertEquals(State.STARTED, player().getState());

        tapRow(list, 0);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(State.PAUSED, player().getState());

        // Tapping another row moves the playing mark from row 0 to row 2.
        tapRow(list, 2);
        assertTrue(MineFragment.data.get(2).isPlaying());
        assertFalse(MineFragment.data.get(0).isPlaying());
        assertEquals("رفيقي", title(main));
        click(main, R.id.play_iv);
        assertEquals(State.PAUSED, player().getState());
        click(main, R.id.play_iv);
        assertEquals(State.STARTED, player().getState());
    }

    @Test
    public void nextAndPrevPlayEveryBundledSongInTurnAndWrapRound() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapRow(page(main, 2), 0);
        List<String> songs = new ArrayList<>();
        // Ad rows are left out, so the expected order holds songs only.
        for (DataModel row : MineFragment.data) {
            if (!row.isAds()) {
                songs.add(row.getNasheedName());
            }
        }
        assertNextAndPrevPlayEverySongInTurn(main, songs, 0);
    }

    @Test
    public void seekBarFollowsPlaybackDragSeeksAndTheEndPlaysTheNextSong() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapRow(page(main, 2), 0);
        SeekBar bar = main.findViewById(R.id.seek_bar_asb);
        // 2500 ms of a 10000 ms song is 25%, so the bar must be at least 25. It must also be
        // within 1 of the player's own position as a percentage.
        idle(2500);
        assertTrue(bar.getProgress() >= 25);
        assertEquals(player().getCurrentPositionRaw() * 100 / SONG_MS, bar.getProgress(), 1);

        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // A drag ending at 60 must seek to 6000 ms, which is 60% of SONG_MS.
        bar.setProgress(60);
        drag.onStopTrackingTouch(bar);
        idle(0);
        assertEquals(SONG_MS * 60 / 100, player().getCurrentPositionRaw());

        // From 6000 ms the song ends after 4000 ms more. The extra 300 ms lets the completion run,
        // after which the second bundled song must be playing.
        idle(SONG_MS * 40 / 100 + 300);
        assertEquals("اسمع اسمع حـذراك حـذراك", title(main));
    }

    @Test
    public void downloadedPageListsOfflineFilesAndPlaysThem() throws Exception {
        addDownloaded(3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = page(main, 1);
        // Three files give three rows, since no ad row comes before the ninth song.
        assertEquals(3, list.getAdapter().getItemCount());

        tapRow(list, 1);
        String name = DownloadedFragment.data.get(1).getNasheedName();
        assertEquals(name, title(main));
        // The source is the file in OFFLINE named from the singer prefix and the row's name.
        assertEquals(DataSource.toDataSource("/sdcard/ShelatOffline/مغني_" + name + ".mp3"), player().getDataSource());
        click(main, R.id.next_iv);
        assertEquals(DownloadedFragment.data.get(2).getNasheedName(), title(main));
    }

    @Test
    public void downloadedListPutsAnAdRowAfterEveryEightSongsAndPlayersStepOverThem() throws Exception {
        addDownloaded(20);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = page(main, 1);
        // 20 songs give 22 rows: 8 songs, an ad, 8 songs, an ad, then 4 songs, so the ad rows sit
        // at 8 and 17.
        assertEquals(22, list.getAdapter().getItemCount());
        List<String> songs = new ArrayList<>();
        for (int i = 0; i < DownloadedFragment.data.size(); i++) {
            assertEquals(i == 8 || i == 17, DownloadedFragment.data.get(i).isAds());
            if (!DownloadedFragment.data.get(i).isAds()) {
                songs.add(DownloadedFragment.data.get(i).getNasheedName());
            }
        }
        // Three taps on row 7 mean play, pause and play again, so that song is left playing. It is
        // song 7 of songs because the first ad row comes after it.
        for (int tap = 0; tap < 3; tap++) {
            tapRow(list, 7);
        }
        assertNextAndPrevPlayEverySongInTurn(main, songs, 7);
    }

    @Test
    public void downloadedListBuiltAgainWithFewerFilesPlaysTheTappedRow() throws Exception {
        addDownloaded(3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapRow(page(main, 1), 2);
        // The files of rows 1 and 2 are deleted while this list still shows them, so the next
        // screen builds its list from one file.
        for (int i = 1; i <= 2; i++) {
            assertTrue(new File(OFFLINE, "مغني_" + DownloadedFragment.data.get(i).getNasheedName() + ".mp3").delete());
        }
        String left = DownloadedFragment.data.get(0).getNasheedName();

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 0 of the rebuilt list must play its own song, not anything tied to the old list's
        // tapped row 2.
        tapRow(page(again, 1), 0);
        assertEquals(left, title(again));
        assertEquals(State.STARTED, player().getState());
    }

    @Test
    public void shareSendsTheBundledSongAsTextAndTheDownloadedOneAsItsFile() throws Exception {
        addDownloaded(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapRow(page(main, 2), 0);
        click(main, R.id.share_btn);
        Intent text = sharedIntent(main);
        assertEquals("text/plain", text.getType());
        // The bundled song is shared as plain text naming the song and its singer.
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("لا يتلف الروح لــابو حنظله"));

        tapRow(page(main, 1), 0);
        click(main, R.id.share_btn);
        Intent file = sharedIntent(main);
        assertEquals("audio/*", file.getType());
        // The downloaded song is shared as a stream of its own file in OFFLINE.
        assertEquals(Uri.fromFile(new File(OFFLINE, "مغني_شيلة 1.mp3")), file.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void leavingWhilePlayingPostsANotificationRenewedOnNextAndCancelledOnReturn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tapRow(page(main, 2), 0);
        // Stopping the screen while a song plays must post an ongoing notification under id 1 with
        // the song's name.
        controller.pause().stop();
        Notification playing = shadowOf(notifications(main)).getNotification(1);
        assertEquals("التشغيل الان : لا يتلف الروح", playing.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((playing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Next, pressed while the screen is stopped, must renew that notification with the new
        // song's name.
        click(main, R.id.next_iv);
        assertEquals("التشغيل الان : اسمع اسمع حـذراك حـذراك",
                shadowOf(notifications(main)).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
        controller.start().resume();
        assertNull(shadowOf(notifications(main)).getNotification(1));
        // Back must move the task to the background rather than finish the screen.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void closingTheMainScreenReleasesThePlayerAndStopsItsTimer() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tapRow(page(controller.get(), 2), 0);
        assertDestroyingReleasesThePlayerAndStopsItsTimer(controller);
    }

    @Test
    public void playbackNotificationStillComesAfterReturningFromACategory() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tapRow(page(main, 0), 2);
        // A category screen is opened and left. The notification must still come when the screen
        // later pauses with another song playing.
        controller.pause().stop().start().resume();
        tapRow(page(main, 2), 1);
        controller.pause();
        assertNotNull(shadowOf(notifications(main)).getNotification(1));
    }
}

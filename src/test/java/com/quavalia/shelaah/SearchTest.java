/*
 * Tests SearchActivity over the songs a firstLaunch stores. search() opens the screen and idles so
 * its list is set up. type() sets the search field's text, and results are read through
 * SongListTest's helpers. The tests cover suggestions, filtering, and playing a result from its
 * url. They also check sharing and next/prev after a new search, a dropped download, releasing the
 * player, and ad rows among the results.
 */
package com.quavalia.shelaah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.AutoCompleteTextView;

import com.quavalia.shelaah.ui.activity.search.SearchActivity;
import com.quavalia.shelaah.ui.activity.show_songs.DataModel;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** Searching the stored songs by name. */
public class SearchTest extends AppHost {

    private static SearchActivity search() throws Exception {
        // The screen searches the songs that the first launch stored.
        firstLaunch();
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Lets the screen's background setup finish before anything is typed.
        idle(1000);
        return screen;
    }

    private static void type(SearchActivity screen, String text) {
        ((AutoCompleteTextView) screen.findViewById(R.id.auto_search)).setText(text);
        idle(100);
    }

    @Test
    public void typedTextListsMatchingSongsSuggestsAndPlays() throws Exception {
        SearchActivity screen = search();
        AutoCompleteTextView field = screen.findViewById(R.id.auto_search);
        type(screen, "ش");
        assertTrue(field.enoughToFilter());
        // One letter is enough to filter, and all SONGS names contain it, so all 33 are suggested.
        assertEquals(SONGS, field.getAdapter().getCount());
        assertEquals("شيلة الفجر", field.getAdapter().getItem(0));
        type(screen, "الشوق");
        List<DataModel> rows = SongListTest.rows(SongListTest.list(screen));
        assertEquals(1, rows.size());
        assertEquals("شيلة الشوق", rows.get(0).getNasheedName());
        // The next text leaves one row in the list, and tapping row 0 still plays the song found
        // by the search before it.
        type(screen, "لا يوجد");
        assertEquals(1, SongListTest.list(screen).getAdapter().getItemCount());

        tapRow(SongListTest.list(screen), 0);
        // Playback streams the row's url, so the test waits for the player to start instead of
        // idling a fixed time.
        waitFor(() -> player().getState() == State.STARTED);
        assertEquals("شيلة الشوق", title(screen));
        assertEquals(DataSource.toDataSource(screen, Uri.parse(rows.get(0).getMusic())), player().getDataSource());
    }

    @Test
    public void textTypedBeforeTheListIsSetUpIsListedAndStays() throws Exception {
        firstLaunch();
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The text is typed right after setup, before the screen's list is ready. It must still be
        // applied once the list is set up, and not be cleared.
        type(screen, "الشوق");
        idle(1000);
        List<DataModel> rows = SongListTest.rows(SongListTest.list(screen));
        assertEquals(1, rows.size());
        assertEquals("شيلة الشوق", rows.get(0).getNasheedName());
    }

    @Test
    public void afterANewSearchTheCardStillSharesTheSongAndNextAndPrevPlayTheNewResults() throws Exception {
        SearchActivity screen = search();
        type(screen, "الشوق");
        tapRow(SongListTest.list(screen), 0);
        // The new search replaces the list, but the card keeps the song tapped before, so sharing
        // still names that song.
        type(screen, "شيلة");
        click(screen, R.id.share_btn);
        Intent shared = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("شيلة الشوق"));

        List<DataModel> rows = SongListTest.rows(SongListTest.list(screen));
        // Next after the new search plays the first of the new results. Prev after searching again
        // plays the last of them.
        click(screen, R.id.next_iv);
        assertEquals(rows.get(0).getNasheedName(), title(screen));
        type(screen, "شيلة");
        click(screen, R.id.prev_iv);
        assertEquals(rows.get(rows.size() - 1).getNasheedName(), title(screen));
    }

    @Test
    public void droppedDownloadLeavesNoFileAndPickingAnotherSongKeepsTheOneAskedFor() throws Exception {
        SearchActivity screen = search();
        // The dropped song is stored after the screen is set up, so typing again is what brings it
        // into the results.
        storeDroppedSong();
        type(screen, "شيلة");
        SongListTest.assertDroppedDownloadLeavesNoFileAndPickingAnotherKeepsTheSong(screen);
    }

    @Test
    public void leavingReleasesThePlayerAndStopsTheSeekBarTimer() throws Exception {
        firstLaunch();
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        idle(1000);
        type(controller.get(), "الشوق");
        tapRow(SongListTest.list(controller.get()), 0);
        waitFor(() -> player().getState() == State.STARTED);
        // Back starts the screen's leaving path before the helper pauses, stops and destroys it.
        controller.get().onBackPressed();
        assertDestroyingReleasesThePlayerAndStopsItsTimer(controller);
    }

    @Test
    public void resultsPutAnAdRowAfterEveryEightSongsAndNextAndPrevStepOverThem() throws Exception {
        SearchActivity screen = search();
        type(screen, "شيلة");
        List<DataModel> rows = SongListTest.rows(SongListTest.list(screen));
        // 33 songs give 4 ad rows, one after each full group of 8, at 8, 17, 26 and 35, since 33
        // is 4 times 8 plus 1.
        assertEquals(SONGS + 4, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(i == 8 || i == 17 || i == 26 || i == 35, rows.get(i).isAds());
        }
        SongListTest.assertNextAndPrevFromTheFourthRow(screen);
    }
}

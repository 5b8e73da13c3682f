/*
 * Drives the categories page and the singers grid on top of AppHost. The first test taps each card
 * on a freshly built screen and reads the intent each tap starts. The second does a full first
 * launch so the singers and songs are stored. It then checks the grid's names, counts and
 * pictures, and the intent a tapped singer sends.
 */
package com.quavalia.shelaah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalia.shelaah.ui.activity.main.MainActivity;
import com.quavalia.shelaah.ui.activity.show_singers.ShowSingersActivity;
import com.quavalia.shelaah.ui.activity.show_songs.ShowSongsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The categories page and the singers grid. */
public class CategoriesTest extends AppHost {

    @Test
    public void categoryCardsOpenTheirSongListsAndTheSingers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cards = page(main, 0);
        // Holds one entry per card, in order. A null marks the card that opens the singers screen
        // rather than a song list for a tag.
        String[] tags = {"most", null, "love", "speed", "sad", "tarb"};
        for (int i = 0; i < tags.length; i++) {
            tapRow(cards, i);
            // getNextStartedActivity removes the intent it returns, so each tap's intent is read
            // before the next tap.
            Intent next = shadowOf(main).getNextStartedActivity();
            String title = ((TextView) cards.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_name)).getText().toString();
            if (tags[i] == null) {
                assertEquals("المنشدين", title);
                assertEquals(ShowSingersActivity.class.getName(), next.getComponent().getClassName());
            } else {
                assertEquals(ShowSongsActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(tags[i], next.getStringExtra("tag"));
                // A song list gets the tapped card's own title as its title extra.
                assertEquals(title, next.getStringExtra("title"));
            }
        }
    }

    @Test
    public void singersGridShowsSortedSingersWithPicturesAndCountsAndOpensTheirSongs() throws Exception {
        MainActivity main = firstLaunch();
        // Card 1 is the singers card, the null entry in the tags of the first test.
        tapRow(page(main, 0), 1);
        ShowSingersActivity singers = startNext(main);
        // Gives the screen's background load of singers time to finish before the grid is read.
        idle(1000);
        RecyclerView grid = singers.findViewById(R.id.card_recycler_view);
        // These are the grid's expected names in order, and counts match them by index. For
        // example, the third singer has 9 stored songs and the others 8.
        String[] names = {"خالد المنصور", "سالم الراشد", "ماجد العتيق", "نايف السالم"};
        String[] counts = {"8 شيلة", "8 شيلة", "9 شيلة", "8 شيلة"};
        assertEquals(names.length, grid.getAdapter().getItemCount());
        // The tap comes before the loop, and its intent is read only after it. Reading the rows
        // starts nothing that would replace that intent.
        tapRow(grid, 0);
        for (int i = 0; i < names.length; i++) {
            final ImageView picture = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.image_iv);
            assertEquals(names[i], ((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_name)).getText().toString());
            assertEquals(counts[i], ((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_count)).getText().toString());
            // Pictures come from Picasso on another thread, so the test waits for each drawable
            // instead of idling a fixed time.
            waitFor(() -> picture.getDrawable() != null);
        }

        Intent songs = shadowOf(singers).getNextStartedActivity();
        assertEquals(ShowSongsActivity.class.getName(), songs.getComponent().getClassName());
        assertTrue(songs.getBooleanExtra("is_singers", false));
        assertEquals(names[0], songs.getStringExtra("singer_name"));
    }
}

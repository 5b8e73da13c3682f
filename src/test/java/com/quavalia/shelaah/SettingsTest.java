/*
 * Robolectric tests of the main screen's settings sheet, the about screen and the rating dialog.
 * Each settings test clicks the sheet's button, takes the newest dialog as the sheet and clicks
 * one grid position. Results are read from the next started intent, the latest toast or dialog,
 * and ContentServer's request log. That log is only ever appended to, so tests compare sizes or
 * look for one entry rather than expecting it to be empty.
 */
package com.quavalia.shelaah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quavalia.shelaah.ui.activity.about.AboutUsActivity;
import com.quavalia.shelaah.ui.activity.main.MainActivity;
import com.quavalia.shelaah.ui.activity.search.SearchActivity;

import contentserver.ContentServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings sheet, the about screen and the rating dialog. */
public class SettingsTest extends AppHost {

    /**
     * Depth-first pre-order search: it returns root itself when it matches, otherwise the first
     * match among the children in child order, or null when nothing matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        // The instanceof test comes first, so for a leaf view the loop ends before the cast is
        // reached.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the settings sheet and chooses the item at position (share, about, search, ask). */
    private static void choose(MainActivity main, int position) {
        click(main, R.id.settings_btn);
        // The sheet is taken to be the latest dialog, and its first AbsListView is taken to be the
        // grid; without one, grid is null and the next line throws.
        AbsListView grid = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AbsListView.class);
        // getChildAt takes a visible child index, so this matches the adapter position only while
        // the grid is unscrolled and shows its first item at index 0.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        idle(100);
    }

    /**
     * Position 3 must open an input MaterialDialog, or the cast fails; the positive button is
     * clicked with the given text already in the field.
     */
    private static MaterialDialog ask(MainActivity main, String text) {
        choose(main, 3);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void settingsSheetSharesOpensAboutAndSearchAndSendsASongRequest() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        choose(main, 0);
        // The share is expected to go through a chooser, which carries the real share intent as
        // its EXTRA_INTENT.
        Intent shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("حصريا حمل افضل تطبيق شيلات"));
        choose(main, 1);
        assertEquals(AboutUsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        choose(main, 2);
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ask(main, "شيلة جديدة لفلان");
        waitFor(() -> "تم إرسال طلبك!".equals(ShadowToast.getTextOfLatestToast()));
        // The server logs getQuery(), which is decoded, so the Arabic text appears here exactly as
        // typed.
        assertTrue(ContentServer.requests().contains("requests.example/shelah.php?msg=شيلة جديدة لفلان"));
    }

    @Test
    public void askDialogSendsNothingForEmptyInputAndWarnsOffline() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The log persists across tests, so the count taken here is the baseline.
        int before = ContentServer.requests().size();
        ask(main, "");
        // The wait gives any background request or late toast time to show up before the checks
        // find none.
        Thread.sleep(300);
        idle(100);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(before, ContentServer.requests().size());

        goOffline();
        ask(main, "شيلة");
        // No waitFor here: the offline warning must already be showing when ask returns.
        assertEquals("تأكد من إتصالك بشبكة الإنترنيت!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutScreenShowsTheAboutText() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // This relies on the about text being the first TextView in depth-first order; an earlier
        // title view would make this compare the wrong text.
        TextView text = find(about.getWindow().getDecorView(), TextView.class);
        assertEquals(about.getString(R.string.about_text), text.getText().toString());
    }

    @Test
    public void rateDialogComesOnTheThirdLaunchOnceADayHasPassed() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The first launch creates the rating preferences, and the install date is then moved back
        // two days (2 × 24 × 3600 × 1000 = 172,800,000 ms), past the one-day wait.
        RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The second launch still shows nothing, so the launch count, not the date, holds the
        // dialog back until the third.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate instanceof AlertDialog && rate.isShowing());
        assertFalse(((AlertDialog) rate).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().isEmpty());
    }
}

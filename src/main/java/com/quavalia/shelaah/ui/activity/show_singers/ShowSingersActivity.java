/*
 * Shows every singer from Realm as a two-column grid and opens that singer's songs when one is
 * tapped. onCreate wires the layout and Realm first, then builds the adapter one second later on
 * the main thread. A tap stores the singer's name in fields; if an interstitial is ready it is
 * shown and the ad's close callback opens the songs screen, otherwise the screen opens at once.
 * The interstitial is reloaded after each close so later taps can show one again.
 */
package com.quavalia.shelaah.ui.activity.show_singers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavalia.shelaah.R;
import com.quavalia.shelaah.database.RealmController;
import com.quavalia.shelaah.database.tables.SingerTable;
import com.quavalia.shelaah.database.tables.SongTable;
import com.quavalia.shelaah.ui.activity.show_songs.ShowSongsActivity;
import com.quavalia.shelaah.utils.RtlGridLayoutManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ShowSingersActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private List<DataModel> data;
    private Realm mRealm;

    private FastAdapter<DataModel> mFastAdapter;
    private ItemAdapter<DataModel> mItemAdapter;
    private String singer_name;
    private String title;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The StartApp SDK is initialised here because the no-fill fallback below shows StartApp
        // ads.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        setContentView(R.layout.activity_show_singers);
        setupVariables();
        setupRecyclerView();
        // The grid stays empty for 1000 ms; setupAdapter needs mRealm and mRecyclerView, which the
        // two calls above have already set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupAdapter();
            }
        }, 1000);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A shown interstitial cannot be shown again, so the next one is requested before
                // the songs screen opens.
                requestNewInterstitial();
                openActivity();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Only a no-fill failure falls back to a StartApp ad; other failures show nothing,
                // and taps then open the songs directly.
                if (i == AdRequest.ERROR_CODE_NO_FILL)
                    StartAppAd.showAd(ShowSingersActivity.this);
            }
        });
        // First load; until it completes, isLoaded() is false and taps open the songs screen
        // without an ad.
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    // Wraps the context so Calligraphy fonts are applied
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    // Function that setup variables
    private void setupVariables() {
        // Must run before setupAdapter, which queries this Realm.
        mRealm = RealmController.with(this).getRealm();
    }

    // Function that setup RecyclerView
    private void setupRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // Two columns per row.
        mRecyclerView.setLayoutManager(new RtlGridLayoutManager(getApplicationContext(), 2));
    }

    private void setupAdapter() {

        mFastAdapter = new FastAdapter<>();
        // Single selection only, selected by a normal tap and not a long press, with the item
        // redrawn when its selection changes.
        mFastAdapter.withMultiSelect(false);
        mFastAdapter.withSelectable(true);
        mFastAdapter.withSelectOnLongClick(false);
        mFastAdapter.withSelectWithItemUpdate(true);
        mFastAdapter.withOnClickListener(new FastAdapter.OnClickListener<DataModel>() {
            @Override
            public boolean onClick(View v, IAdapter<DataModel> adapter, DataModel item, int position) {
                // These fields are read by openActivity, which may run only later from onAdClosed,
                // so they must be set before the ad is shown.
                singer_name = item.getName();
                title = item.getName();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else
                    openActivity();
                // Returning true marks the click as handled.
                return true;
            }
        });

        data = new ArrayList<>();
        // Singers come sorted by name, A to Z.
        RealmResults<SingerTable> singerTable = mRealm.where(SingerTable.class).findAllSorted("name", Sort.ASCENDING);
        for(SingerTable singerData : singerTable) {
            // Each singer runs its own count query, so 20 singers mean 21 queries in all; the long
            // count is narrowed to int for the item.
            data.add(new DataModel(singerData.getName(), singerData.getImage(), (int) new SongTable().getCount(mRealm, singerData.getName()), getApplicationContext()));
        }

        mItemAdapter = new ItemAdapter<>();

        // The item adapter is wrapped into the FastAdapter before items are added, so adding them
        // shows them in the grid.
        mRecyclerView.setAdapter(mItemAdapter.wrap(mFastAdapter));
        mItemAdapter.add(data);

    }

    private void openActivity() {
        Intent mIntent = new Intent(ShowSingersActivity.this, ShowSongsActivity.class);
        // ShowSongsActivity receives the tapped singer's name twice, as singer_name and as title,
        // plus the is_singers flag set to true.
        mIntent.putExtra("is_singers", true);
        mIntent.putExtra("singer_name", singer_name);
        mIntent.putExtra("title", title);
        startActivity(mIntent);
    }
}

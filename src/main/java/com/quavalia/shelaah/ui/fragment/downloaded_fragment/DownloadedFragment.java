/*
 * Lists the mp3 files in the ShelatOffline folder on external storage and adds an ad row before
 * every ninth listed song. Taps start, pause or switch songs through MainActivity. The static
 * lastPosition tracks the playing row's adapter position, and every position counts ad rows too.
 * An AdMob interstitial is shown on a tap once it has loaded and is requested again after each
 * close; on no fill a StartApp interstitial is shown instead. The adapters and data are static, so
 * they are replaced each time the view is created.
 */
package com.quavalia.shelaah.ui.fragment.downloaded_fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavalia.shelaah.R;
import com.quavalia.shelaah.ui.activity.main.MainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadedFragment extends Fragment {
    /**
     * Adapter position of the row last started or toggled, or -1 when none has been tapped since
     * the list was built.
     */
    public static int lastPosition = -1;

    /**
     * Rows in adapter order, ads included, rebuilt by every setupAdapter call.
     */
    public static List<DataModel> data;

    //fields shown faced at this fragment
    private RecyclerView mRecyclerView;

    //admob interstitialAd
    private InterstitialAd mInterstitialAd;

    public static boolean isFirst = true;

    /**
     * Static so other classes can reach the current list. setupAdapter replaces these on each
     * onCreateView.
     */
    public static FastAdapter<DataModel> mFastAdapter;
    public static ItemAdapter<DataModel> mItemAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_downloaded, container, false);

        // The RecyclerView must exist before setupAdapter attaches the adapter to it.
        setupRecyclerView(root);
        setupAdapter();

        //for ads
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The next interstitial is loaded as soon as one closes, so a later tap may find
                // it ready.
                requestNewInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Only AdMob's "no fill" case falls back to a StartApp
                // interstitial, and only while the fragment still has its activity.
                if (i == AdRequest.ERROR_CODE_NO_FILL && isAdded()) {
                    StartAppAd.showAd(getContext());
                }
            }
        });

        // First load. The click handler shows the ad only after isLoaded reports true.
        requestNewInterstitial();
        return root;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setupRecyclerView(View root) {
        mRecyclerView = (RecyclerView) root.findViewById(R.id.card_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // A one-column grid lays the rows out as a vertical list.
        mRecyclerView.setLayoutManager(
                new GridLayoutManager(getContext(), 1));
    }

    private void setupAdapter() {

        mFastAdapter = new FastAdapter<>();

        // Single selection made by a normal click, and the item is redrawn when selected.
        mFastAdapter.withMultiSelect(false);
        mFastAdapter.withSelectable(true);
        mFastAdapter.withSelectOnLongClick(false);
        mFastAdapter.withSelectWithItemUpdate(true);

        mFastAdapter.withOnClickListener(new FastAdapter.OnClickListener<DataModel>() {
            @Override
            public boolean onClick(View v, IAdapter<DataModel> adapter, DataModel item, int position) {
                // The ad is shown before the tap is handled, and the song logic below still runs.
                if (mInterstitialAd.isLoaded())
                    mInterstitialAd.show();

                // First tap since the list was built: this row starts playing and the bottom bar
                // appears.
                if (lastPosition == -1) {

                    ((MainActivity) getActivity()).showBottom();
                    item.setPlaying(true);
                    ((MainActivity) getActivity()).runSong(position);
                    lastPosition = position;

                } else {

                    // Tapping the playing row again flips its state. For example, the second tap
                    // on row 3 pauses it and hides the bar, and a third tap calls runSong again.
                    if (lastPosition == position) {
                        item.setPlaying(!item.isPlaying());

                        if (item.isPlaying()) {
                            ((MainActivity) getActivity()).showBottom();
                            ((MainActivity) getActivity()).runSong(position);
                        } else
                            ((MainActivity) getActivity()).hideBottom();

                        // Stores the tapped position plus one; tapping position 4 stores 5. The
                        // first-tap branch above does not set it.
                        MainActivity.adsCount = position + 1;

                    } else {
                        // The previous row is switched off and redrawn so that only one row shows
                        // the pause icon.
                        DataModel lastItem = adapter.getAdapterItem(lastPosition);
                        lastItem.setPlaying(false);
                        mFastAdapter.notifyAdapterItemChanged(lastPosition);

                        item.setPlaying(true);
                        ((MainActivity) getActivity()).showBottom();
                        ((MainActivity) getActivity()).runSong(position);

                        MainActivity.adsCount = position + 1;

                    }

                    lastPosition = position;

                }

                // Redraws the tapped row so its icon matches the new isPlaying value.
                mFastAdapter.notifyAdapterItemChanged(position);
                return true;
            }
        });

        // The list is built anew from the folder, so none of its rows has been played yet.
        lastPosition = -1;
        data = new ArrayList<>();
        // Songs are read from a fixed folder at the root of external storage.
        final File folder = new File(Environment.getExternalStorageDirectory() + "/ShelatOffline");
        // listFiles returns null when the folder is missing or unreadable, so both cases leave the
        // list empty.
        File[] files = folder.listFiles();
        int adsCounts = 0;

        // an ad item is inserted before every ninth song
        if (folder.exists() && files != null)
            for (int i = 0; i < files.length; i++) {
                // The counter rises before the check and restarts at one, counting the file that
                // follows the ad, so an ad is added before the 9th, 17th, … file. For example,
                // files 1–8 land at positions 0–7, the ad at 8, and file 9 at 9; the next ad is at
                // 17. Adapter positions therefore include ads.
                adsCounts++;
                if (adsCounts % 9 == 0) {
                    data.add(new DataModel(null, "", "", true, getContext()));
                    adsCounts = 1;
                }

                try {
                    // file names are "<singer>_<song>.mp3"
                    String[] infos = files[i].getName().split("_");

                    // infos[0] is the singer and infos[1] without ".mp3" is the name. "A_B_C.mp3"
                    // gives singer "A" and name "B". A name without "_" throws at infos[1] and the
                    // file is skipped.
                    data.add(new DataModel(new File(Environment.getExternalStorageDirectory()
                            + "/ShelatOffline/" + files[i].getName()), infos[1].replace(".mp3", ""), infos[0], false, getContext()));

                } catch (Exception e) {
                    // A skipped file is not counted, so ad spacing depends only on the songs that
                    // are listed.
                    adsCounts--;
                }

            }


        mItemAdapter = new ItemAdapter<>();
        // wrap joins the ItemAdapter to the FastAdapter before the rows are added.
        mRecyclerView.setAdapter(mItemAdapter.wrap(mFastAdapter));
        mItemAdapter.add(data);
    }

    /**
     * Moves the playing mark from lastPosition to the given position and redraws both rows.
     * lastPosition must already point to an existing row.
     */
    public void changeCurrentSong(int position) {
        mItemAdapter.getAdapterItem(lastPosition).setPlaying(false);
        mFastAdapter.notifyAdapterItemChanged(lastPosition);
        mItemAdapter.getAdapterItem(position).setPlaying(true);
        lastPosition = position;
        mFastAdapter.notifyAdapterItemChanged(position);
    }

}

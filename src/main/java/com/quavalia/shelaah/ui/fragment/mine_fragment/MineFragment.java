/*
 * Builds a one-column list of audio entries, each holding a raw resource id, a title, an artist
 * line and a boolean, and tracks which entry is marked as playing. A tap first shows the
 * interstitial ad if one has loaded, then updates the playing flags and calls MainActivity to show
 * or hide its bottom bar and to run the tapped position. The adapters, the entry list and
 * lastPosition are static, so every instance shares them and other classes can read them;
 * changeCurrentSong depends on lastPosition already naming a valid row. After each ad is closed,
 * the next one is requested.
 */
package com.quavalia.shelaah.ui.fragment.mine_fragment;

import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends Fragment {


    private RecyclerView mRecyclerView;
    /**
     * Shared by all instances and replaced each time onCreateView runs, so it always refers to the
     * most recently created list.
     */
    public static FastAdapter<DataModel> mFastAdapter;
    /**
     * -1 means no entry has been tapped yet, which selects the first branch of the click handler;
     * after any tap it holds that tap's adapter position.
     */
    public static int lastPosition = -1;
    public static boolean isFirst = true;
    /**
     * Wraps the FastAdapter and holds the rows; positions passed to getAdapterItem are indexes
     * into the list added from data.
     */
    public static ItemAdapter<DataModel> mItemAdapter;
    public static List<DataModel> data;

    /**
     * Not static, so each fragment instance loads and shows its own interstitial.
     */
    private InterstitialAd mInterstitialAd;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        final View rootView = inflater.inflate(R.layout.fragment_mine,
                container, false);


        // Must run before setupAdapter, which calls setAdapter on mRecyclerView; in the other
        // order that field would still be null.
        setupRecyclerView(rootView);
        setupAdapter();

        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Starts loading a replacement as soon as one is dismissed; isLoaded stays false
                // until that load finishes, so taps in between show no ad.
                requestNewInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // fall back to a StartApp ad when AdMob has no fill, while the fragment still has
                // its activity
                if (i == AdRequest.ERROR_CODE_NO_FILL && isAdded()) {
                    StartAppAd.showAd(getContext());
                }
            }
        });

        // First load; until it completes, taps play audio without showing an ad.
        requestNewInterstitial();

        return rootView;
    }

    /**
     * Each call builds a new default request and starts a fresh load on the same InterstitialAd.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setupRecyclerView(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.card_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // A span count of 1 gives one full-width entry per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));

    }


    private void setupAdapter() {

        // Only one row can be selected at a time, and a change of selection also refreshes the
        // affected rows.
        mFastAdapter = new FastAdapter<>();
        // customize the behavior of the FastAdapter
        mFastAdapter.withMultiSelect(false);
        mFastAdapter.withSelectable(true);
        mFastAdapter.withSelectOnLongClick(false);
        mFastAdapter.withSelectWithItemUpdate(true);
        // set an onClickListener to listen for clicks on items
        mFastAdapter.withOnClickListener(new FastAdapter.OnClickListener<DataModel>() {
            @Override
            public boolean onClick(View v, IAdapter<DataModel> adapter, DataModel item, int position) {

                // Runs before the branching below, so a loaded ad appears on every kind of tap,
                // including one that stops playback.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

                // First tap since the list was created, e.g. tapping row 3: row 3 becomes playing,
                // the bar is shown and runSong(3) is called.
                if (MineFragment.lastPosition == -1) {
                    ((MainActivity) getActivity()).showBottom();
                    item.setPlaying(true);
                    ((MainActivity) getActivity()).runSong(position);
                    MineFragment.lastPosition = position;
                } else if (MineFragment.lastPosition == position) {
                    item.setPlaying(!item.isPlaying());
                    if (item.isPlaying()) {
                        ((MainActivity) getActivity()).showBottom();
                        ((MainActivity) getActivity()).runSong(position);
                    } else {
                        ((MainActivity) getActivity()).hideBottom();
                    }
                } else {
                    // Another row: with lastPosition 2 and a tap on 5, row 2 is cleared and
                    // rebound, then row 5 is set playing and runSong(5) is called.
                    DataModel lastItem = adapter.getAdapterItem(MineFragment.lastPosition);
                    lastItem.setPlaying(false);
                    mFastAdapter.notifyAdapterItemChanged(MineFragment.lastPosition);
                    item.setPlaying(true);
                    ((MainActivity) getActivity()).showBottom();
                    ((MainActivity) getActivity()).runSong(position);
                }
                // Whatever branch ran, lastPosition now equals the tapped position and that row is
                // rebound to show its new flag.
                MineFragment.lastPosition = position;
                mFastAdapter.notifyAdapterItemChanged(position);

                // Returning true reports the click as handled to FastAdapter.
                return true;
            }
        });

        // Rebuilt on every call, so data always matches the rows just added to mItemAdapter.
        data = new ArrayList<>();

        data.add(new DataModel(R.raw.a49, "لا يتلف الروح", "ابو حنظله", false, getContext()));
        data.add(new DataModel(R.raw.a50, "اسمع اسمع حـذراك حـذراك", "حمد الطويل المري", false, getContext()));
        data.add(new DataModel(R.raw.a51, "رفيقي", "راجح الحارثي", false, getContext()));
        data.add(new DataModel(R.raw.a52, "شيلة سجات التهاويل", "سلطان البركاني", false, getContext()));
        data.add(new DataModel(R.raw.a53, "شيلة ياغرام المولع", "بدر و حمزه العزي", false, getContext()));
        data.add(new DataModel(R.raw.a54, "شيلة ياغزال المبرقع", "حمزه العزي", false, getContext()));
        data.add(new DataModel(R.raw.a55, "مالها حل", "عبدالعزيز العليوي", false, getContext()));
        data.add(new DataModel(R.raw.a56, "مسكين يا ناس", "شبل الدواسر", false, getContext()));

        // An entry with id 0, empty texts and the fourth argument true follows every group of
        // eight songs; these entries take up positions, here index 8, so song positions are not
        // consecutive song numbers.
        data.add(new DataModel(0, "", "", true, getContext()));

        data.add(new DataModel(R.raw.a57, "يعذلونه", "حمزة العزي و محمد بن غرمان", false, getContext()));
        data.add(new DataModel(R.raw.a2, "الا جينا نحييكم ونسمر معاكم", "متعب الفهادي", false, getContext()));
        data.add(new DataModel(R.raw.a3, "البلجيك", "بدر العزي و حمزة العزي", false, getContext()));
        data.add(new DataModel(R.raw.a4, "شيلة لين العود", "عبدالعزيز العليوي", false, getContext()));
        data.add(new DataModel(R.raw.a5, "زبدة الغزل", "عبدالله العازمي", false, getContext()));
        data.add(new DataModel(R.raw.a6, "ياغايبن مابان", "روعة", false, getContext()));
        data.add(new DataModel(R.raw.a7, "بري حالي يافهد", "روعة", false, getContext()));
        data.add(new DataModel(R.raw.a8, "شيلة الحناتيش", "مهنا العتيبي وشبل الدواسر", false, getContext()));

        // Seven such entries sit at indexes 8, 17, 26, 35, 44, 53 and 62.
        data.add(new DataModel(0, "", "", true, getContext()));

        data.add(new DataModel(R.raw.a9, "العبي يابنت الخليج", "غزاي بن سحاب", false, getContext()));
        data.add(new DataModel(R.raw.a10, "شيلة التكرار", "عبدالعزيز العليوي", false, getContext()));
        data.add(new DataModel(R.raw.a11, "شيلة بوسه لي على خده", "علي البريكي", false, getContext()));
        data.add(new DataModel(R.raw.a12, "خذيت قلبي", "فلاح المسردي", false, getContext()));
        data.add(new DataModel(R.raw.a13, "شيلة صادق الحب", "روعة", false, getContext()));
        data.add(new DataModel(R.raw.a14, "ربعي الي تنطح الموت", "غزاي بن سحاب", false, getContext()));
        data.add(new DataModel(R.raw.a15, "شيلة يا نجم", "روعة", false, getContext()));
        data.add(new DataModel(R.raw.a16, "شيلة ياقاف دندن", "مخلد الشراري", false, getContext()));

        data.add(new DataModel(0, "", "", true, getContext()));

        data.add(new DataModel(R.raw.a17, "فنجال الوداع", "عبدالعزيز بن وهاس", false, getContext()));
        data.add(new DataModel(R.raw.a18, "شيله حن قلبي ياوليفي", "بندر اليامي", false, getContext()));
        data.add(new DataModel(R.raw.a19, "عنق الريم", "عبدالله ال مخلص وعبدالله الجفراني", false, getContext()));
        data.add(new DataModel(R.raw.a20, "شيلة اضرب القاع", "فهد بن فصل", false, getContext()));
        data.add(new DataModel(R.raw.a21, "غابوا عنا ورحلوا", "محمد القحطاني", false, getContext()));
        data.add(new DataModel(R.raw.a22, "شيلة هاي هاي", "خالد الشلية", false, getContext()));
        data.add(new DataModel(R.raw.a23, "شيلة اهمه", "مقرن الشواطي", false, getContext()));
        data.add(new DataModel(R.raw.a24, "شيلة خذيناها بدق خشوم", "شبل الدواسر", false, getContext()));

        data.add(new DataModel(0, "", "", true, getContext()));

        data.add(new DataModel(R.raw.a25, "شيله لا صورت بسنابها", "خالد الشليه", false, getContext()));
        data.add(new DataModel(R.raw.a26, "يالغالي على هونك", "سلطان البريكي", false, getContext()));
        data.add(new DataModel(R.raw.a27, "مطوعين الشدايد", "مهنا العتيبي", false, getContext()));
        data.add(new DataModel(R.raw.a28, "ياما عطينا", "جابر بن صبح", false, getContext()));
        data.add(new DataModel(R.raw.a29, "الا يازين", "مفلح المشعلي و علي الواهبي", false, getContext()));
        data.add(new DataModel(R.raw.a30, "شيلة هاتو لي الشاص", "نايف الجلاب", false, getContext()));
        data.add(new DataModel(R.raw.a31, "شيلة لك القلب", "عبدالعزيز العليوي", false, getContext()));
        data.add(new DataModel(R.raw.a32, "يابنت ياللي يمنا ماتلدين", "مشاري بن نافل", false, getContext()));

        data.add(new DataModel(0, "", "", true, getContext()));

        data.add(new DataModel(R.raw.a33, "تناديك", "روعة", false, getContext()));
        data.add(new DataModel(R.raw.a34, "سرها ياهاجسي - مسرع", "روعة", false, getContext()));
        data.add(new DataModel(R.raw.a35, "اعلنت لك حبي", "روعة", false, getContext()));
        data.add(new DataModel(R.raw.a36, "شيلة الوجه السفور", "روعة", false, getContext()));
        data.add(new DataModel(R.raw.a37, "شيلة وينهم واخبارهم", "اداء سلطان البريكي", false, getContext()));
        data.add(new DataModel(R.raw.a38, "شيلة ياهاجسي لاهنت", "فلاح المسردي", false, getContext()));
        data.add(new DataModel(R.raw.a39, "مزيونه", "علي البريكي واحمد مهدي", false, getContext()));
        data.add(new DataModel(R.raw.a40, "شيله مدري المحب", "روعة", false, getContext()));

        data.add(new DataModel(0, "", "", true, getContext()));

        data.add(new DataModel(R.raw.a41, "ودعتك الله", "صالح اليامي", false, getContext()));
        data.add(new DataModel(R.raw.a42, "يا عود الرمان", "سلمان الباهلي", false, getContext()));
        data.add(new DataModel(R.raw.a43, "نور القمر من جبينه - مسرع", "روعة", false, getContext()));
        data.add(new DataModel(R.raw.a44, "الأماني", "عبد العزيز العليوي", false, getContext()));
        data.add(new DataModel(R.raw.a45, "المرهف الطاغي", "حمزة العزي و بندر اليامي", false, getContext()));
        data.add(new DataModel(R.raw.a46, "تدلل ياعمري", "علي البريكي", false, getContext()));
        data.add(new DataModel(R.raw.a47, "ليل الغياب", "عذب الاخدود وشبل آل عبية", false, getContext()));
        data.add(new DataModel(R.raw.a48, "مشتاق", "معاذ الجماز", false, getContext()));

        data.add(new DataModel(0, "", "", true, getContext()));

        // The single entry after the last group, at index 63, the final one of 64 rows.
        data.add(new DataModel(R.raw.a1, "شيلة عجل الرده", "جابر بن صبح", false, getContext()));

        // The adapter is attached before the rows are added; adding data afterwards fills it in
        // list order, so adapter position n is data index n.
        mItemAdapter = new ItemAdapter<>();
        mRecyclerView.setAdapter(mItemAdapter.wrap(mFastAdapter));
        mItemAdapter.add(data);

    }

    /**
     * Moves the playing mark from lastPosition to position without calling MainActivity, so the
     * bar and audio are left unchanged. It requires lastPosition to hold a valid index, as it does
     * after any tap; with lastPosition 9 and position 10, row 9 is cleared and rebound, row 10 is
     * set playing and rebound, and lastPosition becomes 10. If both are equal, the flag is cleared
     * then set again, so that row ends up playing.
     */
    public void changeCurrentSong(int position) {

        mItemAdapter.getAdapterItem(lastPosition).setPlaying(false);
        mFastAdapter.notifyAdapterItemChanged(lastPosition);
        mItemAdapter.getAdapterItem(position).setPlaying(true);
        lastPosition = position;
        mFastAdapter.notifyAdapterItemChanged(position);

    }

}

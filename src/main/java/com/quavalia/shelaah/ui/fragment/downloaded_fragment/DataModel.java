/*
 * One row of the downloaded-songs list in FastAdapter. A row is either a song, with a local file,
 * a name, a singer and a playing flag, or an ad. Both kinds share one type id and one layout.
 * bindView therefore switches that layout between the song views and the ad views, and unbindView
 * resets it so a recycled holder carries nothing over. An ad row loads an AdMob banner when online
 * and shows a StartApp banner only when AdMob has no fill. The fragment toggles the playing flag,
 * which appears as a pause or play icon on the next bind.
 */
package com.quavalia.shelaah.ui.fragment.downloaded_fragment;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavalia.shelaah.R;
import com.quavalia.shelaah.utils.Utilities;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.startapp.android.publish.ads.banner.Banner;

import java.io.File;
import java.util.List;

public class DataModel extends AbstractItem<DataModel, DataModel.ViewHolder> {

    /**
     * Used only for the connectivity check before an ad row loads its banner.
     */
    private Context mContext;

    /**
     * When true, bindView shows only the ad views and ignores music, name and singer. The fragment
     * passes null and empty strings for such rows.
     */
    private boolean isAds;
    private String nasheedName;
    private String nasheedSinger = "روعة";

    //if this model is playing
    private boolean isPlaying;
    /**
     * Local mp3 for a song row; null for ad rows.
     */
    private File music;

    public DataModel(File music, String nasheedName, String nasheedSinger, boolean isAds, Context mContext) {
        this.music = music;
        this.nasheedName = nasheedName;
        this.nasheedSinger = nasheedSinger;
        // Every row starts paused; only the fragment's click handling and changeCurrentSong change
        // this.
        this.isPlaying = false;
        this.isAds = isAds;
        this.mContext = mContext;
    }

    public boolean isAds() {
        return isAds;
    }

    public void setAds(boolean ads) {
        isAds = ads;
    }

    public String getNasheedName() {
        return nasheedName;
    }

    public void setNasheedName(String nasheedName) {
        this.nasheedName = nasheedName;
    }

    public File getMusic() {
        return music;
    }

    public void setMusic(File music) {
        this.music = music;
    }

    public String getNasheedSinger() {
        return nasheedSinger;
    }

    public void setNasheedSinger(String nasheedSinger) {
        this.nasheedSinger = nasheedSinger;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    @Override
    public int getType() {
        // Song rows and ad rows return the same id, so RecyclerView may hand a holder used by one
        // kind to the other. This is why both halves of the layout are set on every bind.
        return R.id.fastadapter_sample_item_id;
    }

    @Override
    public int getLayoutRes() {
        // One layout holds both the song card content and the ad container.
        return R.layout.downloaded_nasheed_item;
    }

    @Override
    public void bindView(final ViewHolder viewHolder, List<Object> payloads) {

        super.bindView(viewHolder, payloads);

        if (isAds()) {
            // hide main layout, show ad layout
            viewHolder.mMainLL.setVisibility(View.GONE);
            viewHolder.mAdLL.setVisibility(View.VISIBLE);
            // Offline, the whole card is hidden rather than leaving an empty ad slot.
            if (Utilities.checkConnection(mContext)) {

                // A fresh request is made every time the ad row is bound, so scrolling it back
                // into view loads again.
                AdRequest adRequest = new AdRequest.Builder().build();
                viewHolder.mAdView.loadAd(adRequest);

                viewHolder.mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        viewHolder.mAdView.setVisibility(View.GONE);
                        // Only on AdMob's "no fill" does the StartApp banner take the
                        // slot; other errors leave it empty.
                        if (i == AdRequest.ERROR_CODE_NO_FILL) {
                            viewHolder.mBanner.showBanner();
                        }

                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // A loaded AdMob banner takes the slot, and the StartApp banner is hidden
                        // so only one ad shows.
                        viewHolder.mAdView.setVisibility(View.VISIBLE);

                        viewHolder.mBanner.hideBanner();
                        viewHolder.mBanner.setVisibility(View.GONE);

                    }
                });
                // The card is set visible again because unbindView hides it.
                viewHolder.mMainCV.setVisibility(View.VISIBLE);
            } else
                viewHolder.mMainCV.setVisibility(View.GONE);
        } else {

            // show main layout, hide ad layout
            viewHolder.mMainCV.setVisibility(View.VISIBLE);
            viewHolder.mMainLL.setVisibility(View.VISIBLE);

            // A holder last used for an ad row may still show its banners, so they are hidden for
            // song rows.
            viewHolder.mAdView.setVisibility(View.GONE);
            viewHolder.mBanner.hideBanner();
            viewHolder.mBanner.setVisibility(View.GONE);

            viewHolder.mAdLL.setVisibility(View.GONE);

            // The singer and song name come straight from the constructor. For a file named
            // "A_B.mp3", the fragment passes singer "A" and name "B".
            viewHolder.mSingerName.setText(nasheedSinger);
            viewHolder.mSongName.setText(nasheedName);

            //change play button icon
            if (isPlaying())
                viewHolder.mSongStatus.setBackgroundResource(R.drawable.ic_pause);
            else
                viewHolder.mSongStatus.setBackgroundResource(R.drawable.ic_play);

        }

    }

    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);
        // The singer text is cleared and the icon reset to play. The song name is left as is and
        // overwritten on the next bind.
        holder.mSingerName.setText(null);
        holder.mSongStatus.setBackgroundResource(R.drawable.ic_play);

        // Everything stays hidden until the next bindView chooses which half to show.
        holder.mMainCV.setVisibility(View.GONE);

        holder.mAdView.setVisibility(View.GONE);

        holder.mBanner.setVisibility(View.GONE);

        holder.mAdLL.setVisibility(View.GONE);

        holder.mBanner.hideBanner();
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    /**
     * Looks up both the song and the ad views once for each inflated layout, since every row's
     * layout contains both.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        private CardView mMainCV;

        private TextView mSingerName;
        private TextView mSongName;

        private ImageView mSongStatus;

        private AdView mAdView;

        private Banner mBanner;

        /**
         * mMainLL holds the song content and mAdLL holds the ad views.
         */
        private LinearLayout mMainLL, mAdLL;

        public ViewHolder(View view) {
            super(view);

            mSingerName = (TextView) view.findViewById(R.id.tv_name_singer);
            mSongName = (TextView) view.findViewById(R.id.tv_name);

            mSongStatus = (ImageView) view.findViewById(R.id.songs_status_iv);

            mAdView = (AdView) view.findViewById(R.id.adView);

            mBanner = (Banner) view.findViewById(R.id.startAppBanner);

            mMainLL = (LinearLayout) view.findViewById(R.id.main_ll);
            mAdLL = (LinearLayout) view.findViewById(R.id.ad_ll);

            // Card around the row; hidden for offline ad rows and on unbind.
            mMainCV = (CardView) view.findViewById(R.id.card);
        }
    }

}

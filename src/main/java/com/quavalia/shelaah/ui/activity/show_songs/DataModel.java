/*
 * A FastAdapter list row for the songs screen that shows either a song or an ad in one shared
 * layout. bindView takes the ad branch when isAds is set: it loads an AdMob banner if a connection
 * exists and falls back to a StartApp banner on no fill, or hides the whole card when offline.
 * Otherwise it shows singer, song name and a play or pause icon taken from isPlaying. Recycled
 * holders may last have shown the other kind of row, so every branch sets the visibility of each
 * view it depends on, and unbindView puts the holder back into a hidden, reset state. The context
 * is kept only for the connection check.
 */
package com.quavalia.shelaah.ui.activity.show_songs;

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

import java.util.List;

public class DataModel extends AbstractItem<DataModel, DataModel.ViewHolder> {
    private String nasheedName;
    private String music;
    /**
     * The only constructor overwrites this default with its argument.
     */
    private String nasheedSinger = "روعة";
    private boolean isPlaying;
    private boolean isAds;
    private Context mContext;


    /**
     * Argument order is music, then name, then singer; every item starts as not playing.
     */
    public DataModel(String music, String nasheedName, String nasheedSinger, boolean isAds, Context mContext) {
        this.music = music;
        this.nasheedName = nasheedName;
        this.nasheedSinger = nasheedSinger;
        isPlaying = false;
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

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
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
        // Song rows and ad rows share one type and one layout, so holders move between the two
        // kinds of row.
        return R.id.fastadapter_sample_item_id;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.song_show_item;
    }

    @Override
    public void bindView(final ViewHolder holder, List<Object> payloads) {

        super.bindView(holder, payloads);

        // Ad row: the song content is hidden and the ad container shown.
        if (isAds()) {

            holder.mMainLL.setVisibility(View.GONE);
            holder.mAdLL.setVisibility(View.VISIBLE);
            // Without a connection no ad is requested and the whole card is hidden, so the row
            // shows nothing.
            if (Utilities.checkConnection(mContext)) {
                AdRequest adRequest = new AdRequest.Builder().build();
                // A new request is made on every bind of an ad row, including rebinds of the same
                // item.
                holder.mAdView.loadAd(adRequest);
                holder.mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        // The AdMob view is hidden on every failure so that no empty ad slot stays
                        // on screen.
                        holder.mAdView.setVisibility(View.GONE);
                        // After a failure the AdMob view is hidden; only no fill brings up the
                        // StartApp banner instead.
                        if (i == AdRequest.ERROR_CODE_NO_FILL)
                            holder.mBanner.showBanner();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        holder.mAdView.setVisibility(View.VISIBLE);
                        // Once AdMob loads, the StartApp banner is hidden so that only one ad is
                        // visible.
                        holder.mBanner.hideBanner();
                        holder.mBanner.setVisibility(View.GONE);
                    }
                });
                holder.mMainCV.setVisibility(View.VISIBLE);
            } else {
                holder.mMainCV.setVisibility(View.GONE);
            }
        } else {
            // Song row: ad views are hidden explicitly because this holder may last have held an
            // ad row.
            holder.mMainCV.setVisibility(View.VISIBLE);
            holder.mMainLL.setVisibility(View.VISIBLE);
            holder.mAdView.setVisibility(View.GONE);
            holder.mBanner.setVisibility(View.GONE);
            holder.mBanner.hideBanner();
            holder.mAdLL.setVisibility(View.GONE);
            holder.mSingerName.setText(nasheedSinger);
            holder.mSongName.setText(nasheedName);

            // The icon follows isPlaying at bind time, so after setPlaying the item must be
            // rebound before the icon changes.
            if (isPlaying())
                holder.mSongStatus.setBackgroundResource(R.drawable.ic_pause);
            else
                holder.mSongStatus.setBackgroundResource(R.drawable.ic_play);
        }
    }

    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);

        // Only the singer text is cleared; the next bindView sets the song name and every
        // visibility again.
        holder.mSingerName.setText(null);
        holder.mSongStatus.setBackgroundResource(R.drawable.ic_play);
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
     * Looks up each child view once per inflated row so binds avoid repeated findViewById calls.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mSingerName;
        private TextView mSongName;
        private ImageView mSongStatus;
        private AdView mAdView;
        private Banner mBanner;
        private LinearLayout mMainLL, mAdLL;
        private CardView mMainCV;

        public ViewHolder(View view) {
            super(view);

            // Every id must exist in song_show_item; a missing one yields null here and a crash
            // when it is bound.
            mSingerName = (TextView) view.findViewById(R.id.tv_name_singer);
            mSongName = (TextView) view.findViewById(R.id.tv_name);
            mSongStatus = (ImageView) view.findViewById(R.id.songs_status_iv);
            mAdView = (AdView) view.findViewById(R.id.adView);
            mBanner = (Banner) view.findViewById(R.id.startAppBanner);
            mMainLL = (LinearLayout) view.findViewById(R.id.main_ll);
            mAdLL = (LinearLayout) view.findViewById(R.id.ad_ll);
            mMainCV = (CardView) view.findViewById(R.id.card);
        }
    }
}

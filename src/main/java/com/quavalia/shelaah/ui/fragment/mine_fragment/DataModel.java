/*
 * One FastAdapter list item that renders either a song row (singer, song name, play or pause icon)
 * or an ad row, chosen by isAds. bindView sets visibility for the chosen kind. For an ad row it
 * loads an AdMob banner only when Utilities.checkConnection passes, and shows the StartApp banner
 * when AdMob reports no fill. unbindView hides the card and ad views and resets the icon. A
 * recycled holder therefore starts from the same state whichever kind it showed before. isPlaying
 * is only read at bind time, so a change appears after the item is rebound.
 */
package com.quavalia.shelaah.ui.fragment.mine_fragment;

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

@SuppressWarnings("ALL")
public class DataModel extends AbstractItem<DataModel, DataModel.ViewHolder> {
    private int music;
    /**
     * The only constructor overwrites this default with SingerName.
     */
    private String nasheedSinger = "روعة";
    private String nasheedName;
    private boolean isPlaying, isAds;
    /**
     * Used only for the connection check before an ad request.
     */
    private Context mContext;

    public DataModel(int music, String nasheedName, String SingerName, boolean isAds, Context context) {
        this.music = music;
        this.nasheedName = nasheedName;
        this.nasheedSinger = SingerName;
        // New items start stopped, so the first bind shows the play icon.
        this.isPlaying = false;
        this.isAds = isAds;
        this.mContext = context;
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

    public int getMusic() {
        return music;
    }

    public void setMusic(int music) {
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
        // Song rows and ad rows share this one type id, so a holder can be reused for either kind;
        // each bind branch therefore sets every view's visibility itself.
        return R.id.fastadapter_sample_item_id;
    }

    /**
     * defines the layout which will be used for this item in the list
     */
    @Override
    public int getLayoutRes() {
        return R.layout.nasheed_item;
    }

    @Override
    public void bindView(final ViewHolder viewHolder, List<Object> payloads) {
        super.bindView(viewHolder, payloads);

        if (isAds()) {
            viewHolder.mMainLL.setVisibility(View.GONE);
            viewHolder.mAdLL.setVisibility(View.VISIBLE);
            // With no connection the whole card is hidden, so an ad row takes no space.
            if (Utilities.checkConnection(mContext)) {
                // A fresh request is made on every bind, so scrolling an ad row back into view
                // loads a new ad.
                AdRequest adRequest = new AdRequest.Builder().build();
                viewHolder.mAdView.loadAd(adRequest);
                viewHolder.mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        viewHolder.mAdView.setVisibility(View.GONE);
                        // Only a no-fill error brings in the StartApp banner; other errors leave
                        // the AdMob view gone with no fallback.
                        if (i == AdRequest.ERROR_CODE_NO_FILL)
                            viewHolder.mBanner.showBanner();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Showing AdMob and hiding StartApp keeps a single ad visible even if the
                        // fallback had been shown earlier.
                        viewHolder.mAdView.setVisibility(View.VISIBLE);
                        viewHolder.mBanner.hideBanner();
                        viewHolder.mBanner.setVisibility(View.GONE);
                    }
                });
                viewHolder.mMainCV.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mMainCV.setVisibility(View.GONE);
            }

        } else {
            // The holder may last have shown an ad row, so the song branch hides every ad view
            // explicitly.
            viewHolder.mMainCV.setVisibility(View.VISIBLE);
            viewHolder.mMainLL.setVisibility(View.VISIBLE);
            viewHolder.mAdView.setVisibility(View.GONE);
            viewHolder.mBanner.hideBanner();
            viewHolder.mBanner.setVisibility(View.GONE);
            viewHolder.mAdLL.setVisibility(View.GONE);
            viewHolder.mSingerName.setText(nasheedSinger);
            viewHolder.mSongName.setText(nasheedName);
            // The pause icon marks the playing song and the play icon every other song.
            if (isPlaying())
                viewHolder.mSongStatus.setBackgroundResource(R.drawable.ic_pause);
            else
                viewHolder.mSongStatus.setBackgroundResource(R.drawable.ic_play);
        }

    }

    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);
        // mSongName is not cleared here; the next song bind overwrites it.
        holder.mSingerName.setText(null);
        holder.mSongStatus.setBackgroundResource(R.drawable.ic_play);
        // The card stays hidden until bindView shows it again, either for a song row or for an ad
        // row with a connection.
        holder.mMainCV.setVisibility(View.GONE);
        holder.mAdView.setVisibility(View.GONE);
        holder.mBanner.setVisibility(View.GONE);
        holder.mAdLL.setVisibility(View.GONE);
        holder.mBanner.hideBanner();
    }

    //return the viewHolder which will be used to store references to the view items of our item layout
    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    /**
     * Caches the song views and both ad views from nasheed_item so every bind can switch between
     * them without further lookups.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mSingerName, mSongName;
        private ImageView mSongStatus;
        private AdView mAdView;
        private Banner mBanner;
        private LinearLayout mMainLL, mAdLL;
        private CardView mMainCV;

        public ViewHolder(View view) {
            super(view);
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

/*
 * Binds the category cards (title and icon) into a RecyclerView and, on a tap, opens either the
 * song list or the singer list, showing an interstitial ad first when one has finished loading.
 * The click handler stores the tapped title and a prepared intent in fields. openActivity then
 * reads those fields, either right away or later from the ad's close callback. For that reason a
 * click must always set them before openActivity runs. The ad is requested at construction and
 * again after each close, so a loaded ad can be ready for the next tap.
 */
package com.quavalia.shelaah.ui.fragment.maw_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalia.shelaah.R;
import com.quavalia.shelaah.ui.activity.main.MainActivity;
import com.quavalia.shelaah.ui.activity.show_singers.ShowSingersActivity;
import com.quavalia.shelaah.ui.activity.show_songs.ShowSongsActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;

public class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {
    private ArrayList<DataModel> data;
    private Context mContext;
    private Activity mActivity;
    /**
     * mIntent, tag and title are shared by every card and overwritten on each tap, so openActivity
     * acts on the most recent tap only.
     */
    private Intent mIntent;

    private InterstitialAd mInterstitialAd;
    private String tag;
    private String title;

    /**
     * a must be a MainActivity because the click handler casts it; it also hosts the interstitial
     * and the StartApp fallback.
     */
    public DataAdapter(ArrayList<DataModel> data, Context c, Activity a) {
        this.data = data;
        this.mContext = c;
        this.mActivity = a;
        //set up the interstitial ad shown before opening a category
        mInterstitialAd = new InterstitialAd(mActivity);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading the next ad before opening the screen lets a later tap show an ad too.
                requestNewInterstitial();
                openActivity();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Only a no-fill error falls back to a StartApp ad. Other load failures just leave
                // isLoaded() false, so taps open the screen directly.
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL)
                    StartAppAd.showAd(a);
            }
        });
        requestNewInterstitial();
    }

    /**
     * Loading is asynchronous: isLoaded() stays false until the request completes, and taps in
     * that window skip the ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public DataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.maw_item, parent, false);
        return new DataAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DataAdapter.ViewHolder holder, final int position) {
        holder.tv_title.setText(data.get(position).getTitle());

        holder.image_iv.setBackgroundResource(data.get(position).getIcon());
        // The title is kept on the card view itself, so the listener reads the title of whatever
        // item this holder is currently bound to.
        holder.root.setTag(data.get(position).getTitle());
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appending "" turns the Object tag into a String.
                title = v.getTag() + "";
                tag = "";
                mIntent = new Intent(mContext, ShowSongsActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mIntent.putExtra("title", title);
                MainActivity.isOpenNewActivity = true;
                ((MainActivity) mActivity).hideBottom();
                // With an ad ready, opening is deferred to onAdClosed; otherwise the screen opens
                // at once.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    openActivity();
                }
            }
        });

    }

    /**
     * Maps the tapped title to a tag extra for the songs screen; for example, the third song
     * branch puts tag "speed". The singers title replaces mIntent with one for
     * ShowSingersActivity, which carries no title or tag. A title matching no branch starts
     * nothing.
     */
    private void openActivity() {
        if (title.equals("الأكثر إستماعاً")) {
            tag = "most";
            mIntent.putExtra("tag", tag);
            mContext.startActivity(mIntent);
        } else if (title.equals("شيلات حب")) {
            tag = "love";
            mIntent.putExtra("tag", tag);
            mContext.startActivity(mIntent);
        } else if (title.equals("شيلات مسرعة")) {
            tag = "speed";
            mIntent.putExtra("tag", tag);
            mContext.startActivity(mIntent);

        } else if (title.equals("شيلات حزينة")) {
            tag = "sad";
            mIntent.putExtra("tag", tag);
            mContext.startActivity(mIntent);

        } else if (title.equals("شيلات حماسية طرب")) {
            tag = "tarb";
            mIntent.putExtra("tag", tag);
            mContext.startActivity(mIntent);

        } else if (title.equals("المنشدين")) {
            mIntent = new Intent(mContext, ShowSingersActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(mIntent);

        }
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }


    /**
     * Looks up the card's views once per inflated maw_item layout so binding does not repeat
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private ImageView image_iv;
        private CardView root;

        public ViewHolder(View v) {
            super(v);
            tv_title = (TextView) v.findViewById(R.id.tv_name);

            image_iv = (ImageView) v.findViewById(R.id.image_iv);
            root = (CardView) v.findViewById(R.id.card);

        }
    }

}

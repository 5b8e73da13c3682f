/*
 * Builds one FastAdapter grid cell from a singer's name, picture url and song count. FastAdapter
 * takes the item's type and layout, makes a ViewHolder that looks up the three views once, and
 * then calls bindView to fill them. The picture is loaded by Picasso with the context given at
 * construction.
 */
package com.quavalia.shelaah.ui.activity.show_singers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalia.shelaah.R;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One cell of the singers grid: the singer's name, picture and number of stored songs.
 */
public class DataModel extends AbstractItem<DataModel, DataModel.ViewHolder> {
    private String name;
    private String image;
    private int songsCount;
    private Context mContext;

    public DataModel(String name, String image, int songsCount, Context context) {
        this.name = name;
        this.image = image;
        this.songsCount = songsCount;
        this.mContext = context;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getType() {
        // FastAdapter groups items by this id when it reuses view holders, and every item of this
        // class returns the same one.
        return R.id.fastadapter_sample_item_id;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.singer_item;
    }

    @Override
    public void bindView(ViewHolder viewHolder, List<Object> payloads) {
        super.bindView(viewHolder, payloads);
        viewHolder.mName.setText(name);
        // The count is followed by a space and a fixed word, so 8 stored songs show as "8 شيلة",
        // the text the singers test checks.
        viewHolder.mCount.setText(songsCount + " شيلة");
        // Picasso loads the url asynchronously and sets the picture on the ImageView when it
        // arrives, so the view can be empty right after binding.
        Picasso.with(mContext).load(image).into(viewHolder.mImage);
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mName, mCount;
        private ImageView mImage;

        public ViewHolder(View view) {
            // Each view is looked up once per holder and then reused on every later bind.
            super(view);
            mName = (TextView) view.findViewById(R.id.tv_name);
            mCount = (TextView) view.findViewById(R.id.tv_count);
            mImage = (ImageView) view.findViewById(R.id.image_iv);
        }
    }
}

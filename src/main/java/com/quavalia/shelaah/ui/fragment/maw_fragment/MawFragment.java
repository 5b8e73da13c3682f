package com.quavalia.shelaah.ui.fragment.maw_fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavalia.shelaah.R;

import java.util.ArrayList;

/**
 * Shows the six categories in a two-column grid, which lays them out in three rows.
 */
public class MawFragment extends Fragment {
    public static boolean isFirst = true;
    private RecyclerView mRecyclerView;
    private ArrayList<DataModel> data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_maw, container, false);
        // Must run before setupAdapter, which attaches the adapter to the mRecyclerView created
        // here.
        setupRecyclerView(v);
        setupAdapter();
        return v;
    }

    private void setupRecyclerView(View v) {
        //instantiate the RecyclerView
        mRecyclerView = (RecyclerView) v.findViewById(R.id.card_recycler_view);

        //apply this to make recyclerView more optimized but keep in mind that you should not use when item sizes are changing
        mRecyclerView.setHasFixedSize(true);

        //set the layout manager to your recyclerView
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
    }

    private void setupAdapter() {
        //create our category list
        data = new ArrayList<>();
        // These titles must match DataAdapter.openActivity character for character. List order
        // sets grid position; for example, index 1 is the right-hand cell of the first row.
        data.add(new DataModel(R.drawable.ic_most, "الأكثر إستماعاً"));
        data.add(new DataModel(R.drawable.ic_monshedeen, "المنشدين"));
        data.add(new DataModel(R.drawable.ic_love, "شيلات حب"));
        data.add(new DataModel(R.drawable.ic_speed, "شيلات مسرعة"));
        data.add(new DataModel(R.drawable.ic_sad, "شيلات حزينة"));
        data.add(new DataModel(R.drawable.ic_tarab, "شيلات حماسية طرب"));

        //create our new adapter
        RecyclerView.Adapter<DataAdapter.ViewHolder> adapter = new DataAdapter(data, getContext(), getActivity());
        //attach the adapter to the recyclerview to populate items
        mRecyclerView.setAdapter(adapter);

    }


}

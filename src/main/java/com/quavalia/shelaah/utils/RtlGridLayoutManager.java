package com.quavalia.shelaah.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid laid out right to left, so the first item sits in the right-hand column.
 */
public class RtlGridLayoutManager extends GridLayoutManager {

    public RtlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    protected boolean isLayoutRTL() {
        return true;
    }
}

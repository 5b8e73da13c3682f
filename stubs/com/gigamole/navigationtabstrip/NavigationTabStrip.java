// Stand-in for the NavigationTabStrip library, which no registry serves: a row of the titles given
// by the layout's nts_titles array, marking the pager's page and moving the pager on a tap.
package com.gigamole.navigationtabstrip;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NavigationTabStrip extends LinearLayout {
    private ViewPager mViewPager;

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        int titlesAttr = context.getResources().getIdentifier("nts_titles", "attr", context.getPackageName());
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{titlesAttr});
        CharSequence[] titles = array.getTextArray(0);
        array.recycle();
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView title = new TextView(context);
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 24, 0, 24);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabIndex(index, false);
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(index);
                    }
                }
            });
            addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * The force argument is ignored here; in the library it sets the tab without the indicator
     * animation.
     */
    public void setTabIndex(int index, boolean force) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
            ((TextView) getChildAt(i)).setTextColor(i == index ? 0xFFFFFFFF : 0xB3FFFFFF);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        setTabIndex(viewPager.getCurrentItem(), true);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTabIndex(position, false);
            }
        });
    }
}

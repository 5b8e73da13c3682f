package com.quavalia.shelaah;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavalia.shelaah.ui.activity.main.MainActivity;

import org.junit.Test;

/**
 * The start: launches SplashActivity as a first launch on a phone, lets it download the lists
 * from the content server and open MainActivity, then prints what the main screen shows.
 * Run by the README's start command; not part of the tests.
 */
public class ShelaahStart extends AppHost {

    @Test
    public void start() throws Exception {
        MainActivity main = firstLaunch();
        idle(100);

        ViewGroup tabs = main.findViewById(R.id.main_nts);
        ViewPager pager = main.findViewById(R.id.vp);
        StringBuilder out = new StringBuilder("\n== Main screen ==\nTabs:");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            out.append("  ").append(tab.isSelected() ? "[" + tab.getText() + "]" : tab.getText());
        }
        out.append("\nOpen page: ").append(pager.getCurrentItem()).append(" of ").append(pager.getAdapter().getCount());
        out.append("\nBundled songs:\n");
        RecyclerView list = page(main, 2);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            TextView name = holder.itemView.findViewById(R.id.tv_name);
            TextView singer = holder.itemView.findViewById(R.id.tv_name_singer);
            out.append(String.format("%3d  ", i)).append(name.getText().length() == 0 ? "(ad row)"
                    : name.getText() + " - " + singer.getText()).append('\n');
        }
        System.out.println(out);
    }
}

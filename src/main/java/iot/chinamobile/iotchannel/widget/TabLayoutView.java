/*
 * Stacks a fixed-mode TabLayout above a ViewPager that takes the remaining height; both are built
 * in the constructor. `setupTabs` copies the fragment and title lists, gives the pager a
 * FragmentPagerAdapter on the activity's fragment manager, and links the tabs to the pager, so tab
 * titles come from `getPageTitle`. `initTabs` only delegates to `setupTabs`.
 */
package iot.chinamobile.iotchannel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab strip above a pager of fragments, one tab per title (used by the order, message and
 * release lists).
 */
public class TabLayoutView extends LinearLayout {

    private final TabLayout tabLayout;
    private final ViewPager viewPager;

    public TabLayoutView(Context context) {
        this(context, null);
    }

    public TabLayoutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabLayout = new TabLayout(context);
        tabLayout.setBackgroundColor(Color.WHITE);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabTextColors(Color.parseColor("#FF333333"), Color.parseColor("#FF2F7BFF"));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FF2F7BFF"));
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        viewPager = new ViewPager(context);
        // A FragmentPagerAdapter adds its pages into the container by the container's id, so the
        // pager needs one. The generated id does not collide with resource ids.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Shows the fragments as pages with the titles as tabs, in the same order.
     */
    public void setupTabs(List<? extends Fragment> fragments, List<String> titles, FragmentActivity activity) {
        // The lists are copied, so later edits to the caller's lists do not change the adapter's
        // pages behind its back.
        final List<Fragment> pages = new ArrayList<>(fragments);
        final List<String> tabTitles = new ArrayList<>(titles);
        // Keeps every page except the current one alive; for example, 4 pages give a limit of 3.
        // The minimum of 1 covers empty or single-page lists, because the pager accepts no limit
        // below 1.
        viewPager.setOffscreenPageLimit(Math.max(1, pages.size() - 1));
        viewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // When there are fewer titles than fragments, the extra tabs show empty text
                // instead of throwing.
                return position < tabTitles.size() ? tabTitles.get(position) : "";
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Same as {@link #setupTabs}.
     */
    public void initTabs(List<? extends Fragment> fragments, List<String> titles, FragmentActivity activity) {
        setupTabs(fragments, titles, activity);
    }
}

/*
 * Mirrors the support fragment manager's back stack as a row of text crumbs inside a horizontal
 * scroll view. setActivity must come first. It registers the view as a back-stack listener, and
 * every back-stack change then rebuilds the whole row from the entries' breadcrumb titles. The
 * deepest crumb is drawn dark and is not tappable. Each other crumb pops the stack back to its own
 * entry. The row then scrolls to its right end, so the newest crumb stays in view.
 */
package iot.chinamobile.iotchannel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Breadcrumb row over the goods-type fragments: one crumb per back stack entry, labelled with the
 * entry's breadcrumb title. Tapping a crumb goes back to that level.
 */
public class CrumbView extends HorizontalScrollView implements FragmentManager.OnBackStackChangedListener {

    private final LinearLayout container;
    private FragmentManager fragmentManager;

    public CrumbView(Context context) {
        this(context, null);
    }

    public CrumbView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Follows the back stack of the activity's fragment manager.
     */
    public void setActivity(FragmentActivity activity) {
        // Unregisters from the previous manager first, so calling setActivity again does not leave
        // two managers driving the same row.
        if (fragmentManager != null) {
            fragmentManager.removeOnBackStackChangedListener(this);
        }
        fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);
        // Draws the entries already on the stack, since the listener only fires on later changes.
        updateCrumbs();
    }

    /**
     * The title of the deepest crumb, the type currently shown; empty before any entry.
     */
    public String getCurType() {
        if (fragmentManager == null || fragmentManager.getBackStackEntryCount() == 0) {
            return "";
        }
        // The last index is the top of the stack, the level now shown.
        CharSequence title = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getBreadCrumbTitle();
        return title == null ? "" : title.toString();
    }

    @Override
    public void onBackStackChanged() {
        updateCrumbs();
    }

    private void updateCrumbs() {
        // Rebuilt from scratch each time, so the row has exactly one crumb per entry after any
        // push or pop.
        container.removeAllViews();
        int count = fragmentManager.getBackStackEntryCount();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < count; i++) {
            final FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
            TextView crumb = new TextView(getContext());
            CharSequence title = entry.getBreadCrumbTitle();
            // Every crumb after the first is prefixed with " > " as the separator. A null title
            // shows as "null" after the separator.
            crumb.setText(i == 0 ? title : " > " + title);
            crumb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            crumb.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
            boolean last = i == count - 1;
            crumb.setTextColor(last ? Color.parseColor("#FF333333") : Color.parseColor("#FF2F7BFF"));
            if (!last) {
                // Flags 0 pop every entry above this one but keep this one, so its level becomes
                // the top.
                crumb.setOnClickListener(v -> fragmentManager.popBackStack(entry.getId(), 0));
            }
            container.addView(crumb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Posted so the scroll runs after the new crumbs are laid out; an immediate scroll would
        // use the old width.
        post(() -> fullScroll(FOCUS_RIGHT));
    }
}

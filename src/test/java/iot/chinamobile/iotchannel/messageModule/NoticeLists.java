package iot.chinamobile.iotchannel.messageModule;

import static iot.chinamobile.iotchannel.TestBackend.row;
import static iot.chinamobile.iotchannel.TestBackend.text;

import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;

/** The notice lists' tabs that the work notices (MessageActivity) and release notices (ReleaseActivity) share. */
public final class NoticeLists {
    private NoticeLists() {
    }

    /**
     * Matches by the "type" argument. The default 99 keeps fragments without that key from
     * matching -1, 0 or 1. Throws if no tab has the type.
     */
    private static Fragment fragment(FragmentActivity screen, int type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("type", 99) == type) return f;
        }
        throw new AssertionError("no list of type " + type);
    }

    /** The list of the tab whose fragment has this type (-1 all, 0 unread, 1 read), null before its view is made. */
    public static RecyclerView list(FragmentActivity screen, int type) {
        View v = fragment(screen, type).getView();
        // Null until the fragment has made its view, for example before its page has been shown.
        return v == null ? null : v.findViewById(R.id.mRecyclerView);
    }

    /** The title of row i. */
    public static String title(RecyclerView rows, int i) {
        return text(row(rows, i), R.id.tvMsgTitle);
    }

    /** The list's rows, without the loading footer SmartRecyclerView adds at the end. */
    public static int rowsOf(RecyclerView rv) {
        // -1 for a list not yet made, so waits on a row count stay false instead of throwing.
        return rv == null ? -1 : TestBackend.rowsOf(rv);
    }
}

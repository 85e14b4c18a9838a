package iot.chinamobile.iotchannel.stockPreOutModule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.areaInfoModule.CustomerSession;
import iot.chinamobile.iotchannel.homeModule.model.StoreBean;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** What the stock and station-transfer tests share: the chosen warehouse, taps on rows, dialogs and scans. */
public final class StockUi {
    private StockUi() {
    }

    /** The warehouse as InventoryManagerFragment passes it after the user chose it (U.getStoreList). */
    public static StoreBean tianhe() {
        return new StoreBean("g1", "", "W001", "天河仓", "1", 1);
    }

    /** The list inside a SmartRecyclerView (shown only once a page arrived, with a footer row after the data). */
    public static RecyclerView list(View root, int smartId) {
        return CustomerSession.rows(root.findViewById(smartId));
    }

    /** Row i of a list, laid out first as a screen would. */
    public static View row(RecyclerView rv, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        if (rv.findViewHolderForAdapterPosition(i) == null) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 4000);
        }
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Taps row i of a list. */
    public static void clickRow(RecyclerView rv, int i) {
        row(rv, i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view of the latest dialog shown (a choice, a confirmation). */
    public static void clickInDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the latest dialog shows this message. */
    public static void awaitDialog(String content) throws InterruptedException {
        TestBackend.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView text = d == null ? null : d.findViewById(R.id.tv_content);
            return text != null && content.equals(text.getText().toString());
        });
    }

    /** The scanner (or hand input) the screen opened answers with this code. */
    public static void scan(Activity screen, String code) {
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("result_qrcode", code));
    }
}

package iot.chinamobile.iotchannel.saleManagerModule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.google.gson.JsonObject;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.areaInfoModule.CustomerSession;
import iot.chinamobile.iotchannel.pickOutAndBuy.activity.OrderInputSnActivity;
import iot.chinamobile.iotchannel.qrcodeModule.activity.HandInputSnActivity;
import java.time.Duration;
import java.util.List;

/** What the sales tests share: handing results back to the screens the app opens, list rows, the newest order. */
public final class SalesFlow {
    private SalesFlow() {
    }

    /** Hands the result of the screen it started back to the caller, as Android does when it finishes. */
    public static void returnTo(Activity caller, Activity started) {
        Intent asked = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(asked, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** 手动输入 on the serial entry screen: the serials typed, back on it once it lists the given number of them. */
    public static void enterByHand(OrderInputSnActivity input, String serials, int listed) throws InterruptedException {
        input.findViewById(R.id.tv_hand_code_add).performClick();
        HandInputSnActivity hand = TestBackend.follow(input, HandInputSnActivity.class);
        ((EditText) hand.findViewById(R.id.inputSn)).setText(serials);
        hand.findViewById(R.id.btn_ok).performClick();
        returnTo(input, hand);
        RecyclerView entered = input.findViewById(R.id.rv_sn_code);
        TestBackend.idleUntil(() -> entered.getAdapter().getItemCount() == listed);
    }

    /**
     * The list of an order screen's first tab (its pager's first fragment), found through the tab's
     * SmartRecyclerView: the list is there before its first answer, when a loading view stands in its place.
     */
    public static RecyclerView firstTabList(FragmentActivity screen) {
        return CustomerSession.rows(screen.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.smartRecyclerView));
    }

    /** Row i of the list once the answer arrived and the list was scrolled to it and laid out. */
    public static RecyclerView.ViewHolder row(RecyclerView rv, int i) throws InterruptedException {
        TestBackend.idleUntil(() -> {
            if (rv.getAdapter() != null && rv.getAdapter().getItemCount() > i) rv.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return rv.findViewHolderForAdapterPosition(i) != null;
        });
        return rv.findViewHolderForAdapterPosition(i);
    }

    /** The list a view shows once its first answer arrived (lists are attached on their first content). */
    public static RecyclerView listIn(View parent) throws InterruptedException {
        TestBackend.idleUntil(() -> parent.findViewById(R.id.mRecyclerView) != null);
        return parent.findViewById(R.id.mRecyclerView);
    }

    /** Lets the main looper's clock run on (polls, throttles). */
    public static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The stand-in's newest sales order. */
    public static JsonObject newestOrder(BackendServer server) {
        List<JsonObject> rows = server.store.table("salesOrders");
        return rows.get(rows.size() - 1);
    }
}

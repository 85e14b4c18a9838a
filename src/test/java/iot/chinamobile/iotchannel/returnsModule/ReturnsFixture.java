package iot.chinamobile.iotchannel.returnsModule;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import backend.SalesEndpoints;
import com.google.gson.JsonObject;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.returnsModule.activity.ReturnsActivity;
import iot.chinamobile.iotchannel.returnsModule.fragment.ReturnListFragment;
import iot.chinamobile.iotchannel.returnsModule.api.ReturnApi;
import iot.chinamobile.iotchannel.returnsModule.api.ReturnManager;
import iot.chinamobile.iotchannel.saleManagerModule.api.OrderManager;
import java.util.List;
import pritania.kotlin.netlibrary.RetrofitManager;

/** What the after-sale tests share: a paid order to start from, and the screens' lists. */
final class ReturnsFixture {
    static final String PHONE_SN = "869512060001001";

    private ReturnsFixture() {
    }

    /**
     * Sells a Mate 60 Pro (serial PHONE_SN) and a 66W charger (batch) by scan-to-order through the stand-in,
     * and has the payment go through; answers the new order's id.
     */
    static String paidOrder(BackendServer server) {
        // The total is 6499 + 149 = 6648; only the phone carries a serialNo, the charger has none.
        String json = "{\"orderTotalPayPrice\":6648,\"provinceInfo\":\"44\",\"orderSubInfos\":[{"
                + "\"orderAuditbizInfo\":{\"consigneeRealname\":\"李客户\",\"consigneeTelphone\":\"13900000002\","
                + "\"customerPrivince\":\"广东省\",\"customerCity\":\"广州市\",\"customerArea\":\"天河区\",\"consigneeAdress\":\"体育西路1号\"},"
                + "\"orderItems\":["
                + "{\"skuUniqueId\":\"S10011\",\"skuId\":\"HW-M60P-GN-256\",\"number\":1,\"skuPrice\":6499,\"serialNo\":\"" + PHONE_SN + "\"},"
                + "{\"skuUniqueId\":\"S20011\",\"skuId\":\"HW-CHG-66W\",\"number\":1,\"skuPrice\":149}]}]}";
        // blockingFirst waits for the submit, so the order exists before it is marked paid.
        String orderId = OrderManager.INSTANCE.getOrderApi().submitOrder(RetrofitManager.stringToRequestBody(json)).blockingFirst().getBody().getOrderId();
        // Payment is marked straight in the store; an unpaid order is refused for after-sale, as
        // SO20241202000002 is.
        SalesEndpoints.markPaid(server.store, orderId);
        return orderId;
    }

    /** Applies for a return or an exchange of the order's phone through the app's API (as OderReasonActivity sends it). */
    static JsonObject applied(BackendServer server, String orderId, boolean exchange) {
        // Ids follow the order's forms: sub-order orderId + "01", the phone's item orderId +
        // "001".
        String body = "{\"operateUser\":\"张销售\",\"orderReturns\":{\"orderId\":\"" + orderId + "\",\"subOrderId\":\"" + orderId + "01\","
                + "\"orderReturnsItems\":[{\"orderItemId\":\"" + orderId + "001\",\"skuId\":\"HW-M60P-GN-256\",\"number\":1}]}}";
        ReturnApi api = ReturnManager.INSTANCE.getReturnManagerApi();
        (exchange ? api.submitExchange(RetrofitManager.stringToRequestBody(body)) : api.submitReturn(RetrofitManager.stringToRequestBody(body))).blockingFirst();
        return newestAfterSale(server);
    }

    /** The stand-in's newest after-sale. */
    static JsonObject newestAfterSale(BackendServer server) {
        List<JsonObject> rows = server.store.table("salesAfterSales");
        // The newest after-sale is the table's last row; an empty table throws
        // IndexOutOfBoundsException.
        return rows.get(rows.size() - 1);
    }

    /** The list of the 退换货处理 tab for the given after-sale status ("" for all). */
    static RecyclerView list(ReturnsActivity screen, String status) throws InterruptedException {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Tabs are told apart only by their "status" argument; "" is the all tab.
            if (f instanceof ReturnListFragment && status.equals(f.requireArguments().getString("status"))) {
                // The list is in the view once the first page arrived (a loading view stands in until then).
                TestBackend.idleUntil(() -> f.requireView().findViewById(R.id.mRecyclerView) != null);
                return f.requireView().findViewById(R.id.mRecyclerView);
            }
        }
        throw new AssertionError("no tab for status " + status);
    }
}

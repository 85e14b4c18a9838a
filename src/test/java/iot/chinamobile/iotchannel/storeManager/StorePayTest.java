/*
 * A Robolectric test that collects payment on a wholesale store order. The screen refuses cash
 * below the amount due, and it checks the bank-transfer form field by field before it requires a
 * voucher photo. The camera is answered by writing a JPEG to the Uri the screen supplies, and the
 * upload lands in storeVouchers. After confirming, the test shows that the pay request is recorded
 * but the screen does not move on while the order is unpaid; once StoreEndpoints.markPaid runs,
 * the success screen starts.
 */
package iot.chinamobile.iotchannel.storeManager;

import static iot.chinamobile.iotchannel.TestBackend.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import backend.StoreEndpoints;
import com.google.gson.JsonObject;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.saleManagerModule.SalesFlow;
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderPaySucceedActivity;
import iot.chinamobile.iotchannel.storeManager.activity.StoreOrderManageActivity;
import iot.chinamobile.iotchannel.storeManager.activity.StoreOrderPayActivity;
import java.io.OutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Collecting a wholesale store order (批发订单 → 立即收款): cash checked against the amount due, bank transfer with a voucher photo. */
@RunWith(RobolectricTestRunner.class)
public class StorePayTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so that tapping the photo field goes straight to the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TestBackend.signIn();
    }

    @Test
    public void bankTransferNeedsTheVoucherPhotoAndStaysUnpaidUntilConfirmed() throws Exception {
        Intent intent = new Intent(app, StoreOrderManageActivity.class).putExtra("sale_type", "批发").putExtra("store_dept", "S4401001");
        StoreOrderManageActivity manage = Robolectric.buildActivity(StoreOrderManageActivity.class, intent).setup().get();
        // Row 0 of the wholesale list is its only order, the one paid here.
        View row = SalesFlow.row(SalesFlow.firstTabList(manage), 0).itemView;
        row.findViewById(R.id.tv_order_to_pay).performClick();
        StoreOrderPayActivity pay = follow(manage, StoreOrderPayActivity.class);
        RecyclerView ways = pay.findViewById(R.id.rvPayWay);
        // The payment ways load asynchronously; the test needs both of them before it taps any.
        TestBackend.idleUntil(() -> ways.getAdapter() != null && ways.getAdapter().getItemCount() == 2);

        // Cash below the amount due (¥1200.00) is refused before anything is sent.
        SalesFlow.row(ways, 1).itemView.performClick();
        ((EditText) pay.findViewById(R.id.edt_price)).setText("1000");
        // The toast is read straight after the tap: 1000 is below the 1200.00 due, so nothing is
        // sent.
        pay.findViewById(R.id.btn_confirm_cash_pay).performClick();
        assertEquals("现金收款金额应大于等于应收金额", ShadowToast.getTextOfLatestToast());

        // Bank transfer: the form is checked field by field, then the voucher photo is required.
        pay.findViewById(R.id.tv_switch_pay_way).performClick();
        // Switching the way shows the list of ways again.
        TestBackend.idleUntil(() -> ways.getVisibility() == View.VISIBLE && ways.getAdapter().getItemCount() == 2);
        SalesFlow.row(ways, 0).itemView.performClick();
        pay.findViewById(R.id.btn_confirm_bank_pay).performClick();
        // The account is the first field checked; the holder and the serial are filled in before
        // the next attempt.
        assertEquals("未输入付款账号", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.edt_pay_account)).setText("6222020200112233445");
        ((EditText) pay.findViewById(R.id.edt_pay_man)).setText("广州智联科技有限公司");
        ((EditText) pay.findViewById(R.id.edt_bank_pay_num)).setText("ICBC20261201000123");
        pay.findViewById(R.id.btn_confirm_bank_pay).performClick();
        assertEquals("请上传付款凭证", ShadowToast.getTextOfLatestToast());

        // Photo by the camera: the app names the file, the camera writes it.
        pay.findViewById(R.id.edt_pay_image).performClick();
        // tvShareLink in the source dialog chooses the camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvShareLink).performClick();
        Intent camera = shadowOf(pay).getNextStartedActivityForResult().intent;
        // The same start is also recorded in the plain started-activities queue; it is taken out
        // here so that the later peeks only see screens started after this point.
        shadowOf(pay).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // A content Uri the camera app may write to; a file Uri would throw on leaving the app.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.LTGRAY);
        // Writes a 64×48 grey JPEG at quality 90 where the camera would have.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No result data, so the screen must read the photo back from the Uri it supplied.
        shadowOf(pay).receiveResult(camera, Activity.RESULT_OK, null);
        TestBackend.idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one voucher was uploaded.
        assertEquals(1, server.store.table("storeVouchers").size());

        pay.findViewById(R.id.btn_confirm_bank_pay).performClick();
        JsonObject order = server.store.find("storeOrders", "orderId", "SO202612010003");
        // The confirm is asynchronous; the test waits for the single pay request on the order.
        TestBackend.idleUntil(() -> order.getAsJsonArray("payRequests").size() == 1);
        JsonObject request = order.getAsJsonArray("payRequests").get(0).getAsJsonObject();
        assertEquals("06", request.get("type").getAsString());
        assertEquals("ICBC20261201000123", request.getAsJsonObject("payVoucherInfo").get("bankSerialNo").getAsString());
        // The request carries the typed serial and the uploaded voucher's path.
        assertTrue(request.getAsJsonObject("payVoucherInfo").get("filePath").getAsString().startsWith("/voucher/"));
        // After waiting, no screen has started and the order still has status 01: a pay request
        // alone does not complete payment.
        SalesFlow.wait(4500);
        TestBackend.idleUntil(() -> true);
        assertNull(shadowOf(pay).peekNextStartedActivity());
        assertEquals("01", order.get("status").getAsString());

        StoreEndpoints.markPaid(server.store, "SO202612010003");
        // Once the order is marked paid, the loop keeps waiting and idling until the pay screen
        // starts something.
        TestBackend.idleUntil(() -> {
            SalesFlow.wait(500);
            return shadowOf(pay).peekNextStartedActivity() != null;
        });
        follow(pay, OrderPaySucceedActivity.class);
        // The payment channel recorded on the order is the same code as the request's type.
        assertEquals("06", order.get("payChannel").getAsString());
    }
}

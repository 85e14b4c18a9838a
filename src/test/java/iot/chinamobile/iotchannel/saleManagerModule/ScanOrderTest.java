/*
 * Covers scan-to-order against the backend started in setUp. One test takes serials from a decoded
 * scanner frame and from hand input, fills in the buyer, submits, and pays by QR code, with
 * payment marked on the backend. Others cover refused serials and the buyer form's field checks,
 * the locate button's permission and provider checks, and a zero-amount order that is confirmed
 * without paying. Screens the app starts are picked up with follow, and their results are handed
 * back with returnTo. The submit and payScreen helpers create an order and open the pay screen
 * without going through the form.
 */
package iot.chinamobile.iotchannel.saleManagerModule;

import static iot.chinamobile.iotchannel.TestBackend.follow;
import static iot.chinamobile.iotchannel.saleManagerModule.SalesFlow.returnTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import backend.SalesEndpoints;
import cn.bingoogolapple.qrcode.zxing.ZXingView;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.qrcodeModule.activity.HandInputSnActivity;
import iot.chinamobile.iotchannel.qrcodeModule.activity.QRCodeScanActivity;
import iot.chinamobile.iotchannel.saleManagerModule.activity.InputOrderInfoActivity;
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderInputUserInfoActivity;
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderPayActivity;
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderPaySucceedActivity;
import iot.chinamobile.iotchannel.saleManagerModule.api.OrderManager;
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderBean;
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderPayInfoBean;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import pritania.kotlin.netlibrary.RetrofitManager;

/** Scan-to-order (Sales tab → 扫码下单): serials by scanner and by hand, buyer details, submit, pay by QR. */
@RunWith(RobolectricTestRunner.class)
public class ScanOrderTest {
    /**
     * Recreated for each test; the assertions read its orders and serials.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // Camera permission is granted before any test, so the scan screen finds it already
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TestBackend.signIn();
    }

    @Test
    public void scannedPhonesAreOrderedAndPaidByQrCode() throws Exception {
        InputOrderInfoActivity form = Robolectric.buildActivity(InputOrderInfoActivity.class, new Intent(app, InputOrderInfoActivity.class)).setup().get();
        RecyclerView goods = form.findViewById(R.id.rlvDataList);

        // One phone by the scanner (its frame decoded by zxing), one by hand.
        form.findViewById(R.id.btn_scan_add).performClick();
        QRCodeScanActivity scan = follow(form, QRCodeScanActivity.class);
        ZXingView camera = scan.findViewById(R.id.zxingView);
        // The encoder may widen the requested size, so the frame below is sized from the matrix's
        // own width and height, not from 480x120.
        BitMatrix code = new MultiFormatWriter().encode("869512060001001", BarcodeFormat.CODE_128, 480, 120);
        // A luminance-only buffer with one byte per pixel, at index y*width+x; if the width is
        // 480, pixel (3,1) sits at 483. Dark modules become 0 and light ones 255.
        byte[] frame = new byte[code.getWidth() * code.getHeight()];
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) frame[y * code.getWidth() + x] = (byte) (code.get(x, y) ? 0 : 255);
        }
        // Handing the frame straight to the view has zxing decode it with no camera, and the scan
        // screen then sets its result.
        camera.onPreviewFrame(frame, code.getWidth(), code.getHeight());
        returnTo(form, scan);
        // The form adds the scanned serial asynchronously; the wait holds until it is listed.
        TestBackend.idleUntil(() -> goods.getAdapter().getItemCount() == 1);

        form.findViewById(R.id.btn_hand_input).performClick();
        HandInputSnActivity hand = follow(form, HandInputSnActivity.class);
        ((EditText) hand.findViewById(R.id.inputSn)).setText("864133070001001");
        hand.findViewById(R.id.btn_ok).performClick();
        returnTo(form, hand);
        TestBackend.idleUntil(() -> goods.getAdapter().getItemCount() == 2);
        // Two phones are now listed, and the total reads ¥10498.00.
        assertEquals("¥10498.00", ((TextView) form.findViewById(R.id.tvPayPrice)).getText().toString());

        addBuyer(form);

        form.findViewById(R.id.btn_submit_order).performClick();
        // Submit is asynchronous; the next started screen shows that the order was created.
        TestBackend.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        JsonObject order = SalesFlow.newestOrder(server);
        // A new order starts at "01" with the buyer and both lines stored, and the scanned serial
        // moves to "2".
        assertEquals("01", order.get("status").getAsString());
        assertEquals("李客户", order.getAsJsonObject("customer").get("consigneeRealname").getAsString());
        assertEquals(2, order.getAsJsonArray("items").size());
        assertEquals("2", server.store.find("salesSerials", "devsno", "869512060001001").get("status").getAsString());

        // Paying by QR: the stand-in answers unpaid until the test's own call marks the order paid.
        OrderPayActivity pay = follow(form, OrderPayActivity.class);
        // The pay screen shows the id of the order just created.
        assertEquals(order.get("orderId").getAsString(), ((TextView) pay.findViewById(R.id.tv_order_id)).getText().toString());
        RecyclerView ways = pay.findViewById(R.id.rv_pay);
        // Picking the second of the three payment ways asks for a QR code, which arrives
        // asynchronously.
        SalesFlow.row(ways, 1).itemView.performClick(); // 微信支付
        assertEquals(3, ways.getAdapter().getItemCount());
        ImageView qr = pay.findViewById(R.id.iv_pay_code);
        TestBackend.idleUntil(() -> qr.getDrawable() != null);
        // Looper time and wall-clock time advance separately. The test idles the looper, sleeps
        // for real, then idles again briefly so that anything posted in the meantime runs.
        SalesFlow.wait(4500); // two polls
        Thread.sleep(300);
        SalesFlow.wait(10);
        // While the order is unpaid, polling starts no screen and the status stays "01".
        assertNull(shadowOf(pay).peekNextStartedActivity());
        assertEquals("01", order.get("status").getAsString());

        // Payment is recorded on the backend directly. Each check below advances the looper by 500
        // ms, so polling continues until it sees the payment.
        SalesEndpoints.markPaid(server.store, order.get("orderId").getAsString());
        TestBackend.idleUntil(() -> {
            SalesFlow.wait(500);
            return shadowOf(pay).peekNextStartedActivity() != null;
        });
        follow(pay, OrderPaySucceedActivity.class);
        // After payment the order is "05" with pay channel "02".
        assertEquals("05", order.get("status").getAsString());
        assertEquals("02", order.get("payChannel").getAsString());
    }

    @Test
    public void formRefusesWhatCannotBeSold() throws Exception {
        InputOrderInfoActivity form = Robolectric.buildActivity(InputOrderInfoActivity.class, new Intent(app, InputOrderInfoActivity.class)).setup().get();
        RecyclerView goods = form.findViewById(R.id.rlvDataList);
        // Submit is disabled while no goods are listed.
        assertFalse(form.findViewById(R.id.btn_submit_order).isEnabled());

        // A serial not held, one not sold through the channel, and one sold already stay out of the list.
        form.findViewById(R.id.btn_hand_input).performClick();
        HandInputSnActivity hand = follow(form, HandInputSnActivity.class);
        ((EditText) hand.findViewById(R.id.inputSn)).setText("869512060003001,869512060009001,869512060001900,869512060001002");
        // Of the four serials typed, only 869512060001002 is listed; the other three appear in the
        // refusal dialog.
        hand.findViewById(R.id.btn_ok).performClick();
        returnTo(form, hand);
        TestBackend.idleUntil(() -> goods.getAdapter().getItemCount() == 1);
        RecyclerView invalid = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        assertEquals(3, invalid.getAdapter().getItemCount());

        // No buyer yet.
        form.findViewById(R.id.btn_submit_order).performClick();
        // With goods listed but no buyer, submitting shows a toast instead of creating an order.
        assertEquals("请填写客户收获信息后再提交", ShadowToast.getTextOfLatestToast());

        // The buyer form checks its fields in order.
        form.findViewById(R.id.rl_add_userinfo).performClick();
        OrderInputUserInfoActivity buyer = follow(form, OrderInputUserInfoActivity.class);
        // The buyer form checks its fields in order: phone first, then name, then region, one
        // toast per save.
        buyer.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) buyer.findViewById(R.id.et_phone)).setText("13900000002");
        Thread.sleep(1300);
        buyer.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入客户姓名，不超过30字", ShadowToast.getTextOfLatestToast());
        ((EditText) buyer.findViewById(R.id.et_customer_name)).setText("李客户");
        ((RadioButton) buyer.findViewById(R.id.rb_male)).setChecked(true);
        Thread.sleep(1300);
        buyer.findViewById(R.id.btn_save).performClick();
        assertEquals("未选择所在省/市/区", ShadowToast.getTextOfLatestToast());
        // A refused save keeps the buyer form open, and the store still holds only the five seeded
        // orders.
        assertFalse(buyer.isFinishing());
        assertEquals(5, server.store.table("salesOrders").size());
    }

    @Test
    public void locatingTheBuyerNeedsLocationOnAndAllowed() throws Exception {
        // The buyer form is built alone, with no order form behind it.
        OrderInputUserInfoActivity buyer = Robolectric.buildActivity(OrderInputUserInfoActivity.class, new Intent(app, OrderInputUserInfoActivity.class)).setup().get();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the network provider off, locating stops at a dialog that asks for location
        // services.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        buyer.findViewById(R.id.iv_location).performClick();
        assertEquals("该功能需要开启GPS位置服务", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Thread.sleep(1300);
        // With the provider on but no location permission, a dialog points to the settings.
        buyer.findViewById(R.id.iv_location).performClick();
        assertEquals("请前往设置,允许定位/位置信息权限,否则无法使用定位功能",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());

        // Allowed, but the fix has no street address (no geocoder answer): the form says so and stays for hand entry.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // A last known fix is provided, but this class installs no geocoder shadow, so no street
        // address comes back.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(23.1357);
        fix.setLongitude(113.3270);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Thread.sleep(1300);
        buyer.findViewById(R.id.iv_location).performClick();
        // The failure toast appears, and the detail field stays empty for hand entry.
        TestBackend.idleUntil(() -> "定位失败：建议重试或者手动填写".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((EditText) buyer.findViewById(R.id.et_address_detail)).getText().toString());
    }

    @Test
    public void aZeroAmountOrderIsConfirmedWithoutPayment() throws Exception {
        // A Xiaomi 14 whose coupon deduction covers its whole price.
        InputOrderInfoActivity form = Robolectric.buildActivity(InputOrderInfoActivity.class, new Intent(app, InputOrderInfoActivity.class)).setup().get();
        RecyclerView goods = form.findViewById(R.id.rlvDataList);
        form.findViewById(R.id.btn_hand_input).performClick();
        HandInputSnActivity hand = follow(form, HandInputSnActivity.class);
        ((EditText) hand.findViewById(R.id.inputSn)).setText("864133070001002");
        hand.findViewById(R.id.btn_ok).performClick();
        returnTo(form, hand);
        // The row's button opens the discount dialog, which appears asynchronously; the wait holds
        // until its price field exists.
        SalesFlow.row(goods, 0).itemView.findViewById(R.id.tv_btn).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.me_price) != null);
        android.app.Dialog coupon = ShadowDialog.getLatestDialog();
        coupon.findViewById(R.id.tv_discount_type).performClick();
        // Row 1 of the discount list is the general coupon that the test applies.
        View general = SalesFlow.row(coupon.findViewById(R.id.rv_discount), 1).itemView;
        assertEquals("终端通用满1000减50元券", ((TextView) general.findViewById(R.id.tv_discount_name)).getText().toString());
        general.performClick();
        ((EditText) coupon.findViewById(R.id.me_price)).setText("3999");
        // A deduction of 3999 covers the phone's whole price, so the form's total reads ¥0.00.
        coupon.findViewById(R.id.tv_btn_ok).performClick();
        assertEquals("¥0.00", ((TextView) form.findViewById(R.id.tvPayPrice)).getText().toString());
        addBuyer(form);
        form.findViewById(R.id.btn_submit_order).performClick();
        TestBackend.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);

        OrderPayActivity pay = follow(form, OrderPayActivity.class);
        // For a zero amount, the pay screen shows the confirm button and hides the choice of
        // payment way.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.rl_confirm).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.ll_select).getVisibility());
        pay.findViewById(R.id.tv_confirm).performClick();
        TestBackend.idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        follow(pay, OrderPaySucceedActivity.class);
        JsonObject order = SalesFlow.newestOrder(server);
        assertEquals("05", order.get("status").getAsString());
        assertEquals("零元订单", order.get("payChannelName").getAsString());
        // activePrice is compared as text at two decimals, so a stored 3999 reads "3999.00".
        assertEquals("3999.00", order.get("activePrice").getAsBigDecimal().setScale(2).toPlainString());

        // An order cancelled meanwhile is not confirmed.
        OrderBean cancelled = submit("865372040001002", 0);
        // The second order is cancelled through the API before its pay screen opens.
        OrderManager.INSTANCE.getOrderApi().cancelOrder(RetrofitManager.stringToRequestBody("{\"orderId\":\"" + cancelled.getOrderId() + "\"}")).blockingFirst();
        OrderPayActivity late = payScreen(cancelled);
        late.findViewById(R.id.tv_confirm).performClick();
        // Confirming then shows the refusal toast, no screen starts, and the order stays at "09".
        TestBackend.idleUntil(() -> "订单当前状态不可确认收款".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(late).peekNextStartedActivity());
        assertEquals("09", server.store.find("salesOrders", "orderId", cancelled.getOrderId()).get("status").getAsString());
    }

    /** The buyer's details, typed on the form 添加客户信息 opens. */
    private static void addBuyer(InputOrderInfoActivity form) throws Exception {
        // Fills every field the buyer form checks and saves. The wait holds until the form
        // finishes, then its result goes back to the order form, which shows the buyer block.
        form.findViewById(R.id.rl_add_userinfo).performClick();
        OrderInputUserInfoActivity buyer = follow(form, OrderInputUserInfoActivity.class);
        ((EditText) buyer.findViewById(R.id.et_phone)).setText("13900000002");
        ((EditText) buyer.findViewById(R.id.et_customer_name)).setText("李客户");
        ((RadioButton) buyer.findViewById(R.id.rb_female)).setChecked(true);
        ((EditText) buyer.findViewById(R.id.et_address)).setText("广东省广州市天河区");
        ((EditText) buyer.findViewById(R.id.et_address_detail)).setText("体育西路1号");
        buyer.findViewById(R.id.btn_save).performClick();
        TestBackend.idleUntil(buyer::isFinishing);
        returnTo(form, buyer);
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutBuyerInfo).getVisibility());
    }

    /**
     * Creates an order through the order API, bypassing the form: one watch line with the given
     * serial and a total of payPrice. It blocks for the first answer and returns its body.
     */
    private static OrderBean submit(String watchSerial, int payPrice) {
        String json = "{\"orderTotalPayPrice\":" + payPrice + ",\"provinceInfo\":\"44\",\"orderSubInfos\":[{"
                + "\"orderAuditbizInfo\":{\"consigneeRealname\":\"李客户\",\"consigneeTelphone\":\"13900000002\","
                + "\"customerPrivince\":\"广东省\",\"customerCity\":\"广州市\",\"customerArea\":\"天河区\",\"consigneeAdress\":\"体育西路1号\"},"
                + "\"orderItems\":[{\"skuUniqueId\":\"S10031\",\"skuId\":\"CM-W5-BL\",\"number\":1,\"skuPrice\":599,\"serialNo\":\"" + watchSerial + "\"}]}]}";
        return OrderManager.INSTANCE.getOrderApi().submitOrder(RetrofitManager.stringToRequestBody(json)).blockingFirst().getBody();
    }

    /** The pay screen with the extras the order form passes after a submit. */
    private OrderPayActivity payScreen(OrderBean order) {
        // Builds the extras the order form passes after a submit: the total price from the order's
        // original price and the order total from its pay price. These go under the
        // serializableValue key.
        OrderPayInfoBean info = new OrderPayInfoBean();
        info.setOrderId(order.getOrderId());
        info.setCusName("李客户");
        info.setCusPhone("13900000002");
        info.setTotalPrice(String.valueOf(order.getOriginalPrice()));
        info.setOrderTotalPrice(String.valueOf(order.getPayPrice()));
        info.setPaymentDeptCode(order.getPaymentDeptCode());
        Intent open = new Intent(app, OrderPayActivity.class).putExtra("serializableValue", info);
        return Robolectric.buildActivity(OrderPayActivity.class, open).setup().get();
    }
}

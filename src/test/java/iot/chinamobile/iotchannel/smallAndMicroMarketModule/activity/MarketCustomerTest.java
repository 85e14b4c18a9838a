/*
 * Robolectric tests for the small and micro market customer screens, driven against an in-process
 * backend that begin() starts fresh for each test. Each test opens the tile through
 * CustomerSession, waits for the list's rows to load, then drives the list, search, add or info
 * form the way a user would. The results are checked two ways: in the screen's views and toasts,
 * and in the backend's store tables xwUsers and xwFiles. The two private helpers reach the add
 * form: one stops with the market picker just started, and the other finishes picking a market.
 */
package iot.chinamobile.iotchannel.smallAndMicroMarketModule.activity;

import static iot.chinamobile.iotchannel.TestBackend.follow;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.awaitDialog;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.awaitRows;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.idle;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.openFound;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.pickBySearch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;
import backend.BackendServer;
import com.google.gson.JsonObject;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.areaInfoModule.CustomerSession;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Market customers: the 小微市场客户 tile's list, search, view, edit, add with licence photo, credit-code lookup. */
@RunWith(RobolectricTestRunner.class)
public class MarketCustomerTest {
    /**
     * The backend returned by begin(); tests read server.store to see what the screens actually
     * sent.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A new backend per test, so every test starts from the same two seeded customers and an
        // empty xwFiles table.
        server = CustomerSession.begin();
    }

    /** Opens the add form from the list and taps its market field, which starts the picker. */
    private static SmallAndMicroMarketCustomerInfoActivity addFormPicking(SmallAndMicroMarketCustomerActivity list) {
        // The add button starts the info activity; follow returns the activity that was just
        // started so the test can drive it.
        list.findViewById(R.id.iv_add_market_customer).performClick();
        SmallAndMicroMarketCustomerInfoActivity add = follow(list, SmallAndMicroMarketCustomerInfoActivity.class);
        // Returned right after the tap, before anything is chosen, so the retry test can take over
        // while the picker's first load is still pending.
        add.findViewById(R.id.tv_select_small_micro_market).performClick();
        return add;
    }

    /** Opens the add form from the list and picks the market through its picker. */
    private SmallAndMicroMarketCustomerInfoActivity addFormIn(SmallAndMicroMarketCustomerActivity list, String market) throws Exception {
        SmallAndMicroMarketCustomerInfoActivity add = addFormPicking(list);
        // The picker class and the 2 here are the same ones the retry test passes, so both tests
        // drive the same picker in the same way.
        pickBySearch(add, SearchMarketSelectActivity.class, 2, market);
        // Confirms the pick reached the form, so a later validation failure can't be caused by a
        // missing market.
        assertEquals(market, ((TextView) add.findViewById(R.id.tv_select_small_micro_market)).getText().toString());
        return add;
    }

    @Test
    public void theMarketPickerRetriesAFailedLoad() throws Exception {
        SmallAndMicroMarketCustomerActivity list = CustomerSession.openTile("小微市场客户", SmallAndMicroMarketCustomerActivity.class);
        // CustomerSession's shared helper makes the picker's load fail, then checks that a retry
        // loads it.
        CustomerSession.pickerRetriesAFailedLoad(addFormPicking(list), SearchMarketSelectActivity.class, 2);
    }

    @Test
    public void addsACustomerWithABusinessLicencePhoto() throws Exception {
        SmallAndMicroMarketCustomerActivity list = CustomerSession.openTile("小微市场客户", SmallAndMicroMarketCustomerActivity.class);
        // The seeded list, in the order the screen shows it; the other tests rely on these two
        // customers being there.
        assertEquals(Arrays.asList("广州市天河区鑫源电子商行", "广州市天河区华强数码有限公司"),
                awaitRows(list.findViewById(R.id.rl_content_container), 2, R.id.tv_area_title));
        SmallAndMicroMarketCustomerInfoActivity add = addFormIn(list, "天河电脑城");
        // Classification and number were never typed: the form fills them from the picked market.
        assertEquals("专业市场", ((TextView) add.findViewById(R.id.tv_market_classify)).getText().toString());
        assertEquals("SC1", ((TextView) add.findViewById(R.id.tv_market_number)).getText().toString());
        ((EditText) add.findViewById(R.id.edit_customer_name)).setText("广州市天河区云联科技有限公司");
        ((EditText) add.findViewById(R.id.edit_credit_code)).setText("91440106MA59ABC009");
        ((EditText) add.findViewById(R.id.edit_principal)).setText("冯云");
        // The stored operator is checked as 1 further down; this radio is what sets it.
        add.findViewById(R.id.rb_cmcc).performClick();

        // Licence photo: the camera writes the picture where the screen asked, then it is uploaded.
        add.findViewById(R.id.tv_business_license).performClick();
        // The photo-source dialog; tvShareLink is the choice that starts the camera.
        Dialog source = awaitDialog();
        source.findViewById(R.id.tvShareLink).performClick();
        Intent camera = shadowOf(add).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The screen passes the file it wants in EXTRA_OUTPUT, so the test writes a real 64×48
        // JPEG to that Uri in the camera's place.
        try (OutputStream photo = add.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        }
        // The result carries no data, so the screen has to read the picture from the Uri it handed
        // out, not from the result intent.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        TextView licence = add.findViewById(R.id.tv_business_license);
        // The upload is asynchronous; the label and the file row are checked only after its toast
        // appears.
        TestBackend.idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已上传", licence.getText().toString());
        assertEquals(1, server.store.table("xwFiles").size());

        add.findViewById(R.id.iv_apply_for).performClick();
        // After a successful add the screen finishes itself, which is the signal that the save
        // completed.
        TestBackend.idleUntil(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // Looked up by the typed credit code, because the backend assigns the customer's id.
        JsonObject u = server.store.find("xwUsers", "creditCode", "91440106MA59ABC009");
        assertEquals("广州市天河区云联科技有限公司", u.get("xwUserName").getAsString());
        // XW1 is the store id of the market picked above, so the picker's choice is what links the
        // customer to its market.
        assertEquals("XW1", u.get("xwMarketId").getAsString());
        assertEquals("冯云", u.get("principal").getAsString());
        assertEquals(1, u.get("operator").getAsInt());
        // The customer's licence field holds the same path as the single uploaded file row, which
        // ties the photo to the customer.
        assertEquals(server.store.table("xwFiles").get(0).get("path").getAsString(), u.get("businessLicense").getAsString());
    }

    @Test
    public void viewsAndEditsACustomerFoundBySearch() throws Exception {
        SmallAndMicroMarketCustomerActivity list = CustomerSession.openTile("小微市场客户", SmallAndMicroMarketCustomerActivity.class);
        // The rows are awaited so that the search starts from a loaded list.
        awaitRows(list.findViewById(R.id.rl_content_container), 2, R.id.tv_area_title);
        list.findViewById(R.id.iv_action_option).performClick();
        SearchXwCustomerActivity search = follow(list, SearchXwCustomerActivity.class);
        // Searches for a fragment of the name and opens the row whose title matches fully.
        SmallAndMicroMarketCustomerInfoActivity info = openFound(search, "鑫源", "广州市天河区鑫源电子商行", SmallAndMicroMarketCustomerInfoActivity.class);
        EditText name = info.findViewById(R.id.edit_customer_name);
        // The info form fills from a request after it opens, so the fields are empty until it
        // answers.
        TestBackend.idleUntil(() -> name.getText().length() > 0);
        assertEquals("广州市天河区鑫源电子商行", name.getText().toString());
        assertEquals("天河电脑城", ((TextView) info.findViewById(R.id.tv_select_small_micro_market)).getText().toString());
        assertEquals("未上传", ((TextView) info.findViewById(R.id.tv_business_license)).getText().toString());
        // Tapped once before the edit and again after it; only the second tap is followed by the
        // save checks.
        info.findViewById(R.id.iv_apply_for).performClick();
        ((EditText) info.findViewById(R.id.edit_principal)).setText("郑老板");
        info.findViewById(R.id.iv_apply_for).performClick();
        TestBackend.idleUntil(info::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // XU2 is the searched customer's id, so the edit updated that row in place.
        assertEquals("郑老板", server.store.find("xwUsers", "xwUserId", "XU2").get("principal").getAsString());
    }

    @Test
    public void aCreditCodeAlreadyInTheMarketLoadsThatCustomer() throws Exception {
        SmallAndMicroMarketCustomerActivity list = CustomerSession.openTile("小微市场客户", SmallAndMicroMarketCustomerActivity.class);
        awaitRows(list.findViewById(R.id.rl_content_container), 2, R.id.tv_area_title);
        // This credit code already belongs to the second seeded customer, XU1.
        SmallAndMicroMarketCustomerInfoActivity add = addFormIn(list, "天河电脑城");
        ((EditText) add.findViewById(R.id.edit_credit_code)).setText("91440106MA59ABC001");
        // Just typing the code triggers the lookup; no button is tapped before this dialog
        // appears.
        Dialog known = awaitDialog();
        assertEquals("该用户已存在,是否加载?", ((TextView) known.findViewById(R.id.tv_content)).getText().toString());
        known.findViewById(R.id.tv_btn_ok).performClick();
        // Lets the loaded customer's data reach the form before it is read.
        idle();
        assertEquals("广州市天河区华强数码有限公司", ((EditText) add.findViewById(R.id.edit_customer_name)).getText().toString());
        ((EditText) add.findViewById(R.id.edit_key_person)).setText("吴经理");
        add.findViewById(R.id.iv_apply_for).performClick();
        TestBackend.idleUntil(add::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("吴经理", server.store.find("xwUsers", "xwUserId", "XU1").get("keyPerson").getAsString());
        // Still two customers: the form updated the loaded customer rather than inserting a new
        // one.
        assertEquals(2, server.store.table("xwUsers").size());
    }

    @Test
    public void formRulesAndADeclinedDuplicateIsRefused() throws Exception {
        SmallAndMicroMarketCustomerActivity list = CustomerSession.openTile("小微市场客户", SmallAndMicroMarketCustomerActivity.class);
        awaitRows(list.findViewById(R.id.rl_content_container), 2, R.id.tv_area_title);
        list.findViewById(R.id.iv_add_market_customer).performClick();
        SmallAndMicroMarketCustomerInfoActivity empty = follow(list, SmallAndMicroMarketCustomerInfoActivity.class);
        // Submitting a blank form shows the checks run in order: the market first, then the name,
        // then the credit code.
        empty.findViewById(R.id.iv_apply_for).performClick();
        assertEquals("请选择小微市场", ShadowToast.getTextOfLatestToast());

        // A second add form opened from the same list; the blank one above is simply left behind.
        SmallAndMicroMarketCustomerInfoActivity add = addFormIn(list, "天河电脑城");
        add.findViewById(R.id.iv_apply_for).performClick();
        assertEquals("客户名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edit_customer_name)).setText("广州市天河区华强电脑店");
        add.findViewById(R.id.iv_apply_for).performClick();
        assertEquals("统一社会信用代码不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.edit_credit_code)).setText("91440106MA59ABC001");
        // The lookup's loading dialog may show first; the duplicate question is the one with 取消.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_cancel) != null);
        // Declining the load keeps the typed values, so the duplicate code is still in the form.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_cancel).performClick();
        add.findViewById(R.id.iv_apply_for).performClick();
        // This refusal comes from the backend, so the test waits for its toast rather than reading
        // it straight after the tap.
        TestBackend.idleUntil(() -> "该市场已有此统一社会信用代码的客户".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertEquals(2, server.store.table("xwUsers").size());
        // Neither an insert nor an overwrite happened: the count is unchanged and the typed name
        // is absent.
        assertTrue(server.store.find("xwUsers", "xwUserName", "广州市天河区华强电脑店") == null);
    }
}

/*
 * Checks the buyer form's locate button. A device position set with CustomerSession.placeDevice,
 * plus an address set on the NamedPlaceGeocoder shadow, must fill the region, the street detail
 * and the city. Reopening the region picker and confirming must keep the same region. Both
 * position and address are set before the click, which reads them.
 */
package iot.chinamobile.iotchannel.saleManagerModule;

import static iot.chinamobile.iotchannel.TestBackend.follow;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import iot.chinamobile.iotchannel.NamedPlaceGeocoder;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.areaInfoModule.CustomerSession;
import iot.chinamobile.iotchannel.saleManagerModule.activity.InputOrderInfoActivity;
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderInputUserInfoActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The buyer form's 定位: the device's fix with its street address fills the region and the address. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NamedPlaceGeocoder.class)
public class BuyerLocationTest {

    /**
     * The backend is not kept in a field, since this test checks only the form and never the
     * stored records.
     */
    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.signIn();
    }

    @Test
    public void locatingFillsTheBuyersRegionAndAddress() throws Exception {
        InputOrderInfoActivity form = Robolectric.buildActivity(InputOrderInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InputOrderInfoActivity.class)).setup().get();
        form.findViewById(R.id.rl_add_userinfo).performClick();
        // The buyer form is reached through the order form's add-buyer row, the way the app opens
        // it.
        OrderInputUserInfoActivity buyer = follow(form, OrderInputUserInfoActivity.class);

        CustomerSession.placeDevice(22.5431, 114.0579);
        NamedPlaceGeocoder.nameThePlace("广东省", "深圳市", "福田区", "福中三路", "2003号");
        buyer.findViewById(R.id.iv_location).performClick();
        EditText detail = buyer.findViewById(R.id.et_address_detail);
        // Locating finishes asynchronously; the wait holds until the detail field gets text.
        TestBackend.idleUntil(() -> detail.getText().length() > 0);
        // The street and house number are joined with no separator, while the region parts are
        // joined with spaces.
        assertEquals("福中三路2003号", detail.getText().toString());
        assertEquals("广东省 深圳市 福田区", ((EditText) buyer.findViewById(R.id.et_address)).getText().toString());
        assertEquals("深圳市", buyer.getCityName());

        // The region picker opens at the located place, matched in the packaged address.js.
        Thread.sleep(1300);
        // If the picker confirms unchanged and the region text stays the same, the picker opened
        // at the located province, city and district.
        buyer.findViewById(R.id.et_address).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets pending work run before the field is read again after the picker closes.
        CustomerSession.idle();
        assertEquals("广东省 深圳市 福田区", ((EditText) buyer.findViewById(R.id.et_address)).getText().toString());
    }
}

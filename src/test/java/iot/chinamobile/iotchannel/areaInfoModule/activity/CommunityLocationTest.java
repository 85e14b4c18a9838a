/*
 * Checks that tapping the location icon on a new community form turns the device's fix into the
 * form's region names and address. Each test signs in first, opens the community list from its
 * home tile and follows the add button to the form. CustomerSession.placeDevice supplies the fix,
 * and NamedPlaceGeocoder is given the names for it, so each assertion compares a form field with
 * one of those names.
 */
package iot.chinamobile.iotchannel.areaInfoModule.activity;

import static iot.chinamobile.iotchannel.TestBackend.follow;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import iot.chinamobile.iotchannel.NamedPlaceGeocoder;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.areaInfoModule.CustomerSession;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The community form's 定位: the device's fix with its street address fills the region names and the address. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NamedPlaceGeocoder.class)
public class CommunityLocationTest {

    @Before
    public void setUp() throws Exception {
        // Signing in has to come before openTile, because the list screen loads its rows as the
        // signed-in user.
        CustomerSession.begin();
    }

    @Test
    public void locatingFillsTheCommunitysRegionAndAddress() throws Exception {
        AreaInfoActivity list = CustomerSession.openTile("小区信息", AreaInfoActivity.class);
        list.findViewById(R.id.iv_apply_for).performClick();
        AreaInfoEditActivity add = follow(list, AreaInfoEditActivity.class);

        // The fix has to be in place before iv_location is tapped. placeDevice grants the location
        // permissions and sets the fix on the LocationManager of the app and on the one used by
        // the shared location client.
        CustomerSession.placeDevice(28.2282, 112.9388);
        // The form's detail address is expected to be the last two parts joined with nothing
        // between them: "芙蓉中路一段" + "88号" gives "芙蓉中路一段88号".
        NamedPlaceGeocoder.nameThePlace("湖南省", "长沙市", "开福区", "芙蓉中路一段", "88号");
        add.findViewById(R.id.iv_location).performClick();
        EditText detail = add.findViewById(R.id.edt_input_detailAddress);
        // The location answer arrives later, so the test waits until the detail field is filled
        // before reading any field.
        TestBackend.idleUntil(() -> detail.getText().length() > 0);
        assertEquals("芙蓉中路一段88号", detail.getText().toString());
        assertEquals("湖南省", add.getProvinceName());
        assertEquals("长沙市", add.getCityName());
        assertEquals("开福区", add.getCountyName());
        // 中国 is not among the five names given to the geocoder, yet the form is expected to hold
        // it as the country.
        assertEquals("中国", add.getCountry());
    }
}

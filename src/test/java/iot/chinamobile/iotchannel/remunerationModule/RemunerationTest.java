/*
 * Checks the remuneration screens against the test backend, starting each flow from
 * MyRewardActivity or RewardSearchActivity. Every next screen is built from the intent the
 * previous one recorded, since Robolectric starts none by itself. The first test goes from the
 * totals by status, through a chosen year's months, to one month's bills, a bill's periods and its
 * sales order. The second searches a bill and opens its detail and settle periods. The third
 * covers the refused-bills list, the search rules and a store order's bill. Amounts are compared
 * as the formatted text the screens show.
 */
package iot.chinamobile.iotchannel.remunerationModule;

import static iot.chinamobile.iotchannel.TestBackend.list;
import static iot.chinamobile.iotchannel.TestBackend.row;
import static iot.chinamobile.iotchannel.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.remunerationModule.activity.MyRewardActivity;
import iot.chinamobile.iotchannel.remunerationModule.activity.RewardListActivity;
import iot.chinamobile.iotchannel.remunerationModule.activity.RewardListDetailActivity;
import iot.chinamobile.iotchannel.remunerationModule.activity.RewardPayActivity;
import iot.chinamobile.iotchannel.remunerationModule.activity.RewardPayDetailActivity;
import iot.chinamobile.iotchannel.remunerationModule.activity.RewardPayListActivity;
import iot.chinamobile.iotchannel.remunerationModule.activity.RewardSearchActivity;
import iot.chinamobile.iotchannel.remunerationModule.activity.SettlePeriodActivity;
import iot.chinamobile.iotchannel.remunerationModule.fragment.RewardMonthFragment;
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderDetailActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Remuneration: totals by settlement status, settled bills by month, bill lists, search, bill detail, settle periods. */
@RunWith(RobolectricTestRunner.class)
public class RemunerationTest {
    /**
     * Backend started before each test; these tests only read from it through the screens.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // Sign-in comes after start, and the rewards shown are the signed-in user's.
        TestBackend.signIn();
    }

    @Test
    public void totalsThenSettledBillsOfAMonthAndTheOrderABillBelongsTo() throws Exception {
        // The 酬金 tile opens MyRewardActivity with no extras.
        MyRewardActivity mine = Robolectric.buildActivity(MyRewardActivity.class, new Intent(app, MyRewardActivity.class)).setup().get();
        TextView settled = mine.findViewById(R.id.tv_money);
        // The settled total arrives with an asynchronous answer, so waiting for it also means the
        // first load was handled.
        TestBackend.idleUntil(() -> "172.00".equals(settled.getText().toString()));
        RecyclerView counts = mine.findViewById(R.id.rv_reward);
        // The counts list has one row per settlement status; rows 0 and 1 are read here, and row 2
        // opens the refused bills in another test.
        assertEquals("42.50", text(row(counts, 0), R.id.tv_reward_count));
        assertEquals("25.00", text(row(counts, 1), R.id.tv_reward_count));

        mine.findViewById(R.id.tv_check_detail).performClick();
        // The pay screen is started for a result, so its intent comes from
        // getNextStartedActivityForResult.
        Intent payIntent = shadowOf(mine).getNextStartedActivityForResult().intent;
        RewardPayActivity pay = Robolectric.buildActivity(RewardPayActivity.class, payIntent).setup().get();
        // The pay screen hosts several fragments, and the month page is the one of type
        // RewardMonthFragment.
        Fragment monthPage = pay.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RewardMonthFragment).findFirst().get();
        // The current year's answer comes first, so that it cannot land after 2024's.
        list(monthPage.getView());
        // The bills are of 2024: pick that year.
        monthPage.getView().findViewById(R.id.tv_year).performClick();
        // Tapping the year opens a dialog with a number picker; ShadowDialog returns the latest
        // one shown.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.number_picker_year)).setValue(2024);
        // Confirming reloads the page for the picked year; its total text ends with that year's
        // amount once the answer arrives.
        picker.findViewById(R.id.tv_dialog_confirm).performClick();
        TextView yearTotal = monthPage.getView().findViewById(R.id.tvYearTotal);
        TestBackend.idleUntil(() -> yearTotal.getText().toString().endsWith("172.00"));
        RecyclerView months = list(monthPage.getView());
        // The page has twelve month rows, with December first.
        assertEquals(12, months.getAdapter().getItemCount());
        View december = row(months, 0);
        assertEquals("12月", text(december, R.id.tv_month));
        // December has two bills totalling 88.00, the sum the bill list shows again below.
        assertEquals("2", text(december, R.id.tv_order_num));
        assertEquals("88.00", text(december, R.id.tv_count));

        december.performClick();
        Intent listIntent = shadowOf(pay).getNextStartedActivityForResult().intent;
        RewardPayListActivity list = Robolectric.buildActivity(RewardPayListActivity.class, listIntent).setup().get();
        // The list is titled with the year and month of the tapped row.
        assertEquals("2024年12月", ((TextView) list.findViewById(R.id.tv_month)).getText().toString());
        RecyclerView bills = list(list.getWindow().getDecorView());
        TestBackend.idleUntil(() -> bills.getAdapter().getItemCount() >= 2);
        assertEquals("¥88.00", ((TextView) list.findViewById(R.id.tv_remuneration_sum)).getText().toString());
        // [2/2] is this bill's period out of two, matching the [2/2期] item in the detail below.
        assertEquals("[2/2]随销订单：SO2024112000000501", text(row(bills, 0), R.id.tv_reward_oder_id));
        assertEquals("32.00", text(row(bills, 0), R.id.tv_reward_count));

        row(bills, 0).performClick();
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        // The Date extra carries the bill's month as year followed by two-digit month.
        assertEquals("202412", detailIntent.getStringExtra("Date"));
        RewardPayDetailActivity detail = Robolectric.buildActivity(RewardPayDetailActivity.class, detailIntent).setup().get();
        // 80.00 is the whole reward over both periods: 48.00 plus 32.00, as the settle-periods
        // test shows.
        TestBackend.idleUntil(() -> "80.00".equals(((TextView) detail.findViewById(R.id.tvRewardAmount)).getText().toString()));
        RecyclerView periods = detail.findViewById(R.id.recyclerView);
        TestBackend.idleUntil(() -> periods.getAdapter().getItemCount() == 2);
        // Row 1 is the later period, the one carrying this bill's 32.00.
        assertEquals("2024年12月", text(row(periods, 1), R.id.tv_period_date));
        assertEquals("32.00", text(row(periods, 1), R.id.tv_period_count));
        assertEquals("[2/2期]华为 Mate 60 Pro 雅川青 12+256G", text(row(row(periods, 1).findViewById(R.id.rv_content), 0), R.id.tv_name));

        // The order number opens the sales order the bill belongs to.
        detail.findViewById(R.id.tv_order_num).performClick();
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        // The sales order's number is passed as intent_data.
        assertEquals("SO20241120000005", order.getStringExtra("intent_data"));
    }

    @Test
    public void searchABillAndSeeItsDetailAndSettlePeriods() throws Exception {
        MyRewardActivity mine = Robolectric.buildActivity(MyRewardActivity.class, new Intent(app, MyRewardActivity.class)).setup().get();
        mine.findViewById(R.id.iv_action_option).performClick();
        // The option icon starts the search, which is built from the next started intent.
        RewardSearchActivity search = Robolectric.buildActivity(RewardSearchActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.et_worker_search)).setText("0501");
        // Part of an order number, 0501, is enough to find the bill.
        search.findViewById(R.id.tv_search).performClick();
        RecyclerView found = list(search.getWindow().getDecorView());
        assertEquals("随销订单：SO2024112000000501", text(row(found, 0), R.id.tv_reward_oder_id));

        row(found, 0).performClick();
        RewardListDetailActivity detail = Robolectric.buildActivity(RewardListDetailActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        TextView periodsCount = detail.findViewById(R.id.amountText);
        // amountText shows the count of periods, 2, once the detail has loaded.
        TestBackend.idleUntil(() -> "2".equals(periodsCount.getText().toString()));
        assertEquals("80.00", ((TextView) detail.findViewById(R.id.totalRemunerationText)).getText().toString());
        assertEquals("随销", ((TextView) detail.findViewById(R.id.channelText)).getText().toString());
        assertEquals("华为 Mate 60 Pro 雅川青 12+256G", text(row(detail.findViewById(R.id.recyclerView), 0), R.id.tv_good_name));

        detail.findViewById(R.id.ll_period).performClick();
        SettlePeriodActivity periods = Robolectric.buildActivity(SettlePeriodActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView rows = periods.findViewById(R.id.recyclerView);
        // Waits for both periods before reading them.
        TestBackend.idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("2024年11月", text(row(rows, 0), R.id.tv_period_date));
        assertEquals("48.00", text(row(rows, 0), R.id.tv_period_count));
        // Periods run in month order: 48.00 then 32.00, adding up to the 80.00 total.
        assertEquals("32.00", text(row(rows, 1), R.id.tv_period_count));
    }

    @Test
    public void statusListsSearchRulesAndStoreOrders() throws Exception {
        // 拒绝发放: the refused bills, with the total line hidden.
        MyRewardActivity mine = Robolectric.buildActivity(MyRewardActivity.class, new Intent(app, MyRewardActivity.class)).setup().get();
        RecyclerView counts = mine.findViewById(R.id.rv_reward);
        // Row 2 of the status counts opens the refused bills, again started for a result.
        row(counts, 2).performClick();
        RewardListActivity refused = Robolectric.buildActivity(RewardListActivity.class, shadowOf(mine).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("拒绝发放", ((TextView) refused.findViewById(R.id.tv_title)).getText().toString());
        // Refused bills hide the total line, and each row's amount too.
        assertEquals(View.GONE, refused.findViewById(R.id.tv_remunation).getVisibility());
        RecyclerView bills = list(refused.getWindow().getDecorView());
        TestBackend.idleUntil(() -> bills.getAdapter().getItemCount() >= 1);
        assertEquals("移动代售：YD2024110600000301", text(row(bills, 0), R.id.tv_reward_oder_id));
        assertEquals(View.GONE, row(bills, 0).findViewById(R.id.tv_reward_count).getVisibility());

        // Searching needs an order number; an unknown one finds nothing.
        RewardSearchActivity search = Robolectric.buildActivity(RewardSearchActivity.class, new Intent(app, RewardSearchActivity.class)).setup().get();
        // Searching with an empty field is refused with a toast.
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入订单编号", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_worker_search)).setText("MD2024101500012301");
        search.findViewById(R.id.tv_search).performClick();
        // The number is a store order's; the results list appears once it has an answer.
        RecyclerView found = list(search.getWindow().getDecorView());

        // A store order's bill cannot open its order in the app.
        row(found, 0).performClick();
        RewardListDetailActivity detail = Robolectric.buildActivity(RewardListDetailActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        // Waits for the channel to read 门店 so that the tap is handled against the loaded bill.
        TestBackend.idleUntil(() -> "门店".equals(((TextView) detail.findViewById(R.id.channelText)).getText().toString()));
        detail.findViewById(R.id.tv_order_num).performClick();
        // A store order cannot be opened in the app, so only a toast follows the tap.
        assertEquals("该订单为门店订单，暂不支持在APP查看", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.et_worker_search)).setText("SO2099");
        // A number that matches no bill.
        search.findViewById(R.id.tv_search).performClick();
        // Nothing found: the list gives way to the empty view.
        TestBackend.idleUntil(() -> search.findViewById(R.id.mRecyclerView) == null);
    }
}

/*
 * Drives the class-service purchase screens under Robolectric against the backend that
 * TestBackend.get() starts, with each test first registering a fresh user through signUp.
 * openOrder builds SchoolServerOrderActivity for class C0101 and waits until its fee line is
 * filled in. createOrder taps confirm on that screen and takes the order out of the Intent that
 * starts PayActivity. query reads an order back through ApiClient so a test can check its
 * payState. The tests chain these steps: an order is created, then the pay screen, the personal
 * records list and the class records list are built from that order or the class id and checked.
 */
package biz.obroza.globaluser.ui.device.pay;

import static biz.obroza.globaluser.Screens.click;
import static biz.obroza.globaluser.Screens.idleUntil;
import static biz.obroza.globaluser.Screens.signUp;
import static biz.obroza.globaluser.Screens.subscriber;
import static biz.obroza.globaluser.Screens.lastToast;
import static biz.obroza.globaluser.Screens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import biz.obroza.globaluser.R;
import biz.obroza.globaluser.TestBackend;
import biz.obroza.globaluser.model.resp.RespServerOrder;
import biz.obroza.globaluser.model.resp.base.RespBase;
import biz.obroza.globaluser.model.resp.base.SchoolWindOrder;
import biz.obroza.globaluser.net.api.ApiClient;
import biz.obroza.globaluser.ui.base.BaseActivity;
import biz.obroza.globaluser.views.refresh.EasyRecyclerView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Buying a year of a class's service: the order, paying it (the pay apps are absent), the purchase records. */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.get();
        // Forces BaseActivity's static initialisation before any activity in this class is built,
        // so that setup is in place even for the first screen opened.
        Class.forName(BaseActivity.class.getName());
    }

    /** The order screen of the seeded class C0101 (one device), its fee shown. */
    private static SchoolServerOrderActivity openOrder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolServerOrderActivity.class)
                .putExtras(SchoolServerOrderActivity.createArguments("C0101", "一年级一班"));
        SchoolServerOrderActivity order = Robolectric.buildActivity(SchoolServerOrderActivity.class, intent).setup().get();
        TextView amount = order.findViewById(R.id.serverAmountText);
        // The fee text is only filled in after the order screen's request returns, so the looper
        // is idled until the text is non-empty instead of asserting right after setup.
        idleUntil(() -> amount.getText().length() > 0);
        // The text is device count times the yearly price: 1 device × 365.0 gives 365.0, which
        // createOrder later sees as the order amount "365.00".
        assertEquals("1×365.0=365.0", amount.getText().toString());
        return order;
    }

    /** Creates an order through the order screen; returns the order the pay screen is opened with. */
    private static RespServerOrder createOrder() {
        SchoolServerOrderActivity order = openOrder();
        click(order, R.id.serverConfirmBtn);
        AtomicReference<Intent> next = new AtomicReference<>();
        // getAndSet returns the old value, which is null on that branch, so a freshly stored
        // Intent only satisfies the condition on the next check, through the first clause. That
        // first clause also stops later checks from overwriting the Intent with a following null.
        idleUntil(() -> next.get() != null || (next.getAndSet(nextStarted()) != null));
        assertEquals(PayActivity.class.getName(), next.get().getComponent().getClassName());
        // The created order travels to the pay screen as a Parcelable extra under
        // ARG_PARAMS_ORDER, the key the order screen puts it under.
        return next.get().getParcelableExtra("ARG_PARAMS_ORDER");
    }

    @Test
    public void anOrderForTheClassServiceIsCreatedUnpaid() {
        signUp("123456");
        RespServerOrder created = createOrder();

        assertEquals("C0101", created.schoolClassID);
        assertEquals("365.00", created.amount);
        SchoolWindOrder order = query(created.sn);
        // A payState of 1 is what a newly created order reads as; the WeChat test relies on the
        // same value to show the order stayed unpaid.
        assertEquals(1, order.payState);
    }

    @Test
    public void anInvoiceNeedsItsReceiver() {
        signUp("123456");
        SchoolServerOrderActivity order = openOrder();
        click(order, R.id.serverInvoiceNeedRadio);
        // Choosing an invoice reveals the receiver fields. Confirming with them empty must stop at
        // the toast and start no next screen.
        assertEquals(View.VISIBLE, order.findViewById(R.id.serviceInvoiceLayout).getVisibility());

        click(order, R.id.serverConfirmBtn);
        assertEquals("请完善收票人信息", lastToast());
        assertNull(nextStarted());
    }

    private static SchoolWindOrder query(String sn) {
        AtomicReference<RespBase<SchoolWindOrder>> answer = new AtomicReference<>();
        // subscriber(answer) stores the response in the reference when it arrives asynchronously,
        // which is why the wait below comes before any read.
        ApiClient.queryOrder(sn).subscribe(subscriber(answer));
        idleUntil(() -> answer.get() != null);
        // Code 0 is the server's success; the message is passed as the assertion text, so a
        // failure shows the server's reason.
        assertEquals(answer.get().msg, 0, answer.get().code);
        return answer.get().data;
    }

    @Test
    public void withoutTheWechatAppThePaymentFailsAndTheOrderStaysUnpaid() {
        signUp("123456");
        RespServerOrder created = createOrder();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtras(PayActivity.buildArguments(created));
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // The pay screen shows the order's "365.00" with a fullwidth yuan sign in front and two
        // decimals kept.
        assertEquals("\uffe5365.00", ((TextView) pay.findViewById(R.id.pay_amount_text)).getText().toString());

        click(pay, R.id.pay_wechat_rb);
        click(pay, R.id.confirmPayBtn);
        // No WeChat app is installed under Robolectric, so the attempt ends at this toast. The
        // order is then queried to show it is still at payState 1.
        idleUntil(() -> "未安装微信".equals(lastToast()));

        assertEquals(1, query(created.sn).payState);
        assertNull(nextStarted());
    }

    @Test
    public void theRecordsListTheClassesPaidOrdersAndMineWithTheUnpaidOne() {
        signUp("123456");
        RespServerOrder created = createOrder();

        Intent mine = new Intent(RuntimeEnvironment.getApplication(), PayMyRecordActivity.class).putExtras(PayMyRecordActivity.createArgs("C0101"));
        PayMyRecordActivity myRecords = Robolectric.buildActivity(PayMyRecordActivity.class, mine).setup().get();
        RecyclerView myList = ((EasyRecyclerView) myRecords.findViewById(R.id.listView)).getRecyclerView();
        // Waits until exactly one row is laid out, which must be the new user's only order,
        // created above.
        idleUntil(() -> myList.getChildCount() == 1);
        View row = myList.getChildAt(0);
        assertEquals("订单号:" + created.sn, ((TextView) row.findViewById(R.id.order_num)).getText().toString());
        assertEquals("等待支付", ((TextView) row.findViewById(R.id.order_state_text)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.order_action_button).getVisibility());

        // the class's records: the seeded paid orders of C0101 (three), not the unpaid one
        Intent all = new Intent(RuntimeEnvironment.getApplication(), PayRecordActivity.class).putExtras(PayRecordActivity.createArgs("C0101"));
        PayRecordActivity records = Robolectric.buildActivity(PayRecordActivity.class, all).setup().get();
        RecyclerView list = ((EasyRecyclerView) records.findViewById(R.id.listView)).getRecyclerView();
        // Three rows are expected for C0101, and the loop below checks each of them.
        idleUntil(() -> list.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            // endsWith matches the order number whatever label precedes it, so none of the three
            // rows may be the unpaid order created above.
            assertTrue(!((TextView) list.getChildAt(i).findViewById(R.id.order_num)).getText().toString().endsWith(created.sn));
        }
    }
}

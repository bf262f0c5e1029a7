/*
 * Covers buying expert services and membership against the local test server: the orders tab,
 * price choice on ExpertActivity and MembersActivity, order creation and payment in
 * ConfirmorderActivity, and the success paths from Alipay and WeChat's callback. open() registers
 * every controller in controllers so tearDown can destroy them; tearDown also resets the PayTask
 * test answer and drops the sticky FirstEvent, so no payment state leaks into the next test. The
 * api field is the app's own ApiService, used directly to create orders and to read back what the
 * screens sent. ordersTab swaps the service inside ApiRetrofit by reflection and puts it back in a
 * finally block.
 */
package com.valdebex.datarecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.valdebex.datarecovery.api.ApiRetrofit;
import com.valdebex.datarecovery.api.ApiService;
import com.valdebex.datarecovery.entity.Alipayentity;
import com.valdebex.datarecovery.entity.FirstEvent;
import com.valdebex.datarecovery.entity.Orderentity;
import com.valdebex.datarecovery.util.SharedUtil;
import com.valdebex.datarecovery.util.sin.SignForInster;
import com.valdebex.datarecovery.view.main.activity.MainActivity;
import com.valdebex.datarecovery.view.sonview.my.ConfirmorderActivity;
import com.valdebex.datarecovery.view.sonview.my.ContactmeActivity;
import com.valdebex.datarecovery.view.sonview.my.ExpertActivity;
import com.valdebex.datarecovery.view.sonview.my.MembersActivity;
import com.valdebex.datarecovery.wxapi.WXEntryActivity;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Controllers in opening order; pauseAndResume acts on the last one, and paymentSuccess
     * removes the first after destroying it early.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private ApiService api;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // The same singleton the screens use, so orders made here appear in their lists.
        api = ApiRetrofit.getInstance().getApiService();
    }

    @After
    public void tearDown() {
        // Back to the unpaid answer, so a paid answer from paymentSuccess cannot reach later
        // tests.
        PayTask.answerPaidForTests(false);
        EventBus.getDefault().removeStickyEvent(FirstEvent.class);
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    /** Takes the last opened activity through pause and resume, which loads the prices again, and waits for the load. */
    private void pauseAndResume() {
        controllers.get(controllers.size() - 1).pause().resume();
        // The latest dialog right after resume is the price loading dialog; waiting for it to
        // close means the reload is done.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil(() -> !loading.isShowing());
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /**
     * Extras for ConfirmorderActivity; play 0 takes the Alipay path and play 1 the WeChat path,
     * matching what ExpertActivity sends.
     */
    private static Intent order(int play, String price) {
        return new Intent().putExtra("project", "专家服务").putExtra("serviceName", "技术咨询")
                .putExtra("goodsId", "1").putExtra("dayNum", "1").putExtra("price", price).putExtra("play", play);
    }

    /** The Orders tab lists the user's orders, shows 暂无订单 without any, 网络故障 when no server answers. */
    @Test
    public void ordersTab() throws Exception {
        String phone = "13800190001";
        String userID = TestSupport.login(phone);
        // A TreeMap hands the form fields to maptobody in a fixed sorted order.
        Map<String, String> form = new TreeMap<>();
        form.put("dayNum", "1");
        form.put("goodsId", "3");
        form.put("joinType", "datarecovery");
        form.put("total_amount", "199");
        form.put("userToken", userID);
        // Creates a paid-service order for goodsId 3 and attaches project and service to it, so
        // the tab has exactly this row to show; code 1 means the server accepted it.
        Alipayentity made = api.alipay(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"),
                SignForInster.maptobody(form))).toBlocking().first();
        assertEquals(1, api.sendorder(userID, made.getOut_trade_no(), phone, "x", "专家服务", "加急处理").toBlocking().first().getCode());

        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.tab_order).performClick();
        RecyclerView rl = main.findViewById(R.id.rl);
        // The list loads asynchronously, so wait for its first row.
        TestSupport.waitUntil(() -> rl.getChildCount() > 0);
        View row = rl.getChildAt(0);
        assertEquals("专家服务", ((TextView) row.findViewById(R.id.project)).getText().toString());
        assertEquals("加急处理", ((TextView) row.findViewById(R.id.service)).getText().toString());
        assertEquals("订单号：" + made.getOut_trade_no(), ((TextView) row.findViewById(R.id.orderno)).getText().toString());

        // A user with no orders makes the same tab show the empty-state text.
        TestSupport.login("13800190002");
        main.findViewById(R.id.tab_order).performClick();
        TestSupport.waitUntil(() -> main.findViewById(R.id.tv_no_date).getVisibility() == View.VISIBLE);
        assertEquals("暂无订单", ((TextView) main.findViewById(R.id.tv_no_date)).getText().toString());

        // Port 0 gets a free port, and closing the socket leaves nothing listening there, so every
        // request fails to connect.
        int deadPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        // The private apiService field is replaced; the finally block restores the real service
        // for the other tests.
        Field field = ApiRetrofit.class.getDeclaredField("apiService");
        field.setAccessible(true);
        field.set(ApiRetrofit.getInstance(), new Retrofit.Builder().baseUrl("http://127.0.0.1:" + deadPort + "/")
                .addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(ApiService.class));
        try {
            main.findViewById(R.id.tab_order).performClick();
            TestSupport.waitUntil(() -> "网络故障，请检查网络".equals(((TextView) main.findViewById(R.id.tv_no_date)).getText().toString()));
            assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_date).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.rl).getVisibility());
        } finally {
            field.set(ApiRetrofit.getInstance(), api);
        }
    }

    /** ExpertActivity shows the server's prices, follows service and payment way, opens the order screen. */
    @Test
    public void expertPricesAndConfirm() {
        ExpertActivity expert = open(ExpertActivity.class, new Intent().putExtra("project", "专家服务"));
        TextView price = expert.findViewById(R.id.pricetext);
        // Defaults are purchase1 with Alipay at 99; purchase2 raises it to 199, and WeChat then
        // lowers it to 196.
        TestSupport.waitUntil(() -> "¥99".equals(price.getText().toString()));
        assertTrue(expert.findViewById(R.id.purchase1).isSelected());
        assertTrue(expert.findViewById(R.id.playzfb).isSelected());

        expert.findViewById(R.id.purchase2).performClick();
        assertEquals("¥199", price.getText().toString());
        assertTrue(expert.findViewById(R.id.purchase2).isSelected());
        assertFalse(expert.findViewById(R.id.purchase1).isSelected());
        expert.findViewById(R.id.playwx).performClick();
        assertEquals("¥196", price.getText().toString());
        assertTrue(expert.findViewById(R.id.playwx).isSelected());
        assertFalse(expert.findViewById(R.id.playzfb).isSelected());

        expert.findViewById(R.id.openmember).performClick();
        Intent next = TestSupport.started(expert);
        assertEquals(ConfirmorderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("专家服务", next.getStringExtra("project"));
        assertEquals("加急处理", next.getStringExtra("serviceName"));
        // The intent reflects the selection: goodsId 3, service 加急处理, price 196 and play 1 for
        // WeChat.
        assertEquals("3", next.getStringExtra("goodsId"));
        assertEquals("1", next.getStringExtra("dayNum"));
        assertEquals("196", next.getStringExtra("price"));
        assertEquals(1, next.getIntExtra("play", -1));
        // Reloading prices on resume keeps the current selection, so 196 still shows.
        pauseAndResume();
        assertEquals("¥196", price.getText().toString());

        // Going back to purchase1 with Alipay gives 99, goodsId 1, service 技术咨询 and play 0.
        expert.findViewById(R.id.purchase1).performClick();
        expert.findViewById(R.id.playzfb).performClick();
        assertEquals("¥99", price.getText().toString());
        expert.findViewById(R.id.openmember).performClick();
        next = TestSupport.started(expert);
        assertEquals("技术咨询", next.getStringExtra("serviceName"));
        assertEquals("1", next.getStringExtra("goodsId"));
        assertEquals("99", next.getStringExtra("price"));
        assertEquals(0, next.getIntExtra("play", -1));
    }

    /** ConfirmorderActivity checks the phone, makes and describes the order on the server, payment answers unpaid. */
    @Test
    public void confirmOrder() throws Exception {
        String userID = TestSupport.login("13800210001");
        ConfirmorderActivity confirm = open(ConfirmorderActivity.class, order(0, "99"));
        assertEquals("¥99", ((TextView) confirm.findViewById(R.id.pricetext)).getText().toString());
        EditText phone = confirm.findViewById(R.id.phonenumber);
        // An empty phone toasts, and "12345" fails the number check; neither creates an order.
        confirm.findViewById(R.id.openmember).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        phone.setText("12345");
        confirm.findViewById(R.id.openmember).performClick();
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());

        // The count before the valid click tells the new order apart; the wait also expects it
        // first in the list with the right service.
        int before = api.getorder(userID).toBlocking().first().getInfo().size();
        phone.setText("13912345678");
        confirm.findViewById(R.id.openmember).performClick();
        TestSupport.waitUntil(() -> api.getorder(userID).toBlocking().first().getInfo().size() == before + 1
                && "技术咨询".equals(api.getorder(userID).toBlocking().first().getInfo().get(0).getServiceName()));
        Orderentity.InfoBean made = api.getorder(userID).toBlocking().first().getInfo().get(0);
        assertEquals("专家服务", made.getProject());
        assertEquals("13912345678", made.getPhone());
        assertEquals("x", made.getQqnum());
        assertEquals("99", made.getPrice());
        // With the unpaid answer the Alipay path logs 支付失败 under "print", shows no dialog and
        // keeps the screen open.
        TestSupport.waitUntil(() -> ShadowLog.getLogsForTag("print").stream().anyMatch(l -> l.msg.contains("支付失败")));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(confirm.isFinishing());

        // The WeChat path still creates an order (before + 2), but without the client installed it
        // toasts and closes its loading dialog.
        ConfirmorderActivity wechat = open(ConfirmorderActivity.class, order(1, "99"));
        ((EditText) wechat.findViewById(R.id.phonenumber)).setText("13912345678");
        wechat.findViewById(R.id.openmember).performClick();
        TestSupport.waitUntil(() -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 2, api.getorder(userID).toBlocking().first().getInfo().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** MembersActivity shows the yearly price, switches payment way, needs a login, asks before leaving. */
    @Test
    public void membersScreen() {
        MembersActivity members = open(MembersActivity.class, null);
        TextView price = members.findViewById(R.id.pricetext);
        // The yearly price is 168 with Alipay and 158 with WeChat, and the WeChat choice survives
        // the reload.
        TestSupport.waitUntil(() -> "¥168".equals(price.getText().toString()));
        members.findViewById(R.id.playwx).performClick();
        assertEquals("¥158", price.getText().toString());
        pauseAndResume();
        assertEquals("¥158", price.getText().toString());
        assertTrue(members.findViewById(R.id.playwx).isSelected());
        assertFalse(members.findViewById(R.id.playzfb).isSelected());
        members.findViewById(R.id.playzfb).performClick();
        assertTrue(members.findViewById(R.id.playzfb).isSelected());
        // Without a login the purchase only toasts.
        members.findViewById(R.id.openmember).performClick();
        assertEquals("请登录后在进行操作", ShadowToast.getTextOfLatestToast());

        // Back returns false and shows a dialog; determine closes it and keeps the screen, while
        // close finishes it.
        assertFalse(members.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog back = ShadowDialog.getLatestDialog();
        assertTrue(back.isShowing());
        assertFalse(members.isFinishing());
        back.findViewById(R.id.determine).performClick();
        assertFalse(back.isShowing());
        members.findViewById(R.id.imgclose).performClick();
        assertTrue(members.isFinishing());
    }

    /** A paid answer (Alipay, or WeChat's callback) shows the success dialog, refreshes the member state, leads to the contact page. */
    @Test
    public void paymentSuccess() throws Exception {
        TestSupport.login("13800230001");
        // A nonzero member state lets the test see it refreshed to 0 after payment.
        SharedUtil.putInt("memberstate", 7);
        PayTask.answerPaidForTests(true);
        MembersActivity members = open(MembersActivity.class, null);
        TestSupport.waitUntil(() -> "¥168".equals(((TextView) members.findViewById(R.id.pricetext)).getText().toString()));
        members.findViewById(R.id.openmember).performClick();
        // Waits for a dialog holding addconme, which tells the success dialog apart from the
        // loading one.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.addconme) != null);
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success.isShowing());
        TestSupport.waitUntil(() -> SharedUtil.getInt("memberstate") == 0);
        success.findViewById(R.id.addconme).performClick();
        assertEquals(ContactmeActivity.class.getName(), TestSupport.started(members).getComponent().getClassName());
        assertTrue(members.isFinishing());
        // Destroyed early and removed so tearDown does not destroy it twice.
        controllers.remove(0).pause().stop().destroy();

        ConfirmorderActivity confirm = open(ConfirmorderActivity.class, order(1, "99"));
        // WXEntryActivity is only created; onResp with errCode 0 is WeChat's success answer and
        // must show the success dialog for the open confirm screen, leave no sticky FirstEvent and
        // finish that screen.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        PayResp resp = new PayResp();
        resp.errCode = 0;
        entry.onResp(resp);
        Dialog wechat = ShadowDialog.getLatestDialog();
        assertTrue(wechat != success && wechat.isShowing() && wechat.findViewById(R.id.addconme) != null);
        assertNull(EventBus.getDefault().getStickyEvent(FirstEvent.class));
        assertTrue(confirm.isFinishing());
    }
}

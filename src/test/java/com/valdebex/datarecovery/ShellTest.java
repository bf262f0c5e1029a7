/*
 * Drives MainActivity and the login screens under Robolectric against the server TestSupport
 * starts. It checks which screen each button opens, the login, network and storage-permission
 * gates, and how the member area follows the server's user info. Each test gets a fresh
 * MainActivity, and teardown destroys whatever the controller field holds then, so a test that
 * swaps in a new controller leaves it for teardown. The click helper turns whatever a click
 * started into a class name or an action. The tests read login state back from SharedUtil.
 */
package com.valdebex.datarecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valdebex.datarecovery.api.ApiRetrofit;
import com.valdebex.datarecovery.api.ApiService;
import com.valdebex.datarecovery.entity.Codeentity;
import com.valdebex.datarecovery.entity.FirstEvent;
import com.valdebex.datarecovery.util.SharedUtil;
import com.valdebex.datarecovery.view.main.activity.MainActivity;
import com.valdebex.datarecovery.view.sonview.my.MembersActivity;
import com.valdebex.datarecovery.view.sonview.my.login.LoginActivity;
import com.valdebex.datarecovery.view.sonview.my.login.OneKeyLoginActivity;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The main tabs, the login and the home screen's gates. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * Both storage permissions are granted and denied together, matching the two-entry result
     * arrays sent below.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openMain() throws Exception {
        TestSupport.startServer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void closeMain() {
        // Destroys whichever activity the field holds at the end, which may be a replacement made
        // inside the test.
        controller.pause().stop().destroy();
    }

    private String click(int id) {
        main.findViewById(id).performClick();
        Intent intent = TestSupport.started(main);
        // Gives the class name for an explicit intent and the action for an implicit one, such as
        // the permission request intent. Gives null when the click started nothing.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The one-key login hands over to the phone-number login, which checks the number and logs in. */
    @Test
    public void loginChecksNumberAndStoresUser() {
        // setup alone is enough: the one-key screen starts the phone-number login and finishes
        // itself while being set up.
        Activity oneKey = Robolectric.buildActivity(OneKeyLoginActivity.class).setup().get();
        Intent next = TestSupport.started(oneKey);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(oneKey.isFinishing());
        // memberstate reads -1 while nobody is logged in.
        assertEquals(-1, SharedUtil.getInt("memberstate"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        EditText phone = login.findViewById(R.id.phone);
        // An empty field gets its own prompt, different from the wrong-number one.
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // Twelve digits fail the check even with a valid-looking 138 start.
        assertFalse(LoginActivity.isChinaMobile("138001380001"));
        // Each wrong case fails in one way: a 12 start, ten digits, or a letter for a digit. All
        // three get the same prompt, and the number is the assertion message, so a failure names
        // it.
        for (String wrong : new String[]{"12800138000", "1380013800", "1380013800a"}) {
            phone.setText(wrong);
            login.findViewById(R.id.login).performClick();
            assertEquals(wrong, "请输入正确手机号码", ShadowToast.getTextOfLatestToast());
        }
        // No rejected attempt stored a user.
        assertNull(SharedUtil.getString("userID"));

        phone.setText("13900000002");
        login.findViewById(R.id.login).performClick();
        // Login completes only after the server answers, so the test polls until the screen
        // finishes and memberstate turns 0.
        TestSupport.waitUntil(() -> login.isFinishing() && SharedUtil.getInt("memberstate") == 0);
        assertTrue(SharedUtil.getString("userID").startsWith("u"));
        assertEquals("13900000002", SharedUtil.getString("phonenumber"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    /** The member area shows not logged in, not VIP, or the days left, as the server's user info gives it. */
    @Test
    public void homeShowsMemberState() throws Exception {
        assertEquals("您当前暂未登录", text(R.id.memberdatenumber));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // a number that is new in each run: the README command's server keeps earlier runs' users and orders
        String phone = String.format("137%08d", System.currentTimeMillis() % 100_000_000L);
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        // The typed number is 137 plus the clock's last eight digits. At 1700000012345 ms the
        // remainder 12345 pads to 00012345, giving 13700012345.
        login.findViewById(R.id.login).performClick();
        // The home screen already open updates in place after login, with no new activity.
        TestSupport.waitUntil(() -> "你还不是VIP".equals(text(R.id.memberdatenumber)));
        assertEquals("立即开通", text(R.id.oppenmember));

        // a membership order made the Alipay way stays unpaid until the provider's notice, which the test sends
        String userID = SharedUtil.getString("userID");
        ActivityController<MembersActivity> members = Robolectric.buildActivity(MembersActivity.class).setup();
        // Waits until the plan price has loaded before tapping to open a membership.
        TestSupport.waitUntil(() -> "¥168".equals(((TextView) members.get().findViewById(R.id.pricetext)).getText().toString()));
        members.get().findViewById(R.id.openmember).performClick();
        ApiService api = ApiRetrofit.getInstance().getApiService();
        // The user is new, so a single order can only be the one that tap made.
        TestSupport.waitUntil(() -> api.getorder(userID).toBlocking().first().getInfo().size() == 1);
        String orderno = api.getorder(userID).toBlocking().first().getInfo().get(0).getOrderno();
        members.pause().stop().destroy();
        // The first notice for the order gets code 1.
        assertEquals(1, payNotify(orderno));
        // A fresh MainActivity reads the user info again and shows the paid year as 365 days with
        // the renew label.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        TestSupport.waitUntil(() -> "会员时长：365天".equals(text(R.id.memberdatenumber)));
        assertEquals("立即续费", text(R.id.oppenmember));
        assertTrue(SharedUtil.getBoolean("ismember"));
        // Repeating the notice for the same order gets code 0.
        assertEquals(0, payNotify(orderno));

        SharedUtil.putString("userID", null);
        // With the user cleared, a FirstEvent tagged other leaves the days showing, while one
        // tagged HomeFragment makes the home screen reread its state. Each assertion follows its
        // post directly, so the handler must run before post returns.
        EventBus.getDefault().post(new FirstEvent("other"));
        assertEquals("会员时长：365天", text(R.id.memberdatenumber));
        EventBus.getDefault().post(new FirstEvent("HomeFragment"));
        assertEquals("您当前暂未登录", text(R.id.memberdatenumber));
        // That refresh also clears the stored due time.
        assertNull(SharedUtil.getString("membershipduetime"));
    }

    /** Membership and expert consulting need a login and a network. */
    @Test
    public void membershipAndConsultingGates() throws Exception {
        // Logged out, each of these four entries opens the one-key login and shows the login
        // prompt.
        for (int id : new int[]{R.id.homebanner, R.id.oppenmember, R.id.memberid, R.id.consulting}) {
            assertEquals(OneKeyLoginActivity.class.getName(), click(id));
            assertEquals("请登录后在进行操作", ShadowToast.getTextOfLatestToast());
        }
        // After login the three membership entries open MembersActivity, compared as a name
        // string.
        TestSupport.login("13900000005");
        for (int id : new int[]{R.id.homebanner, R.id.oppenmember, R.id.memberid}) {
            assertEquals("com.valdebex.datarecovery.view.sonview.my.MembersActivity", click(id));
        }
        main.findViewById(R.id.consulting).performClick();
        Intent expert = TestSupport.started(main);
        assertEquals("com.valdebex.datarecovery.view.sonview.my.ExpertActivity", expert.getComponent().getClassName());
        assertEquals("专家服务", expert.getStringExtra("project"));

        // The user stays logged in, so the empty results come from the network gate: both entries
        // start nothing and show the network toast.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(click(R.id.consulting));
        assertNull(click(R.id.homebanner));
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
    }

    /** Explanation opens freely; the friends screen needs a login; file screens ask for storage first. */
    @Test
    public void explanationAndStoragePermission() {
        // Explanation opens without a login; homebtton8 sends a logged-out user to the one-key
        // login.
        assertEquals("com.valdebex.datarecovery.view.sonview.my.ExplainidActivity", click(R.id.explains));
        assertEquals(OneKeyLoginActivity.class.getName(), click(R.id.homebtton8));

        // screens[i] is the screen behind buttons[i], relative to the home package, so both arrays
        // must keep the same order.
        String[] screens = {"filemanager.PicturemanagerActivity", "filemanager.WordmanagerActivity",
                "filemanager.MusicmanagerActivity", "filemanager.VideomanagerActivity",
                "wechatclear.PicturecacheActivity", "wechatclear.VideocacheActivity", "wechatclear.VoicecacheActivity"};
        int[] buttons = {R.id.homebtton1, R.id.homebtton2, R.id.homebtton3, R.id.homebtton4,
                R.id.homebtton5, R.id.homebtton6, R.id.homebtton7};
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        for (int i = 0; i < buttons.length; i++) {
            // a new activity for each answer: an activity has one permission request at a time
            ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup();
            main = other.get();
            // Without the permission the click only starts the permission request.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, click(buttons[i]));
            ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
            // Granting on the application makes later permission checks pass, which the second
            // click relies on. The callback then reports both permissions as granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            String screen = "com.valdebex.datarecovery.view.sonview.home." + screens[i];
            assertEquals(screen, TestSupport.started(main).getComponent().getClassName());
            // With the permission held, a second click opens the screen directly, with no request.
            assertEquals(screen, click(buttons[i]));
            // Denied again so the next button starts from the same state.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
            other.pause().stop().destroy();
        }

        // Back on the activity from setup, with the permissions denied after the loop.
        main = controller.get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, click(R.id.homebtton1));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // When both are denied, the user is sent on to the EasyPermissions settings dialog
        // activity.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("pub.devrel.easypermissions.AppSettingsDialogHolderActivity", TestSupport.started(main).getComponent().getClassName());
    }

    /** Sends the payment provider's notice for an order to the stubs server and returns its code. */
    private static int payNotify(String orderno) throws Exception {
        // The notice goes to the base URL the app itself uses, so it reaches the same server.
        String url = RuntimeEnvironment.getApplication().getString(R.string.api_base_url) + "pay/notify";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Enabling output makes HttpURLConnection send a POST; the body is a form field naming the
        // order.
        connection.setDoOutput(true);
        connection.getOutputStream().write(("out_trade_no=" + orderno).getBytes(StandardCharsets.UTF_8));
        try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            // Reads the code field of the JSON reply through the app's Codeentity.
            return new Gson().fromJson(in, Codeentity.class).getCode();
        }
    }

    /** The "my" tab opens login, members, feedback, contact and about. */
    @Test
    public void myTabOpensItsPages() throws Exception {
        main.findViewById(R.id.tab_my).performClick();
        assertTrue(main.findViewById(R.id.tab_my).isSelected());
        // Logged out, the name row shows its placeholder and opens the one-key login.
        assertEquals("点击登录", text(R.id.loginname));
        assertEquals(OneKeyLoginActivity.class.getName(), click(R.id.my_login));
        String my = "com.valdebex.datarecovery.view.sonview.my.";
        // These four pages open for a logged-out user too.
        assertEquals(my + "MembersActivity", click(R.id.my_members));
        assertEquals(my + "FeedbackActivity", click(R.id.my_feedback));
        assertEquals(my + "ContactmeActivity", click(R.id.my_contact));
        assertEquals(my + "AboutActivity", click(R.id.my_about));

        TestSupport.login("13900000004");
        // Switching away and back makes the tab show the logged-in number.
        main.findViewById(R.id.tab_home).performClick();
        main.findViewById(R.id.tab_my).performClick();
        assertEquals("13900000004", text(R.id.loginname));
        // Once logged in, the name row starts nothing.
        assertNull(click(R.id.my_login));
    }

    /** A tap on a service row or its box shows or hides its text. */
    @Test
    public void serviceRowsToggleTheirText() {
        main.findViewById(R.id.tab_service).performClick();
        View text1 = main.findViewById(R.id.text1);
        // Row texts start hidden, and each tap on a row flips its own text.
        assertEquals(View.GONE, text1.getVisibility());
        main.findViewById(R.id.ly1).performClick();
        assertEquals(View.VISIBLE, text1.getVisibility());
        main.findViewById(R.id.ly1).performClick();
        assertEquals(View.GONE, text1.getVisibility());
        // Row 6's box toggles its text as a row tap does, and row 5's text stays hidden.
        main.findViewById(R.id.check6).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.text6).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.text5).getVisibility());
    }
}

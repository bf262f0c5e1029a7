/*
 * Runs the launch path once. WelcomeActivity stores the channel name, hands over to MainActivity
 * and finishes itself. MainActivity, built from that handover intent, shows HomeFragment with the
 * logged-out member text. The test then walks the visible view tree and prints every non-empty
 * text, one per line.
 */
package com.valdebex.datarecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdebex.datarecovery.util.SharedUtil;
import com.valdebex.datarecovery.view.main.activity.MainActivity;
import com.valdebex.datarecovery.view.main.activity.WelcomeActivity;
import com.valdebex.datarecovery.view.main.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The README's example: it prints what the home screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStoresChannelAndOpensHomeTab() throws Exception {
        // The server is up before either activity starts.
        TestSupport.startServer();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("应用宝", SharedUtil.getString("appStore"));
        assertTrue(welcome.isFinishing());
        Intent next = TestSupport.started(welcome);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building from the welcome screen's own intent keeps any extras it passed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertEquals("您当前暂未登录", ((TextView) main.findViewById(R.id.memberdatenumber)).getText().toString());
        StringBuilder texts = new StringBuilder();
        // Starting at the content root walks only the app's own views.
        collectTexts(main.findViewById(android.R.id.content), texts);
        System.out.println("Home screen of MainActivity:\n" + texts);
        controller.pause().stop().destroy();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Stops at any view that is not VISIBLE, so a hidden parent hides its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses count too, each indented two spaces on its own
        // line. An empty TextView adds nothing, since it is not a ViewGroup.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

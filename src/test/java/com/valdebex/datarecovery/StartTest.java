package com.valdebex.datarecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStoresChannelAndOpensHomeTab() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("应用宝", SharedUtil.getString("appStore"));
        assertTrue(welcome.isFinishing());
        Intent next = TestSupport.started(welcome);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertEquals("您当前暂未登录", ((TextView) main.findViewById(R.id.memberdatenumber)).getText().toString());
        controller.pause().stop().destroy();
    }
}

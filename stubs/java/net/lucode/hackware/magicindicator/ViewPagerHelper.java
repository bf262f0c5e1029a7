// Stand-in for the MagicIndicator library's ViewPagerHelper, written for this app: makes a
// MagicIndicator follow a ViewPager's page changes.
package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerHelper {

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }
        });
        // 绑定时先显示当前页
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}

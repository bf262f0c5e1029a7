/*
 * Hosts four Wordfrangment pages, titled DOC, PDF, PPT and TXT, in a ViewPager tied to a
 * MagicIndicator tab strip, and shows a loading dialog while they scan. A worker thread raises the
 * dialog's progress on a timer. The dialog reaches 100 and closes when an EventBus FirstEvent with
 * message "Wordfrangment" arrives, which only the DOC page posts. Leaving by the close button or
 * the back key first shows a dialog: cancel finishes the activity, and confirm opens
 * ExpertActivity.
 */
package com.valdebex.datarecovery.view.sonview.home.filemanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valdebex.datarecovery.R;
import com.valdebex.datarecovery.entity.FirstEvent;
import com.valdebex.datarecovery.util.Showdiog;
import com.valdebex.datarecovery.view.sonview.my.ExpertActivity;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WordmanagerActivity extends AppCompatActivity {
    private MagicIndicator magicIndicator;
    private ViewPager viewpager;
    private Wordviewpageradapter adaaper;
    /**
     * The titles are also the fragment arguments, and each page chooses its file type by matching
     * substrings of its title.
     */
    public String[] mTitleDataList = new String[]{"DOC", "PDF", "PPT","TXT"};
    /**
     * Created on the main thread in field initialisation; the progress thread posts dialog updates
     * through it.
     */
    Handler handler=new Handler();
    private Showdiog showdiog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wordmanager);
        // The close button does not finish directly; finishing happens only through the dialog's
        // cancel action.
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Showdiog().showgotovip(WordmanagerActivity.this, new Showdiog.OnClickListeners() {
                    @Override
                    public void onCancel() {
                        WordmanagerActivity.this.finish();
                    }

                    @Override
                    public void determine() {
                        Intent intent = new Intent(WordmanagerActivity.this, ExpertActivity.class);
                        intent.putExtra("project","文档恢复");
                        startActivity(intent);
                    }
                });
            }
        });
        magicIndicator = findViewById(R.id.magic_indicatortrade);
        viewpager = findViewById(R.id.viewpage);
        adaaper = new Wordviewpageradapter(getSupportFragmentManager(), mTitleDataList);
        viewpager.setAdapter(adaaper);
        // A limit of 4 is at least the other three pages, so all four fragments are created and
        // start scanning without being visited.
        viewpager.setOffscreenPageLimit(4);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count follows the title array, so tabs and pages stay aligned by index.
                return mTitleDataList == null ? 0 : mTitleDataList.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(getColor(R.color.colortexts));
                colorTransitionPagerTitleView.setSelectedColor(getColor(R.color.colorapptheme));
                colorTransitionPagerTitleView.setText(mTitleDataList[index]);
                colorTransitionPagerTitleView.setTextSize(14);

                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a tab switches to the page with the same index.
                        viewpager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the indicator at the fixed width set below instead of the
                // title's width.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setLineWidth(context.getResources().getDimension(R.dimen.indicator_line_width));
                linePagerIndicator.setLineHeight(context.getResources().getDimension(R.dimen.indicator_line_height));
                linePagerIndicator.setColors(Color.parseColor("#FFA3D7FF"));
                return linePagerIndicator;
            }
        });

        // Adjust mode spreads the four tabs evenly across the strip's width.
        commonNavigator.setAdjustMode(true);
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewpager);
        // Assigned before the progress thread starts and before registration, since both the
        // thread and the event handler use it.
        showdiog = new Showdiog().showlodebuffer(WordmanagerActivity.this, "正在进行文件恢复检测");
        // Registered until onDestroy, so the DOC tab's event also closes the dialog when the scan
        // ends while the activity is paused.
        EventBus.getDefault().register(this);


        new Thread(){
            @Override
            public void run() {
                super.run();
                // Simulated progress: 45 steps of 200 ms, about 9 seconds, with values 0 to 88 (44
                // × 2); only the event sets 100. It stops once the screen is destroyed.
                for (int i = 0; i < 45 && !isDestroyed(); i++) {
                    try {
                        sleep(200);
                        // Copies the loop counter into a final local so the posted runnable can
                        // capture it; for i = 10, the dialog shows 20.
                        final int finalI = i;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showdiog.setprogress(finalI *2);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Also closes the dialog if the DOC event never arrived before the activity was destroyed.
        showdiog.closedialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstEvent event) {
       // Other FirstEvent messages are ignored; only the DOC page's message ends the loading
       // state.
       if (event.getMsg().equals("Wordfrangment")){
           showdiog.setprogress(100);
           showdiog.closedialog();
       }

    }

    /**
     * getItem reads the outer mTitleDataList while getCount reads datas, and the constructor is
     * passed that same array, so the two agree.
     */
    public class Wordviewpageradapter extends FragmentStatePagerAdapter {

        private String[] datas;

        public Wordviewpageradapter(FragmentManager fm, String[] datas) {
            super(fm);
            this.datas = datas;
        }

        @Override
        public Fragment getItem(int i) {
            // Builds a new fragment for the index, with that index's title as its argument.
            return Wordfrangment.getInstance(mTitleDataList[i]);
        }

        @Override
        public int getCount() {
            return datas.length;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is intercepted without calling super, so the dialog decides: cancel finishes
            // the activity and confirm opens ExpertActivity.
            case KeyEvent.KEYCODE_BACK:
                new Showdiog().showgotovip(this, new Showdiog.OnClickListeners() {
                    @Override
                    public void onCancel() {
                        WordmanagerActivity.this.finish();
                    }

                    @Override
                    public void determine() {
                        Intent intent = new Intent(WordmanagerActivity.this, ExpertActivity.class);
                        intent.putExtra("project","文档恢复");
                        startActivity(intent);
                    }
                });
                return false;
            default:
                break;

        }
        // Keys other than back keep the default handling.
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Finds videos with a background scan, lists them in a single-column list, lets the user pick some
 * by path, and copies the picked ones into the public Movies directory. onCreate sets up the
 * views, the selection listeners and the recovery button, then starts a worker thread that runs a
 * timed progress dialog for about nine seconds before it asks FileManager for Video objects and
 * posts the result to the UI thread. The selected paths in `list` are updated both by the
 * select-all checkbox and by the adapter's item callback, while `videolist` stays null until the
 * scan completes. Saving requires a positive "video" credit or the "ismember" flag, and the close
 * button and the back key go through an upgrade dialog.
 */
package com.valdebex.datarecovery.view.sonview.home.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdebex.datarecovery.R;
import com.valdebex.datarecovery.adapter.VideomanagerAdapter;
import com.valdebex.datarecovery.entity.bean.Video;
import com.valdebex.datarecovery.managerutli.FileManager;
import com.valdebex.datarecovery.util.SDCardUtil;
import com.valdebex.datarecovery.util.SharedUtil;
import com.valdebex.datarecovery.util.Showdiog;
import com.valdebex.datarecovery.view.sonview.my.ExpertActivity;
import com.valdebex.datarecovery.view.sonview.my.MembersActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频恢复
 */
public class VideomanagerActivity extends AppCompatActivity {
    /**
     * The adapter's mSelectMap is keyed by each video's path and is written directly by the
     * select-all handler, so the checkboxes match after a refresh.
     */
    private VideomanagerAdapter videomanagerAdapter;
    private RecyclerView recyclerView;
    private TextView tv_no_date;
    private ImageView icon_novisitor;
    private ProgressBar bufferid;
    private LinearLayout noviply;
    /**
     * Scan results as Video objects, compared by getPath() everywhere; null until the worker
     * thread assigns them, and shrunk in place after recovery.
     */
    private List<Video> videolist;

    /***
     * 选中项数据
     */
    List<String> list = new ArrayList<>();
    /**
     * Created on the main thread with the activity, so posts from the worker thread execute on the
     * UI thread.
     */
    Handler handler =new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videomanager);
//返回键关闭
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            // Closing shows the upgrade dialog: cancel finishes the activity, and confirm opens
            // ExpertActivity with the video recovery label.
            @Override
            public void onClick(View v) {
                /***
                 * 提示升级
                 */
                new Showdiog().showgotovip(VideomanagerActivity.this, new Showdiog.OnClickListeners() {
                    @Override
                    public void onCancel() {
                        finish();
                    }

                    @Override
                    public void determine() {
                        Intent intent = new Intent(VideomanagerActivity.this, ExpertActivity.class);
                        intent.putExtra("project", "视频恢复");
                        startActivity(intent);
                    }
                });
            }
        });
        /***
         * 未找到内存视频提示
         */
        tv_no_date = findViewById(R.id.tv_no_date);
        /***
         * 未找到内存提示图片
         */
        icon_novisitor = findViewById(R.id.image_no_visitor);
        /***
         * 正在检测进度条
         */
        bufferid = findViewById(R.id.bufferid);
        /***
         * 会员引导说明计划
         */
        noviply = findViewById(R.id.noviply);
        // The empty listener makes the overlay clickable, so touches on it do not fall through to
        // the list below.
        noviply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        /***
         * 立即升级
         */
        findViewById(R.id.gotovip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VideomanagerActivity.this, MembersActivity.class));
            }
        });
        /***
         * 全部视频
         */
        TextView tv_sign_in = findViewById(R.id.tv_sign_in);
        /***
         * 已选择
         */
        TextView selectnumber = findViewById(R.id.selectnumber);
        /***
         * 全选忽略与取消
         */
        CheckBox selectcheck = findViewById(R.id.selectcheck);
        // Select-all works on paths taken from `videolist`, updating mSelectMap and `list`
        // together.
        selectcheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores toggles made before the scan has produced any videos.
                if (videolist == null) {
                    return;
                }
                if (isChecked) {
                    selectcheck.setText("取消");
                    for (int i = 0; i < videolist.size(); i++) {
                        videomanagerAdapter.mSelectMap.put(videolist.get(i).getPath(), true);
                        // Skipping paths already in `list` keeps the count exact; for example,
                        // with 4 videos and 1 already picked, select-all adds 3 and the count
                        // reads 4.
                        if (!list.contains(videolist.get(i).getPath())) {
                            list.add(videolist.get(i).getPath());
                        }
                    }
                    videomanagerAdapter.notifyDataSetChanged();
                } else {
                    selectcheck.setText("全选");
                    for (int i = 0; i < videolist.size(); i++) {
                        // Deselect-all marks every listed video as unselected and removes only
                        // those paths from `list`.
                        videomanagerAdapter.mSelectMap.put(videolist.get(i).getPath(), false);
                        if (list.contains(videolist.get(i).getPath())) {
                            list.remove(videolist.get(i).getPath());
                        }
                    }
                    videomanagerAdapter.notifyDataSetChanged();
                }
                selectnumber.setText("已选" + list.size() + "个");
            }
        });
        recyclerView = findViewById(R.id.rv);
        // A plain vertical list; non-members later get a copy that cannot scroll.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        videomanagerAdapter = new VideomanagerAdapter(this);
        recyclerView.setAdapter(videomanagerAdapter);
        /***
         * 点击事件
         */
        videomanagerAdapter.setOnItemClickListener(new VideomanagerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int pos, String path, boolean ischeak) {
                if (ischeak) {
                    if (!list.contains(path)) {
                        list.add(path);
                    }
                } else {
                    if (list.contains(path)) {
                        list.remove(path);
                    }
                }
                selectnumber.setText("已选" + list.size() + "个");
            }
        });
        /***
         * 点击事件
         */
        findViewById(R.id.recovery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens beyond a hint toast when no video is selected.
                if (list.size() != 0) {
                    // Needs either a positive "video" credit or membership; otherwise the upgrade
                    // dialog is shown and the return skips the copy.
                    if (SharedUtil.getInt("video") > 0 || SharedUtil.getBoolean("ismember")) {
                    } else {
                        /***
                         * 提示升级
                         */
                        new Showdiog().showgotovip(VideomanagerActivity.this, new Showdiog.OnClickListeners() {
                            @Override
                            public void onCancel() {
                                finish();
                            }

                            @Override
                            public void determine() {
                                Intent intent = new Intent(VideomanagerActivity.this, ExpertActivity.class);
                                intent.putExtra("project", "视频恢复");
                                startActivity(intent);
                            }
                        });
                        return;
                    }
                    // The credit is cleared before copying, so each granted credit covers one
                    // batch of selected videos.
                    SharedUtil.putInt("video", 0);
                    for (String select : list) {
                        // Each selected path is passed to SDCardUtil with the public Movies
                        // directory as the destination.
                        SDCardUtil.saveCacheTovideo(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath(), select, VideomanagerActivity.this);

                    }
                    // Drops recovered items from `videolist` by comparing each Video's path with
                    // the selected paths.
                    for (int i = 0; i < list.size(); i++) {
                        for (int k = 0; k < videolist.size(); k++) {
                            if (videolist.get(k).getPath().equals(list.get(i))) {
                                videolist.remove(k);
                            }
                        }
                    }
                    list.clear();
                    // Unchecking after the clear runs the listener only when the box was checked,
                    // and it then resets the remaining map entries to false.
                    selectcheck.setChecked(false);
                    selectnumber.setText("已选" + list.size() + "个");
                    // Remaining items are redrawn; an empty list switches the screen to the
                    // no-videos text and icon.
                    if (videolist.size() != 0) {
                        videomanagerAdapter.notifyDataSetChanged();
                    } else {
                        tv_no_date.setText("未发现可恢复的视频");
                        tv_no_date.setVisibility(View.VISIBLE);
                        icon_novisitor.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        videomanagerAdapter.notifyDataSetChanged();
                    }
                    Toast.makeText(VideomanagerActivity.this, "恢复成功到" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(VideomanagerActivity.this, "请选择需要恢复的视频", Toast.LENGTH_SHORT).show();
                }
            }
        });
        /***
         * 弹窗加载延迟
         */
        Showdiog showdiog = new Showdiog().showlodebuffer(VideomanagerActivity.this, "正在进行视频恢复检测");
        // The scan and the timed delay run off the UI thread; results go back through `handler`.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // 45 sleeps of 200 ms are about 9 seconds of progress, rising by 2 per step up to
                // 88 and then set to 100 when the results arrive.
                for (int i = 0; i < 45 ; i++) {
                    try {
                        sleep(200);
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
                // The video lookup starts after the timed loop, so its duration adds to the
                // roughly 9 seconds.
                videolist = FileManager.getInstance(VideomanagerActivity.this).getVideos();
                for (int i = 0; i < videolist.size(); i++) {
                    Log.d("print", this.getClass().getSimpleName() + ">>>>-----视频-------->" + videolist.get(i).toString());
                }
                // Closes the dialog, hides the spinner and shows the total on the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showdiog.setprogress(100);
                        showdiog.closedialog();
                        bufferid.setVisibility(View.GONE);
                        tv_sign_in.setText("全部视频(" + videolist.size() + "张)");
                        if (videolist.size() != 0) {
                            // Non-members see the upgrade overlay, and the list is given a layout
                            // manager that refuses vertical scrolling, limiting them to what fits
                            // on screen.
                            if (!SharedUtil.getBoolean("ismember")) {
                                noviply.setVisibility(View.VISIBLE);
                                recyclerView.setLayoutManager(new LinearLayoutManager(VideomanagerActivity.this) {
                                    @Override
                                    public boolean canScrollVertically() {
                                        return false;
                                    }
                                });

                            }
                            tv_no_date.setVisibility(View.GONE);
                            icon_novisitor.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // The adapter receives data only when the scan found videos; an empty
                            // result goes to the empty-state branch.
                            videomanagerAdapter.setDatas(videolist);
                        } else {
                            tv_no_date.setText("未发现可恢复的视频");
                            tv_no_date.setVisibility(View.VISIBLE);
                            icon_novisitor.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }.start();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Intercepts back so that it opens the upgrade dialog instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            /***
             * 提示升级
             */
            new Showdiog().showgotovip(VideomanagerActivity.this, new Showdiog.OnClickListeners() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void determine() {
                    Intent intent = new Intent(VideomanagerActivity.this, ExpertActivity.class);
                    intent.putExtra("project", "视频恢复");
                    startActivity(intent);
                }
            });
            // Returning false without calling super means this method does not start the default
            // back handling.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}

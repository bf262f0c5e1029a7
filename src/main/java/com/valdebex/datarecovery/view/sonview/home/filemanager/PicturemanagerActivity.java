/*
 * Finds image paths with a background scan, shows them in a three-column staggered grid, lets the
 * user pick some, and copies the picked ones into the public Pictures directory. onCreate wires
 * the views and listeners, then starts a worker thread that runs a timed progress dialog for about
 * nine seconds before it fetches paths from FileManager and posts the result back to the UI
 * thread. The selection list `list` is kept in step by two listeners: the select-all checkbox and
 * the adapter's item callback. `imagepath` stays null until the scan finishes. Recovery runs only
 * when the stored "picture" credit is positive or the "ismember" flag is set, and both the close
 * button and the back key show an upgrade dialog instead of leaving at once.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.valdebex.datarecovery.R;
import com.valdebex.datarecovery.adapter.PicturecacheAdapter;
import com.valdebex.datarecovery.managerutli.FileManager;
import com.valdebex.datarecovery.util.SDCardUtil;
import com.valdebex.datarecovery.util.SharedUtil;
import com.valdebex.datarecovery.util.Showdiog;
import com.valdebex.datarecovery.view.sonview.my.ExpertActivity;
import com.valdebex.datarecovery.view.sonview.my.MembersActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片恢复
 */
public class PicturemanagerActivity extends AppCompatActivity {
    /**
     * The select-all handler writes straight into this adapter's mSelectMap, keyed by path, so
     * that the item checkboxes redraw to match after notifyDataSetChanged.
     */
    private PicturecacheAdapter picturecacheAdapter;
    private RecyclerView recyclerView;
    private TextView tv_no_date;
    private ImageView icon_novisitor;
    private ProgressBar bufferid;
    private LinearLayout noviply;
    /**
     * Stays null until the scan thread assigns it, which is why the select-all handler returns
     * early on null; recovery later removes recovered entries from it in place.
     */
    private List<String> imagepath;

    /***
     * 选中项数据
     */
    List<String> list = new ArrayList<>();
    /**
     * Created during field initialisation on the main thread, so runnables posted to it from the
     * scan thread run on the UI thread, where the views may be changed.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picturemanager);
//返回键关闭
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            // Closing does not finish directly: the activity ends only when the user cancels the
            // upgrade dialog, and confirming opens ExpertActivity instead.
            @Override
            public void onClick(View v) {
                /***
                 * 提示升级
                 */
                new Showdiog().showgotovip(PicturemanagerActivity.this, new Showdiog.OnClickListeners() {
                    @Override
                    public void onCancel() {
                        finish();
                    }

                    @Override
                    public void determine() {
                        Intent intent = new Intent(PicturemanagerActivity.this, ExpertActivity.class);
                        // The "project" extra carries the recovery-type label for the started
                        // screen.
                        intent.putExtra("project", "照片恢复");
                        startActivity(intent);
                    }
                });
            }
        });
        /***
         * 未找到内存照片提示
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
        // Registering a listener makes the overlay clickable, so taps on it are consumed instead
        // of reaching the grid underneath.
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
                startActivity(new Intent(PicturemanagerActivity.this, MembersActivity.class));
            }
        });
        /***
         * 全部照片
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
        // Select-all and deselect-all apply only to the scanned paths and keep mSelectMap and
        // `list` in agreement.
        selectcheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Before the scan finishes there is nothing to select, so the box can toggle while
                // the label and the count stay unchanged.
                if (imagepath == null) {
                    return;
                }
                if (isChecked) {
                    selectcheck.setText("取消");
                    for (int i = 0; i < imagepath.size(); i++) {
                        picturecacheAdapter.mSelectMap.put(imagepath.get(i), true);
                        // The contains check prevents duplicates when some items were already
                        // picked one by one; for example, with 5 images and 2 already picked, only
                        // 3 are added and the count becomes 5.
                        if (!list.contains(imagepath.get(i))) {
                            list.add(imagepath.get(i));
                        }
                    }
                    picturecacheAdapter.notifyDataSetChanged();
                } else {
                    selectcheck.setText("全选");
                    for (int i = 0; i < imagepath.size(); i++) {
                        picturecacheAdapter.mSelectMap.put(imagepath.get(i), false);
                        if (list.contains(imagepath.get(i))) {
                            list.remove(imagepath.get(i));
                        }
                    }
                    picturecacheAdapter.notifyDataSetChanged();
                }
                // The same label format is written by the item callback and after recovery, so the
                // count always reflects `list.size()`.
                selectnumber.setText("已选" + list.size() + "张");
            }
        });
        recyclerView = findViewById(R.id.rv);
        /***
         * 瀑布流
         */
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        picturecacheAdapter = new PicturecacheAdapter(this);
        recyclerView.setAdapter(picturecacheAdapter);
        /***
         * 点击事件
         */
        picturecacheAdapter.setOnItemClickListener(new PicturecacheAdapter.OnItemClickListener() {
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
                selectnumber.setText("已选" + list.size() + "张");
            }
        });
        /***
         * 点击事件
         */
        findViewById(R.id.recovery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty selection, the click only shows a hint toast.
                if (list.size() != 0) {
                    // A positive "picture" credit or membership lets the save go ahead; otherwise
                    // the upgrade dialog is shown and the early return skips saving entirely.
                    if (SharedUtil.getInt("picture") > 0 || SharedUtil.getBoolean("ismember")) {
                    } else {
                        /***
                         * 提示升级
                         */
                        new Showdiog().showgotovip(PicturemanagerActivity.this, new Showdiog.OnClickListeners() {
                            @Override
                            public void onCancel() {
                                finish();
                            }

                            @Override
                            public void determine() {
                                Intent intent = new Intent(PicturemanagerActivity.this, ExpertActivity.class);
                                intent.putExtra("project", "照片恢复");
                                startActivity(intent);
                            }
                        });
                        return;
                    }
                    // The credit is zeroed before saving, so a non-member with a credit gets this
                    // one batch; the next batch needs a new credit or membership.
                    SharedUtil.putInt("picture", 0);
                    for (String select : list) {
                        // Each selected path is handed to SDCardUtil together with the public
                        // Pictures directory as the destination.
                        SDCardUtil.saveCacheToImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), select, PicturemanagerActivity.this);
                    }
                    // Recovered paths are removed from `imagepath` by string match, so the grid
                    // and the total no longer include them.
                    for (int i = 0; i < list.size(); i++) {
                        for (int k = 0; k < imagepath.size(); k++) {
                            if (imagepath.get(k).equals(list.get(i))) {
                                imagepath.remove(k);
                            }
                        }
                    }
                    list.clear();
                    // After `list` is cleared, unchecking the box fires its listener only if it
                    // was checked, and the listener then resets mSelectMap to false for the
                    // remaining paths.
                    selectcheck.setChecked(false);
                    selectnumber.setText("已选" + list.size() + "张");
                    // If items remain, the grid is refreshed; if none remain, the screen switches
                    // to the empty-state text and icon.
                    if (imagepath.size() != 0) {
                        picturecacheAdapter.notifyDataSetChanged();
                    } else {
                        tv_no_date.setText("未发现可恢复的图片");
                        tv_no_date.setVisibility(View.VISIBLE);
                        icon_novisitor.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        picturecacheAdapter.notifyDataSetChanged();
                    }
                    Toast.makeText(PicturemanagerActivity.this, "恢复成功到" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PicturemanagerActivity.this, "请选择需要恢复的照片", Toast.LENGTH_SHORT).show();
                }
            }
        });
        /***
         * 弹窗加载延迟
         */
        Showdiog showdiog = new Showdiog().showlodebuffer(PicturemanagerActivity.this, "正在进行照片恢复检测");
        // The scan runs off the UI thread; every view change it causes goes through `handler`.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // 45 steps of 200 ms take about 9 seconds, and the dialog is set to i*2, so it
                // reaches 88 at i = 44 before the final 100.
                for (int i = 0; i < 45; i++) {
                    try {
                        sleep(200);
                        final int finalI = i;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showdiog.setprogress(finalI * 2);
                            }
                        });

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The real lookup starts only after the timed loop ends, so the dialog timing does
                // not depend on how long the scan takes.
                imagepath = FileManager.getInstance(PicturemanagerActivity.this).getImageFolders();
                for (int i = 0; i < imagepath.size(); i++) {
                    Log.d("print", this.getClass().getSimpleName() + ">>>>----图片路径--------->" + imagepath.get(i).toString());
                }
                // Results are applied on the UI thread: the dialog is closed, the spinner is
                // hidden and the total count is shown.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showdiog.setprogress(100);
                        showdiog.closedialog();
                        bufferid.setVisibility(View.GONE);
                        tv_sign_in.setText("全部照片(" + imagepath.size() + "张)");
                        if (imagepath.size() != 0) {
                            // For non-members, the upgrade overlay is shown and the grid gets a
                            // layout manager whose canScrollVertically returns false, so only the
                            // rows that fit can be seen.
                            if (!SharedUtil.getBoolean("ismember")) {
                                noviply.setVisibility(View.VISIBLE);
                                StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL) {
                                    @Override
                                    public boolean canScrollVertically() {
                                        return false;
                                    }
                                };
                                recyclerView.setLayoutManager(layoutManager);
                            }
                            tv_no_date.setVisibility(View.GONE);
                            icon_novisitor.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // Data reaches the adapter only when at least one path was found;
                            // otherwise the empty-state views are shown.
                            picturecacheAdapter.setDatas(imagepath);
                        } else {
                            tv_no_date.setText("未发现可恢复的图片");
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
        // The back key opens the same upgrade dialog, and super is skipped, so leaving happens
        // only through the dialog's cancel action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            /***
             * 提示升级
             */
            new Showdiog().showgotovip(PicturemanagerActivity.this, new Showdiog.OnClickListeners() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void determine() {
                    Intent intent = new Intent(PicturemanagerActivity.this, ExpertActivity.class);
                    intent.putExtra("project", "照片恢复");
                    startActivity(intent);
                }
            });
            // Returns false without calling super, so the default back handling is not started
            // from here.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Shows a grid of cached .mp4 videos found under two MicroMsg folders on external storage and
 * copies the selected ones to the public Movies directory. onCreate wires the views and click
 * handlers, then starts a background thread that shows a timed progress dialog, walks both folders
 * recursively with getwechatpath, and posts the results back to the main thread through the shared
 * handler. Selected paths are tracked in list, the found paths in listpath, and the adapter's
 * mSelectMap mirrors the selection for display. Recovery is gated by the "wxvideo" counter or the
 * "ismember" flag in SharedUtil; otherwise a dialog offers a route to ExpertActivity or closes the
 * screen.
 */
package com.valdebex.datarecovery.view.sonview.home.wechatclear;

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
import com.valdebex.datarecovery.adapter.VideocacheAdapter;
import com.valdebex.datarecovery.util.SDCardUtil;
import com.valdebex.datarecovery.util.SharedUtil;
import com.valdebex.datarecovery.util.Showdiog;
import com.valdebex.datarecovery.view.sonview.home.StorageCleanUtils;
import com.valdebex.datarecovery.view.sonview.my.ExpertActivity;
import com.valdebex.datarecovery.view.sonview.my.MembersActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideocacheActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private VideocacheAdapter videocacheAdapter;
    private TextView tv_no_date;
    private ImageView icon_novisitor;
    private ProgressBar bufferid;
    private LinearLayout noviply;
    /**
     * Paths the user has selected for recovery; kept free of duplicates by contains checks before
     * each add, and its size drives the selected-count label.
     */
    List<String>list=new ArrayList<>();
    /**
     * Created on the main thread along with the activity, so runnables posted from the scan thread
     * run on the UI thread where views may be touched.
     */
    private Handler handler=new Handler();
    /**
     * Every .mp4 path found by the scan; filled on the background thread and read by the UI only
     * after the scan's final post.
     */
    List<String> listpath = new ArrayList<>();

    private static final String WE_CHAT_FILE_PATH_ROOTS = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/com.tencent.mm/MicroMsg/";
    private static final String WE_CHAT_FILE_PATH_ROOTS1 = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/tencent/MicroMsg/";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videocache);
        // The close icon does not finish directly: it opens the dialog, whose cancel path finishes
        // and whose confirm path opens ExpertActivity.
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Showdiog().showgotovip(VideocacheActivity.this, new Showdiog.OnClickListeners() {
                    @Override
                    public void onCancel() {
                        finish();
                    }
                    @Override
                    public void determine() {
                        Intent intent = new Intent(VideocacheActivity.this, ExpertActivity.class);
                        intent.putExtra("project","视频恢复");
                        startActivity(intent);
                    }
                });
            }
        });
        tv_no_date=findViewById(R.id.tv_no_date);
        icon_novisitor=findViewById(R.id.image_no_visitor);
        bufferid=findViewById(R.id.bufferid);
        noviply=findViewById(R.id.noviply);
        // An empty listener still makes the overlay clickable, so taps on it are consumed instead
        // of reaching views behind it.
        noviply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.gotovip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VideocacheActivity.this, MembersActivity.class));
            }
        });
        TextView tv_sign_in = findViewById(R.id.tv_sign_in);
        TextView selectnumber = findViewById(R.id.selectnumber);
        // listpath is still empty at this point, so the label starts as "0/0" until a selection
        // changes it.
        selectnumber.setText("0/" + listpath.size());
        CheckBox selectcheck = findViewById(R.id.selectcheck);
        // Select-all writes the same state into the adapter's mSelectMap for every found path and
        // adds or removes each path from list, then redraws once; the label shows list.size()
        // afterwards.
        selectcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectcheck.setText("取消");
                    for (int i = 0; i < listpath.size(); i++) {
                        videocacheAdapter.mSelectMap.put(listpath.get(i), true);
                        if(!list.contains(listpath.get(i))){
                            list.add(listpath.get(i));
                        }
                    }
                    videocacheAdapter.notifyDataSetChanged();
                } else {
                    selectcheck.setText("全选");
                    for (int i = 0; i < listpath.size(); i++) {
                        videocacheAdapter.mSelectMap.put(listpath.get(i), false);
                        if(list.contains(listpath.get(i))){
                            list.remove(listpath.get(i));
                        }
                    }
                    videocacheAdapter.notifyDataSetChanged();
                }
                selectnumber.setText("已选"+list.size()+"个");
            }
        });
        recyclerView=findViewById(R.id.rv);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL));
        videocacheAdapter=new VideocacheAdapter(VideocacheActivity.this);
        recyclerView.setAdapter(videocacheAdapter);
        // Single-item toggles from the adapter keep list in step with the tapped item's new state,
        // ignoring repeats so the count stays exact.
        videocacheAdapter.setOnItemClickListener(new VideocacheAdapter. OnItemClickListener() {
            @Override
            public void onClick(int position,String file, boolean state) {
                if(state){
                    if(!list.contains(file)){
                        list.add(file);
                    }
                }else{
                    if(list.contains(file)){
                        list.remove(file);
                    }
                }
                selectnumber.setText("已选"+list.size()+"个");
            }
        });
        findViewById(R.id.recovery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected only a prompt toast is shown and no counter or file is
                // touched.
                if(list.size()!=0){
                    // Recovery proceeds for members or when the "wxvideo" counter is positive; the
                    // counter is then set to 0, so a non-member with a count of 1 gets one
                    // successful run and the next attempt shows the dialog.
                    if(SharedUtil.getInt("wxvideo")>0||SharedUtil.getBoolean("ismember")){
                        SharedUtil.putInt("wxvideo",0);
                        for(String file:list){
                            // Each selected cache file is copied into the public Movies directory
                            // through SDCardUtil.
                            SDCardUtil.saveCacheTovideo(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath(),file,VideocacheActivity.this);
                        }
                        //恢复成功按钮删除恢复的数据刷新其余数据
                        for(int i=0;i<list.size();i++){
                            // Recovered paths are taken out of listpath so the grid keeps only the
                            // videos that were not restored.
                            for(int j=0;j<listpath.size();j++){
                                if(listpath.get(j).equals(list.get(i))){
                                    listpath.remove(j);
                                }
                            }
                        }
                        // Clearing the selection and unchecking select-all resets both the label
                        // and the checkbox text; setChecked(false) also fires the listener, which
                        // loops over the now-shorter listpath.
                        list.clear();
                        selectcheck.setChecked(false);
                        selectnumber.setText("已选"+list.size()+"个");
                        // When nothing is left, the empty-state text and icon replace the grid
                        // instead of showing an empty list.
                        if(listpath.size()!=0){
                            videocacheAdapter.notifyDataSetChanged();
                        }else{
                            tv_no_date.setText("未发现可恢复的视频");
                            tv_no_date.setVisibility(View.VISIBLE);
                            icon_novisitor.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            videocacheAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(VideocacheActivity.this, "恢复成功到"+Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath(),Toast.LENGTH_SHORT).show();
                    }else{
                        // Same dialog as the close and back paths, but it passes a different
                        // project label to ExpertActivity.
                        new Showdiog().showgotovip(VideocacheActivity.this, new Showdiog.OnClickListeners() {
                            @Override
                            public void onCancel() {
                                finish();
                            }
                            @Override
                            public void determine() {
                                Intent intent = new Intent(VideocacheActivity.this, ExpertActivity.class);
                                intent.putExtra("project","微信视频恢复");
                                startActivity(intent);
                            }
                        });
                    }
                }else{
                    Toast.makeText(VideocacheActivity.this, "请选择需要恢复的视频", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The loading dialog is shown before the scan thread starts and is closed only from the
        // final posted runnable.
        final Showdiog showdiog = new Showdiog().showlodebuffer(this, "正在进行视频恢复检测");
        new Thread() {
            public void run() {
                super.run();
                // A fixed delay of 45 steps of 200 ms, about nine seconds, runs before the scan;
                // progress is posted as finalI * 2, so it climbs from 0 to 88 and jumps to 100
                // once results are shown.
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
                // Clearing first means each scan starts from an empty result even if the list held
                // earlier entries.
                listpath.clear();
                File file = new File(WE_CHAT_FILE_PATH_ROOTS);
                // Both roots are walked into the same listpath, so a file reachable under both
                // would be listed twice.
                getwechatpath(file);
                File file1 = new File(WE_CHAT_FILE_PATH_ROOTS1);
                getwechatpath(file1);
                Log.d("print", getClass().getSimpleName() + ">>>>----图片大小--------->" + listpath.size() + "个 " + StorageCleanUtils.getpathlistSize(listpath));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Non-members see the overlay and a layout manager whose
                        // canScrollVertically returns false, so only the first screen of results
                        // can be viewed.
                        if(listpath.size()!=0){
                            if(!SharedUtil.getBoolean("ismember")){
                                noviply.setVisibility(View.VISIBLE);
                                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL){
                                    @Override
                                    public boolean canScrollVertically() {
                                        return false;
                                    }});
                            }
                            tv_no_date.setVisibility(View.GONE);
                            icon_novisitor.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // The adapter receives the listpath reference itself; later removals
                            // in the recovery handler are shown by calling notifyDataSetChanged on
                            // it.
                            videocacheAdapter.setDatas(listpath);
                        }else{
                            tv_no_date.setText("未发现可恢复的视频");
                            tv_no_date.setVisibility(View.VISIBLE);
                            icon_novisitor.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                        showdiog.setprogress(100);
                        showdiog.closedialog();
                        bufferid.setVisibility(View.GONE);
                        // The header count is set after either branch, so it reads 0 when nothing
                        // was found.
                        tv_sign_in.setText("全部视频(" + listpath.size() + "个)");
                    }
                });
            }
        }.start();
    }
    /**
     * 遍历这个文件夹，将视频存到一个数据集合中
     *
     * @param file 文件File对象
     */
    public void getwechatpath(File file) {
        System.out.println("-----------" + file.getPath());
        if (file.isFile()) {
            if (file.getPath().contains(".mp4")) {
                listpath.add(file.getPath());
            }
            if (file.getPath().contains("image")) {
                if (!file.getPath().contains("nomedia")) {
                }
            }
            if (file.getPath().contains("video")) {
                if (!file.getPath().contains("nomedia")) {
                }
            }
        }
        if (file.isDirectory()) {
            File[] fileArr = file.listFiles();
            // listFiles returns null when the directory cannot be read; that case and an empty
            // folder end the branch.
            if (fileArr == null || fileArr.length == 0) {
                return;
            }
            for (File file2 : fileArr) {
                getwechatpath(file2);
            }
        }
    }

    /**
     * Collects the subdirectories of the first root whose names are exactly 32 characters long; a
     * missing root yields an empty list and an exception yields null.
     */
    private static List<String> createWeChatCachePath() {
        List<String> list = new ArrayList<>();
        try {
            File file = new File(WE_CHAT_FILE_PATH_ROOTS);
            if (file.exists()) {
                File[] userArr = file.listFiles();
                if (userArr != null) {
                    for (File user : userArr) {
                        if (user.getName().length() == 32) {
                            list.add(user.getPath());
                        }
                    }
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 监控返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the same dialog instead of reaching super.onKeyDown, so the screen
        // closes only through the dialog's cancel callback; other keys keep default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new Showdiog().showgotovip(VideocacheActivity.this, new Showdiog.OnClickListeners() {
                @Override
                public void onCancel() {
                    finish();
                }
                @Override
                public void determine() {
                    Intent intent = new Intent(VideocacheActivity.this, ExpertActivity.class);
                    intent.putExtra("project","视频恢复");
                    startActivity(intent);
                }
            });
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }
}

/*
 * Scans WeChat storage folders for .jpg files on a worker thread, lists them in a three-column
 * grid, and copies the selected ones into the public Pictures directory. During the scan, a
 * progress dialog first advances through 45 steps of 200 ms, and only then does the folder walk
 * start. When the walk ends, the handler posts the result to the main thread, which fills the
 * adapter or shows the empty state. listpath holds every path found and list holds the selected
 * subset. Copying is allowed only when "wxpicture" is above zero or "ismember" is true; otherwise
 * the showgotovip dialog appears.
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
import com.valdebex.datarecovery.adapter.PicturecacheAdapter;
import com.valdebex.datarecovery.util.SDCardUtil;
import com.valdebex.datarecovery.util.SharedUtil;
import com.valdebex.datarecovery.util.Showdiog;
import com.valdebex.datarecovery.view.sonview.home.StorageCleanUtils;
import com.valdebex.datarecovery.view.sonview.my.ExpertActivity;
import com.valdebex.datarecovery.view.sonview.my.MembersActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicturecacheActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private PicturecacheAdapter picturecacheAdapter;
    /**
     * Selected paths, always drawn from listpath. Every add checks contains first, so a path
     * appears at most once and list.size() is the count shown as "已选N张".
     */
    List<String> list = new ArrayList<>();

    /**
     * The walk covers this root and the next one, plus Pictures/WeiXin under external storage.
     */
    private static final String WE_CHAT_FILE_PATH_ROOTS = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.tencent.mm/MicroMsg/";
    private static final String WE_CHAT_FILE_PATH_ROOTS1 = Environment.getExternalStorageDirectory().getAbsolutePath()+"/tencent/MicroMsg/";
    private TextView tv_no_date;
    private ImageView icon_novisitor;
    private ProgressBar bufferid;
    private LinearLayout noviply;
    /**
     * Created on the main thread, so posts from the scan thread update views safely.
     */
    private Handler handler=new Handler();
    /**
     * Filled by getwechatpath on the worker thread and read on the main thread only after the walk
     * has finished, through the posted runnable.
     */
    List<String> listpath = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_picturecache);
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Showdiog showdiog=new Showdiog();
                showdiog.showgotovip(PicturecacheActivity.this, new Showdiog.OnClickListeners() {
                    @Override
                    public void onCancel() {
                        finish();
                    }

                    @Override
                    public void determine() {
                        Intent intent = new Intent(PicturecacheActivity.this, ExpertActivity.class);
                        intent.putExtra("project", "照片恢复");
                        startActivity(intent);
                    }
                });
            }
        });
        tv_no_date = findViewById(R.id.tv_no_date);
        icon_novisitor = findViewById(R.id.image_no_visitor);
        bufferid=findViewById(R.id.bufferid);
        noviply=findViewById(R.id.noviply);
        // The listener does nothing, but a clickable overlay still takes the taps, so they do not
        // reach the grid beneath it while it is shown to non-members.
        noviply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        findViewById(R.id.gotovip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PicturecacheActivity.this,MembersActivity.class));
            }
        });
        TextView tv_sign_in=findViewById(R.id.tv_sign_in);
        TextView selectnumber=findViewById(R.id.selectnumber);
        CheckBox selectcheck=findViewById(R.id.selectcheck);

        // Also fires when the code itself calls setChecked(false) after a copy, which clears every
        // selection flag for the remaining paths.
        selectcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Marks every found path as selected in the adapter's map and appends any path not
                // yet in list. notifyDataSetChanged then redraws the checkboxes. For example, 5
                // found with 2 already picked leaves 5 selected.
                if(isChecked){
                    selectcheck.setText("取消");
                    for (int i = 0; i < listpath.size(); i++) {
                        picturecacheAdapter.mSelectMap.put(listpath.get(i), true);
                        if (!list.contains(listpath.get(i)))
                            list.add(listpath.get(i));
                    }
                    picturecacheAdapter.notifyDataSetChanged();
                }else{
                    selectcheck.setText("全选");
                    for (int i = 0; i < listpath.size(); i++) {
                        picturecacheAdapter.mSelectMap.put(listpath.get(i), false);
                        if (list.contains(listpath.get(i)))
                            list.remove(listpath.get(i));
                    }
                    picturecacheAdapter.notifyDataSetChanged();
                }
                selectnumber.setText("已选" + list.size() + "张");

            }
        });

        recyclerView = findViewById(R.id.rv);
        // 3 columns.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

        // The adapter starts with no items; setDatas fills it once the scan has finished.
        picturecacheAdapter = new PicturecacheAdapter(PicturecacheActivity.this);
        recyclerView.setAdapter(picturecacheAdapter);
        picturecacheAdapter.setOnItemClickListener(new PicturecacheAdapter.OnItemClickListener() {
            /**
             * @param position 索引
             * @param path     图片路径
             * @param flag     选择结果
             */
            @Override
            public void onClick(int position, String path, boolean flag) {
                // flag is the item's new selection state, so list follows each tap without
                // creating duplicates.
                if (flag) {
                    if (!list.contains(path))
                        list.add(path);
                } else {
                    if (list.contains(path))
                        list.remove(path);
                }
                selectnumber.setText("已选" + list.size() + "张");
            }

        });
        findViewById(R.id.recovery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.size() != 0) {

                    // Members always pass. Otherwise a positive "wxpicture" counter grants a
                    // single copy run, because the next line sets it to 0.
                    if (SharedUtil.getInt("wxpicture") > 0 || SharedUtil.getBoolean("ismember")) {

                        SharedUtil.putInt("wxpicture", 0);

                        for (String pathimage : list) {
                            // Each selected path goes to saveCacheToImages with the public
                            // Pictures directory as its target.
                            SDCardUtil.saveCacheToImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() , pathimage, PicturecacheActivity.this);

                        }
                        // Drops each copied path from listpath, so the grid and the header count
                        // cover only the paths not yet copied.
                        for (int i = 0; i < list.size(); i++) {
                            for (int j = 0; j < listpath.size(); j++) {
                                if(listpath.get(j).equals(list.get(i))){
                                    listpath.remove(j);
                                }
                            }
                        }
                        list.clear();
                        // Resets the select-all box. If it was checked, its listener also unmarks
                        // every remaining path and sets the text back to "全选".
                        selectcheck.setChecked(false);
                        selectnumber.setText("已选" + list.size() + "张");
                        // When every found image has been copied, the view switches to the same
                        // empty state the scan shows for no results.
                        if (listpath.size() != 0) {
                            picturecacheAdapter.notifyDataSetChanged();
                        } else {
                            tv_no_date.setText("未发现可恢复的图片");
                            tv_no_date.setVisibility(View.VISIBLE);
                            icon_novisitor.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            picturecacheAdapter.notifyDataSetChanged();
                        }

                        Toast.makeText(PicturecacheActivity.this,
                                "恢复成功到"+
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(),
                                Toast.LENGTH_SHORT).show();

                    } else {
                        Showdiog showdiog = new Showdiog();
                        showdiog.showgotovip(PicturecacheActivity.this, new Showdiog.OnClickListeners() {
                            @Override
                            public void onCancel() {
                                finish();
                            }

                            @Override
                            public void determine() {
                                Intent intent = new Intent(PicturecacheActivity.this, ExpertActivity.class);
                                intent.putExtra("project", "微信图片恢复");
                                startActivity(intent);
                            }
                        });
                    }

                } else {
                    Toast.makeText(PicturecacheActivity.this, "请选择需要恢复的照片", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The local dialog is effectively final, so both the progress runnables and the final
        // runnable can capture it.
        Showdiog showdiog = new Showdiog().showlodebuffer(this,"正在进行照片恢复检测");
        new Thread(){
            @Override
            public void run() {
                super.run();
                // 45 steps of 200 ms, about 9 s, move the progress from 0 to 88. The walk only
                // starts after the loop ends, so the bar does not track the scan itself.
                for (int i = 0; i < 45; i++) {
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
                // Clears the list so that entries from an earlier fill do not carry over into this
                // scan.
                listpath.clear();
                File file = new File(Environment.getExternalStorageDirectory() + "/Pictures/WeiXin");
                getwechatpath(file);
                File WeiXinfile =new File(WE_CHAT_FILE_PATH_ROOTS);
                getwechatpath(WeiXinfile);
                File WeiXinfile1 =new File(WE_CHAT_FILE_PATH_ROOTS1);
                getwechatpath(WeiXinfile1);
                // Logs the number of paths and the value returned by getpathlistSize for the same
                // list.
                Log.d("print", getClass().getSimpleName() + ">>>>----图片大小--------->" + listpath.size() + "个 " + StorageCleanUtils.getpathlistSize(listpath));

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listpath.size()!=0){
                            // Members get the normal grid. Non-members see the noviply overlay and
                            // a layout manager with vertical scrolling turned off.
                            if(SharedUtil.getBoolean("ismember")){

                            }else{
                                noviply.setVisibility(View.VISIBLE);
                                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL) {
                                    @Override
                                    public boolean canScrollVertically() {
                                        return false;
                                    }
                                });
                            }
                            tv_no_date.setVisibility(View.GONE);
                            icon_novisitor.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            picturecacheAdapter.setDatas(listpath);
                        }else {
                            tv_no_date.setText("未发现可恢复的图片");
                            tv_no_date.setVisibility(View.VISIBLE);
                            icon_novisitor.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                        // The bar jumps to 100 and the dialog closes whether or not anything was
                        // found.
                        showdiog.setprogress(100);
                        showdiog.closedialog();
                        bufferid.setVisibility(View.GONE);
                        // The header shows the total number of images found, not the number
                        // selected.
                        tv_sign_in.setText("全部照片(" + listpath.size() + "张)");
                    }

                });

            }
        }.start();


    }

    /**
     * 递归遍历文件夹下的所有jpg文件
     *
     * @param path
     */
    public void getwechatpath(File path) {
        // A depth-first walk that adds a file whenever its full path contains ".jpg" anywhere.
        // This is a substring match, so "/a/b.jpg_hd" is added, and so is any file inside a folder
        // whose name contains ".jpg".
        System.out.println("-----------"+path.getPath());
        if (path.isFile()) {
            //如果是文件而且路径里面有 .jpg 就保存文件路径
            if (path.getPath().contains(".jpg")) {
                listpath.add(path.getPath());
            }
            if (path.getPath().contains("image")) {
                if (path.getPath().contains("nomedia")) {
                }

            }
            if (path.getPath().contains("video")) {
                if (path.getPath().contains("nomedia")) {

                }
            }
        }
        // listFiles returns null for a plain file or an unreadable or missing folder, which ends
        // the recursion at that point.
        File[] files = path.listFiles();

        //如果是目录的话 (这个写到if下面也可以，因为如果是文件一定是没有子目录文件的，所以不可能进行递归，直接不满足上面files为null)
        if (files != null) {
            // An empty folder has nothing to recurse into.
            if (files.length == 0) {

            } else {
                //获取这个路径下的所有子文件(包括子目录)
                for (File f : files) {
                    //递归
                    getwechatpath(f);
                }
            }
        }

    }



    /**
     * Returns the direct entries of the first root whose names are exactly 32 characters long. It
     * returns an empty list when the root does not exist and null if an exception is thrown.
     */
    private static List<String> createWeChatCachePath(){
        List<String> wechatcachelist = new ArrayList<>();
        try {
            File fileall = new File(WE_CHAT_FILE_PATH_ROOTS);
            if (fileall.exists()) {
                File[] listFiles = fileall.listFiles();
                if (listFiles != null) {
                    for (File file : listFiles) {
                        // Only the name length is checked, so files and folders with 32-character
                        // names both pass.
                        if (file.getName().length() == 32) {
                            wechatcachelist.add(file.getPath());
                        }
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return  wechatcachelist;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Showdiog showdiog = new Showdiog();
            showdiog.showgotovip(PicturecacheActivity.this, new Showdiog.OnClickListeners() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void determine() {
                    Intent intent = new Intent(PicturecacheActivity.this, ExpertActivity.class);
                    intent.putExtra("project", "照片恢复");
                    startActivity(intent);
                }
            });
            // Skipping super keeps the default back action from running. The screen closes only
            // through the dialog's cancel callback.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}

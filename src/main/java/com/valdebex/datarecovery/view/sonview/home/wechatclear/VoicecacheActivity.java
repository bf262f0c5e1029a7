/*
 * Scans two external-storage folder trees on a background thread for files whose path contains
 * ".amr" or ".mp3", shows them in a checkable list, and copies the chosen ones into the public
 * Music directory. The scan result lives in listpath and the current selection in list. The
 * select-all checkbox and the adapter's per-item callback both keep list and the adapter's
 * mSelectMap in step. Copying runs only when the stored "wxmusic" count is positive or "ismember"
 * is true, and it then resets "wxmusic" to 0. The close button and the back key open the same
 * dialog, whose cancel finishes the activity and whose confirm opens ExpertActivity.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdebex.datarecovery.R;
import com.valdebex.datarecovery.adapter.VoicecacheAdapter;
import com.valdebex.datarecovery.util.SDCardUtil;
import com.valdebex.datarecovery.util.SharedUtil;
import com.valdebex.datarecovery.util.Showdiog;
import com.valdebex.datarecovery.view.sonview.home.StorageCleanUtils;
import com.valdebex.datarecovery.view.sonview.my.ExpertActivity;
import com.valdebex.datarecovery.view.sonview.my.MembersActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VoicecacheActivity extends AppCompatActivity {
    private TextView tv_no_date;
    private  ImageView icon_novisitor;
    private ProgressBar bufferid;
    private LinearLayout noviply;
    private RecyclerView recyclerView;
    private VoicecacheAdapter voicecacheAdapter;
    /**
     * Selected file paths in the order they were picked; every add is guarded by contains, so a
     * path appears at most once.
     */
    List<String> list=new ArrayList<>();
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * scan thread touch views on the UI thread.
     */
    private Handler handler=new Handler();
    /**
     * Paths found by getwechatpath on the scan thread, later handed to the adapter and trimmed
     * after each copy.
     */
    List<String> listpath=new ArrayList<>();
    private static final String WE_CHAT_FILE_PATH_ROOTS = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/com.tencent.mm/MicroMsg/";
    private static final String WE_CHAT_FILE_PATH_ROOTS1 = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/tencent/MicroMsg/";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voicecache);
        // Closing goes through the dialog rather than finishing directly; only its cancel branch
        // ends the activity.
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Showdiog().showgotovip(VoicecacheActivity.this, new Showdiog.OnClickListeners() {
                    @Override
                    public void onCancel() {
                        finish();
                    }

                    @Override
                    public void determine() {
                        Intent intent = new Intent(VoicecacheActivity.this, ExpertActivity.class);
                        intent.putExtra("project", "音频恢复");
                        startActivity(intent);
                    }
                });
            }
        });
        tv_no_date=findViewById(R.id.tv_no_date);
        icon_novisitor=findViewById(R.id.image_no_visitor);
        bufferid=findViewById(R.id.bufferid);
        noviply=findViewById(R.id.noviply);
        // The empty listener still makes the overlay clickable, so taps on it are consumed and do
        // not reach the list underneath.
        noviply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.gotovip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VoicecacheActivity.this, MembersActivity.class));
            }
        });
        TextView tv_sign_in=findViewById(R.id.tv_sign_in);
        TextView selectnumber=findViewById(R.id.selectnumber);
        CheckBox selectcheck=findViewById(R.id.selectcheck);
        selectcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){//被选中
                    selectcheck.setText("取消");
                    // Marks every scanned path as checked and adds the missing ones. For example,
                    // with 3 scanned paths and 1 already selected, list ends at size 3.
                    for (int i=0;i<listpath.size();i++){
                        voicecacheAdapter.mSelectMap.put(listpath.get(i),true);
                        if (!list.contains(listpath.get(i))){
                            list.add(listpath.get(i));
                        }
                    }
                    voicecacheAdapter.notifyDataSetChanged();
                }else{//取消选中
                    selectcheck.setText("全选");
                    // list.remove(String) removes by equals, so after this loop no scanned path is
                    // left in the selection.
                    for (int i=0;i<listpath.size();i++){
                        voicecacheAdapter.mSelectMap.put(listpath.get(i),false);
                        if (list.contains(listpath.get(i))){
                            list.remove(listpath.get(i));
                        }
                    }
                    voicecacheAdapter.notifyDataSetChanged();
                }
                selectnumber.setText("已选"+list.size()+"个");
            }
        });
        recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        voicecacheAdapter = new VoicecacheAdapter(this);
        recyclerView.setAdapter(voicecacheAdapter);
        voicecacheAdapter.setOnItemClickListener(new VoicecacheAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, String filePath,boolean isChcek) {
                if (isChcek){//被选中
                    if (!list.contains(filePath)){
                        list.add(filePath);
                    }
                }else{
                    if (list.contains(filePath)){
                        list.remove(filePath);
                    }
                }
                selectnumber.setText("已选"+list.size()+"个");
            }
        });

        findViewById(R.id.recovery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection only shows a toast; nothing is copied.
                if (list.size()!=0){
                    if (SharedUtil.getInt("wxmusic")>0 ||SharedUtil.getBoolean("ismember")){
                        SharedUtil.putInt("wxmusic",0);
                        // Each selected path is passed to SDCardUtil.saveCacheTofile with the
                        // public Music directory as the target.
                        for (String filePath:list){
                            SDCardUtil.saveCacheTofile(Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_MUSIC).getPath(),filePath,VoicecacheActivity.this);
                        }
                        // Drops the copied paths from listpath. The j-- re-checks the index that a
                        // later element shifted into, so adjacent duplicates are not skipped. For
                        // example, [a,b,b] minus b removes index 1 twice and leaves [a].
                        for (int i=0;i<list.size();i++){
                            for (int j=0;j<listpath.size();j++){
                                if (listpath.get(j).equals(list.get(i))){
                                    listpath.remove(j--);
                                }
                            }
                        }
                        // Clearing first means the checkbox listener fired by setChecked(false)
                        // finds nothing to remove and only resets the map flags and the label.
                        list.clear();
                        selectcheck.setChecked(false);
                        // Set explicitly because setChecked(false) does not notify the listener
                        // when the box is already unchecked.
                        selectnumber.setText("已选"+list.size()+"个");
                        if (listpath.size()!=0){
                            voicecacheAdapter.notifyDataSetChanged();
                        }else{
                            tv_no_date.setText("未发现可恢复的音频");
                            tv_no_date.setVisibility(View.VISIBLE);
                            icon_novisitor.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            voicecacheAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(VoicecacheActivity.this,"恢复成功到"
                                +Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath(),Toast.LENGTH_SHORT).show();
                    }else{
                        // Without a positive count or membership, the same close/upgrade dialog is
                        // shown instead of copying.
                        new Showdiog().showgotovip(VoicecacheActivity.this, new Showdiog.OnClickListeners() {
                            @Override
                            public void onCancel() {
                                finish();
                            }

                            @Override
                            public void determine() {
                                Intent intent = new Intent(VoicecacheActivity.this, ExpertActivity.class);
                                intent.putExtra("project", "微信语音恢复");
                                startActivity(intent);
                            }
                        });
                    }
                }else{
                    Toast.makeText(VoicecacheActivity.this,"请选择需要恢复的音频",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The loading dialog's progress is driven by the thread below and is closed once the scan
        // result is posted.
        Showdiog showdiog=new Showdiog().showlodebuffer(this,"正在进行音频恢复检测");
        new Thread(){
            @Override
            public void run() {
                super.run();
                // 45 steps of 200 ms add a fixed delay of about 9 seconds before scanning.
                // Progress reaches 88 (44 × 2) and jumps to 100 only after the scan.
                for (int i=0;i<45;i++){
                    try {
                        sleep(200);
                        // A per-iteration copy is needed because the posted runnable can capture
                        // only an effectively final value.
                        int finalI = i;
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
                // Cleared before both roots are walked, so results from the two trees accumulate
                // in one list.
                listpath.clear();
                File file=new File(WE_CHAT_FILE_PATH_ROOTS);
                getwechatpath(file);
                File file1=new File(WE_CHAT_FILE_PATH_ROOTS1);
                getwechatpath(file1);
                Log.d("print", getClass().getSimpleName() + ">>>>----图片大小--------->" + listpath.size()+"个 "+StorageCleanUtils.getpathlistSize(listpath));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listpath.size()!=0){
                            // For non-members the overlay is shown and the layout manager is
                            // replaced with one that refuses vertical scrolling, so only the first
                            // visible rows can be seen.
                            if (!SharedUtil.getBoolean("ismember")){
                                noviply.setVisibility(View.VISIBLE);
                                recyclerView.setLayoutManager(new LinearLayoutManager(VoicecacheActivity.this){
                                    @Override
                                    public boolean canScrollVertically() {
                                        return false;
                                    }
                                });
                            }
                            tv_no_date.setVisibility(View.GONE);
                            icon_novisitor.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            voicecacheAdapter.setDatas(listpath);
                        }else{
                            tv_no_date.setText("未发现可恢复的音频");
                            tv_no_date.setVisibility(View.VISIBLE);
                            icon_novisitor.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                        showdiog.setprogress(100);
                        showdiog.closedialog();
                        bufferid.setVisibility(View.GONE);
                        // The count shows the full scan result, whether or not the list is
                        // scrollable.
                        tv_sign_in.setText("全部音频("+listpath.size()+"个)");
                    }
                });
            }
        }.start();
    }
    /**
     * Walks a file tree depth-first, appending matching file paths to listpath. It runs on the
     * scan thread, so it must not touch views.
     */
    public void getwechatpath(File f){
        File[] files;
        System.out.println("-----------" + f.getPath());
        if (f.isFile()) {
            // Matching is a substring test on the whole path, so a file under a folder whose name
            // contains ".amr" also matches; a path containing both ".amr" and ".mp3" is added once.
            if (f.getPath().contains(".amr")){
                listpath.add(f.getPath());
            }else if (f.getPath().contains(".mp3")){
                listpath.add(f.getPath());
            }
        }
        if (f.isDirectory()) {
            files = f.listFiles();//文件夹
            // listFiles returns null when the directory cannot be read, which ends this branch
            // without an error.
            if (files == null || files.length == 0) {
                return;
            } else {
                for (File file : files) {
                    getwechatpath(file);
                }
            }
        }
    }
    /**
     * Lists only the direct children of the first root whose names are exactly 32 characters long.
     * It returns an empty list when the root does not exist and null if an exception is thrown.
     */
    private static List<String> createWeChatCachePath() {
        File file;
        try {
            List<String> result = new ArrayList<>();
            file = new File(WE_CHAT_FILE_PATH_ROOTS);
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File cacheFile : files) {
                        if (cacheFile.getName().length() == 32) {
                            result.add(cacheFile.getPath());
                        }
                    }
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is fully intercepted: super.onKeyDown is skipped, so the default finish never
        // happens and only the dialog's cancel closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new Showdiog().showgotovip(this, new Showdiog.OnClickListeners() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void determine() {
                    Intent intent = new Intent(VoicecacheActivity.this, ExpertActivity.class);
                    intent.putExtra("project", "音频恢复");
                    startActivity(intent);
                }
            });
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}

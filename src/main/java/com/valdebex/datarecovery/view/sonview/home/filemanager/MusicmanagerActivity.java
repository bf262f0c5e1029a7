/*
 * Lists audio files found by FileManager and lets the user copy selected ones to the public Music
 * folder. onCreate wires the views, then starts a thread that runs a timed progress animation,
 * loads the list and posts back to the main thread to fill the adapter or show an empty state.
 * Selection is kept in two places in step: the adapter's mSelectMap for the checkmarks and the
 * list field for the paths to recover. Recovery is gated by a stored counter and a member flag,
 * and the close button and the back key open the same upsell dialog.
 */
package com.valdebex.datarecovery.view.sonview.home.filemanager;

import android.annotation.SuppressLint;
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
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.valdebex.datarecovery.R;
import com.valdebex.datarecovery.adapter.MusicmanagerAdapter;
import com.valdebex.datarecovery.entity.bean.Music;
import com.valdebex.datarecovery.managerutli.FileManager;
import com.valdebex.datarecovery.util.SDCardUtil;
import com.valdebex.datarecovery.util.SharedUtil;
import com.valdebex.datarecovery.util.Showdiog;
import com.valdebex.datarecovery.view.sonview.my.ExpertActivity;
import com.valdebex.datarecovery.view.sonview.my.MembersActivity;

import java.util.ArrayList;
import java.util.List;

public class MusicmanagerActivity extends AppCompatActivity {

    private MusicmanagerAdapter musicmanagerAdapter;
    private RecyclerView recyclerView;

    private TextView tv_no_date;
    private ImageView icon_novisitor;
    private ProgressBar bufferid;
    /**
     * Null until the loader thread assigns it, so any code that can run earlier has to check for
     * null, as the select-all listener does.
     */
    private List<Music> musicList;
    private LinearLayout noviply;
    /**
     * Paths selected for recovery, without duplicates; its size is the number shown in the
     * selected-count label.
     */
    List<String> list = new ArrayList<>();
    /**
     * Created as a field, so it binds to the main thread that constructs the activity; posts from
     * the loader thread therefore run where views may be touched.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_musicmanager);
        // The close button does not finish directly: the dialog's cancel ends the activity, and
        // its confirm opens ExpertActivity with the project extra while this screen stays open.
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Showdiog().showgotovip(MusicmanagerActivity.this, new Showdiog.OnClickListeners() {
                    @Override
                    public void onCancel() {
                        MusicmanagerActivity.this.finish();
                    }

                    @Override
                    public void determine() {
                        Intent intent=new Intent(MusicmanagerActivity.this,ExpertActivity.class);
                        intent.putExtra("project","音频恢复");
                        startActivity(intent);
                    }
                });
            }
        });
        tv_no_date = findViewById(R.id.tv_no_date);
        icon_novisitor = findViewById(R.id.image_no_visitor);
        bufferid = findViewById(R.id.bufferid);
        noviply = findViewById(R.id.noviply);
        // An empty listener still makes the overlay clickable, so it consumes taps instead of
        // letting them reach the list beneath it.
        noviply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.gotovip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MusicmanagerActivity.this, MembersActivity.class));
            }
        });
        TextView tv_sign_in = findViewById(R.id.tv_sign_in);
        TextView selectnumber = findViewById(R.id.selectnumber);
        CheckBox selectcheck = findViewById(R.id.selectcheck);
        selectcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Does nothing before loading finishes, although the box still changes its checked
                // state.
                if (musicList==null){
                    return;
                }
                // Select-all writes every path into mSelectMap and list, and deselect clears the
                // paths of the current musicList. A single notifyDataSetChanged then redraws all
                // checkmarks.
                if (isChecked) {
                    selectcheck.setText("取消");
                    for (int i = 0; i < musicList.size(); i++) {
                        musicmanagerAdapter.mSelectMap.put(musicList.get(i).getPath(), true);
                        if (!list.contains(musicList.get(i).getPath())) {
                            list.add(musicList.get(i).getPath());
                        }
                    }
                    musicmanagerAdapter.notifyDataSetChanged();
                } else {
                    selectcheck.setText("全选");
                    for (int i = 0; i < musicList.size(); i++) {
                        musicmanagerAdapter.mSelectMap.put(musicList.get(i).getPath(), false);
                        if (list.contains(musicList.get(i).getPath())) {
                            list.remove(musicList.get(i).getPath());
                        }
                    }
                    musicmanagerAdapter.notifyDataSetChanged();
                }
                selectnumber.setText("已选" + list.size() + "个");

            }
        });
        recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        musicmanagerAdapter = new MusicmanagerAdapter(this);
        recyclerView.setAdapter(musicmanagerAdapter);
        // Per-item callback: mirrors the item's new checked state into list, skipping the add of a
        // path already present and the removal of one that is absent.
        musicmanagerAdapter.setOnItemClickListener(new MusicmanagerAdapter.OnItemClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(int position, String path, boolean ischeck) {
                if (ischeck) {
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
        findViewById(R.id.recovery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recovery runs when the stored music counter is positive or the member flag is
                // set; otherwise the upsell dialog appears and nothing is copied. With a counter
                // of 1 and no membership, the first recovery passes and the counter is set to 0,
                // so the next attempt shows the dialog.
                if (list.size() != 0) {
                    if (SharedUtil.getInt("music")<=0){
                        if (!SharedUtil.getBoolean("ismember")){
                            new Showdiog().showgotovip(MusicmanagerActivity.this, new Showdiog.OnClickListeners() {
                                @Override
                                public void onCancel() {
                                    MusicmanagerActivity.this.finish();
                                }
                                @Override
                                public void determine() {
                                    Intent intent=new Intent(MusicmanagerActivity.this,ExpertActivity.class);
                                    intent.putExtra("project","音频恢复");
                                    startActivity(intent);
                                }
                            });
                            return;
                        }
                    }
                    SharedUtil.putInt("music",0);
                    // Copies each selected path into the public Music directory, one after another
                    // on the main thread, before the list is updated.
                    for (String path : list) {
                        SDCardUtil.saveCacheTofile(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_MUSIC).getPath(), path, MusicmanagerActivity.this);
                    }
                    // Removes entries whose path was just recovered, so the size check and empty
                    // state below work on the reduced list.
                    for (int i = 0; i < list.size(); i++) {
                        for (int j = 0; j < musicList.size(); j++) {
                            if (musicList.get(j).getPath().equals(list.get(i))) {
                                musicList.remove(j);
                            }
                        }
                    }
                    list.clear();
                    // Unchecking the select-all box fires its listener when it was checked, which
                    // writes false into mSelectMap and resets the label; list is already empty by
                    // then.
                    selectcheck.setChecked(false);
                    selectnumber.setText("已选" + list.size() + "个");
                    // Switches to the empty state when nothing is left to show.
                    if (musicList.size() != 0) {
                        musicmanagerAdapter.notifyDataSetChanged();
                    } else {
                        tv_no_date.setText("未发现可恢复的音频");
                        tv_no_date.setVisibility(View.VISIBLE);
                        icon_novisitor.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        musicmanagerAdapter.notifyDataSetChanged();
                    }
                    Toast.makeText(MusicmanagerActivity.this, "恢复成功到" + Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_MUSIC).getPath(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MusicmanagerActivity.this, "请选择需要恢复的音频", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Showdiog showdiog=new Showdiog();
        // Loading dialog whose progress is driven by the thread below; the scan itself reports no
        // progress.
        Showdiog showlodebuffer = showdiog.showlodebuffer(this, "正在进行音频恢复检测");

        new Thread() {
            @Override
            public void run() {
                super.run();
                // A fixed 45 steps of 200 ms, about 9 seconds, run before any scanning starts. The
                // bar moves from 0 to 88 in steps of 2 and jumps to 100 once loading ends. finalI
                // is a per-step copy because the posted Runnable can capture only an effectively
                // final value.
                for (int i = 0; i < 45; i++) {
                    try {
                        sleep(200);
                        int finalI = i;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                showlodebuffer.setprogress(finalI*2);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Loaded off the main thread; views see the result only through the handler post
                // below.
                musicList = FileManager.getInstance(MusicmanagerActivity.this).getMusics();
                for (int i = 0; i < musicList.size(); i++) {
                    Log.d("print", getClass().getSimpleName() + ">>>>--------音乐----->" + musicList.get(i));
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showlodebuffer.setprogress(100);
                        showlodebuffer.closedialog();
                        bufferid.setVisibility(View.GONE);

                        tv_sign_in.setText("全部音频(" + musicList.size() + "个)");

                        bufferid.setVisibility(View.GONE);
                        if (musicList.size() != 0) {
                            // Non-members get the overlay and a three-column grid that refuses
                            // vertical scrolling; members keep the linear layout set in onCreate.
                            if (!SharedUtil.getBoolean("ismember")){
                                noviply.setVisibility(View.VISIBLE);
                                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL
                                ) {
                                    @Override
                                    public boolean canScrollVertically() {
                                        return false;
                                    }
                                });
                            }
                            tv_no_date.setVisibility(View.GONE);
                            icon_novisitor.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            musicmanagerAdapter.setDatas(musicList);
                        } else {
                            tv_no_date.setText("未发现可恢复的音频");
                            tv_no_date.setVisibility(View.VISIBLE);
                            icon_novisitor.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }.start();
    }
    @SuppressLint("SetTextI18n")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//按了返回键
            // Back is intercepted and super is not called, so the screen stays open until the
            // dialog's cancel finishes it.
            new Showdiog().showgotovip(this, new Showdiog.OnClickListeners() {
                @Override
                public void onCancel() {
                    MusicmanagerActivity.this.finish();
                }
                @Override
                public void determine() {
                    Intent intent=new Intent(MusicmanagerActivity.this,ExpertActivity.class);
                    intent.putExtra("project","音频恢复");
                    startActivity(intent);
                }
            });
            return false;//这里如果返回false的话，就不会执行系统默认的按下返回键的操作了。
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Lists the documents of one kind, chosen by the tab title passed in the "str" argument, lets the
 * user select them one by one or all at once, and copies the selected files into the public
 * Downloads directory. onActivityCreated scans on a worker thread, then posts back through handler
 * to show either the empty state or the filled adapter. For non-members it also shows the noviply
 * overlay and locks scrolling. The selected-path list and the adapter's mSelectMap are kept in
 * step by both the select-all checkbox and the row callback. The recover button works only when
 * the "word" counter is positive or the "ismember" flag is set, and resets the counter to 0 before
 * copying.
 */
package com.valdebex.datarecovery.view.sonview.home.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdebex.datarecovery.R;
import com.valdebex.datarecovery.adapter.WordmanagerAdapter;
import com.valdebex.datarecovery.entity.FirstEvent;
import com.valdebex.datarecovery.entity.bean.FileBean;
import com.valdebex.datarecovery.managerutli.FileManager;
import com.valdebex.datarecovery.util.SDCardUtil;
import com.valdebex.datarecovery.util.SharedUtil;
import com.valdebex.datarecovery.util.Showdiog;
import com.valdebex.datarecovery.view.sonview.my.ExpertActivity;
import com.valdebex.datarecovery.view.sonview.my.MembersActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class Wordfrangment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Null until the worker thread assigns the scan result; the select-all listener returns early
     * while it is still null.
     */
    private List<FileBean> filesByTypedoc;
    private WordmanagerAdapter wordmanagerAdapter;
    /**
     * Created while the fragment is constructed, normally on the main thread, so runnables posted
     * from the scan thread run where views may be touched.
     */
    Handler handler=new Handler();
    /**
     * Paths of the selected files, kept free of duplicates by the contains checks; its size drives
     * both the counter text and whether recovery may start.
     */
    List<String> list =new ArrayList<>();
    private LinearLayout noviply;
    private TextView tv_no_date;
    private ProgressBar bufferid;
    private ImageView icon_novisitor;
    private TextView selectnumber;

    /**
     * Stores the tab title under "str", which onActivityCreated reads back to pick the file type
     * to scan.
     */
    public static Wordfrangment getInstance(String str){
        Wordfrangment wordfrangment=new Wordfrangment();
        Bundle bundle=new Bundle();
        bundle.putString("str",str);
        wordfrangment.setArguments(bundle);
        return wordfrangment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_word, null);

        tv_no_date = view.findViewById(R.id.tv_no_date);
        icon_novisitor = view.findViewById(R.id.image_no_visitor);
        bufferid = view.findViewById(R.id.bufferid);
        noviply = view.findViewById(R.id.noviply);
        // Registering a listener makes the overlay clickable, so taps on it are consumed instead
        // of reaching the views beneath it.
        noviply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        View gotovip = view.findViewById(R.id.gotovip);
        gotovip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), MembersActivity.class));
            }
        });

        selectnumber = view.findViewById(R.id.selectnumber);
        CheckBox selectcheck = view.findViewById(R.id.selectcheck);
        selectcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Before the scan finishes, the box still toggles, but no selection or counter
                // change happens.
                if (filesByTypedoc == null) {
                    return;
                }
                if (isChecked) {
                    selectcheck.setText("取消");

                    // Marks every listed path in the adapter map and adds any path not yet
                    // selected; with 3 files and 1 already chosen, the list grows from 1 to 3
                    // entries.
                    for (int i = 0; i < filesByTypedoc.size(); i++) {
                        wordmanagerAdapter.mSelectMap.put(filesByTypedoc.get(i).getPath(), true);
                        if (!list.contains(filesByTypedoc.get(i).getPath())) {
                            list.add(filesByTypedoc.get(i).getPath());
                        }
                    }
                    //更新数据集
                    wordmanagerAdapter.notifyDataSetChanged();
                } else {
                    selectcheck.setText("全选");

                    // Clears every listed path from both the map and the selection list, leaving
                    // the count at 0 when all selected paths belong to this list.
                    for (int i = 0; i < filesByTypedoc.size(); i++) {
                        wordmanagerAdapter.mSelectMap.put(filesByTypedoc.get(i).getPath(), false);
                        if (list.contains(filesByTypedoc.get(i).getPath())) {
                            list.remove(filesByTypedoc.get(i).getPath());
                        }
                    }
                    //更新数据集
                    wordmanagerAdapter.notifyDataSetChanged();
                }
                selectnumber.setText("已选" + list.size() + "张");
            }
        });

        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        wordmanagerAdapter = new WordmanagerAdapter(getContext());
        recyclerView.setAdapter(wordmanagerAdapter);
        // Mirrors a single row toggle into the selection list, so the counter reflects both
        // per-row and select-all changes.
        wordmanagerAdapter.setOnItemClickListener(new WordmanagerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int pos, String path, boolean isChecked) {

                if (isChecked) {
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


        view.findViewById(R.id.recovery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.size() == 0) {
                    Toast.makeText(getContext(), "请选择需要恢复的文件", Toast.LENGTH_SHORT).show();
                } else {
                    // Access is granted by a positive "word" counter or the member flag; the
                    // counter is set to 0 before copying, so a non-member's grant is used up by
                    // one recovery.
                    final int word = SharedUtil.getInt("word");
                    if (word > 0 || SharedUtil.getBoolean("ismember")) {
                        SharedUtil.putInt("word", 0);
                        // Each selected path is handed to SDCardUtil with the Downloads path as
                        // target; the selection is not cleared afterwards.
                        for (String str : list) {
                            SDCardUtil.saveCacheTofile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), str, getContext());
                        }
                        Toast.makeText(getContext(), "恢复成功到" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), Toast.LENGTH_SHORT).show();
                    } else {
                        // Without access, a dialog is shown whose confirm button opens
                        // ExpertActivity with a "project" extra.
                        new Showdiog().showgotovip(getContext(), new Showdiog.OnClickListeners() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void determine() {
                                Intent intent = new Intent(getContext(), ExpertActivity.class);
                                intent.putExtra("project", "文件恢复");
                                startActivity(intent);
                            }
                        });
                    }


                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on getInstance having set the arguments; the title is then matched by substring
        // below.
        final String fileType=getArguments().getString("str");
        // Scanning runs off the main thread; the UI is only touched through the handler.post
        // below.
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Each title check is independent and passes its own type code to FileManager.
                // Only the DOC branch posts the FirstEvent that the host activity waits for to
                // close its loading dialog.
                if (fileType.contains("DOC")){
                    filesByTypedoc = FileManager.getInstance(getActivity()).getFilesByTypes(0);
                    EventBus.getDefault().post(new FirstEvent("Wordfrangment"));
                }
                if (fileType.contains("PDF")){
                    filesByTypedoc = FileManager.getInstance(getActivity()).getFilesByTypes(4);
                }
                if (fileType.contains("PPT")){
                    filesByTypedoc = FileManager.getInstance(getActivity()).getFilesByTypes(5);
                }
                if (fileType.contains("TXT")){
                    filesByTypedoc = FileManager.getInstance(getActivity()).getFilesByTypes(3);
                }

                for (int i= 0;i<filesByTypedoc.size(); i++) {
                    Log.d("print", getClass().getSimpleName() + ">>>>----文件类型---文件------>" +filesByTypedoc.get(i).toString());
                }
                // Switches back to the handler's thread before changing any view.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bufferid.setVisibility(View.GONE);
                        // No files: the progress bar is already hidden, the empty message and icon
                        // are shown, and the return skips setDatas.
                        if (filesByTypedoc.size() == 0) {
                            //说明没有文件
                            //显示无数据状态

                            tv_no_date.setText("未发现可清理的文档");
                            tv_no_date.setVisibility(View.VISIBLE);
                            icon_novisitor.setVisibility(View.VISIBLE);
                            //隐藏 recycleview
                            recyclerView.setVisibility(View.GONE);
                            return;
                        } else {
                            //隐藏无数据状态
                            if (!SharedUtil.getBoolean("ismember")) {
                                noviply.setVisibility(View.VISIBLE);
                                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
                                    @Override
                                    public boolean canScrollVertically() {
                                        //禁止RecyclerView上下滑动
                                        return false;
                                    }
                                });

                            }

                            tv_no_date.setVisibility(View.GONE);
                            icon_novisitor.setVisibility(View.GONE);
                            //显示 recycleview
                            recyclerView.setVisibility(View.VISIBLE);

                        }
                        // Reached only when the scan found at least one file.
                        wordmanagerAdapter.setDatas(filesByTypedoc);
                    }
                });


            }
        }.start();
    }
}

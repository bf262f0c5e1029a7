/*
 * A shared base for checkable file lists: a subclass only says how to get a path from its item,
 * and may supply name and size, which otherwise come from the file at that path. The picture flag
 * picks between image cells loaded by Glide and rows of name plus formatted size. Checked state
 * lives in mSelectMap keyed by path, not by position, so it survives rebinding and any list change
 * that keeps the same paths. A tap flips the state and reports position, path and new state to the
 * listener.
 */
package com.valdebex.datarecovery.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valdebex.datarecovery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可勾选文件列表的公共基类：图片格子（item_picture）或文件行（item_file）。
 * mSelectMap 以路径为键记录勾选状态，点击条目切换状态并回调监听。
 */
public abstract class SelectFileAdapter<T> extends RecyclerView.Adapter<SelectFileAdapter.Holder> {

    public interface OnItemClickListener {
        void onClick(int position, String path, boolean checked);
    }

    /**
     * Public so callers can read the selection; a path missing from the map counts as unchecked,
     * and two items with the same path share one state.
     */
    public Map<String, Boolean> mSelectMap = new HashMap<>();

    protected final Context context;
    private final boolean picture;
    private List<T> datas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    protected SelectFileAdapter(Context context, boolean picture) {
        this.context = context;
        this.picture = picture;
    }

    protected abstract String getPath(T item);

    // 文件行显示的名称和大小，默认取自路径
    protected String getName(T item) {
        return new File(getPath(item)).getName();
    }

    /**
     * File.length() returns 0 for a missing file, so such a row shows a size of zero.
     */
    protected long getSize(T item) {
        return new File(getPath(item)).length();
    }

    public void setDatas(List<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = picture ? R.layout.item_picture : R.layout.item_file;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {
        T item = datas.get(position);
        final String path = getPath(item);
        if (picture) {
            Glide.with(context).load(new File(path)).centerCrop().into(holder.image);
        } else {
            holder.name.setText(getName(item));
            holder.size.setText(Formatter.formatFileSize(context, getSize(item)));
        }
        // A path never tapped has no entry and get returns null; Boolean.TRUE.equals treats that
        // as unchecked instead of unboxing null.
        holder.check.setChecked(Boolean.TRUE.equals(mSelectMap.get(path)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the map again at tap time rather than using the state bound earlier, so a
                // change made elsewhere since binding still flips correctly: an entry set to true
                // becomes false.
                boolean checked = !Boolean.TRUE.equals(mSelectMap.get(path));
                mSelectMap.put(path, checked);
                holder.check.setChecked(checked);
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(position, path, checked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView size;
        CheckBox check;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            size = itemView.findViewById(R.id.size);
            check = itemView.findViewById(R.id.check);
        }
    }
}

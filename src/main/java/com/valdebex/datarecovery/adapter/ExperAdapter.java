/*
 * Shows a list of strings as rows of item_expert, one string per row in its text view, and passes
 * the tapped row's string to a listener. setDatas swaps the list and redraws. The listener can be
 * set before or after the data, because each click reads it at the moment of the tap.
 */
package com.valdebex.datarecovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valdebex.datarecovery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 专家页的文字列表。
 */
public class ExperAdapter extends RecyclerView.Adapter<ExperAdapter.Holder> {

    public interface OnItemClickListener {
        void onClick(String msg);
    }

    private final Context context;
    private List<String> datas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public ExperAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to it
     * show up here; it must not be null, since getItemCount calls size() on it.
     */
    public void setDatas(List<String> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_expert, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final String msg = datas.get(position);
        holder.text.setText(msg);
        // The string is captured at each bind, so a recycled row reports the text it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(msg);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView text;

        Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
        }
    }
}

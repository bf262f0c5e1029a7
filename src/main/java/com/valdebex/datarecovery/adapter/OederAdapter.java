/*
 * Lists order records as rows of item_order showing project, service name, order number and
 * creation time, and hands the tapped record to a listener. Unlike the expert list, it owns its
 * list: setDatas copies the given records in and refresh empties it. Later changes to the caller's
 * list therefore do not reach the rows until setDatas runs again.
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
import com.valdebex.datarecovery.entity.Orderentity;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表。
 */
public class OederAdapter extends RecyclerView.Adapter<OederAdapter.Holder> {

    public interface OnItemClickListener {
        void onClick(Orderentity.InfoBean infoBean);
    }

    private final Context context;
    private final List<Orderentity.InfoBean> datas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public OederAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears first, so each call replaces the rows rather than adding to them; a null list throws
     * from addAll.
     */
    public void setDatas(List<Orderentity.InfoBean> list) {
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    // 下拉刷新时先清空
    public void refresh() {
        // Until the next setDatas call, the list shows no rows at all.
        datas.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final Orderentity.InfoBean bean = datas.get(position);
        holder.project.setText(bean.getProject());
        holder.service.setText(bean.getServiceName());
        // The number is shown after the fixed label 订单号：, so the label appears even when the
        // number is null, followed by the text null.
        holder.orderno.setText("订单号：" + bean.getOrderno());
        holder.time.setText(bean.getCreateTime());
        // The bean is captured at each bind, so a tap on a recycled row reports the record it
        // shows now; with no listener set, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView project;
        TextView service;
        TextView orderno;
        TextView time;

        Holder(View itemView) {
            super(itemView);
            project = itemView.findViewById(R.id.project);
            service = itemView.findViewById(R.id.service);
            orderno = itemView.findViewById(R.id.orderno);
            time = itemView.findViewById(R.id.time);
        }
    }
}

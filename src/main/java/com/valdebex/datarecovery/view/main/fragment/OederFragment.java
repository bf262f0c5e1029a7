/*
 * Shows the user's orders in a pull-to-refresh list. onCreateView wires a RecyclerView to an
 * OederAdapter and starts an automatic refresh. Each refresh clears the adapter, shows the loading
 * spinner and calls getorder, which fetches orders for the stored user ID on an IO thread and
 * handles the reply on the main thread. The reply decides whether the list, an empty-state message
 * or a network-error message is shown, and onCompleted or onError ends the refresh animation.
 */
package com.valdebex.datarecovery.view.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdebex.datarecovery.R;
import com.valdebex.datarecovery.adapter.OederAdapter;
import com.valdebex.datarecovery.api.ApiRetrofit;
import com.valdebex.datarecovery.entity.Orderentity;
import com.valdebex.datarecovery.util.SharedUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A simple {@link Fragment} subclass.
 */
public class OederFragment extends Fragment {

    /**
     * Empty-state and error text and image; getorder sets their content for whichever case
     * applies.
     */
    private TextView tv_no_date;
    private ImageView icon_novisitor;
    /**
     * Loading spinner, visible from the start of a refresh until the request completes or fails.
     */
    private ProgressBar bufferid;
    private RecyclerView rl;
    private OederAdapter adapter;
    private RefreshLayout refreshLayout;

    public OederFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_oeder, container, false);
        tv_no_date = view.findViewById(R.id.tv_no_date);
        //暂无数据
        icon_novisitor = view.findViewById(R.id.image_no_visitor);
        //加载动画
        bufferid = view.findViewById(R.id.bufferid);
        rl = view.findViewById(R.id.rl);
        rl.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new OederAdapter(getContext());

        // Item clicks are accepted but do nothing.
        adapter.setOnItemClickListener(new OederAdapter.OnItemClickListener() {
            @Override
            public void onClick(Orderentity.InfoBean infoBean) {

            }
        });
        rl.setAdapter(adapter);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.autoRefresh();
        // Caps how far header and footer can be dragged, as a multiple of their own height.
        refreshLayout.setHeaderMaxDragRate(1.5f);
        refreshLayout.setFooterMaxDragRate(1.5f);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Old rows are cleared and the empty-state views hidden before the request, so
                // stale data or messages never show alongside the spinner.
                adapter.refresh();
                bufferid.setVisibility(View.VISIBLE);
                //暂无数据
                tv_no_date.setVisibility(View.GONE);
                icon_novisitor.setVisibility(View.GONE);
                //联网获取订单
                getorder();


            }

        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }


    /**
     * The request runs on Schedulers.io and results are observed on the main thread, since every
     * callback below changes views.
     */
    public void getorder() {
        ApiRetrofit.getInstance().getApiService().getorder(SharedUtil.getString("userID"))
                .subscribeOn(Schedulers.io())

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Orderentity>() {

                    @Override
                    public void onCompleted() {

                        // Called only after a successful reply, so the refresh ends as successful
                        // and the spinner is hidden whatever the reply contained.
                        refreshLayout.finishRefresh();

                        //加载动画消失
                        bufferid.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        // On failure the refresh ends unsuccessfully, the list is hidden and the
                        // error image and message take its place.
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                        icon_novisitor.setImageResource(R.drawable.icon_refreshfailed);
                        icon_novisitor.setVisibility(View.VISIBLE);
                        tv_no_date.setText("网络故障，请检查网络");
                        tv_no_date.setVisibility(View.VISIBLE);
                        bufferid.setVisibility(View.GONE);
                        rl.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Orderentity orderentity) {
                        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + orderentity.toString());
                        // Only code 1 is handled; any other code changes no views here, and
                        // onCompleted still hides the spinner.
                        if (orderentity.getCode() == 1) {
                            // A non-empty info list goes to the adapter and the list is made
                            // visible; an empty one shows the no-orders image and message instead.
                            if (orderentity.getInfo().size() != 0) {
                                //有订单
                                tv_no_date.setVisibility(View.GONE);
                                icon_novisitor.setVisibility(View.GONE);
                                rl.setVisibility(View.VISIBLE);
                                adapter.setDatas(orderentity.getInfo());
                                refreshLayout.finishLoadMore();
                            } else {
                                icon_novisitor.setImageResource(R.drawable.icon_novisitor);
                                icon_novisitor.setVisibility(View.VISIBLE);
                                tv_no_date.setText("暂无订单");
                                tv_no_date.setVisibility(View.VISIBLE);
                                rl.setVisibility(View.GONE);
                            }
                        }


                    }


                });

    }
}

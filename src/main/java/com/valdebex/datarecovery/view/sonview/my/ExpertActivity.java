/*
 * Sells two paid services, each with two payment ways, and hands the chosen one to
 * ConfirmorderActivity. Each onResume calls getprice, which fills the shared field info from the
 * server. The click handlers read info by index: viptype (0 or 1) picks the service and play (0 or
 * 1) picks getPrice or getWxprice. The price text, the highlighted purchase view and the extras
 * sent on checkout all come from the same pair of values. info is only set once a response with
 * code 1 arrives in onNext.
 */
package com.valdebex.datarecovery.view.sonview.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdebex.datarecovery.R;
import com.valdebex.datarecovery.adapter.ExperAdapter;
import com.valdebex.datarecovery.api.ApiRetrofit;
import com.valdebex.datarecovery.entity.MemberPricesBean;
import com.valdebex.datarecovery.entity.MemberPricessBean;
import com.valdebex.datarecovery.util.SharedUtil;
import com.valdebex.datarecovery.util.Showbuffer;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * description 专家会员的界面
 *
 */
@SuppressLint("SetTextI18n")
public class ExpertActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView rl;
    private ExperAdapter adapter;
    private LinearLayout playwx, playzfb;  //微信或者支付宝
    int play = 0;  //  0  支付宝    1  微信
    /**
     * Purchase view ids in service order: index i matches viptype i. bindEvent and settype both
     * walk this array.
     */
    private int[] rids = new int[]{R.id.purchase1, R.id.purchase2};
    private TextView pricetext;
    /**
     * Built in getprice's onNext with three entries. Only entries 0 and 1 are read here, through
     * viptype.
     */
    private MemberPricesBean info;
    /**
     * Index into info.getPersonalvip() and rids. It is changed only by onClick.
     */
    int viptype = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert);
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Read once here and forwarded unchanged as the "project" extra when checkout starts.
        String project = getIntent().getStringExtra("project");
        //初始化控件
        pricetext = findViewById(R.id.pricetext);
        playzfb = findViewById(R.id.playzfb);
        playzfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("print", getClass().getSimpleName() + ">>>>-------zfb------>");
                playzfb.setSelected(true);
                playwx.setSelected(false);
                play = 0;
                // The Alipay-side price (getPrice) of the selected service is shown. The WeChat
                // handler below uses getWxprice for the same index.
                if (viptype == 0) {
                    pricetext.setText("¥" + info.getPersonalvip().get(0).getPrice());
                } else {
                    pricetext.setText("¥" + info.getPersonalvip().get(1).getPrice());
                }
            }
        });
        playwx = findViewById(R.id.playwx);
        playwx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("print", getClass().getSimpleName() + ">>>>-------wx------>");
                playzfb.setSelected(false);
                playwx.setSelected(true);
                play = 1;
                if (viptype == 0) {
                    pricetext.setText("¥" + info.getPersonalvip().get(0).getWxprice());
                } else {
                    pricetext.setText("¥" + info.getPersonalvip().get(1).getWxprice());
                }
            }
        });
        // The start state matches the field defaults play = 0 and viptype = 0: the first payment
        // way and the first purchase view are selected.
        playzfb.setSelected(true);
        bindEvent();
        settype(R.id.purchase1);
        //设置RecyclerView
        rl = findViewById(R.id.rl);
        rl.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ExperAdapter(this);
        adapter.setOnItemClickListener(new ExperAdapter.OnItemClickListener() {
            @Override
            public void onClick(String msg) {

            }
        });
        rl.setAdapter(adapter);
        // The adapter gets a fixed list of four equal strings, so the list always shows four rows.
        // Its item click listener does nothing.
        List<String> asd = new ArrayList<>();
        asd.add("xx");
        asd.add("xx");
        asd.add("xx");
        asd.add("xx");
        adapter.setDatas(asd);


        // Checkout passes project, play, a service name chosen by viptype, and the goodsId, dayNum
        // and price of entry viptype. Example: viptype 1 and play 1 send entry 1's id and days
        // with its getWxprice value.
        findViewById(R.id.openmember).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(ExpertActivity.this, ConfirmorderActivity.class);
                in.putExtra("project", project);
                in.putExtra("play", play);
                in.putExtra("serviceName", viptype == 0 ? "技术咨询" : "加急处理");
                switch (viptype) {
                    case 0: {
                        in.putExtra("goodsId", info.getPersonalvip().get(0).getId());
                        in.putExtra("dayNum", info.getPersonalvip().get(0).getDay());
                        if (play == 0) {
                            in.putExtra("price", info.getPersonalvip().get(0).getPrice());
                        } else {
                            in.putExtra("price", info.getPersonalvip().get(0).getWxprice());
                        }
                        break;
                    }
                    case 1: {
                        in.putExtra("goodsId", info.getPersonalvip().get(1).getId());
                        in.putExtra("dayNum", info.getPersonalvip().get(1).getDay());
                        if (play == 0) {
                            in.putExtra("price", info.getPersonalvip().get(1).getPrice());
                        } else {
                            in.putExtra("price", info.getPersonalvip().get(1).getWxprice());
                        }
                        break;
                    }

                }
                startActivity(in);
            }
        });


    }

    /**
     * Routes clicks on every purchase view to this activity's onClick.
     */
    private void bindEvent() {
        for (int i = 0; i < rids.length; i++) {
            findViewById(rids[i]).setOnClickListener(this);
        }
    }

    /**
     * Sets viptype from the clicked view, moves the highlight, then shows that entry's price for
     * the current play value.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.purchase1:
                viptype = 0;
                settype(R.id.purchase1);
                if (play == 0) {
                    pricetext.setText("¥" + info.getPersonalvip().get(0).getPrice());
                } else {
                    pricetext.setText("¥" + info.getPersonalvip().get(0).getWxprice());
                }
                break;
            case R.id.purchase2:
                viptype = 1;
                settype(R.id.purchase2);
                if (play == 0) {
                    pricetext.setText("¥" + info.getPersonalvip().get(1).getPrice());
                } else {
                    pricetext.setText("¥" + info.getPersonalvip().get(1).getWxprice());
                }
                break;
        }
    }

    /**
     * Selects only the view whose id equals id and deselects the rest. An id not in rids leaves
     * all of them unselected.
     */
    public void settype(int id) {
        for (int i = 0; i < rids.length; i++) {
            findViewById(rids[i]).setSelected(id == rids[i]);
        }
    }

    /**
     * Runs on every return to the foreground, including coming back from ConfirmorderActivity, so
     * prices are loaded again each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        getprice();
    }

    //去网络请求获取价格
    private void getprice() {
        // The loading dialog is closed in onCompleted or onError, whichever ends the stream.
        Showbuffer showbuffer = new Showbuffer().showdialoggolden(this);
        String userID = SharedUtil.getString("userID");
        // The user argument is "no" when no userID is stored; otherwise it is the stored value.
        ApiRetrofit.getInstance().getApiService().getPrices(getString(R.string.joinType),
                SharedUtil.getString("appStore"), userID == null ? "no" : SharedUtil.getString("userID"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MemberPricessBean>() {


                    @Override
                    public void onCompleted() {
                        showbuffer.closedialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        showbuffer.closedialog();
                    }

                    @Override
                    public void onNext(MemberPricessBean memberPricessBean) {
                        System.out.println(memberPricessBean);
                        // Only code 1 replaces info and the price text. Any other code keeps the
                        // earlier info.
                        if (memberPricessBean.getCode() == 1) {
                            // Entries are looked up by id "1" to "6". Each odd id gives the id,
                            // price and days, and the next even id's price becomes the second
                            // constructor argument, which the screen reads back as the
                            // payment-side price. Example: ids "3" and "4" form entry 1.
                            MemberPricessBean.InfoBean buyexpert = getinfobean("1", memberPricessBean);
                            MemberPricessBean.InfoBean buyexpertwx = getinfobean("2", memberPricessBean);
                            MemberPricessBean.InfoBean propert = getinfobean("3", memberPricessBean);
                            MemberPricessBean.InfoBean propertwx = getinfobean("4", memberPricessBean);
                            MemberPricessBean.InfoBean buything = getinfobean("5", memberPricessBean);
                            MemberPricessBean.InfoBean buythingwx = getinfobean("6", memberPricessBean);

                            List<MemberPricesBean.PersonalvipBean> datasbeans = new ArrayList<>();
                            datasbeans.add(new MemberPricesBean.PersonalvipBean(buyexpert.getId(), buyexpertwx.getPrice(), buyexpert.getPrice(), buyexpert.getHuiyuanDays()));
                            datasbeans.add(new MemberPricesBean.PersonalvipBean(propert.getId(), propertwx.getPrice(), propert.getPrice(), propert.getHuiyuanDays()));
                            datasbeans.add(new MemberPricesBean.PersonalvipBean(buything.getId(), buythingwx.getPrice(), buything.getPrice(), buything.getHuiyuanDays()));
                            info = new MemberPricesBean(true, true, datasbeans);
                            // After each load the text shows the price of the selected service
                            // (viptype) and payment way (play), as the click handlers do.
                            pricetext.setText("¥" + (play == 0 ? info.getPersonalvip().get(viptype).getPrice() : info.getPersonalvip().get(viptype).getWxprice()));
                        }
                    }
                });
    }

    /**
     * Scans the response list in order and returns the first entry whose id equals s, logging each
     * entry it visits. It returns null when no entry matches.
     */
    public MemberPricessBean.InfoBean getinfobean(String s, MemberPricessBean memberPricessBean) {
        for (MemberPricessBean.InfoBean infoBean : memberPricessBean.getInfo()) {
            Log.d("print", getClass().getSimpleName() + ">>>>------------->" + infoBean.toString());
            if (infoBean.getId().equals(s))
                return infoBean;
        }
        return null;
    }
}

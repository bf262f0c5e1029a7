/*
 * Shows a membership purchase screen that loads prices from the server, lets the user pick one of
 * two payment channels and starts the chosen payment. Each resume runs getprice, which rebuilds
 * info; the entry at index 2 of info is what the price label shows and what the buy button pays
 * for. The play field records the channel: 0 for the Alipay path, 1 for the WeChat path. The
 * Alipay result comes back on a worker thread and reaches showdiogsuccess through mHandler, and a
 * sticky FirstEvent whose message contains success leads there too. The back key and the close
 * button both go through showdiogback, which shows a dialog once and closes the screen on the next
 * attempt.
 */
package com.valdebex.datarecovery.view.sonview.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valdebex.datarecovery.R;
import com.valdebex.datarecovery.api.ApiRetrofit;
import com.valdebex.datarecovery.entity.Alipayentity;
import com.valdebex.datarecovery.entity.FirstEvent;
import com.valdebex.datarecovery.entity.MemberPricesBean;
import com.valdebex.datarecovery.entity.MemberPricessBean;
import com.valdebex.datarecovery.entity.Wxplyentity;
import com.valdebex.datarecovery.util.OnMultiClickListener;
import com.valdebex.datarecovery.util.PayResult;
import com.valdebex.datarecovery.util.SharedUtil;
import com.valdebex.datarecovery.util.Showbuffer;
import com.valdebex.datarecovery.util.sin.SignForInster;
import com.valdebex.datarecovery.view.main.activity.MainActivity;
import com.valdebex.datarecovery.view.sonview.my.login.OneKeyLoginActivity;
import com.valdebex.datarecovery.wxapi.WXEntryActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MembersActivity extends AppCompatActivity {


    /**
     * Sets msg.what on the Alipay result message so handleMessage can tell it apart from any other
     * message posted to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private LinearLayout playzfb, playwx;
    /**
     * Selected channel. 0 sends the buy button to alipay with getPrice, and 1 sends it to
     * addPreTradingRecord with getWxprice. It starts at 0 to match playzfb being preselected in
     * onCreate.
     */
    int play = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread. So handleMessage runs there even though the PayTask result is sent from a background
     * thread, and the UI work in showdiogsuccess depends on that.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by payV2 in alipay, the only shown sender of
                    // SDK_PAY_FLAG, which is what makes this unchecked cast hold.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.d("print", getClass().getSimpleName() + ">>>>------支付成功------->");
                        showdiogsuccess();
                    } else {
                        // Any status other than 9000 only logs; the user gets no toast and no
                        // retry.
                        Log.d("print", getClass().getSimpleName() + ">>>>------支付失败------->");
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Built in getprice from the server response. It stays null until the first successful load,
     * which is why every click handler checks it before reading prices.
     */
    private MemberPricesBean info;
    /**
     * Created again on each WeChat payment attempt in addPreTradingRecord.
     */
    private IWXAPI api;

    private TextView pricetext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members);

        //透明状态栏
        Window window = getWindow();
        //设置透明状态栏,这样才能让 ContentView 向上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clearing the translucent flag and asking for a fullscreen layout lets the content
            // draw under the status bar, which is then painted transparent.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat lacks setStatusBarColor, so the translucent flag is the only way to draw
            // under the status bar there.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showdiogback();
            }
        });
        pricetext = findViewById(R.id.pricetext);


        // Paired with unregister in onDestroy. Because onMsgEvent is sticky, a FirstEvent posted
        // before this screen opened is delivered as soon as this call registers.
        EventBus.getDefault().register(this);
        playzfb = findViewById(R.id.playzfb);
        playzfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("print", getClass().getSimpleName() + ">>>>-------zfb------>");
                playzfb.setSelected(true);
                playwx.setSelected(false);
                play = 0;
                // Guarded because info is still null until getprice succeeds; the label then shows
                // the price for this channel.
                if (info != null) {
                    pricetext.setText("¥"+info.getPersonalvip().get(2).getPrice());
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
                if (info != null) {
                    pricetext.setText("¥"+info.getPersonalvip().get(2).getWxprice());
                }
            }
        });
        // Alipay starts selected, consistent with play starting at 0.
        playzfb.setSelected(true);


        findViewById(R.id.openmember).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // With no loaded prices there is nothing to pay for, so a maintenance notice is
                // shown instead.
                if (info == null) {
                    Toast.makeText(MembersActivity.this, "系统维护中", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (play == 0) {
                    // Both channels pay for index 2 of personalvip, the entry getprice builds from
                    // ids 5 and 6.
                    alipay(info.getPersonalvip().get(2));
                } else {
                    addPreTradingRecord(info.getPersonalvip().get(2));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Prices reload on every resume, including a return from login or from a payment app, so
        // info and the label follow the server's latest values.
        getprice();
    }



    private void getprice() {
        // The loading dialog stays up until the request completes or fails.
        Showbuffer showbuffer = new Showbuffer().showdialoggolden(this);
        // A missing userID is sent as the literal no, so the request still goes out for users who
        // are not logged in.
        ApiRetrofit.getInstance().getApiService()
                .getPrices(getString(R.string.joinType), SharedUtil.getString("appStore"), SharedUtil.getString("userID")==null?"no":SharedUtil.getString("userID"))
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
                    public void onNext(MemberPricessBean response) {
                        System.out.println(response);
                        // Only code 1 rebuilds info; any other code leaves info and the label as
                        // they were.
                        if (response.getCode() == 1) {
                            for (MemberPricessBean.InfoBean bean : response.getInfo()) {
                                Log.d("print", getClass().getSimpleName() + ">>>>------------->" + bean.toString());
                            }

                            // Each product is looked up by id. Ids 1, 3 and 5 supply the id, one
                            // price and the day count, while ids 2, 4 and 6 supply only the price
                            // passed as the second constructor argument. For example, id 5 at 98
                            // and id 6 at 88 give a third entry with id 5's id and days and both
                            // prices.
                            MemberPricessBean.InfoBean day = getinfobean("1", response);
                            MemberPricessBean.InfoBean dayw = getinfobean("2", response);
                            MemberPricessBean.InfoBean month = getinfobean("3", response);
                            MemberPricessBean.InfoBean monthw = getinfobean("4", response);
                            MemberPricessBean.InfoBean year = getinfobean("5", response);
                            MemberPricessBean.InfoBean yearw = getinfobean("6", response);
                            // The order is fixed: index 0 comes from ids 1 and 2, index 1 from 3
                            // and 4, index 2 from 5 and 6. The rest of the screen reads only index
                            // 2.
                            List<MemberPricesBean.PersonalvipBean> personalvip = new ArrayList<>();
                            personalvip.add(new MemberPricesBean.PersonalvipBean(day.getId(), dayw.getPrice(), day.getPrice(), day.getHuiyuanDays()));
                            personalvip.add(new MemberPricesBean.PersonalvipBean(month.getId(), monthw.getPrice(), month.getPrice(), month.getHuiyuanDays()));
                            personalvip.add(new MemberPricesBean.PersonalvipBean(year.getId(), yearw.getPrice(), year.getPrice(), year.getHuiyuanDays()));
                            info = new MemberPricesBean(true, true, personalvip);
                            // The label is rebuilt for whichever channel is selected now, since
                            // play may have changed while the request was running.
                            pricetext.setText("¥"+(play == 0 ? info.getPersonalvip().get(2).getPrice() : info.getPersonalvip().get(2).getWxprice()));
                        }
                    }
                });


    }

    /**
     * Linear search over the response info. It returns the first bean with a matching id, so
     * duplicates resolve to the earliest one, and returns null when nothing matches.
     */
    public MemberPricessBean.InfoBean getinfobean(String id, MemberPricessBean response) {
        for (MemberPricessBean.InfoBean bean : response.getInfo()) {
            if (bean.getId().equals(id)) {
                return bean;
            }
        }
        return null;
    }

    public void alipay(MemberPricesBean.PersonalvipBean bean) {
        // The Alipay path needs a stored userID. Unlike addPreTradingRecord, it only shows a toast
        // and does not open the login screen.
        if (SharedUtil.getString("userID") == null) {
            Toast.makeText(MembersActivity.this, "请登录后在进行操作", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d("print", getClass().getSimpleName() + ">>>>------支付宝------->");
        // The TreeMap with a natural-order comparator keeps keys sorted, so maptobody receives
        // them as dayNum, goodsId, joinType, total_amount, userToken.
        Map<String, String> paramsssize = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });
        paramsssize.put("joinType", getString(R.string.joinType));
        paramsssize.put("userToken", SharedUtil.getString("userID"));
        paramsssize.put("goodsId", bean.getId());
        // The amount is getPrice, the same value the label shows when play is 0.
        paramsssize.put("total_amount", bean.getPrice());
        paramsssize.put("dayNum", bean.getDay());
        String parambody = SignForInster.maptobody(paramsssize);
        // The body is sent as form-urlencoded text, whatever the variable name suggests.
        MediaType JSON = MediaType.parse("application/x-www-form-urlencoded");
        final RequestBody body = RequestBody.create(JSON, parambody);
        ApiRetrofit.getInstance().getApiService()
                .alipay(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Alipayentity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        Log.d("print", getClass().getSimpleName() + ">>>>------zh------->" + e);
                        Toast.makeText(MembersActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Alipayentity response) {
                        System.out.println(response.toString());

                        if (response.getCode() == 1) {
                            Log.d("print", getClass().getSimpleName() + ">>>>---支付宝订单---------->" + response.toString());
                            // PayTask.payV2 blocks while the payment flow runs, so it is called on
                            // its own thread. Its result map goes back to the main thread through
                            // mHandler with SDK_PAY_FLAG.
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(MembersActivity.this);
                                    Map<String, String> result = alipay.payV2(response.getOrderString(), true);
                                    Log.i("msp", result.toString());
                                    Log.d("print", getClass().getSimpleName() + ">>>>------------->" + result.toString());
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();

                        } else {
                            Toast.makeText(MembersActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }

    public void addPreTradingRecord(MemberPricesBean.PersonalvipBean bean) {
        // The WeChat path opens the login screen when no userID is stored, then stops without
        // creating an order.
        if (SharedUtil.getString("userID") == null) {
            startActivity(new Intent(MembersActivity.this, OneKeyLoginActivity.class));
            Toast.makeText(MembersActivity.this, "请登录后在进行操作", Toast.LENGTH_SHORT).show();
            return;
        }

        // Closed in both onCompleted and onError, so it never outlives the request.
        Showbuffer showbuffer = new Showbuffer().showdialog(this);

        Map<String, String> paramsssize = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });
        paramsssize.put("joinType", getString(R.string.joinType));
        paramsssize.put("userToken", SharedUtil.getString("userID"));
        paramsssize.put("goodsId", bean.getId());
        // The amount is getWxprice, matching what the label shows when play is 1.
        paramsssize.put("total_amount", bean.getWxprice());
        paramsssize.put("dayNum", bean.getDay());
        String parambody = SignForInster.maptobody(paramsssize);
        MediaType JSON = MediaType.parse("application/x-www-form-urlencoded");
        final RequestBody body = RequestBody.create(JSON, parambody);
        ApiRetrofit.getInstance().getApiService()
                .addPreTradingRecord(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Wxplyentity>() {
                    @Override
                    public void onCompleted() {
                        showbuffer.closedialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showbuffer.closedialog();
                        System.out.println(e);
                        Toast.makeText(MembersActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Wxplyentity response) {
                        System.out.println(response);
                        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + response);
                        // Here success is decided by the nested errorMsg rather than a response
                        // code. The nested app_response carries the fields PayReq needs.
                        if (response.getInfo().getErrorMsg().equals("success")) {
                            // Created and registered with WX_APP_ID on each attempt, before the
                            // client check and sendReq.
                            api = WXAPIFactory.createWXAPI(MembersActivity.this, WXEntryActivity.WX_APP_ID, true);
                            api.registerApp(WXEntryActivity.WX_APP_ID);
                            if (!api.isWXAppInstalled()) {
                                Toast.makeText(MembersActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                            } else {
                                PayReq request = new PayReq();
                                request.appId = response.getInfo().getResponseData().getApp_response().getAppid();
                                request.partnerId = response.getInfo().getResponseData().getApp_response().getPartnerid();
                                request.prepayId = response.getInfo().getResponseData().getApp_response().getPrepayid();
                                request.nonceStr = response.getInfo().getResponseData().getApp_response().getNoncestr();
                                // PayReq takes the timestamp as a String, hence the conversion.
                                request.timeStamp = response.getInfo().getResponseData().getApp_response().getTimestamp() + "";
                                // A fixed value, not taken from the server response.
                                request.packageValue = "Sign=WXPay";
                                request.sign = response.getInfo().getResponseData().getApp_response().getSign();
                                // Nothing here waits for the payment outcome; only onMsgEvent
                                // reacts to a later success message.
                                api.sendReq(request);
                            }
                        } else {
                            Toast.makeText(MembersActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Delivered on the main thread. The sticky event is removed right away so a later registration
     * does not see it again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMsgEvent(FirstEvent event) {
        Log.d("printg", getClass().getSimpleName() + ">>>>-----修改--onMsgEvent------>" + event.getMsg());
        EventBus.getDefault().removeStickyEvent(event);
        // Any message containing success, anywhere in the text, opens the success dialog.
        if (event.getMsg().contains("success")) {
            Log.d("print", getClass().getSimpleName() + ">>>>------支付成功------->");
            showdiogsuccess();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning false after showdiogback skips the default back handling, so only
            // showdiogback decides whether the screen finishes.
            case KeyEvent.KEYCODE_BACK:
                showdiogback();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void showdiogsuccess() {
        // Asks MainActivity to reload user info before the success dialog appears.
        MainActivity.getUserInfo(getString(R.string.joinType));
        Toast.makeText(MembersActivity.this, "会员开通成功", Toast.LENGTH_SHORT).show();

        View v = LayoutInflater.from(this).inflate(R.layout.dialog_membersuccess, null);
        // The dismiss call below also fires the dismiss listener, which finishes this screen; the
        // handler then opens ContactmeActivity and calls finish itself.
        v.findViewById(R.id.addconme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(MembersActivity.this, ContactmeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        alertDialog = new AlertDialog.Builder(this, R.style.TransparentDialog)
                .setView(v)
                .create();
        // However the dialog goes away, this screen closes with it.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Shared by both dialogs. It holds whichever dialog was built last, and that dialog's button
     * dismisses it.
     */
    private AlertDialog alertDialog;
    /**
     * True until the back dialog has been shown once; it is never reset.
     */
    boolean isfirst = true;

    /**
     * The first back press or close tap shows a dialog, and every later one finishes directly. For
     * example: back, then determine, then back again closes the screen.
     */
    public void showdiogback() {
        if (isfirst) {
            isfirst = false;
            View v = LayoutInflater.from(this).inflate(R.layout.dialog_memberback, null);
            v.findViewById(R.id.determine).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog = new AlertDialog.Builder(this, R.style.TransparentDialog)
                    .setView(v)
                    .create();
            // Not cancelable, so the determine button is the only way to close this dialog.
            alertDialog.setCancelable(false);
            alertDialog.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Standalone entry point that prints today's date plus one month in yyyy.MM.dd form.
     * Calendar.add clamps the day, so day 31 becomes the last day of a shorter following month.
     */
    public static void main(String[] args){
        Calendar instance = Calendar.getInstance();
        instance.add(Calendar.MONTH, 1);
        String format = new SimpleDateFormat("yyyy.MM.dd").format(instance.getTimeInMillis()); // 指定格式化格式
        System.out.println(format);
    }

}

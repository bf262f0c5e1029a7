/*
 * Confirms a purchase and starts payment: it reads the order details from the launching intent,
 * checks the phone number, then takes the Alipay path when play is 0 and the WeChat Pay path
 * otherwise. Each path asks the server for an order through ApiRetrofit with a form body built
 * from the same five sorted fields, uploads the contact details for the returned trade number
 * through sendordel, and hands payment to the SDK. Alipay results return through mHandler and a
 * sticky FirstEvent reaches onMsgEvent; a success from either leads to showdiogsuccess. EventBus
 * registration in onCreate is paired with unregistration in onDestroy.
 */
package com.valdebex.datarecovery.view.sonview.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
import com.valdebex.datarecovery.entity.Codeentity;
import com.valdebex.datarecovery.entity.FirstEvent;
import com.valdebex.datarecovery.entity.Wxplyentity;
import com.valdebex.datarecovery.util.PayResult;
import com.valdebex.datarecovery.util.SharedUtil;
import com.valdebex.datarecovery.util.Showbuffer;
import com.valdebex.datarecovery.util.sin.SignForInster;
import com.valdebex.datarecovery.view.main.activity.MainActivity;
import com.valdebex.datarecovery.view.sonview.my.login.LoginActivity;
import com.valdebex.datarecovery.view.sonview.my.login.OneKeyLoginActivity;
import com.valdebex.datarecovery.wxapi.WXEntryActivity;

import java.util.Comparator;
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

public class ConfirmorderActivity extends AppCompatActivity {
    /**
     * Payment channel from the "play" extra; 0, which is also the default when the extra is
     * missing, selects Alipay, and any other value selects WeChat Pay.
     */
    private int play;
    /**
     * Price, goods id and day count come from the intent as strings and are sent unchanged as
     * total_amount, goodsId and dayNum; price is also shown after a ¥ sign.
     */
    private String price;
    private String goodsId;
    private String dayNum;
    /**
     * Project and service name are shown on screen and sent again with the contact details in
     * sendordel.
     */
    private String project;
    private String serviceName;
    private EditText phonenumber;
    private AlertDialog alertDialog;
    private EditText qqnumber;
    /**
     * QQ number as read at the moment of the tap; an empty entry is replaced by "x", so sendordel
     * always receives a non-empty value.
     */
    private String qqnumberstr;
    /**
     * Message code that marks an Alipay result posted from the payment thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmorder);
       findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               finish();
           }
       });
       phonenumber=findViewById(R.id.phonenumber);
       qqnumber=findViewById(R.id.qqnumber);
       TextView pricetext=findViewById(R.id.pricetext);
       TextView textproject=findViewById(R.id.textproject);
       TextView pricetexts=findViewById(R.id.pricetexts);
        TextView typetext=findViewById(R.id.typetext);
        Intent intent=getIntent();
        play=intent.getIntExtra("play",0);
        price=intent.getStringExtra("price");
        goodsId=intent.getStringExtra("goodsId");
        dayNum=intent.getStringExtra("dayNum");
        project=intent.getStringExtra("project");
        serviceName=intent.getStringExtra("serviceName");

        Log.d("print", getClass().getSimpleName()+">>>>------------->"+serviceName+price );

       pricetext.setText("¥"+price);
       pricetexts.setText("¥"+price);
        typetext.setText(serviceName);
        textproject.setText(project);

        findViewById(R.id.openmember).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = phonenumber.getText().toString();
                qqnumberstr = qqnumber.getText().toString();
                // Checks run in order: an empty phone shows one toast, a number rejected by
                // LoginActivity.isChinaMobile shows another, and only a passing number reaches
                // payment.
                if(!TextUtils.isEmpty(s)) {
                    if(LoginActivity.isChinaMobile(s)){
                        if(TextUtils.isEmpty(qqnumberstr))qqnumberstr="x";
                        if (play==0) {
                            alipay();
                        }else {
                            addPreTradingRecord();
                        }
                        
                    }else {
                        Toast.makeText(ConfirmorderActivity.this,"请输入正确手机号码",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(ConfirmorderActivity.this,"请输入手机号码",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Registered here so that sticky FirstEvent messages, including any posted before this
        // screen opened, reach onMsgEvent.
        EventBus.getDefault().register(this);//注册eventbus
    }

    /**
     * Created while the activity is constructed on the main thread, so results posted by the
     * Alipay worker thread are handled where UI calls are allowed.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only status 9000 counts as success and opens the success flow; any other
                    // status is only logged, and the screen stays open.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Log.d("print", getClass().getSimpleName()+">>>>"+"------支付成功------->" );
                        showdiogsuccess();

                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Log.d("print", getClass().getSimpleName()+">>>>"+"------支付失败------->" );

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 支付宝生成订单
     */
    public void alipay() {
        // Without a stored userID this only shows a toast and returns, unlike addPreTradingRecord,
        // which also opens the login screen.
        if (SharedUtil.getString("userID")==null){
            Toast.makeText(this, "请登录后在进行操作", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d("print", getClass().getSimpleName()+">>>>"+"------支付宝------->" );
        // The TreeMap orders keys by String.compareTo, so whatever the put order,
        // SignForInster.maptobody always receives them as dayNum, goodsId, joinType, total_amount,
        // userToken.
        Map<String,String>map=new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        map.put("joinType",getString(R.string.joinType));
        map.put("userToken",SharedUtil.getString("userID"));
        map.put("goodsId",goodsId);
        map.put("total_amount",price);
        map.put("dayNum",dayNum);
        String body= SignForInster.maptobody(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body);
        // The request runs on an IO thread and its callbacks run on the main thread, so the toasts
        // and UI calls inside them are allowed.
        ApiRetrofit.getInstance().getApiService().alipay(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Alipayentity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                            Log.d("print", getClass().getSimpleName()+">>>>"+"------zh------->"+e);
                        Toast.makeText(ConfirmorderActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Alipayentity response) {
                        System.out.println(response.toString());
                        // Code 1 means the server created the order; any other code ends with a
                        // failure toast, the same as a network error.
                        if (response.getCode()==1){

                            Log.d("print", getClass().getSimpleName()+">>>>"+"---支付宝订单---------->"+response.toString() );
                          // The contact details are uploaded as soon as the trade number exists
                          // and before the user pays, so the order record is sent whatever the
                          // payment outcome.
                          sendordel(response.getOut_trade_no(),phonenumber.getText().toString(),qqnumberstr);
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(ConfirmorderActivity.this);
                                    // payV2 blocks until the Alipay flow returns, which is why it
                                    // runs on its own thread; the true argument asks the SDK to
                                    // show its loading indicator.
                                    Map<String, String> result = alipay.payV2(response.getOrderString(), true);
                                    Log.i("msp", result.toString());
                                    Log.d("print", getClass().getSimpleName()+">>>>"+"------------->"+result.toString() );
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }else {
                            Toast.makeText(ConfirmorderActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }


    /**
     * 生成订单
     */
    public void addPreTradingRecord() {
        // Without a stored userID the user is sent to OneKeyLoginActivity and no order is created;
        // they must tap again after logging in.
        if (SharedUtil.getString("userID")==null){
            Intent intent=new Intent(this, OneKeyLoginActivity.class);
            startActivity(intent);
            Toast.makeText(this, "请登录后在进行操作", Toast.LENGTH_SHORT).show();
            return;
        }
        // The waiting dialog is closed in onCompleted or in onError, whichever ends the stream.
        Showbuffer  showbuffer=new Showbuffer().showdialog(this);
        Map<String,String>map=new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        map.put("joinType",getString(R.string.joinType));
        map.put("userToken",SharedUtil.getString("userID"));
        map.put("goodsId",goodsId);
        map.put("total_amount",price);
        map.put("dayNum",dayNum);
        // Same five sorted fields and the same body as in alipay; only the endpoint and the
        // response type differ.
        String body= SignForInster.maptobody(map);
        Log.d("print", getClass().getSimpleName()+">>>>"+"------------->"+body );
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body);
        ApiRetrofit.getInstance().getApiService()
                .addPreTradingRecord(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Wxplyentity>() {
                    @Override
                    public void onCompleted() {showbuffer.closedialog();}

                    @Override
                    public void onError(Throwable e) {
                        showbuffer.closedialog();
                        System.out.println(e);
                        Toast.makeText(ConfirmorderActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Wxplyentity wxplyentity) {
                        System.out.println(wxplyentity);
                        Log.d("print", getClass().getSimpleName()+">>>>"+"------------->"+wxplyentity );
                        // Success is signalled by the text "success" in info.errorMsg rather than
                        // by a numeric code; otherwise the server's msg is shown.
                        if (wxplyentity.getInfo().getErrorMsg().equals("success")){
                            // The WeChat API object is created and registered under
                            // WXEntryActivity.WX_APP_ID for each successful order and stored in
                            // api.
                            api= WXAPIFactory.createWXAPI(ConfirmorderActivity.this, WXEntryActivity.WX_APP_ID, true);
                            // 将该app注册到微信
                            api.registerApp(WXEntryActivity.WX_APP_ID);
                            // If WeChat is missing, the method returns before sendordel, so no
                            // contact details are uploaded for this order.
                            if (!api.isWXAppInstalled()) {
                                Toast.makeText(ConfirmorderActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            PayReq request = new PayReq();
                            request.appId = wxplyentity.getInfo().getResponseData().getApp_response().getAppid();
                            request.partnerId = wxplyentity.getInfo().getResponseData().getApp_response().getPartnerid();
                            request.prepayId= wxplyentity.getInfo().getResponseData().getApp_response().getPrepayid();
                            request.nonceStr= wxplyentity.getInfo().getResponseData().getApp_response().getNoncestr();
                            // PayReq.timeStamp is a String, so the numeric timestamp is turned
                            // into text by appending an empty string; packageValue is the fixed
                            // value that WeChat app payments expect.
                            request.timeStamp= wxplyentity.getInfo().getResponseData().getApp_response().getTimestamp()+"";
                            request.packageValue = "Sign=WXPay";
                            request.sign= wxplyentity.getInfo().getResponseData().getApp_response().getSign();
                            api.sendReq(request);
                            // sendReq only hands the request to WeChat and does not wait for
                            // payment, so this upload also happens before the outcome is known.
                            sendordel(wxplyentity.getOut_trade_no(),phonenumber.getText().toString(),qqnumberstr);
                        }else {
                            Toast.makeText(ConfirmorderActivity.this,wxplyentity.getMsg(),Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }

    /**
     * Holds the WeChat API instance from the last successful WeChat order; it is null until then.
     */
    private IWXAPI api;
    /**
     * 上传订单
     * @param orderno 订单号
     */
    public void sendordel(String orderno,String phone,String qqnum) {
        // Sends the stored userID, the trade number, the phone, the QQ number (or "x") and the
        // intent's project and serviceName; the response and any error are only logged, so the
        // user never learns whether the upload worked.
        ApiRetrofit.getInstance().getApiService().sendorder(SharedUtil.getString("userID"),orderno,phone,qqnum,project,serviceName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Codeentity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        Log.d("print", getClass().getSimpleName()+">>>>"+"---------上传订单---->"+e);
                    }

                    @Override
                    public void onNext(Codeentity wxplyentity) {
                        Log.d("print", getClass().getSimpleName()+">>>>"+"--------上传订单----->"+wxplyentity.toString());
                        wxplyentity.getCode();
                    }
                });

    }

    /**
     *接收eventbus消息
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onMsgEvent(FirstEvent event){//订阅粘性消息(sticky = true)
        // Because the subscription is sticky, an event posted before register in onCreate is still
        // delivered once registration happens.
        Log.d("printg", getClass().getSimpleName()+">>>>"+"-----修改--onMsgEvent------>"+event.getMsg());
        // Removing the sticky event keeps it from being delivered again to the next subscriber,
        // such as a later instance of this screen.
        EventBus.getDefault().removeStickyEvent(event);
        // A substring match is used, so any message that contains "success" anywhere triggers the
        // success flow; other messages are dropped after removal.
        if (event.getMsg().contains("success")){
            Log.d("print", getClass().getSimpleName()+">>>>"+"------支付成功------->" );
            showdiogsuccess();
        }

    }

    /**
     * Refreshes the user's info through MainActivity.getUserInfo, shows toasts, finishes the
     * screen, then shows a member-success dialog whose button opens ContactmeActivity; dismissing
     * the dialog in any way also calls finish.
     */
    public void showdiogsuccess(){
        MainActivity.getUserInfo(getString(R.string.joinType));
        Toast.makeText(ConfirmorderActivity.this,"请等待专家联系",Toast.LENGTH_SHORT).show();
        finish();
        MainActivity.getUserInfo(getString(R.string.joinType));
        Toast.makeText(ConfirmorderActivity.this,"会员开通成功",Toast.LENGTH_SHORT).show();
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.TransparentDialog);
        View view1 = LayoutInflater.from(this).inflate(R.layout.dialog_membersuccess, null);
        view1.findViewById(R.id.addconme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent=new Intent(ConfirmorderActivity.this,ContactmeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // alertDialog is assigned before show, so the button listener, which can only fire once
        // the dialog is visible, always sees it set.
        alertDialog = builder.setView(view1).create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it EventBus would keep a reference to
        // the destroyed activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }
}

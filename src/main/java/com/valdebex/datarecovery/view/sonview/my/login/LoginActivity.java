/*
 * Logs in with a typed phone number: the number is trimmed and checked locally, then sent to the
 * server with this build's joinType. On a code-1 reply the user id and number are stored through
 * SharedUtil, MainActivity.getUserInfo is started to fetch the member state, and the screen
 * closes. Other codes show the server's message, and network errors a generic toast.
 */
package com.valdebex.datarecovery.view.sonview.my.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valdebex.datarecovery.R;
import com.valdebex.datarecovery.api.ApiRetrofit;
import com.valdebex.datarecovery.entity.Userentity;
import com.valdebex.datarecovery.util.SharedUtil;
import com.valdebex.datarecovery.view.main.activity.MainActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Login by phone number.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        EditText phone = findViewById(R.id.phone);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so spaces around an otherwise valid number still pass.
                String number = phone.getText().toString().trim();
                if (TextUtils.isEmpty(number)) {
                    Toast.makeText(LoginActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                } else if (!isChinaMobile(number)) {
                    Toast.makeText(LoginActivity.this, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
                } else {
                    login(number);
                }
            }
        });
    }

    private void login(String number) {
        ApiRetrofit.getInstance().getApiService().login(number, getString(R.string.joinType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Userentity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        Toast.makeText(LoginActivity.this, "网络故障，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Userentity userentity) {
                        if (userentity.getCode() == 1) {
                            // userID must be stored before getUserInfo is called, because that
                            // method reads it back and returns early without it.
                            SharedUtil.putString("userID", userentity.getInfo().getUserID());
                            // This is the number MyFragment shows as the login name.
                            SharedUtil.putString("phonenumber", number);
                            MainActivity.getUserInfo(getString(R.string.joinType));
                            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                            // Finishes without waiting for getUserInfo; its result reaches the
                            // home tab through the posted event.
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, userentity.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Whether the text is a Chinese mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isChinaMobile(String number) {
        // matches requires the whole string to fit, so 13800000000 passes, while 12800000000
        // (second digit 2) or a 12-digit number fails.
        return number != null && number.matches("1[3-9]\\d{9}");
    }
}

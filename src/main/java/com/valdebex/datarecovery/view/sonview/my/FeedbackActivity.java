/*
 * Collects written feedback with an optional single image and sends it to the server. photoPath is
 * the shared state: it is "x" while no image is attached, becomes the upload URI after a
 * successful upload, and goes back to "x" when the image is cleared. Choosing an image needs the
 * storage permission, handled through EasyPermissions with request code 1. The picker result also
 * comes back with request code 1 and starts a background rotate-and-upload. A separate button
 * shares the day's log file through an ACTION_SEND intent.
 */
package com.valdebex.datarecovery.view.sonview.my;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.valdebex.datarecovery.R;
import com.valdebex.datarecovery.api.ApiRetrofit;
import com.valdebex.datarecovery.comm.MyGlideEngine;
import com.valdebex.datarecovery.entity.Codeentity;
import com.valdebex.datarecovery.util.LogcatHelper;
import com.valdebex.datarecovery.util.PhotoBitmapUtils;
import com.valdebex.datarecovery.util.PutObjectSamples;
import com.valdebex.datarecovery.util.SDCardUtil;
import com.valdebex.datarecovery.util.SharedUtil;
import com.valdebex.datarecovery.util.Showbuffer;
import com.valdebex.datarecovery.view.main.activity.WelcomeActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressLint("SetTextI18n")
public class FeedbackActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    private ImageView idjust, close1;
    private EditText feeaback;
    /**
     * Checked before opening the picker and again after the user returns from the settings screen.
     */
    String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    private String photoPath = "x";
    /**
     * Worked out once when the activity object is created, from LogcatHelper.getFileName at that
     * moment.
     */
    private String logPaths = Environment.getExternalStorageDirectory().getAbsolutePath() + "/aleaderlog/leader-" + LogcatHelper.getFileName() + ".log";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button submission = findViewById(R.id.submission);
        //上传图片
        idjust = findViewById(R.id.idjust);
        idjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is matched in onPermissionsGranted, so a grant opens the picker
                // directly.
                if (EasyPermissions.hasPermissions(FeedbackActivity.this, mPermissionList)) {
                    callGallery();
                } else {
                    EasyPermissions.requestPermissions(FeedbackActivity.this, "需要授权才能访问相册", 1, mPermissionList);
                }

            }
        });
        close1 = findViewById(R.id.close1);
        close1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the remove button, puts back the add icon and resets photoPath to "x", so
                // a later submission sends "x" as the image.
                close1.setVisibility(View.GONE);
                idjust.setImageResource(R.drawable.icon_imageadd);
                photoPath = "x";
            }
        });
        feeaback = findViewById(R.id.feeaback);
        feeaback.requestFocus();
        //输入框有内容时提交按钮设为选中状态
        feeaback.addTextChangedListener(new TextWatcher() {
            @SuppressLint("SetTextI18n")
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Selection only changes how the button looks. The click handler runs its own
                // checks whatever the state.
                if (s.length() == 0)
                    submission.setSelected(false);
                else
                    submission.setSelected(true);
            }
        });
        submission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contents = feeaback.getText().toString();
                String tel = SharedUtil.getString("phonenumber");
                if (!TextUtils.isEmpty(contents)) {
                    if (TextUtils.isEmpty(tel)) {
                        tel = "x";
                    }
                    // length counts UTF-16 chars: 19 characters shows the toast and 20 submits.
                    // Empty text gets the other toast below.
                    if (contents.length() < 20) {
                        Toast.makeText(FeedbackActivity.this, "请输入反馈内容（内容必须多于20个字）", Toast.LENGTH_SHORT).show();
                    } else
                        putfeedback(contents, tel, photoPath);
                } else {
                    Toast.makeText(FeedbackActivity.this, "请填写宝贵意见", Toast.LENGTH_SHORT).show();
                }

            }
        });
        //上传日志
        findViewById(R.id.uploadlog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTxtFile(FeedbackActivity.this, logPaths);
            }
        });
        TextView sourceid = findViewById(R.id.sourceid);
        sourceid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Shows the app's versionName.
        sourceid.setText(WelcomeActivity.getPackageInfo(this).versionName);
    }


    /**
     * Sends the stored userID, or the literal "游客" when none is stored, along with the text and
     * photoPath. The server's msg is always shown, and the screen closes only when the code is 1.
     */
    private void putfeedback(String contents, String tel, String photoPath) {
        String userID = SharedUtil.getString("userID");
        ApiRetrofit.getInstance().getApiService().addSuggestions(userID == null ? "游客" : SharedUtil.getString("userID"), contents, photoPath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Codeentity>() {


                    @Override
                    public void onError(Throwable e) {
                        // The screen stays open and the user is told to check the network.
                        System.out.println(e);
                        Toast.makeText(FeedbackActivity.this, "网络故障，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Codeentity textResponse) {
                        System.out.println(textResponse);
                        Toast.makeText(FeedbackActivity.this, textResponse.getMsg(), Toast.LENGTH_SHORT).show();
                        if (textResponse.getCode() == 1)
                            finish();
                    }
                });
    }


    /**
     * Opens the picker for one JPEG, PNG or GIF, with camera capture using the authority
     * packageName + ".provider", the same one shareTxtFile uses. The result comes back to
     * onActivityResult with request code 1.
     */
    private void callGallery() {
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF))
                .countable(true)
                .maxSelectable(1)
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Zhihu)
                .imageEngine(new MyGlideEngine())
                .captureStrategy(new CaptureStrategy(true, getApplicationContext().getPackageName() + ".provider"))
                .forResult(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker result is handled only on RESULT_OK with data. The settings-return check
        // further down runs whatever resultCode is.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1) {
                // Only the first URI is used; maxSelectable(1) allows only one.
                List<Uri> uris = Matisse.obtainResult(data);
                Log.d("printm", getClass().getSimpleName() + ">>>>------------->" + uris.get(0));
                String photoPaths = SDCardUtil.getphonepath(this, uris.get(0));
                Log.d("printm", getClass().getSimpleName() + ">>>>----x--------->" + photoPaths);
                // The preview and the remove button appear at once, before the upload finishes.
                Glide.with(this).load(photoPaths).into(idjust);
                close1.setVisibility(View.VISIBLE);
                //等待弹窗
                final Showbuffer showbuffer = new Showbuffer().showdialog(this);
                // Rotation correction and the upload run off the main thread. The dialog stays up
                // until one of the upload callbacks closes it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String amendRotatePhoto = PhotoBitmapUtils.amendRotatePhoto(photoPaths, FeedbackActivity.this);
                        // Uploads the rotation-corrected file under the "sales/image/" prefix.
                        new PutObjectSamples(FeedbackActivity.this, "app-76838", "sales/image/", amendRotatePhoto, new PutObjectSamples.Putimage() {
                            @Override
                            public void onSuccess(String uri) {
                                Log.d("print", getClass().getSimpleName() + ">>>>---上传图片成功---------->下载地址" + uri);
                                // photoPath changes only on success. After a failure it keeps its
                                // earlier value even though the preview shows the new image.
                                photoPath = uri;
                                showbuffer.closedialog();
                            }

                            @Override
                            public void onFailure() {
                                Toast.makeText(FeedbackActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                showbuffer.closedialog();
                            }
                        }).asyncPutObjectFromLocalFile();
                    }
                }).start();
            }
        }
        // This code is returned from the settings screen opened in onPermissionsDenied. The
        // permission is checked again here, and the picker opens if it is now granted.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            Log.i("print", "onPermissionsDenied:------>自定义设置授权后返回APP");
            if (EasyPermissions.hasPermissions(this, mPermissionList)) {
                callGallery();
            } else {
                Toast.makeText(this, "未授权读取相册权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //分享文件
    public void shareTxtFile(Context context, String filePath) {
        // Shows a toast and returns when the log file does not exist yet.
        File file = new File(filePath);
        if (!file.exists()) {
            Toast.makeText(this, "日志未生成", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        // The share is limited to one app package instead of showing a chooser.
        share.setPackage("com.tencent.mm");
        share.setType("text/plain");//分享文件
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(filePath));
        } else {
            uri = Uri.fromFile(new File(filePath));
        }
        share.putExtra(Intent.EXTRA_STREAM, uri);//传输图片或者文件 采用流的方式
        context.startActivity(share);
    }



    /*****************************************权限申请****************************************************************/

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.d("print", "打印>>>>全部授权------------->");
        // Only request code 1 opens the picker.
        if (requestCode == 1) {
            callGallery();
        }
    }

    @Override
    public void onPermissionsDenied(final int requestCode, @NonNull List<String> perms) {
        Log.d("print", getClass().getSimpleName() + ">>>>-------拒绝或者部分授权------>");
        // Any denial, full or partial, offers a dialog that leads to the app's settings. The
        // return is handled through DEFAULT_SETTINGS_REQ_CODE in onActivityResult.
        new AppSettingsDialog
                .Builder(this)
                .setTitle("温馨提示")
                .setRationale("需要获取读取手机存储，是否打开设置")
                .setPositiveButton("是")
                .setNegativeButton("不行")
                .build()
                .show();
    }
}

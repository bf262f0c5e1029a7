/*
 * Puts one local file into the object store under a fresh unique key and reports back through the
 * Putimage callback. The caller constructs an instance, then calls asyncPutObjectFromLocalFile;
 * the SDK runs the upload asynchronously. The success path, the SDK failure path and the early
 * missing-file exit all post through mainHandler, so the callback's methods run on the main
 * thread. The url handed to onSuccess is built from the endpoint, bucket and key, not read from
 * the server's reply.
 */
package com.valdebex.datarecovery.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.valdebex.datarecovery.R;

import java.io.File;
import java.util.UUID;

/**
 * Uploads one local file to the object store (endpoint and keys from the string resources) and
 * reports the object's url, or a failure, on the main thread.
 */
public class PutObjectSamples {
    private static final String TAG = "PutObjectSamples";
    private final Context context;
    private final String bucket;
    private final String objectKeyPrefix;
    private final String localPath;
    private final Putimage callback;
    /**
     * Bound to the main looper; every callback call goes through it, because the SDK's completion
     * methods may run on a worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Putimage {
        void onSuccess(String url);

        void onFailure();
    }

    public PutObjectSamples(Context context, String bucket, String objectKeyPrefix, String localPath, Putimage callback) {
        // Keeps the application context, so an upload that outlives its screen does not hold on to
        // an Activity.
        this.context = context.getApplicationContext();
        this.bucket = bucket;
        this.objectKeyPrefix = objectKeyPrefix;
        this.localPath = localPath;
        this.callback = callback;
    }

    public void asyncPutObjectFromLocalFile() {
        // 没有可上传的文件：直接回调失败（否则等待弹窗不会关闭）
        if (localPath == null || !new File(localPath).isFile()) {
            postFailure();
            return;
        }
        final String endpoint = context.getString(R.string.oss_endpoint);
        ClientConfiguration conf = new ClientConfiguration();
        // Path-style access puts the bucket in the path instead of the host name, which is the
        // form of the url built on success.
        conf.setPathStyleAccessEnable(true);
        conf.setHttpDnsEnable(false);
        OSS oss = new OSSClient(context, endpoint, new OSSPlainTextAKSKCredentialProvider(
                context.getString(R.string.oss_access_key_id),
                context.getString(R.string.oss_access_key_secret)), conf);
        // 唯一的对象名，保留扩展名；只用 ASCII 字符，返回的地址无需转义
        String name = new File(localPath).getName();
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot) : "";
        // For prefix "img/" and file "a.b.png" the key is img/<millis>-<8 hex chars>.png: the
        // extension starts at the last dot, and a name without a dot gets none. The random part
        // keeps two uploads in the same millisecond apart.
        final String key = objectKeyPrefix + System.currentTimeMillis() + "-"
                + UUID.randomUUID().toString().substring(0, 8) + extension;
        PutObjectRequest put = new PutObjectRequest(bucket, key, localPath);
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Endpoint, bucket and key joined by slashes, matching the path-style access set
                // above.
                final String url = endpoint + "/" + bucket + "/" + key;
                Log.d(TAG, "uploaded " + url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(url);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Logs whichever exception is non-null, the client one taking precedence.
                Log.e(TAG, "upload failed: " + localPath, clientException != null ? clientException : serviceException);
                postFailure();
            }
        });
    }

    /**
     * Shared by the missing-file exit and the SDK failure, so the caller's onFailure runs on the
     * main thread in both cases.
     */
    private void postFailure() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure();
            }
        });
    }
}

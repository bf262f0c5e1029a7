package com.valdebex.datarecovery.view.sonview.my;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valdebex.datarecovery.R;
import com.valdebex.datarecovery.view.main.activity.WebviewActivity;

public class ContactmeActivity extends AppCompatActivity {

    private TextView saveweixin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactme);
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveweixin=findViewById(R.id.saveweixin);
        saveweixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each copy replaces whatever the clipboard held before; the toast that follows
                // does not check that the write took effect.
                copyToClipboard(ContactmeActivity.this,"100000001");
                Toast.makeText(ContactmeActivity.this,"客服QQ复制成功",Toast.LENGTH_SHORT).show();

            }
        });
        findViewById(R.id.emailid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard(ContactmeActivity.this,"support@mail.example");
                Toast.makeText(ContactmeActivity.this,"邮箱复制成功",Toast.LENGTH_SHORT).show();

            }
        });
        TextView privacy=findViewById(R.id.privacy);
        // Link labels wrap the app name plus the document name in 《》 brackets, while the page
        // title passed to WebviewActivity leaves the brackets out.
        privacy.setText("《"+getString(R.string.app_name)+"隐私政策"+"》");
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ContactmeActivity.this,WebviewActivity.class);
                intent.putExtra("title",getString(R.string.app_name)+"隐私政策");
                intent.putExtra("url",getString(R.string.privacyPolicy));
                startActivity(intent);
            }
        });
        TextView userpolicy=findViewById(R.id.userpolicy);
        userpolicy.setText("《"+getString(R.string.app_name)+"服务条款"+"》");
        userpolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ContactmeActivity.this,WebviewActivity.class);
                intent.putExtra("title",getString(R.string.app_name)+"服务条款");
                intent.putExtra("url",getString(R.string.userPolicy));
                startActivity(intent);
            }
        });
        TextView   privacys=findViewById(R.id.privacys);
        privacys.setText("CopyRight ©2020 "+getString(R.string.app_name)+"版权所有");
    }

    /**
     * 将视图截取为图片
     * @param view 要截取的视图
     */
    public  Bitmap saveBitmapFile(View view){
        // Copies the drawing cache into a new Bitmap before turning the cache off, because
        // disabling it releases the cached bitmap; if the view has not been laid out,
        // getDrawingCache returns null and createBitmap throws.
        view.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return b;
    }

    /**
     * Static, so it works with any Context; it builds a plain-text clip labelled "text" and sets
     * it as the primary clip, replacing the previous one.
     */
    public static void copyToClipboard(Context context, String data){
        ClipboardManager clip = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", data);
        clip.setPrimaryClip(clipData);
    }

}

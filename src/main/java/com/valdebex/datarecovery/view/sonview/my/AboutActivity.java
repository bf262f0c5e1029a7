/*
 * Shows the app's about screen: a close button, two rows that open WebviewActivity with the terms
 * or privacy page, and a version label prefixed by a code chosen from the stored app-store value.
 */
package com.valdebex.datarecovery.view.sonview.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valdebex.datarecovery.R;
import com.valdebex.datarecovery.util.SharedUtil;
import com.valdebex.datarecovery.view.main.activity.WebviewActivity;
import com.valdebex.datarecovery.view.main.activity.WelcomeActivity;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Closing only finishes this activity and starts nothing else, so the user returns to
        // whichever screen launched it.
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both rows build the same kind of intent: a title made of the app name plus a fixed
        // suffix, and a URL from a string resource, passed under the keys "title" and "url".
        findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AboutActivity.this,WebviewActivity.class);
                intent.putExtra("title",getString(R.string.app_name)+"服务条款");
                intent.putExtra("url",getString(R.string.userPolicy));
                startActivity(intent);

            }
        });
        findViewById(R.id.rl2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AboutActivity.this,WebviewActivity.class);
                intent.putExtra("title",getString(R.string.app_name)+"隐私政策");
                intent.putExtra("url",getString(R.string.privacyPolicy));
                startActivity(intent);

            }
        });
        // The label is the store code followed by versionName from WelcomeActivity.getPackageInfo;
        // a stored "小米" with versionName 1.4 reads x1.4, and "OSS" gives a three-letter prefix
        // such as oss1.4.
        TextView  versionnametext=findViewById(R.id.versionnametext);
        // A stored value matching no case falls through the switch, so the label keeps whatever
        // text the layout gave it.
        switch (SharedUtil.getString("appStore")){
            case "百度":
                versionnametext.setText("b"+WelcomeActivity.getPackageInfo(this).versionName);
                break;
            case "小米":
                versionnametext.setText("x"+WelcomeActivity.getPackageInfo(this).versionName);
                break;
            case "应用宝":
                versionnametext.setText("y"+WelcomeActivity.getPackageInfo(this).versionName);
                break;
            case "oppo":
                versionnametext.setText("o"+WelcomeActivity.getPackageInfo(this).versionName);
                break;
            case "vivo":
                versionnametext.setText("v"+WelcomeActivity.getPackageInfo(this).versionName);
                break;
            case "三星":
                versionnametext.setText("s"+WelcomeActivity.getPackageInfo(this).versionName);
                break;
            case "华为":
                versionnametext.setText("h"+WelcomeActivity.getPackageInfo(this).versionName);
                break;
            case "OSS":
                versionnametext.setText("oss"+WelcomeActivity.getPackageInfo(this).versionName);
                break;
        }


    }

}

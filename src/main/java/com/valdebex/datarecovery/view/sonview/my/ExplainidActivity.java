/*
 * Shows the fixed activity_explainid layout with a close button that finishes the screen; nothing
 * is passed in or loaded.
 */
package com.valdebex.datarecovery.view.sonview.my;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valdebex.datarecovery.R;

/**
 * The service explanation page.
 */
public class ExplainidActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explainid);
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

/*
 * Launch screen with no layout: stores the app_store string under the "appStore" setting, starts
 * MainActivity and finishes itself so Back does not return here. getPackageInfo is a static helper
 * that reads this app's own package info.
 */
package com.valdebex.datarecovery.view.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valdebex.datarecovery.R;
import com.valdebex.datarecovery.util.SharedUtil;

/**
 * The launcher: stores the channel the app was published on, then opens MainActivity.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedUtil.putString("appStore", getString(R.string.app_store));
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package name is always installed while it runs, so the checked
            // exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Shows a progress dialog that a worker thread advances for about ten seconds, then opens
 * ExpertActivity with the "project" extra and finishes. The close button and the back key do not
 * leave directly. Each opens the showgotovip dialog instead: its cancel callback finishes the
 * screen, and its confirm callback opens ExpertActivity with the same extra. The handler carries
 * progress updates from the worker thread to the main thread, and onDestroy closes the loading
 * dialog held in the field.
 */
package com.valdebex.datarecovery.view.sonview.home.wechatclear;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valdebex.datarecovery.R;
import com.valdebex.datarecovery.util.Showdiog;
import com.valdebex.datarecovery.view.sonview.my.ExpertActivity;

public class FriendActivity extends AppCompatActivity {
    /**
     * Built while the activity is constructed on the main thread, so the runnables posted from the
     * worker thread run on the main thread, where the dialog can be touched.
     */
    Handler handler=new Handler();
    /**
     * Set in onCreate before the worker thread starts; onDestroy and the posted runnables both
     * read it.
     */
    private Showdiog showdiog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_friend);
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local dialog shadows the field, so the field still refers to the loading
                // dialog.
                Showdiog showdiog=new Showdiog();
                showdiog.showgotovip(FriendActivity.this, new Showdiog.OnClickListeners() {
                    @Override
                    public void onCancel() {
                        finish();
                    }

                    @Override
                    public void determine() {
                        Intent intent = new Intent(FriendActivity.this, ExpertActivity.class);
                        intent.putExtra("project", "好友恢复");
                        startActivity(intent);
                    }
                });
            }
        });
        showdiog=new Showdiog().showlodebuffer(this,"正在进行微信好友恢复检测");
        new Thread(){
            @Override
            public void run() {
                super.run();
                // 50 steps of 200 ms, about 10 s. Progress goes 0, 2, ... 98, and the last step
                // forces it to 100. Once the screen is destroyed, the loop stops.
                for (int i = 0; i < 50 && !isDestroyed(); i++) {
                    try {
                        // The sleep runs on the worker thread, so the screen stays responsive
                        // during the countdown.
                        sleep(200);
                       // A final copy is needed because the anonymous Runnable cannot capture the
                       // changing loop variable.
                       final int finalI = i;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showdiog.setprogress(finalI *2);
                                // Only the final step closes the dialog and moves on, unless the
                                // user has left already. finish() keeps this screen from coming
                                // back on return.
                                if(finalI ==49 && !isFinishing()){
                                    showdiog.setprogress(100);
                                    showdiog.closedialog();

                                    Intent intent = new Intent(FriendActivity.this, ExpertActivity.class);
                                    intent.putExtra("project", "好友恢复");
                                    startActivity(intent);
                                    FriendActivity.this.finish();
                                }

                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers the case where the screen is destroyed before the last step, when the runnable
        // has not closed the dialog itself.
        showdiog.closedialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Showdiog showdiog=new Showdiog();
            showdiog.showgotovip(FriendActivity.this, new Showdiog.OnClickListeners() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void determine() {
                    Intent intent = new Intent(FriendActivity.this, ExpertActivity.class);
                    intent.putExtra("project", "好友恢复");
                    startActivity(intent);
                }
            });
            // The default back handling in super is skipped, so the back key alone does not close
            // the screen; leaving goes through the dialog's cancel callback.
            return false;

        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Hosts four bottom-bar tabs in one container and refreshes the logged-in user's member state.
 * Each tab click builds a new fragment and replaces the container's content synchronously; only
 * the home fragment is kept in a field, so permission results can be forwarded to it. getUserInfo
 * is static so other screens, such as the login screen, can call it: it fetches the member state
 * on an IO thread, saves it through SharedUtil on the main thread and posts a FirstEvent aimed at
 * the home tab.
 */
package com.valdebex.datarecovery.view.main.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valdebex.datarecovery.R;
import com.valdebex.datarecovery.api.ApiRetrofit;
import com.valdebex.datarecovery.entity.FirstEvent;
import com.valdebex.datarecovery.entity.Userentity;
import com.valdebex.datarecovery.util.SharedUtil;
import com.valdebex.datarecovery.view.main.fragment.HomeFragment;
import com.valdebex.datarecovery.view.main.fragment.MyFragment;
import com.valdebex.datarecovery.view.main.fragment.OederFragment;
import com.valdebex.datarecovery.view.main.fragment.ServiceFragment;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The four tabs: home, service, orders and my, switched by the bottom bar.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Order of the bottom-bar buttons, used both to attach click listeners and to set the selected
     * state.
     */
    private final int[] tabs = new int[]{R.id.tab_home, R.id.tab_service, R.id.tab_order, R.id.tab_my};
    private HomeFragment homeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int tab : tabs) {
            findViewById(tab).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showtab(v.getId());
                }
            });
        }
        // Opens on the home tab; the member refresh runs only when a user id is stored.
        showtab(R.id.tab_home);
        if (SharedUtil.getString("userID") != null) {
            getUserInfo(getString(R.string.joinType));
        }
    }

    private void showtab(int id) {
        Fragment fragment;
        // Any id not matched falls through to MyFragment, which also covers the my tab itself.
        if (id == R.id.tab_home) {
            // A fresh HomeFragment replaces the field on every home click, so forwarded permission
            // results reach the one on screen.
            homeFragment = new HomeFragment();
            fragment = homeFragment;
        } else if (id == R.id.tab_service) {
            fragment = new ServiceFragment();
        } else if (id == R.id.tab_order) {
            fragment = new OederFragment();
        } else {
            fragment = new MyFragment();
        }
        for (int tab : tabs) {
            // Exactly one tab ends up selected: the clicked one.
            findViewById(tab).setSelected(tab == id);
        }
        // commitNow applies the replace before returning instead of queueing it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
    }

    /**
     * HomeFragment asks for storage permission on this activity, so the answer arrives here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // isAdded is false once another tab has replaced home, so results are not forwarded to a
        // detached fragment.
        if (homeFragment != null && homeFragment.isAdded()) {
            homeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Asks the server for the logged-in user's member state, stores it and lets Home redraw.
     */
    public static void getUserInfo(String joinType) {
        String userID = SharedUtil.getString("userID");
        // Without a stored user id there is nothing to ask for, so no request is made.
        if (userID == null) {
            return;
        }
        ApiRetrofit.getInstance().getApiService().getUserInfo(userID, joinType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Userentity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                    }

                    @Override
                    public void onNext(Userentity userentity) {
                        // Only code 1 counts as success; other codes and network errors leave the
                        // stored member state as it was.
                        if (userentity.getCode() == 1) {
                            Userentity.InfoBean info = userentity.getInfo();
                            SharedUtil.putString("membershipduetime", info.getMembershipduetime());
                            SharedUtil.putInt("memberstate", info.getMemberstate());
                            SharedUtil.putBoolean("ismember", info.isIsmember());
                            // The "HomeFragment" text lets subscribers tell this refresh apart
                            // from the "success" and "fail" payment results also carried by
                            // FirstEvent.
                            EventBus.getDefault().post(new FirstEvent("HomeFragment"));
                        }
                    }
                });
    }
}

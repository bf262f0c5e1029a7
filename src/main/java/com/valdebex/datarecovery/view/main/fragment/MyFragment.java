/*
 * Builds the "my" tab: a login row and four rows that each open a fixed screen. The login row
 * starts the login flow only when no user id is stored. onResume refreshes the row's label from
 * the stored user id and phone number, so coming back from login shows the number without
 * rebuilding the view.
 */
package com.valdebex.datarecovery.view.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valdebex.datarecovery.R;
import com.valdebex.datarecovery.util.SharedUtil;
import com.valdebex.datarecovery.view.sonview.my.AboutActivity;
import com.valdebex.datarecovery.view.sonview.my.ContactmeActivity;
import com.valdebex.datarecovery.view.sonview.my.FeedbackActivity;
import com.valdebex.datarecovery.view.sonview.my.MembersActivity;
import com.valdebex.datarecovery.view.sonview.my.login.OneKeyLoginActivity;

/**
 * The "my" tab: login (or the stored phone number), members, feedback, contact and about.
 */
public class MyFragment extends Fragment {
    /**
     * Set in onCreateView and read in onResume, which the fragment lifecycle runs after the view
     * exists.
     */
    private TextView loginname;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        loginname = view.findViewById(R.id.loginname);
        view.findViewById(R.id.my_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap by a logged-in user does nothing.
                if (SharedUtil.getString("userID") == null) {
                    startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                }
            }
        });
        open(view, R.id.my_members, MembersActivity.class);
        open(view, R.id.my_feedback, FeedbackActivity.class);
        open(view, R.id.my_contact, ContactmeActivity.class);
        open(view, R.id.my_about, AboutActivity.class);
        return view;
    }

    /**
     * Shared by the four rows; each click starts a new instance of the given activity.
     */
    private void open(View view, int id, Class<?> activity) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), activity));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        String phone = SharedUtil.getString("phonenumber");
        // Shows the phone number only when both user id and phone are stored; otherwise the label
        // asks the user to tap to log in.
        loginname.setText(SharedUtil.getString("userID") == null || phone == null ? "点击登录" : phone);
    }
}

/*
 * Builds a screen of six expandable rows, each made of a clickable LinearLayout, a CheckBox and a
 * TextView, where the TextView is shown while its CheckBox is checked and hidden otherwise.
 * Tapping anywhere on a row flips its CheckBox. The CheckBox's change listener is the single place
 * that sets the text's visibility, so a row tap and a direct tap on the box behave the same. All
 * wiring happens in onCreateView, and the other lifecycle methods only pass through to the base
 * class.
 */
package com.valdebex.datarecovery.view.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valdebex.datarecovery.R;

/**
 * Holds no fields: every view reference is a local captured by the listeners created in
 * onCreateView, so no reference outlives the inflated view.
 */
public class ServiceFragment extends Fragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 加载fragment_services布局，点击每一项时切换勾选并显示/隐藏对应的文字
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself; passing true would try to add it a second time.
        View v = inflater.inflate(R.layout.fragment_services, container, false);
        TextView text1 = v.findViewById(R.id.text1);
        CheckBox check1 = v.findViewById(R.id.check1);
        // The listener runs only when the checked state changes, so the visibility the text has
        // when first shown comes from the layout, not from this code. Unchecking uses GONE, which
        // removes the text from the layout instead of leaving blank space.
        check1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    text1.setVisibility(View.VISIBLE);
                else text1.setVisibility(View.GONE);
            }
        });
        LinearLayout ly1 = v.findViewById(R.id.ly1);
        // Toggles rather than setting true, so a second tap on the row collapses it again; the
        // visibility change then follows through check1's listener above.
        ly1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check1.setChecked(!check1.isChecked());
            }
        });

        // Rows 2 to 6 repeat the same pairing with their own ids. Each listener captures only its
        // own CheckBox and TextView, so a new row needs its own pair of listeners.
        TextView text2 = v.findViewById(R.id.text2);
        CheckBox check2 = v.findViewById(R.id.check2);
        check2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    text2.setVisibility(View.VISIBLE);
                else text2.setVisibility(View.GONE);
            }
        });
        LinearLayout ly2 = v.findViewById(R.id.ly2);
        ly2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check2.setChecked(!check2.isChecked());
            }
        });

        TextView text3 = v.findViewById(R.id.text3);
        CheckBox check3 = v.findViewById(R.id.check3);
        check3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    text3.setVisibility(View.VISIBLE);
                else text3.setVisibility(View.GONE);
            }
        });
        LinearLayout ly3 = v.findViewById(R.id.ly3);
        ly3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check3.setChecked(!check3.isChecked());
            }
        });

        TextView text4 = v.findViewById(R.id.text4);
        CheckBox check4 = v.findViewById(R.id.check4);
        check4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    text4.setVisibility(View.VISIBLE);
                else text4.setVisibility(View.GONE);
            }
        });
        LinearLayout ly4 = v.findViewById(R.id.ly4);
        ly4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check4.setChecked(!check4.isChecked());
            }
        });

        TextView text5 = v.findViewById(R.id.text5);
        CheckBox check5 = v.findViewById(R.id.check5);
        check5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    text5.setVisibility(View.VISIBLE);
                else text5.setVisibility(View.GONE);
            }
        });
        LinearLayout ly5 = v.findViewById(R.id.ly5);
        ly5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check5.setChecked(!check5.isChecked());
            }
        });

        TextView text6 = v.findViewById(R.id.text6);
        CheckBox check6 = v.findViewById(R.id.check6);
        check6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    text6.setVisibility(View.VISIBLE);
                else text6.setVisibility(View.GONE);
            }
        });
        LinearLayout ly6 = v.findViewById(R.id.ly6);
        ly6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check6.setChecked(!check6.isChecked());
            }
        });

        // Returned with every listener already attached, so taps work as soon as the view is
        // displayed.
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 当fragment 和 activity 相互联系的时候，被调用
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}

/*
 * Builds the driver's main screen from its launch extras. onCreate registers the tabs through
 * tab() in a fixed order, so a tab's index in titles and tabs is also its fragment tag
 * "tab"+index. It then draws one title view per tab and shows the first. select() is the one place
 * that swaps fragments and recolours titles, and current makes repeated taps do nothing.
 * onActivityResult and onRequestPermissionsResult pass the activity's own answers to every tab
 * that has been added.
 */
package com.lorromex.stransapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorromex.stransapp.activity.BaseActivityManager;
import com.lorromex.stransapp.bean.WordPlan;
import com.lorromex.stransapp.fragment.GrabFragment;
import com.lorromex.stransapp.fragment.GrabHistroyFragment;
import com.lorromex.stransapp.fragment.ReportingCapacityFragment;
import com.lorromex.stransapp.fragment.fragment1;
import com.lorromex.stransapp.fragment.fragment2;
import com.lorromex.stransapp.fragment.fragment3;
import com.lorromex.stransapp.fragment.fragment4;
import com.lorromex.stransapp.fragment.fragment_baozhang;
import com.lorromex.stransapp.manager.AppContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the driver's tabs, one fragment each, switched by showing one and hiding the
 * others. A grab driver (isgrab "Y") has the grab tabs, an ordinary driver the task tabs. Results
 * and permission answers asked for by the screen itself go on to every tab, which keeps the ones
 * it asked for.
 */
public class MainActivity extends BaseActivityManager {
    /**
     * Titles and fragments are parallel lists: entry i of each belongs to tab i and to the title
     * view at child i of tabBar.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<Fragment> tabs = new ArrayList<>();
    private LinearLayout tabBar;
    /**
     * Index of the shown tab. Starting at -1 lets the first select(0) go through instead of
     * returning early.
     */
    private int current = -1;

    /**
     * The cast means rules must be a Serializable list such as ArrayList, or a ClassCastException
     * is thrown here before anything starts.
     */
    public static void onShow(Context context, List<WordPlan> rules, String isGrab, String deviceId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("list", (Serializable) rules);
        intent.putExtra("isgrab", isGrab);
        intent.putExtra("deveceid", deviceId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the device id the sign-in sent as its cid: the track upload's cid
        AppContext.clientCid = getIntent().getStringExtra("deveceid");
        // Only the exact string "Y" picks the grab tabs, and null or any other value gives the
        // task tabs. A grab driver therefore gets 4 tabs and others 5, with the personal centre
        // last in both.
        if ("Y".equals(getIntent().getStringExtra("isgrab"))) {
            tab("抢单", new GrabFragment());
            tab("历史任务", new GrabHistroyFragment());
            tab("运力上报", new ReportingCapacityFragment());
        } else {
            tab("任务列表", new fragment1());
            tab("抢单列表", new fragment4());
            tab("历史任务", new fragment2());
            tab("报账", new fragment_baozhang());
        }
        tab("个人中心", new fragment3());
        tabBar = (LinearLayout) findViewById(R.id.main_tabs);
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            // Width 0 with weight 1 gives each title an equal share of the bar, e.g. a fifth each
            // with five tabs.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        select(0);
    }

    private void tab(String title, Fragment fragment) {
        titles.add(title);
        // tabs.size() before the add is the index this tab is about to get, so the tag matches the
        // one select() adds with. After the activity is recreated, the fragment manager has
        // already restored that fragment, and reusing it keeps a second copy from being added over
        // it.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + tabs.size());
        tabs.add(restored != null ? restored : fragment);
    }

    /** Shows the tab at index (adding its fragment the first time) and hides the others. */
    public void select(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment next = tabs.get(index);
        // Only fragments already added can be hidden; a tab never selected has no fragment in the
        // manager yet.
        for (Fragment tab : tabs) {
            if (tab != next && tab.isAdded()) {
                transaction.hide(tab);
            }
        }
        if (next.isAdded()) {
            transaction.show(next);
        } else {
            // On a tab's first visit its fragment is added under the tag that tab() looks up after
            // recreation.
            transaction.add(R.id.main_content, next, "tab" + index);
        }
        // commitNow applies the change at once, so isAdded() is already true for this tab when the
        // result and permission loops next check it.
        transaction.commitNow();
        current = index;
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            ((TextView) tabBar.getChildAt(i)).setTextColor(getResources().getColor(i == index ? R.color.myblue : R.color.gray));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a fragment's own request carries its index in the upper bits and has gone to it already
        if ((requestCode >> 16) == 0) {
            // For example, a request code of 1 gives 1 >> 16 = 0 and is handed on, while 0x10001
            // gives 1 and is skipped. Tabs never added do not receive the result.
            for (Fragment tab : tabs) {
                if (tab.isAdded()) {
                    tab.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same split as onActivityResult: only codes below 65536 are handed on, and only to tabs
        // already added.
        if ((requestCode >> 16) == 0) {
            for (Fragment tab : tabs) {
                if (tab.isAdded()) {
                    tab.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }
}

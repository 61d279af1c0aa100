/*
 * Test screen that shows the same fixed four-item checklist through CheckListViewAdapter in three
 * ways: in a dialog built by MyDialogWindrow.Builder, in a focusable PopupWindow centred on the
 * view with id sss, or through PopupwindowHelper. Tapping the text view with id tase uses the
 * helper path. Each method builds a fresh mList and adapter.
 */
package com.lorromex.stransapp.fragment;

import android.app.ActionBar;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.BaseActivityManager;
import com.lorromex.stransapp.adapter.CheckListViewAdapter;
import com.lorromex.stransapp.httphelper.PopupwindowHelper;
import com.lorromex.stransapp.wiget.MyDialogWindrow;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivityManager {

    MyDialogWindrow.Builder builder;
    View getlistview;
    List<String> mList;
    CheckListViewAdapter checkListViewAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = (TextView) findViewById(R.id.tase);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onsh();
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }

    /**
     * Builds the list view and its confirm button, then shows them in the dialog made by builder.
     */
    public void CreateDialog(){
        getlistview = LayoutInflater.from(this).inflate(R.layout.list_checkbox_view, null, false);
        ListView listView = (ListView) getlistview.findViewById(R.id.check_listview);
        mList = new ArrayList<>();
        mList.add("11111111111111111");
        mList.add("22222222222222222");
        mList.add("33333333333333333");
        mList.add("44444444444444444");
        // This local variable shadows the field, so the field checkListViewAdapter is not set by
        // this method.
        CheckListViewAdapter checkListViewAdapter = new CheckListViewAdapter(mContext, mList);
        listView.setAdapter(checkListViewAdapter);

        Button view = (Button) getlistview.findViewById(R.id.check_list_comfirm);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext,"点击了",Toast.LENGTH_LONG).show();
            }
        });

        // The builder is kept in a field, but a new dialog is created and shown on every call.
        builder = new MyDialogWindrow.Builder(this).setView(getlistview);
        Dialog rentsDialog = builder.create();
        rentsDialog.show();
    }


    public void pipshow(){
        View view = LayoutInflater.from(this).inflate(R.layout.list_checkbox_view, null, false);
        ListView listView = (ListView) view.findViewById(R.id.check_listview);
        mList = new ArrayList<>();
        mList.add("11111111111111111");
        mList.add("22222222222222222");
        mList.add("33333333333333333");
        mList.add("44444444444444444");
        // Unlike CreateDialog, this version assigns the field adapter.
        checkListViewAdapter = new CheckListViewAdapter(mContext, mList);
        listView.setAdapter(checkListViewAdapter);
        PopupWindow popupWindow = new PopupWindow(view, -101, ActionBar.LayoutParams.WRAP_CONTENT,true);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // findViewById(R.id.sss) supplies the window token, so the popup can only be shown once
        // the activity's layout is attached.
        popupWindow.showAtLocation((View) findViewById(R.id.sss),Gravity.CENTER,  0,0);

    }

    public void onsh(){
        mList = new ArrayList<>();
        mList.add("11111111111111111");
        mList.add("22222222222222222");
        mList.add("33333333333333333");
        mList.add("44444444444444444");
        CheckListViewAdapter checkListViewAdaptesr = new CheckListViewAdapter(mContext, mList);
        PopupwindowHelper popupwindowHelper = PopupwindowHelper.getPopupwindowHelper(mContext);

        // The helper receives a new, unattached TextView and a click listener with an empty body,
        // so confirming in this popup triggers nothing here.
        popupwindowHelper.creatCenterListCheck(mContext, findViewById(R.id.sss), checkListViewAdaptesr, new TextView(mContext), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });



    }
}

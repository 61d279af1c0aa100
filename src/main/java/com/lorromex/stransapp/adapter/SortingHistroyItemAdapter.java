/*
 * Shows past check records as a read-only list with each record's content, its Y/N result on two
 * radio buttons, a remark field and a photo view. The radio buttons are made non-clickable, so the
 * displayed status comes from the data. A photo tap stores the parent and child positions in
 * static fields, which other code can read through the static getters.
 */
package com.lorromex.stransapp.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.SortingHistroyBean;

import java.util.List;

public class SortingHistroyItemAdapter extends BaseQuickAdapter<SortingHistroyBean.CheckRecordsBean, BaseViewHolder> {

    /**
     * Static, so shared by every instance; they hold the positions from the most recent photo tap
     * and stay 0 until the first tap.
     */
    static int iparentPos = 0;
    static int ichildPos = 0;
    /**
     * The position of the parent group this nested list belongs to, supplied by
     * SortingHistroyAdapter.
     */
    int parentPos;

    public static int getIparentPos() {
        return iparentPos;
    }

    public static int getIchildPos() {
        return ichildPos;
    }

    public SortingHistroyItemAdapter(List<SortingHistroyBean.CheckRecordsBean> data, int parentPos) {
        super(R.layout.item_child_title_history, data);
        this.parentPos = parentPos;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final SortingHistroyBean.CheckRecordsBean item) {
        helper.setText(R.id.item_child_title,item.getCheckContent());
        final RadioGroup radioGroup = helper.getView(R.id.item_child_radiogroup);
        EditText editText = helper.getView(R.id.item_child_remark);
        final ImageView imageView = helper.getView(R.id.item_child_photo);
        final TextView tip = helper.getView(R.id.item_child_tip);
        final RadioButton radioButton1 = helper.getView(R.id.item_child_radiobutton1);
        final RadioButton radioButton2 = helper.getView(R.id.item_child_radiobutton2);
        // The buttons and group are made non-clickable so the user cannot change a historical
        // result.
        radioButton1.setClickable(false);
        radioButton2.setClickable(false);
        radioGroup.setClickable(false);
        // All three callbacks are empty, so remark edits are not written back to the record.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        radioGroup.setOnCheckedChangeListener(null);
        // getCheckStatus() must not be null. "Y" checks the first button, "N" checks the second,
        // and any other value clears both.
        if (item.getCheckStatus().equals("Y"))
            radioGroup.check(R.id.item_child_radiobutton1);
        else if (item.getCheckStatus().equals("N"))
            radioGroup.check(R.id.item_child_radiobutton2);
        else
            radioGroup.clearCheck();

        // The listener is attached after the state is set, and the previous listener is removed
        // before check() runs, so it cannot fire with the old item.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two button ids write a status; the -1 that clearCheck reports leaves
                // the record unchanged.
                switch (checkedId){
                    case R.id.item_child_radiobutton1:
                        item.setCheckStatus("Y");
                        break;
                    case R.id.item_child_radiobutton2:
                        item.setCheckStatus("N");
                        break;
                }
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition() is read at tap time, so it reflects the row's current place
                // in the list rather than its place at bind time.
                ichildPos = helper.getAdapterPosition();
                iparentPos = parentPos;
            }
        });
    }
}

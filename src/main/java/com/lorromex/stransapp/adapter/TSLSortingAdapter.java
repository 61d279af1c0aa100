/*
 * Numbered checklist in which each item has a photo and a Y/N result on two radio buttons. The
 * photo tap sends the row position to the activity's callback, which handles taking or choosing a
 * picture, and the radio choice is written straight back to the bean. The bitmap and checked state
 * are reset on every bind so recycled rows show only their own item's data.
 */
package com.lorromex.stransapp.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.TSLSortingActivity;
import com.lorromex.stransapp.bean.TSLSortingBean;

import java.util.List;

public class TSLSortingAdapter extends BaseQuickAdapter<TSLSortingBean, BaseViewHolder> {

    TSLSortingActivity.PictrueOnClick pictrueOnClick;
    public TSLSortingAdapter(List<TSLSortingBean> data, TSLSortingActivity.PictrueOnClick pictrueOnClick) {
        super(R.layout.item_tsl_sorting, data);
        this.pictrueOnClick = pictrueOnClick;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final TSLSortingBean item) {
        // The addition runs left to right before concatenation, so position 0 with name "Brakes"
        // becomes "1. Brakes".
        helper.setText(R.id.item_tsl_title,helper.getAdapterPosition() + 1+". "+item.getItemName());
        ImageView img = helper.getView(R.id.tsl_pic);
        RadioGroup radioGroup = helper.getView(R.id.item_child_radiogroup);
        RadioButton radioButton1 = helper.getView(R.id.item_child_radiobutton1);
        RadioButton radioButton2 = helper.getView(R.id.item_child_radiobutton2);
        // Clearing to null in the else branch stops a recycled row from showing the previous
        // item's photo.
        if (item.getBitmap() != null){
            img.setImageBitmap(item.getBitmap());
        }else {
            img.setImageBitmap(null);
        }
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no callback a tap is ignored; the current adapter position is reported, not
                // the one at bind time.
                if (pictrueOnClick != null){
                    pictrueOnClick.picClick(helper.getAdapterPosition());
                }
            }
        });

        // Detached first so setting the checked state below cannot fire the old listener, which is
        // tied to the bean that was bound before.
        radioGroup.setOnCheckedChangeListener(null);
        // getCheckStatus() must not be null. "Y" checks button 1, "N" checks button 2, and any
        // other value clears the group.
        if (item.getCheckStatus().equals("Y"))
            radioGroup.check(R.id.item_child_radiobutton1);
        else if (item.getCheckStatus().equals("N"))
            radioGroup.check(R.id.item_child_radiobutton2);
        else
            radioGroup.clearCheck();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.item_child_radiobutton1:
                        item.setCheckStatus("Y");
                        break;
                    case R.id.item_child_radiobutton2:
                        item.setCheckStatus("N");
                        break;
                        // Any other id, such as -1 when the group is cleared, stores an empty
                        // status.
                        default:
                            item.setCheckStatus("");
                            break;
                }
            }
        });
    }
}

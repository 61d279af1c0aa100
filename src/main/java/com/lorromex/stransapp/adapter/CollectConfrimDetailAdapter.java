/*
 * Renders each check item of one confirmation entry as a numbered title, a two-choice radio group,
 * a remark field and a photo, and writes user edits straight back into the bound ChecksBean.
 * Remark text goes to setRemark, the radio choice to setCheckResult as "Y" or "N", and a photo tap
 * goes to the listener with the outer entry index and this row's index. Because views are
 * recycled, each bind detaches or replaces the previous row's listeners before it restores the
 * stored state.
 */
package com.lorromex.stransapp.adapter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.CollectConfrimActivity;
import com.lorromex.stransapp.bean.CollectConfrimBean;

import java.util.List;

public class CollectConfrimDetailAdapter extends BaseQuickAdapter<CollectConfrimBean.ChecksBean, BaseViewHolder> {
    /**
     * Index of the entry in the outer list, fixed when this adapter is built.
     */
    int parentPosition;
    CollectConfrimActivity.PhotoClicllisener photoClicllisener;

    public CollectConfrimDetailAdapter(List<CollectConfrimBean.ChecksBean> data, int parentPosition, CollectConfrimActivity.PhotoClicllisener photoClicllisener) {
        super(R.layout.item_collect_confirm_detail, data);
        this.parentPosition = parentPosition;
        this.photoClicllisener = photoClicllisener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final CollectConfrimBean.ChecksBean item) {
        // A null element leaves the recycled view showing whatever it displayed before.
        if (item==null){
            return;
        }
        // Numbering is one-based: the first check shows "1." followed by its description.
        helper.setText(R.id.item_collect_confrim_detail_title,(helper.getAdapterPosition()+1)+"."+item.getCheckItemDescribe());
        RadioGroup radioGroup = helper.getView(R.id.item_detail_radiogroup);
        RadioButton radioButton1 = helper.getView(R.id.item_detail_radiobutton1);
        RadioButton radioButton2 = helper.getView(R.id.item_detail_radiobutton2);
        // A check whose description contains the battery wording gets charged and no-charge
        // labels, and every other check gets yes and no; in both cases button 1 maps to "Y" and
        // button 2 to "N".
        if (item.getCheckItemDescribe()!=null&&item.getCheckItemDescribe().contains("电量是否已检查")){
            radioButton1.setText("有电");
            radioButton2.setText("无电");
        }else {
            radioButton1.setText("是");
            radioButton2.setText("否");
        }
        final EditText editText = helper.getView(R.id.item_collect_confrim_detail_remark);
        ImageView picImage = helper.getView(R.id.item_collect_confrim_detail_image);
        // a recycled view still carries the watcher of the row it showed before
        Object oldWatcher = editText.getTag();
        if (oldWatcher instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        if (item.getRemark() != null && !TextUtils.isEmpty(item.getRemark())) {
            editText.setText(item.getRemark());
        } else {
            editText.setText("");
        }
        TextWatcher remarkWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence == null) {
                    item.setRemark("");
                } else {
                    item.setRemark(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                item.setRemark(editable.toString());
            }
        };
        editText.addTextChangedListener(remarkWatcher);
        editText.setTag(remarkWatcher);
        // This replaces the previous row's listener and is set before the stored result is
        // restored, so check() only writes the current item's own value back, and clearCheck()
        // reports -1, which falls to the default branch.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.item_detail_radiobutton1:
                        item.setCheckResult("Y");
                        break;
                    case R.id.item_detail_radiobutton2:
                        item.setCheckResult("N");
                        break;
                    default:
                        break;
                }
            }
        });
        // A null or empty result clears the selection, "Y" checks button 1 and "N" checks button
        // 2; any other value changes nothing.
        if (TextUtils.isEmpty(item.getCheckResult())) {
            radioGroup.clearCheck();
        } else if (item.getCheckResult().equals("Y")) {
            radioGroup.check(R.id.item_detail_radiobutton1);
        } else if (item.getCheckResult().equals("N")) {
            radioGroup.check(R.id.item_detail_radiobutton2);
        }
        // With no picture the layout's own image is restored, so a recycled view shows no other row's bitmap.
        if (item.getPic() != null) {
            picImage.setImageBitmap(item.getPic());
        } else {
            picImage.setImageResource(R.drawable.photograph_2x);
        }

        picImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (photoClicllisener!=null){
                    // The row index is read at click time rather than at bind time, so it stays
                    // correct after rows above it move.
                    photoClicllisener.photo(parentPosition,helper.getAdapterPosition());
                }
            }
        });
    }
}

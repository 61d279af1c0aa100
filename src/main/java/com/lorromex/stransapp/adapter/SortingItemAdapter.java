/*
 * Editable check items for one category, each showing its content, a remark field, a Y/N radio
 * result and an optional photo. The remark and status are written back to the bean as the user
 * edits them, and listeners are swapped on each bind so a recycled row never writes into the wrong
 * bean. Items whose content matches one of four phrases show a photo prompt. Tapping the photo
 * records the group and item positions in static fields and then calls the activity's photo
 * callback with the same positions.
 */
package com.lorromex.stransapp.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.SortingActivity;
import com.lorromex.stransapp.bean.SortingBean;

import java.util.List;

public class SortingItemAdapter extends BaseQuickAdapter<SortingBean.CheckContentsBean, BaseViewHolder> {

    /**
     * Static and shared by every instance, these hold the positions of the most recent photo tap
     * and are 0 until the first one.
     */
    static int iparentPos = 0;
    static int ichildPos = 0;
    SortingActivity.PhotoClicllisener photoClicllisener;
    int parentPos;

    public static int getIparentPos() {
        return iparentPos;
    }

    public static int getIchildPos() {
        return ichildPos;
    }

    /**
     * parentPos is this list's group position in SortingAdapter. photoClicllisener is called
     * without a null check, so it must be non-null.
     */
    public SortingItemAdapter(List<SortingBean.CheckContentsBean> data, int parentPos, SortingActivity.PhotoClicllisener photoClicllisener) {
        super(R.layout.item_child_sorting, data);
        this.photoClicllisener = photoClicllisener;
        this.parentPos = parentPos;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final SortingBean.CheckContentsBean item) {
        helper.setText(R.id.item_child_title,item.getCheckContent());
        final RadioGroup radioGroup = helper.getView(R.id.item_child_radiogroup);
        EditText editText = helper.getView(R.id.item_child_remark);
        final ImageView imageView = helper.getView(R.id.item_child_photo);
        TextView tip = helper.getView(R.id.item_child_tip);
        if (item.getBitmap() != null){
            imageView.setImageBitmap(item.getBitmap());
        }

        // The watcher from an earlier bind of a recycled view is removed before setText, and
        // this bind's watcher is added after it.
        Object oldWatcher = editText.getTag(R.id.item_child_remark);
        // The watcher is kept in the EditText's tag under its own id so the next bind of this
        // recycled view can find and remove it.
        if (oldWatcher instanceof TextWatcher)
            editText.removeTextChangedListener((TextWatcher) oldWatcher);
        // Setting the text while no watcher is attached keeps the loaded remark from being written
        // into the previous item or echoed back into this one.
        editText.setText(item.getRemark());
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit overwrites the item's remark with the field's full text.
                item.setRemark(editable.toString());
            }
        };
        editText.addTextChangedListener(watcher);
        editText.setTag(R.id.item_child_remark, watcher);
        radioGroup.setOnCheckedChangeListener(null);
        // getCheckStatus() must not be null. "Y" checks button 1, "N" checks button 2, and
        // anything else clears the group.
        if (item.getCheckStatus().equals("Y"))
            radioGroup.check(R.id.item_child_radiobutton1);
        else if (item.getCheckStatus().equals("N"))
            radioGroup.check(R.id.item_child_radiobutton2);
        else
            radioGroup.clearCheck();

        // The listener from a previous bind is detached before the checked state is set above,
        // so it cannot overwrite the other item's status.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The -1 id from a cleared group has no case, so the stored status is kept.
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
                // The statics are set before the callback so the activity can read them through
                // the getters while handling it.
                ichildPos = helper.getAdapterPosition();
                iparentPos = parentPos;
                photoClicllisener.photo(parentPos,helper.getAdapterPosition());
            }
        });

        // Matching is by substring, and the first matching phrase decides the prompt text. Any
        // other content hides both the prompt and the photo view, so only these four kinds of
        // check can take a photo.
        if (item.getCheckContent().contains("驾驶室内无易燃物或违禁易燃品")){
            tip.setVisibility(View.VISIBLE);
            tip.setText("拍照上传驾驶室照片");
            imageView.setVisibility(View.VISIBLE);
        }else if (item.getCheckContent().contains("挂车上层防护防护钢丝绳固定装置无破损")){
            tip.setVisibility(View.VISIBLE);
            tip.setText("拍照上传防护钢丝绳固定装置照片");
            imageView.setVisibility(View.VISIBLE);
        }else if (item.getCheckContent().contains("耦合器润滑及间隙在规定范围内")){
            tip.setVisibility(View.VISIBLE);
            tip.setText("拍照上传耦合器测量间隙");
            imageView.setVisibility(View.VISIBLE);
        }else if (item.getCheckContent().contains("灭火器外观无破损")){
            tip.setVisibility(View.VISIBLE);
            tip.setText("拍照上传灭火器照片");
            imageView.setVisibility(View.VISIBLE);
        }else {
            tip.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }
    }
}

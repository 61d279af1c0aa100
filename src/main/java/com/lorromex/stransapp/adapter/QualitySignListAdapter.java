/*
 * Fills a quality sign list row from a SignInfoBean: VIN, oil value, electricity with a percent
 * sign, mileage with a km suffix, damage remark and driving license text. A null remark or license
 * becomes an empty string so recycled rows don't show stale text; the other values are converted
 * by string concatenation.
 */
package com.lorromex.stransapp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activitygrab.bean.SignInfoBean;

import java.util.List;

public class QualitySignListAdapter extends BaseQuickAdapter<SignInfoBean, BaseViewHolder> {
    public QualitySignListAdapter(List<SignInfoBean> data) {
        super(R.layout.item_quality_sign_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SignInfoBean item) {
        helper.setText(R.id.tv_vin,item.getVin())
              .setText(R.id.tv_oil,"" + item.getOil())
              .setText(R.id.tv_electricity, item.getElectric()+"%")
              .setText(R.id.tv_mileage,item.getMileage()+"km")
              .setText(R.id.tv_remark,item.getDamageRemark() == null ? "" : item.getDamageRemark())
              .setText(R.id.tv_permit_info, item.getDrivingLicense() != null ? item.getDrivingLicense() : "");
    }
}

/*
 * Lets a driver replace the rejected proofs of one route. getReject posts REJECTLIST on an io
 * thread and, back on the main thread, gives every rejected proof one PicBean holding no photo,
 * the old amount and the row index. The adapter draws from those beans and writes amount edits
 * back into them. Tapping a picture stores its row in position and opens the camera, and
 * onActivityResult puts the compressed photo into that row's bean. submit demands a photo and
 * amount in every row before toSubmit posts the batch, sets AppContext.needRefresh and closes.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.BZRejectBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.camera.CameraActivity;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.tools.PhotoTools;
import com.lorromex.stransapp.utils.ImageCompressUtil;
import com.lorromex.stransapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Resubmits the rejected proofs of one route: each is photographed again and its amount given
 * anew, then PROOFREUPLOAD puts them in place of the rejected ones.
 */
public class BZ_ReimRejectAgainActivity extends BaseActivityManager {
    private RecyclerView recyclerView;
    private AgainAdapter againAdapter;
    /**
     * Empty until REJECTLIST answers, so a submit before then sends nothing.
     */
    private List<BZRejectBean> rejectList = new ArrayList<>();
    /** The row the camera was opened for. */
    private int position;

    /**
     * The route id travels as a String extra and is read back with getStringExtra for both
     * requests.
     */
    public static void onShow(Activity activity, String routeId) {
        Intent intent = new Intent(activity, BZ_ReimRejectAgainActivity.class);
        intent.putExtra("routeId", routeId);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The success callback of getReject closes this dialog.
        disPlayProgress("请稍后...");
        getReject();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bz_reim_reject_again;
    }

    @Override
    public void initView() {
        initActionBarView("重新上传");
        recyclerView = (RecyclerView) findViewById(R.id.bz_reject_again_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.bz_reject_again_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    /** The rejected proofs of the route; each row gets one new photo, its amount preset to the old one. */
    public void getReject() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                JSONObject pare = new JSONObject();
                try {
                    pare.put("routeId", getIntent().getStringExtra("routeId"));
                    // The stored credentials go through BaseTools.ToBaseString before each
                    // request. The call blocks, which is why the work runs under
                    // subscribeOn(Schedulers.io()).
                    String strings = HttpDatas.post(BaseTools.ToBaseString(UserProfile.did),
                            BaseTools.ToBaseString(UserProfile.dpw), "REJECTLIST", pare.toString(), mContext);
                    JSONObject obj = new JSONObject(strings);
                    // Any status other than "Y" becomes an error carrying the server's msg. A
                    // reply that is not JSON, or that has no msg, ends in the generic
                    // JSONException instead.
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        List<BZRejectBean> list = BZRejectBean.getData(getJSONStringSafe(obj, "resData"));
                        // A null parse result becomes an empty list, so the loop and adapter below
                        // need no null checks.
                        subscriber.onNext(list == null ? new ArrayList<BZRejectBean>() : list);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            @SuppressWarnings("unchecked")
            public void call(Object o) {
                dismissDialog();
                rejectList = (List<BZRejectBean>) o;
                // Each row starts with exactly one PicBean. Its null bitmap marks the photo as not
                // yet retaken, and its amount is the old one as text (an amount of 120 becomes
                // "120"). Its index i is the row the picture click reopens the camera for.
                for (int i = 0; i < rejectList.size(); i++) {
                    List<BZRejectBean.PicBean> picList = new ArrayList<>();
                    picList.add(new BZRejectBean.PicBean(null, rejectList.get(i).getProofAmount() + "", i));
                    rejectList.get(i).setPicList(picList);
                }
                againAdapter = new AgainAdapter(rejectList);
                recyclerView.setAdapter(againAdapter);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onPostResultError(throwable);
            }
        });
    }

    /** Every row needs its new photo and an amount. */
    private void submit() {
        JSONArray proofs = new JSONArray();
        try {
            // Rows are checked in list order, and the first one missing a photo or an amount stops
            // the whole submit with a toast, so nothing partial is sent.
            for (BZRejectBean reject : rejectList) {
                BZRejectBean.PicBean pic = reject.getPicList().get(0);
                // The photo is checked before the amount. Because the amount is preset from the
                // old one, a row only fails the amount check if the driver cleared the field.
                if (pic.getBitmap() == null) {
                    Toast.makeText(mContext, "请重新拍摄" + reject.getProofTitle(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(pic.getAcount())) {
                    Toast.makeText(mContext, "请填写金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject proof = new JSONObject();
                proof.put("id", reject.getId());
                proof.put("proofAmount", pic.getAcount());
                // Only the new photo is sent, as base64; the rejected picture held in picData is
                // not part of the request.
                proof.put("picData", PhotoTools.bitmapToBase64s(pic.getBitmap()));
                proofs.put(proof);
            }
        } catch (JSONException e) {
            // Abandons the submit without a message; no dialog has been shown at this point.
            return;
        }
        // Reached only when rejectList is empty, e.g. before the list has loaded or when the route
        // has no rejected proofs.
        if (proofs.length() == 0) {
            return;
        }
        // The dialog appears only after every row passed, so a failed check leaves the screen
        // usable.
        disPlayProgress("请稍后...");
        toSubmit(proofs);
    }

    public void toSubmit(final JSONArray proofs) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                JSONObject pare = new JSONObject();
                try {
                    pare.put("routeId", getIntent().getStringExtra("routeId"));
                    pare.put("proofs", proofs);
                    String strings = HttpDatas.post(BaseTools.ToBaseString(UserProfile.did),
                            BaseTools.ToBaseString(UserProfile.dpw), "PROOFREUPLOAD", pare.toString(), mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        // resData becomes the text of the success toast.
                        subscriber.onNext(getJSONStringSafe(obj, "resData"));
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                dismissDialog();
                Toast.makeText(mContext, o.toString(), Toast.LENGTH_SHORT).show();
                // the reject detail behind reloads, and closes when nothing is left to fix
                AppContext.needRefresh = true;
                finish();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onPostResultError(throwable);
            }
        });
    }

    private void takePicture(int row) {
        // Without camera permission, as reported by Utils.checkCameraPermission, nothing opens and
        // position keeps its previous row.
        if (!Utils.checkCameraPermission(this, 100)) {
            return;
        }
        // Stored before the camera starts because the result only brings back a file path, not the
        // row it was for.
        position = row;
        startActivityForResult(new Intent(this, CameraActivity.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches takePicture. A cancelled camera or any other result leaves the
        // rows untouched.
        if (requestCode == 1 && resultCode == CameraActivity.RESULT_PHOTO) {
            // A file that fails to decode gives null and is ignored.
            Bitmap photo = BitmapFactory.decodeFile(data.getStringExtra("path"));
            if (photo != null) {
                // A retake replaces the row's one picture rather than adding a second. The bitmap
                // is shrunk by ImageCompressUtil.zipPic before it is kept and later
                // base64-encoded.
                rejectList.get(position).getPicList().get(0).setBitmap(ImageCompressUtil.zipPic(photo, 400, 800));
                // Rebinding every row shows the new picture and switches that row's hint to 已重新拍摄.
                againAdapter.notifyDataSetChanged();
            }
        }
    }

    /** A rejected proof: the reason, the rejected photo until a new one is taken, the amount. */
    class AgainAdapter extends BaseQuickAdapter<BZRejectBean, BaseViewHolder> {

        AgainAdapter(List<BZRejectBean> data) {
            super(R.layout.bz_reim_reject_again_item, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, BZRejectBean item) {
            // Each row holds exactly one PicBean, set up in getReject.
            final BZRejectBean.PicBean pic = item.getPicList().get(0);
            helper.setText(R.id.bz_reject_again_item_title, item.getProofTitle());
            helper.setText(R.id.bz_reject_again_item_reason, "驳回原因：" + item.getDismissRemark());
            ImageView image = helper.getView(R.id.bz_reject_again_item_pic);
            // A new photo wins; otherwise the rejected picture is decoded from its base64 picData.
            if (pic.getBitmap() != null) {
                image.setImageBitmap(pic.getBitmap());
            } else if (!TextUtils.isEmpty(item.getPicData())) {
                image.setImageBitmap(PhotoTools.base64Tobitmap(item.getPicData()));
            }
            helper.setText(R.id.bz_reject_again_item_hint, pic.getBitmap() != null ? "已重新拍摄" : "点击图片重新拍摄");
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the row index stored in the bean at load time rather than the holder's
                    // position.
                    takePicture(pic.getParentposition());
                }
            });
            EditText money = helper.getView(R.id.bz_reject_again_item_money);
            // The tag holds the watcher of the row this view last showed. Removing it before
            // setText stops that text change from being written into the previous row's amount.
            Object old = money.getTag();
            if (old instanceof TextWatcher) {
                money.removeTextChangedListener((TextWatcher) old);
            }
            money.setText(pic.getAcount());
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit lands in the bean that submit reads. Clearing the field leaves an
                    // empty amount, which submit rejects.
                    pic.setAcount(s.toString());
                }
            };
            money.addTextChangedListener(watcher);
            money.setTag(watcher);
        }
    }
}

/*
 * Collects new proof photos for one route of a dispatch work and sends them. getProofs posts
 * GETPROOFS and builds pictures as one empty photo list per proof, so pictures.get(i) belongs to
 * proofs.get(i). ProofAdapter draws each proof with a nested PictureAdapter over that same list,
 * and both write field edits back into the beans through watch. takePicture records the proof in
 * position, and onActivityResult appends the returned photo to that proof's list. upload checks
 * amounts and the photo count, and toUpload sends the batch, sets AppContext.needRefresh and
 * closes.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.BaoZhangListUpBean;
import com.lorromex.stransapp.bean.PicBean;
import com.lorromex.stransapp.bean.ProofsBean;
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
 * Uploads the proofs of one route of a dispatch work: for each kind of proof the route takes
 * (GETPROOFS), photos each with its amount, and a text where the proof asks for one. PROOFUPLOAD
 * adds them to the route, which then shows as uploaded.
 */
public class BZ_ReimbursementLoadUpActivity extends BaseActivityManager {
    private RecyclerView recyclerView;
    private ProofAdapter proofAdapter;
    /**
     * Replaced as a whole when GETPROOFS answers. It is empty before that, so upload finds no
     * photos.
     */
    private List<ProofsBean> proofs = new ArrayList<>();
    /** The new photos of each proof, by the proof's position. */
    private List<List<PicBean>> pictures = new ArrayList<>();
    /** The proof the camera was opened for. */
    private int position;

    /**
     * initView casts the route extra back to RoutesBean. routeId and id travel as ints and are
     * turned into strings for each request.
     */
    public static void onShow(Context context, BaoZhangListUpBean.RoutesBean route, String code, String routeFrom,
                              String routeTo, int routeId, int id) {
        Intent intent = new Intent(context, BZ_ReimbursementLoadUpActivity.class);
        intent.putExtra("route", route);
        intent.putExtra("code", code);
        intent.putExtra("routeFrom", routeFrom);
        intent.putExtra("routeTo", routeTo);
        intent.putExtra("routeId", routeId);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        disPlayProgress("请稍后...");
        getProofs();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bz_reim_load_up;
    }

    @Override
    public void initView() {
        initActionBarView("上传凭证");
        // Only the route's status is taken from this bean; the code and the two route ends come
        // from their own extras.
        BaoZhangListUpBean.RoutesBean route = (BaoZhangListUpBean.RoutesBean) getIntent().getSerializableExtra("route");
        ((TextView) findViewById(R.id.reim_load_up_code)).setText(getIntent().getStringExtra("code"));
        ((TextView) findViewById(R.id.reim_load_up_from)).setText(getIntent().getStringExtra("routeFrom"));
        ((TextView) findViewById(R.id.reim_load_up_to)).setText(getIntent().getStringExtra("routeTo"));
        ((TextView) findViewById(R.id.reim_load_up_status)).setText(Utils.statuName(route.getStatus()));
        recyclerView = (RecyclerView) findViewById(R.id.reim_load_up_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.reim_load_up_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upload();
            }
        });
    }

    /** The kinds of proof this route takes, with what was uploaded for each before. */
    public void getProofs() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                JSONObject pare = new JSONObject();
                try {
                    // An absent routeId extra becomes 0, sent as "0".
                    pare.put("routeId", getIntent().getIntExtra("routeId", 0) + "");
                    String strings = HttpDatas.post(BaseTools.ToBaseString(UserProfile.did),
                            BaseTools.ToBaseString(UserProfile.dpw), "GETPROOFS", pare.toString(), mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        // Gson with a TypeToken parses resData into the list of proof kinds, and a
                        // null result is replaced by an empty list.
                        List<ProofsBean> list = new Gson().fromJson(getJSONStringSafe(obj, "resData"),
                                new TypeToken<List<ProofsBean>>() {
                                }.getType());
                        subscriber.onNext(list == null ? new ArrayList<ProofsBean>() : list);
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
                proofs = (List<ProofsBean>) o;
                // pictures is rebuilt alongside proofs, one empty list per proof, so a proof's
                // adapter position also finds its photos. A reload drops any photos taken before
                // it.
                pictures = new ArrayList<>();
                for (int i = 0; i < proofs.size(); i++) {
                    pictures.add(new ArrayList<PicBean>());
                }
                proofAdapter = new ProofAdapter(proofs);
                recyclerView.setAdapter(proofAdapter);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onPostResultError(throwable);
            }
        });
    }

    /**
     * Checks that there is at least one photo and that each photo of a proof with an amount has
     * one, then sends the new photos proof by proof.
     */
    private void upload() {
        JSONArray proofArray = new JSONArray();
        int count = 0;
        try {
            for (int i = 0; i < proofs.size(); i++) {
                ProofsBean proof = proofs.get(i);
                JSONArray details = new JSONArray();
                // Each photo of the proof becomes one detail. An amount is required only when the
                // proof's isAmount is "Y", and the first missing one stops the upload with a toast
                // naming the proof.
                for (PicBean pic : pictures.get(i)) {
                    // A null amount is read as empty and spaces are trimmed, so "  " counts as
                    // missing.
                    String amount = pic.getAcount() == null ? "" : pic.getAcount().trim();
                    if ("Y".equals(proof.getIsAmount()) && TextUtils.isEmpty(amount)) {
                        Toast.makeText(mContext, "请填写" + proof.getProofTitle() + "的金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject detail = new JSONObject();
                    // Photos without an amount, as for proofs that take none, send "0".
                    detail.put("proofAmount", TextUtils.isEmpty(amount) ? "0" : amount);
                    detail.put("picData", PhotoTools.bitmapToBase64s(pic.getBitmap()));
                    // Every detail carries the two route ends joined with a dash, e.g. from A to B
                    // gives "A-B".
                    detail.put("relateDetail", getIntent().getStringExtra("routeFrom") + "-" + getIntent().getStringExtra("routeTo"));
                    details.put(detail);
                }
                // A proof without new photos is left out of the request, together with any text
                // typed for it.
                if (details.length() > 0) {
                    JSONObject item = new JSONObject();
                    item.put("proofId", proof.getId());
                    item.put("uploadText", proof.getUploadText() == null ? "" : proof.getUploadText());
                    item.put("proofDetails", details);
                    proofArray.put(item);
                    // count sums photos over all proofs. For example, 2 photos for the first
                    // proof, none for the second and 1 for the third give two items in proofArray
                    // and a count of 3.
                    count += details.length();
                }
            }
        } catch (JSONException e) {
            // Abandons the upload without a message; no dialog has been shown at this point.
            return;
        }
        // Any proof list with no photos at all, including an empty list, stops here.
        if (count == 0) {
            Toast.makeText(mContext, "请拍摄凭证照片", Toast.LENGTH_SHORT).show();
            return;
        }
        disPlayProgress("请稍后...");
        toUpload(proofArray);
    }

    public void toUpload(final JSONArray proofArray) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                JSONObject pare = new JSONObject();
                try {
                    // id and routeId both come from the launch ints, 0 when absent, and are sent
                    // as strings.
                    pare.put("id", getIntent().getIntExtra("id", 0) + "");
                    pare.put("routeId", getIntent().getIntExtra("routeId", 0) + "");
                    pare.put("proofs", proofArray);
                    String strings = HttpDatas.post(BaseTools.ToBaseString(UserProfile.did),
                            BaseTools.ToBaseString(UserProfile.dpw), "PROOFUPLOAD", pare.toString(), mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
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
                // the route list and the proof list behind reload on their next resume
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

    private void takePicture(int proofPosition) {
        // Without camera permission, as reported by Utils.checkCameraPermission, nothing opens and
        // position keeps its previous proof.
        if (!Utils.checkCameraPermission(this, 100)) {
            return;
        }
        // Stored because the camera result only brings back a file path, not the proof it was for.
        position = proofPosition;
        startActivityForResult(new Intent(this, CameraActivity.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == CameraActivity.RESULT_PHOTO) {
            Bitmap photo = BitmapFactory.decodeFile(data.getStringExtra("path"));
            if (photo != null) {
                // Each photo is appended, so one proof can hold several. Each starts with an empty
                // amount for the driver to fill in.
                pictures.get(position).add(new PicBean(ImageCompressUtil.zipPic(photo, 400, 800), ""));
                // Rebinding the outer list rebuilds this proof's inner photo list with the new
                // entry.
                proofAdapter.notifyDataSetChanged();
            }
        }
    }

    /** One kind of proof: its title, what was uploaded before, the new photos and the text. */
    class ProofAdapter extends BaseQuickAdapter<ProofsBean, BaseViewHolder> {

        ProofAdapter(List<ProofsBean> data) {
            super(R.layout.bz_reim_load_up_item, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final ProofsBean item) {
            // The holder's position at bind time indexes both pictures and the camera request for
            // this proof.
            final int proofPosition = helper.getAdapterPosition();
            helper.setText(R.id.bz_load_up_item_title, item.getProofTitle());
            // Counts what earlier uploads left for this proof; the new photos in pictures are not
            // included.
            int uploaded = item.getProofDetails() == null ? 0 : item.getProofDetails().size();
            helper.setText(R.id.bz_load_up_item_uploaded, uploaded > 0 ? "已上传" + uploaded + "张" : "");
            helper.getView(R.id.bz_load_up_item_take).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    takePicture(proofPosition);
                }
            });
            RecyclerView pics = helper.getView(R.id.bz_load_up_item_pics);
            // A fresh layout manager and PictureAdapter are set on every bind. They work over the
            // same list object from pictures, so additions and deletions are what upload reads.
            pics.setLayoutManager(new LinearLayoutManager(mContext));
            pics.setAdapter(new PictureAdapter(pictures.get(proofPosition), "Y".equals(item.getIsAmount())));
            EditText text = helper.getView(R.id.bz_load_up_item_text);
            // The text field shows only when isText is "Y". upload still sends whatever uploadText
            // the proof holds, as long as the proof has new photos.
            text.setVisibility("Y".equals(item.getIsText()) ? View.VISIBLE : View.GONE);
            // Edits go straight into the ProofsBean, whose uploadText upload reads.
            watch(text, item.getUploadText(), new Changed() {
                @Override
                public void to(String value) {
                    item.setUploadText(value);
                }
            });
        }
    }

    /** A new photo of a proof with its amount; the amount is whole yuan. */
    class PictureAdapter extends BaseQuickAdapter<PicBean, BaseViewHolder> {
        /**
         * The same list object as the proof's entry in pictures, kept so a delete removes the
         * photo from what upload sends.
         */
        private final List<PicBean> data;
        private final boolean withAmount;

        PictureAdapter(List<PicBean> data, boolean withAmount) {
            super(R.layout.bz_take_pictrue_item, data);
            this.data = data;
            this.withAmount = withAmount;
        }

        @Override
        protected void convert(final BaseViewHolder helper, final PicBean item) {
            ((ImageView) helper.getView(R.id.bz_reim_pictrue_item_pic)).setImageBitmap(item.getBitmap());
            EditText money = helper.getView(R.id.bz_reim_pictrue_item_money);
            // Plain number input accepts digits only, so amounts are whole numbers.
            money.setInputType(InputType.TYPE_CLASS_NUMBER);
            // INVISIBLE keeps the row's layout the same when the proof takes no amount. The hidden
            // field's empty amount is sent as "0".
            money.setVisibility(withAmount ? View.VISIBLE : View.INVISIBLE);
            watch(money, item.getAcount(), new Changed() {
                @Override
                public void to(String value) {
                    item.setAcount(value);
                }
            });
            helper.getView(R.id.bz_reim_pictrue_item_pic_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the photo from the shared list and redraws this inner list.
                    data.remove(item);
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Callback through which watch writes an edited value back into its bean.
     */
    interface Changed {
        void to(String value);
    }

    /** Shows value in the field and reports its edits; a recycled field drops its former watcher. */
    private static void watch(EditText field, String value, final Changed changed) {
        // The former watcher is kept as a keyed tag, because setTag(int, Object) needs a resource
        // id as its key. Both the text and amount fields use R.id.bz_load_up_item_text as that
        // key.
        Object old = field.getTag(R.id.bz_load_up_item_text);
        if (old instanceof TextWatcher) {
            // Removing it before setText stops this bind's value from being written into the bean
            // the recycled view showed before.
            field.removeTextChangedListener((TextWatcher) old);
        }
        // A null value shows as an empty field.
        field.setText(value == null ? "" : value);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                changed.to(s.toString());
            }
        };
        // Added after setText, so the initial value does not echo back through the callback.
        field.addTextChangedListener(watcher);
        field.setTag(R.id.bz_load_up_item_text, watcher);
    }
}

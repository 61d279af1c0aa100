/*
 * Collects photos, each with an amount, plus a shared remark, and submits them as an
 * amount-problem report (AMOUNTQUESTION) for the reimbursement whose id and code came in through
 * onShow. picBeanList is the state shared by the form, the adapter and the camera result. A camera
 * tile is kept as its last entry, and each captured photo is inserted just before it. The camera
 * writes to one fixed file on external storage, which onActivityResult decodes and compresses. A
 * successful submit sets AppContext.needRefresh and finishes, so the route list reloads on resume.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.PicBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.tools.PhotoTools;
import com.lorromex.stransapp.utils.ImageCompressUtil;

import java.io.File;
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
 * Description:金额问题反馈
 */

public class BZ_ReimbursementQuestionActivity extends BaseActivityManager {
    private RecyclerView recyclerView;
    private TakeAdapter takeAdapter;
    private EditText etRemark;
    /**
     * The same list instance is handed to TakeAdapter in initView, so changing it and calling
     * notifyDataSetChanged updates the screen. The last entry is the camera tile, not a photo.
     */
    private List<PicBean> picBeanList = new ArrayList<>();
    private Button btnQustion;
    /**
     * Adapter position of the tile last tapped to take a photo, set just before the camera starts.
     */
    public int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bz_reim_question;
    }


    @Override
    public void initView() {
        initActionBarView("问题反馈");
        recyclerView = (RecyclerView) findViewById(R.id.bz_reim_question_recyclerview);
        etRemark = (EditText) findViewById(R.id.bz_reim_pictrue_item_ramerk);
        btnQustion = (Button) findViewById(R.id.bz_confirm_question);
        picBeanList = new ArrayList<>();
        // The camera tile uses a drawable bitmap and an empty amount. It stays last because the
        // delete button is hidden on the last row.
        picBeanList.add(new PicBean(BitmapFactory.decodeResource(getResources(), R.drawable.photograph_2x),""));
        takeAdapter = new TakeAdapter(picBeanList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(takeAdapter);
        btnQustion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(etRemark.getText().toString())){
                    Toast.makeText(mContext,"请填写备注",Toast.LENGTH_SHORT).show();
                    return;
                }
                disPlayProgress("请稍后...");
                JSONArray jsonArray = new JSONArray();
                // A size of one means only the camera tile exists, so there are no photos to send.
                if (picBeanList.size()<=1){
                    Toast.makeText(BZ_ReimbursementQuestionActivity.this,"请拍摄清晰图片再提交",Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    return;
                }
                // Stops one short of the end to leave out the camera tile. With three entries,
                // only indices 0 and 1 are checked.
                for (int i = 0; i<picBeanList.size()-1;i++){
                    PicBean picBean = picBeanList.get(i);
                    if (picBean.getBitmap()!=null){
                        // Every photo needs a non-empty amount; one missing amount stops the whole
                        // submit before any request is made.
                        if (picBean.getAcount()!=null&&!TextUtils.isEmpty(picBean.getAcount())){
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // Each picture object repeats the shared remark alongside its own
                                // amount and encoded photo.
                                jsonObject.put("remarks",etRemark.getText().toString());
                                jsonObject.put("amount",picBean.getAcount()==null?"":picBean.getAcount());
                                jsonObject.put("photo",picBean.getBitmap()==null?"":PhotoTools.bitmapToBase64s(picBean.getBitmap()));
                                jsonArray.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            dismissDialog();
                            Toast.makeText(mContext,"请填写金额",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }else {
                        Toast.makeText(BZ_ReimbursementQuestionActivity.this,"请拍摄清晰图片再提交",Toast.LENGTH_SHORT).show();
                        dismissDialog();
                        return;
                    }
                }
                toQuestionConfirm(jsonArray);
            }
        });


    }


    /**
     * Each capture overwrites this one file in the external storage root, and onActivityResult
     * reads it back from there.
     */
    public static final String PICTURE_FILE = "job.jpg";

    /**
     * Starts the form for a result with request code 1, passing the reimbursement id and code as
     * string extras.
     */
    public static void onShow(Activity activity, String reimId, String reimCode) {
        Intent intent = new Intent(activity, BZ_ReimbursementQuestionActivity.class);
        intent.putExtra("reimId", reimId);
        intent.putExtra("reimCode", reimCode);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Sends the collected pictures with the reimbursement id, code and remark on an IO thread. On
     * success it shows the server's resData, flags the list for refresh and closes the form.
     */
    public void toQuestionConfirm(final JSONArray pictues) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "AMOUNTQUESTION";
                JSONObject pare = new JSONObject();
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Appending "" to a missing extra turns it into the text "null".
                    jsonObject.put("reimId", getIntent().getStringExtra("reimId")+"");
                    jsonObject.put("reimCode", getIntent().getStringExtra("reimCode"));
                    jsonObject.put("describe", etRemark.getText().toString());
                    jsonObject.put("pictures",pictues);
                    // The inner object is stored as a JSON string, not as a nested object, so
                    // reimbursementQue arrives as text such as "{\"reimId\":...}".
                    pare.put("reimbursementQue",jsonObject.toString());
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);

                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    // Only a status of "Y" is success. Otherwise the server msg, or "程序异常" after
                    // any JSON failure, goes to onPostResultError.
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = getJSONStringSafe(obj, "resData");
                        subscriber.onNext(resData);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e12) {
                    e12.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                dismissDialog();
                Toast.makeText(mContext, o.toString(), Toast.LENGTH_SHORT).show();
                // Picked up by BZ_ReimbursementLoadListActivity.onResume, which then reloads its
                // routes.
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
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the camera launched from a tile, and RESULT_OK means the photo was
        // written to PICTURE_FILE.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                File filePath = new File(Environment.getExternalStorageDirectory()+ "/" + PICTURE_FILE);
                String bitmapPath=filePath.toString();
                // Decodes the saved photo and compresses it with ImageCompressUtil.zipPic using
                // the limits 400 and 800.
                Bitmap bit = ImageCompressUtil.zipPic(BitmapFactory.decodeFile(bitmapPath),400,800);
                // Inserts the new photo before the camera tile and copies over any amount already
                // typed on that tile. For example, [A, tile] becomes [A, new, tile].
                picBeanList.add(picBeanList.size()-1,new PicBean(bit,picBeanList.get(picBeanList.size()-1).getAcount()));
                takeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Binds each PicBean to a row with an amount field, a photo that opens the camera, and a
     * delete button that is hidden on the camera tile.
     */
    class TakeAdapter extends BaseQuickAdapter<PicBean, BaseViewHolder> {

        public TakeAdapter(List<PicBean> data) {
            super(R.layout.bz_take_pictrue_item, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, PicBean item) {
            EditText money= (EditText) helper.getView(R.id.bz_reim_pictrue_item_money);
            if (TextUtils.isEmpty(item.getAcount())){
                money.setText("");
            }else {
                money.setText(item.getAcount());
            }
            // The camera tile's amount field is always shown empty, even if its entry holds text.
            if(helper.getAdapterPosition()==picBeanList.size()-1){
                money.setText("");
            }
            money.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Reads the holder's current position when the text changes, so edits land on
                    // the right entry after rows shift. NO_POSITION means the holder is no longer
                    // bound, and the edit is dropped.
                    int pos = helper.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        picBeanList.get(pos).setAcount(editable.toString());
                    }
                }
            });
            ImageView imageView = helper.getView(R.id.bz_reim_pictrue_item_pic);
            if (item.getBitmap()!=null){
                imageView.setImageBitmap(item.getBitmap());
            }
            // Any tile, photo or camera, starts a new capture; the result is always added as a new
            // photo.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    position = helper.getAdapterPosition();
                    Uri mUri;
                    File file = new File(Environment.getExternalStorageDirectory(), PICTURE_FILE);
                    if (Build.VERSION.SDK_INT >= 24) {
                        mUri = FileProvider.getUriForFile(BZ_ReimbursementQuestionActivity.this, "com.lorromex.stransapp.fileprovider", file);
                    } else {
                        mUri = Uri.fromFile(file);
                    }
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
                    // Uses request code 1 so that onActivityResult handles this capture.
                    startActivityForResult(intent, 1);
                }
            });
            ImageView imgdelete = helper.getView(R.id.bz_reim_pictrue_item_pic_delete);
            if (picBeanList.size()-1!=helper.getAdapterPosition()){
                imgdelete.setVisibility(View.VISIBLE);
            }else {
                imgdelete.setVisibility(View.GONE);
            }
            imgdelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the entry at the holder's current position and redraws the whole
                    // list, which also moves the delete-button visibility to the new last row.
                    picBeanList.remove(helper.getAdapterPosition());
                    takeAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}

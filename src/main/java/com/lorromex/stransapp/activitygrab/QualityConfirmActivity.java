/*
 * Records a vehicle's condition for a task and sends it to the server. onShow passes "taskId" and
 * "vin", and initView shows the vin. It also attaches showDouble to the oil, electricity and
 * mileage fields and builds a four-column photo grid that ends with a placeholder tile. Tapping a
 * tile opens the camera, and onActivityResult compresses the shot and inserts it before the
 * placeholder. The commit button checks that the three numeric fields are filled. extractCode then
 * posts the form on an IO thread and, on a "Y" status, finishes with RESULT_OK.
 */
package com.lorromex.stransapp.activitygrab;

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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.BaseActivityManager;
import com.lorromex.stransapp.bean.PicBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.utils.ImageCompressUtil;
import com.lorromex.stransapp.utils.Log;
import com.lorromex.stransapp.wiget.ActionBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class QualityConfirmActivity extends BaseActivityManager implements View.OnClickListener {
    private ActionBarView title;
    private TextView tvVin;
    private EditText etOil;
    private EditText etElectricity;
    private EditText etMileage;
    private EditText etPermit;
    private RecyclerView rvList;
    private EditText etRemark;
    private TextView tvRemarkLength;
    private Button btnCommit;
    /**
     * Tiles shown by takeAdapter. The placeholder stays last because photos are inserted before it
     * and its delete icon is hidden.
     */
    private List<PicBean> picBeanList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quality_confirm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Request code 1002 identifies this screen's result to the caller; the "taskId" extra is read
     * again when the request is built.
     */
    public static void onShow(Activity context, String taskId, String vin) {
        Intent intent = new Intent(context, QualityConfirmActivity.class);
        intent.putExtra("taskId", taskId);
        intent.putExtra("vin", vin);
        context.startActivityForResult(intent, 1002);
    }

    @Override
    public void initView() {
        initActionBarView("质损");
        title = (ActionBarView) findViewById(R.id.title);
        tvVin = (TextView) findViewById(R.id.tv_vin);
        etOil = (EditText) findViewById(R.id.et_oil);
        etOil.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each watcher passes the new text and its own field to showDouble, which may
                // rewrite that field in place.
                showDouble(charSequence, etOil);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etElectricity = (EditText) findViewById(R.id.et_electricity);
        etElectricity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                showDouble(charSequence, etElectricity);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etMileage = (EditText) findViewById(R.id.et_mileage);
        etMileage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                showDouble(charSequence, etMileage);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etPermit = (EditText) findViewById(R.id.et_permit);
        rvList = (RecyclerView) findViewById(R.id.rv_list);
        etRemark = (EditText) findViewById(R.id.et_remark);
        tvRemarkLength = (TextView) findViewById(R.id.tv_remark_length);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);
        tvVin.setText(getIntent().getStringExtra("vin"));
        picBeanList = new ArrayList<>();
        // Seeds the grid with the camera placeholder tile, whose account value is empty.
        picBeanList.add(new PicBean(BitmapFactory.decodeResource(getResources(), R.drawable.photograph_2x), ""));
        takeAdapter = new TakeAdapter(picBeanList);
        // Four tiles per row.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 4);
        linearLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rvList.setLayoutManager(linearLayoutManager);
        rvList.setAdapter(takeAdapter);
    }

    /**
     * Adapter position of the tile last tapped to take a photo, set in TakeAdapter.
     */
    public int position;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_commit:
                // Oil, electricity and mileage are required, while remark and photos are optional.
                // Each failed check shows a toast and returns before any request is made.
                if (TextUtils.isEmpty(etOil.getText().toString())){
                    Toast.makeText(mContext, "请填写油量", Toast.LENGTH_SHORT).show();
                    return;

                }
                if (TextUtils.isEmpty(etElectricity.getText().toString())){
                    Toast.makeText(mContext, "请填写电量", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(etMileage.getText().toString())){
                    Toast.makeText(mContext, "请填写里程信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                disPlayProgress("请稍后...");
                extractCode();
                break;
        }
    }

    public void extractCode() {
        disPlayProgress("请稍后...");
        // The body runs on an IO thread via subscribeOn, and results are delivered on the main
        // thread via observeOn, so the dialog, toast and finish calls run on the UI thread.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "SAVEMASSLOSS";

                try {
                    JSONObject massLossJsonObject = new JSONObject();
                    massLossJsonObject.put("taskId", getIntent().getStringExtra("taskId"));
                    massLossJsonObject.put("vin", tvVin.getText().toString());
                    massLossJsonObject.put("oil", etOil.getText().toString());
                    massLossJsonObject.put("electric", etElectricity.getText().toString());
                    massLossJsonObject.put("mileage", etMileage.getText().toString());
                    massLossJsonObject.put("drivingLicense", "");
                    massLossJsonObject.put("damageRemark", etRemark.getText().toString());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("photos", "");
                    // The form travels as a JSON string nested in the outer object under
                    // "socializaMassLoss", next to an empty "photos" value.
                    jsonObject.put("socializaMassLoss", massLossJsonObject.toString());
                    String params = jsonObject.toString();
                    // The stored credentials are encoded with BaseTools.ToBaseString before being
                    // sent along with the command name.
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    Log.e("TAG", strings);
                    JSONObject obj = new JSONObject(strings);
                    // Only a "Y" status counts as success; any other status turns the server's
                    // "msg" into the error that onPostResultError handles.
                    if ((BaseTools.getJSONStringSafe(obj, "status"))
                            .equals("Y")) {
                        subscriber.onNext(null);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON failure is reported with a fixed message instead of the exception's
                    // own text.
                    subscriber.onError(new JSONException("程序异常"));
                }
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // The progress dialog is dismissed on both the success and the error path.
                        dismissDialog();
                        Toast.makeText(mContext, "质检登记成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissDialog();
                        onPostResultError(throwable);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the camera launch from TakeAdapter. The photo is read back from
        // PICTURE_FILE in external storage, where the camera was told to write it.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            File outfile = new File(Environment.getExternalStorageDirectory() + "/" + PICTURE_FILE);
            String pathName = outfile.toString();
            Bitmap bitmap = BitmapFactory.decodeFile(pathName);
            // The decoded bitmap goes through ImageCompressUtil.zipPic with 400 and 800 before
            // being stored in the list.
            bitmap = ImageCompressUtil.zipPic(bitmap, 400, 800);
            // Inserting at size minus one puts the photo just before the placeholder and copies
            // the placeholder's account value. With only the placeholder present, index 0 gives
            // photo, placeholder.
            picBeanList.add(picBeanList.size() - 1, new PicBean(bitmap, picBeanList.get(picBeanList.size() - 1).getAcount()));
            takeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds each PicBean to a tile and wires its camera and delete actions, working directly on
     * the enclosing activity's picBeanList and takeAdapter.
     */
    class TakeAdapter extends BaseQuickAdapter<PicBean, BaseViewHolder> {
        public TakeAdapter(List<PicBean> picBeanList) {
            super(R.layout.item_take_photo, picBeanList);
        }

        @Override
        protected void convert(final BaseViewHolder helper, PicBean bean) {
            ImageView imageView = helper.getView(R.id.bz_reim_pictrue_item_pic);
            if (bean.getBitmap() != null) {
                imageView.setImageBitmap(bean.getBitmap());
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tile, photo or placeholder, opens the camera, and each capture writes
                    // to the same job.jpg file.
                    position = helper.getAdapterPosition();
                    File f = new File(Environment.getExternalStorageDirectory(), "job.jpg");
                    Uri mUri;
                    // From API 24 a file URI passed to another app is rejected, so a content URI
                    // comes from FileProvider. The authority string must match the provider
                    // declared for the app.
                    if (Build.VERSION.SDK_INT >= 24) {
                        mUri = FileProvider.getUriForFile(QualityConfirmActivity.this, "com.lorromex.stransapp.fileprovider", f);
                    } else {
                        mUri = Uri.fromFile(f);
                    }
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
                    startActivityForResult(intent, 1);
                }
            });
            ImageView imgdelete = helper.getView(R.id.bz_reim_pictrue_item_pic_delete);
            // Only the last tile, the placeholder, hides its delete icon.
            if (picBeanList.size() - 1 != helper.getAdapterPosition()) {
                imgdelete.setVisibility(View.VISIBLE);
            } else {
                imgdelete.setVisibility(View.GONE);
            }
            imgdelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picBeanList.remove(helper.getAdapterPosition());
                    // A full refresh rebinds every tile, so delete-icon visibility is worked out
                    // again for the new last position.
                    takeAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private QualityConfirmActivity.TakeAdapter takeAdapter;
    /**
     * Must match the "job.jpg" name used when launching the camera, or onActivityResult decodes a
     * different file.
     */
    public static final String PICTURE_FILE = "job.jpg";

    /**
     * Rewrites the field when its text breaks one of three rules. setText calls the watcher again,
     * but the new text no longer matches the rule that fired.
     */
    public void showDouble(CharSequence s, EditText mBankAmount) {

        if (s.toString().contains(".")) {
            // A third decimal is cut off. For "1.234" the dot is at index 1 and 5 - 1 - 1 = 3, so
            // the text becomes "1.23" with the cursor at the end.
            if (s.length() - 1 - s.toString().indexOf(".") == 3) {
                s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                mBankAmount.setText(s);
                mBankAmount.setSelection(s.length());
            }
        }
        // A lone "." becomes "0." with the cursor after the dot.
        if (s.toString().trim().substring(0).equals(".")) {
            s = "0" + s;
            mBankAmount.setText(s);
            mBankAmount.setSelection(2);
        }
        // A leading zero followed by anything but a dot resets the text to "0", so typing "05"
        // leaves "0".
        if (s.toString().startsWith("0")
                && s.toString().trim().length() > 1) {
            if (!s.toString().substring(1, 2).equals(".")) {
                mBankAmount.setText(s.subSequence(0, 1));
                mBankAmount.setSelection(1);
                return;
            }
        }
    }
}

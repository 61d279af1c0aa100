/*
 * Shows a square QR code built from the "printvin" extra, with the screen's title and extra work
 * chosen by the "flag" extra. Flag 1 also fetches prompt text from the server with the "qrprompt"
 * command on an IO thread and shows it under the code, and flag 3 shows only the code. Any other
 * flag parses the extra as JSON for an idcard and checks through the face API whether that account
 * has a face registered, offering a popup that opens FaceLivenessExpActivity. When that activity
 * returns result code 12, the captured photo goes through verify, then identify, then reg/faceReg
 * after a one-second delay, and finally savaFace uploads it with the idcard.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.face.APIService;
import com.lorromex.stransapp.face.FaceLivenessExpActivity;
import com.lorromex.stransapp.face.exception.FaceError;
import com.lorromex.stransapp.face.model.AccessToken;
import com.lorromex.stransapp.face.model.FaceModel;
import com.lorromex.stransapp.face.model.RegResult;
import com.lorromex.stransapp.face.utils.ImageSaveUtil;
import com.lorromex.stransapp.face.utils.OnResultListener;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.httphelper.PopupwindowHelper;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.manager.Configface;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.tools.PhotoTools;
import com.lorromex.stransapp.wiget.PromptPopupwindow;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PrintPortActivity extends BaseActivityManager {

    /**
     * Path of the captured head image, set in onActivityResult and handed to reg for registration.
     */
    private String facePath;
    private ImageView mImage;
    private TextView mMesse;
    /**
     * Bound to the main looper so the adjugeReg call and any popup it triggers are posted to the
     * UI thread, whichever thread delivers the access-token callback.
     */
    private Handler handlerface= new Handler(Looper.getMainLooper());
    /**
     * Raw "printvin" extra for the default flag; the QR code in that branch is encoded from it.
     */
    private String uidcontent="";
    /**
     * Parsed from the "idcard" field of the JSON extra and used as the user id in adjugeReg,
     * verify, faceReg and savaFace.
     */
    String idcard="";
    /**
     * Photo file shared by the verify and identify calls in onActivityResult.
     */
    File filed=null;
    /**
     * Decoded head bitmap; any previous one is recycled before it is replaced.
     */
    private Bitmap mHeadBmp;
    /**
     * URL-encoded photo written by faceReg and read by savaFace's IO-thread body, so it must be
     * set before savaFace runs.
     */
    public String mListStrings="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.print_port;
    }

    @Override
    public void initView() {
        // A missing extra yields 0, which falls into the final else branch along with every value
        // other than 1 and 3.
        int flag = getIntent().getIntExtra("flag",0);
        mImage= (ImageView) findViewById(R.id.printcode_image);
        mMesse= (TextView) findViewById(R.id.printer_tv_show);
        if(1 == flag){
            initActionBarView("已收车二维码");
            mMesse.setVisibility(View.VISIBLE);
            makeCode(mImage, getIntent().getStringExtra("printvin"));
            // The progress dialog is dismissed in both the success and error subscribers of
            // getStore.
            disPlayProgress("请稍后...");
            getStore();
        }else if(3 == flag){
            initActionBarView("出门证");
            mMesse.setVisibility(View.GONE);
            makeCode(mImage,getIntent().getStringExtra("printvin"));
        }else{
            initActionBarView("入库验证");
            mMesse.setVisibility(View.GONE);

            if(getIntent().getStringExtra("printvin")!=null) {
                uidcontent=getIntent().getStringExtra("printvin");
                try {
                    // If the extra is not valid JSON or lacks "idcard", the face check is skipped,
                    // but the QR code below is still generated.
                    JSONObject jsonObject=new JSONObject(getIntent().getStringExtra("printvin"));
                    idcard=jsonObject.getString("idcard");
                    // The token request must finish before adjugeReg, so the registration check is
                    // chained inside its success callback.
                    APIService.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
                        @Override
                        public void onResult(AccessToken result) {
                            handlerface.post(new Runnable() {
                                @Override
                                public void run() {
                                    APIService.getInstance().adjugeReg(idcard, new OnResultListener<List<FaceModel>>() {
                                        @Override
                                        public void onResult(List<FaceModel> result) {
                                            // Only a null result opens the registration popup; any
                                            // non-null list, even an empty one, leaves the screen
                                            // unchanged.
                                            if(result==null){
                                                showTrans("提示","该账号未绑定人脸，请及时注册","注册","取消");
                                            }
                                        }

                                        @Override
                                        public void onError(FaceError error) {
                                            Toast.makeText(PrintPortActivity.this,"获取用户信息失败",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });

                        }
                        @Override
                        public void onError(FaceError error) {
                            dismissDialog();
                            Toast.makeText(PrintPortActivity.this, "未获取到AccessToken" + error.getErrorCode() + ",请重试", Toast.LENGTH_SHORT).show();
                        }
                    }, PrintPortActivity.this, Configface.apiKey, Configface.secretKey);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // Runs at once, without waiting for the asynchronous face check started above.
            makeCode(mImage,uidcontent);
        }
    }

    /**
     * Starts this screen with the QR payload and the mode flag that initView reads.
     */
    public static void onShow(Context context,String vinNo,int flag){
        Intent intent=new Intent(context,PrintPortActivity.class);
        intent.putExtra("printvin",vinNo);
        intent.putExtra("flag",flag);
        context.startActivity(intent);
    }
    /*
       生成二维码
    */
    public void makeCode(ImageView img,String printvin){
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The side is two thirds of the screen width, e.g. 1080 px wide gives 1080*6/9 = 720 px;
        // the view is then sized to this square.
        int w = outMetrics.widthPixels*6/9;

        ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = w;
        img.setLayoutParams(layoutParams);

        try {
            // The bitmap is encoded at the same width as the view, so it fills it. On failure the
            // exception is only logged and the view keeps its previous content.
            Bitmap bitmap = BaseTools.encodeToQRWidth(printvin, w);
            img.setImageBitmap(bitmap);
            img.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Anchors the prompt to the printer_port_de view. The ButtonClickListener opens the liveness
     * capture with type "reg" and request code 100; the left and close listeners both finish this
     * activity.
     */
    public void showTrans(String title, String msg, String left, String right){
        PopupwindowHelper.getPopupwindowHelper(mContext).showTran(mContext, findViewById(R.id.printer_port_de), new PromptPopupwindow.ButtonClickListener() {
            @Override
            public void onClick(View button) {
                Intent it = new Intent(PrintPortActivity.this,FaceLivenessExpActivity.class);
                it.putExtra("type","reg");
                startActivityForResult(it, 100);
            }
        }, new PromptPopupwindow.LeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        },title,msg,left, right,true,new PromptPopupwindow.CloseButtonClickListener() {
            @Override
            public void onClose(View button) {
                finish();
            }
        });
    }

    /**
     * Sends an empty JSON object with the base-encoded stored credentials. A status of "Y" emits
     * the "resData" text, and any other status turns the server's "msg" into an error.
     */
    public void getStore() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String command = "qrprompt";
                JSONObject pare = new JSONObject();
                try {
                    String params = pare.toString();
                    // The blocking HTTP post below runs on the IO scheduler, and the results are
                    // delivered on the main thread.
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, command, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");
                        subscriber.onNext(resData);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response is reported as a generic error and not as the parser's
                    // message.
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        })
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                dismissDialog();
                mMesse.setText(o.toString());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissDialog();
                // Clears the prompt text before the shared error handler runs.
                mMesse.setText("");
                onPostResultError(throwable);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches on the result code alone; every other result passes straight to the superclass
        // call at the end.
        if (resultCode==12){
            disPlayProgress2("请稍后...");
            // The capture activity leaves its photo under the "head_tmp.jpg" name; the same path
            // feeds both the File and the bitmap.
            facePath = ImageSaveUtil.loadCameraBitmapPath(this, "head_tmp.jpg");
             filed = new File(facePath);
             if (mHeadBmp != null) {
                mHeadBmp.recycle();
            }

            mHeadBmp = ImageSaveUtil.loadBitmapFromPath(this, facePath);
            // Compares the captured face with the one bound to idcard. A successful verify never
            // leads to registration: every branch ends in a message through showDialogWithfinish.
            APIService.getInstance().verify(new OnResultListener<FaceModel>() {
                @Override
                public void onResult(FaceModel result) {
                    dismissDialog();
                    // The liveness and score thresholds choose the message: live with a score
                    // above 80 means already registered, live with a lower score means a different
                    // face, otherwise detection failed.
                    if (result.getFaceliveness() > 0.393241) {
                        if (result.getScore() > 80.0) {
                            AppContext.showDialogWithfinish("当前账号已注册过人脸,不可重复注册",PrintPortActivity.this);
                        } else {
                            AppContext.showDialogWithfinish("当前人脸与账号已绑定的人脸不符,不可以再次注册",PrintPortActivity.this);
                        }
                    } else {
                        AppContext.showDialogWithfinish("人脸检测失败",PrintPortActivity.this);
                    }
                }
                @Override
                public void onError(FaceError error) {
                    // Only these two error codes go on to identify; any other error ends with the
                    // registration-failure message.
                    if (error.getErrorCode()==216611||error.getErrorCode()==216618) {
                        APIService.getInstance().identify(new OnResultListener<FaceModel>() {
                            @Override
                            public void onResult(FaceModel result) {
                                // A null result or a score of at most 80 proceeds to reg. For
                                // example, a score of exactly 80.0 registers because the
                                // comparison is strict.
                                if (result != null) {
                                    if (result.getScore() > 80.0) {
                                        dismissDialog();
                                        AppContext.showDialogWithfinish("当前人脸与账号已绑定的人脸不符,不可以再次注册",PrintPortActivity.this);
                                    } else {
                                        reg(facePath);
                                    }

                                } else {
                                    reg(facePath);
                                }
                            }

                            @Override
                            public void onError(FaceError error) {
                                dismissDialog();
                                AppContext.showDialogWithfinish("人脸注册失败,请重试",PrintPortActivity.this);
                            }
                        }, filed);

                    } else {
                        dismissDialog();
                        AppContext.showDialogWithfinish("人脸注册失败,请重试", PrintPortActivity.this);
                    }
                }
            }, filed, idcard);





        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Registers the file under idcard with idcard joined to UserProfile.dpw by "_". On success it
     * decodes the same file, URL-encodes it into mListStrings and only then calls savaFace, which
     * reads that field.
     */
    private void faceReg(File file, final String filePath) {
        APIService.getInstance().reg(new OnResultListener<RegResult>() {
            @Override
            public void onResult(RegResult result) {
                Log.i("wtf", "orientation->" + result.getJsonRes());
                Bitmap bitmap= BitmapFactory.decodeFile(filePath);
                mListStrings= PhotoTools.bitmapToURLEncoder(bitmap);
                savaFace();
            }

            @Override
            public void onError(FaceError error) {
                dismissDialog();
                Toast.makeText(PrintPortActivity.this,"人脸注册失败！",Toast.LENGTH_LONG).show();
            }
        }, file, idcard,idcard+"_"+ UserProfile.dpw);
    }

    /**
     * Checks that the captured file still exists before scheduling registration. A missing file
     * shows a toast and stops there. Otherwise faceReg runs after a 1000 ms delay.
     */
    private void reg(final String filePath) {
        final File file = new File(filePath);
        if (!file.exists()) {
            Toast.makeText(PrintPortActivity.this, "文件不存在", Toast.LENGTH_LONG).show();
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                faceReg(file, filePath);
            }
        }, 1000);
    }

    /**
     * Posts the encoded photo and idcard with the "savefaceregister" command using the same
     * credential scheme as getStore. Status "Y" emits a null item, which only triggers the success
     * toast; any other status or a JSON error shows the failure toast.
     */
    public void savaFace(){
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "savefaceregister";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("photo",mListStrings);
                    pare.put("idCard",idcard);
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, PrintPortActivity.this);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {

                        subscriber.onNext(null);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
        subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Ends the progress dialog opened in onActivityResult, since this is the last step
                // of the registration chain.
                dismissDialog();
                Toast.makeText(PrintPortActivity.this,"人脸注册成功！",Toast.LENGTH_LONG).show();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissDialog();
                Toast.makeText(PrintPortActivity.this,"人脸注册失败！",Toast.LENGTH_LONG).show();
            }
        });

    }
}

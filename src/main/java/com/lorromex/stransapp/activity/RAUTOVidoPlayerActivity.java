/*
 * Plays a training video stored at a fixed path on external storage, then submits the task once
 * the video is finished. initView plays the file directly if it exists; otherwise downLoad fetches
 * it from the intent's "vidioPath" on a background thread and starts playback when the copy ends.
 * When playback completes, or the confirm button is pressed, toGetTSLSortingData posts type "U"
 * with the intent's "taskId" on an IO thread; on success it returns RESULT_OK and finishes. A
 * countdown timer keeps btnVidio disabled for ten seconds after playback starts. A yes/no question
 * list is shown through ViedeoQuestionAdapter, whose checkbox listeners write answers into the
 * mList field read by the confirm handler.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.bean.VideoQuestionBean;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.utils.FileUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RAUTOVidoPlayerActivity extends BaseActivityManager implements View.OnClickListener {

    /**
     * Whether this file exists decides in initView between downloading and playing at once, and
     * setupVideo always plays from this path.
     */
    String pathVideo = Environment.getExternalStorageDirectory().toString() + "/TSL/RAUTOPxVideo.mp4";

    JCVideoPlayerStandard player;

    ImageView mainPlay;

    Button btnVidio;

    LinearLayout videoLine;

    LinearLayout answerLine;

    VideoView videoView;

    private RecyclerView recyclerView;

    private Button btnConfirm;

    private TextView tvTig;

    /**
     * Pool the confirm handler draws from by index 0 to 9, so it must hold at least ten questions
     * before a redraw.
     */
    private List<VideoQuestionBean> lList = new ArrayList<>();
    /**
     * Questions currently on screen; the adapter's checkbox listeners write answers into this list
     * by adapter position, so it must be the same list the adapter was built with.
     */
    private List<VideoQuestionBean> mList = new ArrayList<>();
    ViedeoQuestionAdapter viedeoQuastionAdapter;

    Bitmap bitmap;
    /**
     * When true, the next confirm press draws a fresh set of questions instead of submitting.
     */
    private boolean continueConfirm = false;
    TimeCount time;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tsl_vidio_player;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        initView();
    }

    @Override
    public void initView() {
        initActionBarView("视频培训");
        // Runs for 10000 ms with a tick every 1000 ms; it is started only once playback begins,
        // either here or after a finished download.
        time = new TimeCount(10000, 1000);
        player = (JCVideoPlayerStandard) this.findViewById(R.id.player_list_video);
        btnVidio = (Button) findViewById(R.id.tsl_sorting_vidio);
        videoView = (VideoView) findViewById(R.id.video_view);
        mainPlay = (ImageView) findViewById(R.id.main_plays);
        videoLine = (LinearLayout) findViewById(R.id.vidio_layout);
        answerLine = (LinearLayout) findViewById(R.id.answer_ayout);
        recyclerView = (RecyclerView) findViewById(R.id.video_question_recyclerview);
        btnConfirm = (Button) findViewById(R.id.video_question_confirm);
        tvTig = (TextView) findViewById(R.id.video_quest_tig);
        mainPlay.setOnClickListener(this);
        videoView.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        File file = new File(pathVideo);
        // With no cached file, the timer is not started here; downLoad starts it on the UI thread
        // after the copy finishes.
        if (!file.exists()) {
            downLoad(getIntent().getStringExtra("vidioPath"), "RAUTOPxVideo.mp4");
        } else {
            setupVideo();
            time.start();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_plays:
                setupVideo();
                mainPlay.setVisibility(View.GONE);
                break;
            case R.id.video_view:
                // stopPlayback releases the player, so replaying through main_plays has to go
                // through setupVideo again, which sets the URI anew.
                if (videoView.isPlaying()) {
                    mainPlay.setVisibility(View.VISIBLE);
                    videoView.stopPlayback();
                }
                break;
            case R.id.video_question_confirm:
                if (continueConfirm) {
                    tvTig.setVisibility(View.GONE);
                    btnConfirm.setText("提 交");
                    continueConfirm = false;
                    mList = new ArrayList<>();
                    // Draws three distinct indices in 0..9. The beans are reused from lList, so
                    // their answer and analysis flags are reset to keep a previous round's state
                    // from showing.
                    int[] ints = randomCommon(0, 9, 3);
                    for (int i = 0; i <= 2; i++) {
                        mList.add(lList.get(ints[i]));
                        mList.get(i).setShowTextRed(false);
                        mList.get(i).setCheckValue("");
                    }
                    // A new adapter is built each round so every row binds again from the cleared
                    // beans.
                    viedeoQuastionAdapter = new ViedeoQuestionAdapter(mList);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setAdapter(viedeoQuastionAdapter);
                    // Returning here keeps a redraw from also submitting.
                    return;
                }
                tvTig.setVisibility(View.GONE);
                disPlayProgress("请稍后...");
                toGetTSLSortingData("U");
        }
    }

    /**
     * Uses request code 10005; the caller gets RESULT_OK only after a successful submission.
     */
    public static void onShow(Activity context, String taskId, String vidioPath) {
        Intent intent = new Intent(context, RAUTOVidoPlayerActivity.class);
        intent.putExtra("taskId", taskId);
        intent.putExtra("vidioPath", vidioPath);
        context.startActivityForResult(intent, 10005);
    }

    /**
     * 播放本地视频
     */
    private void setupVideo() {
        // Hides the play overlay once the file is prepared, so it disappears even when playback
        // was started from initView rather than by a tap.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mainPlay.setVisibility(View.GONE);
            }
        });
        // Watching to the end hides both layouts and submits, with no need for the confirm button.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                videoLine.setVisibility(View.GONE);
                answerLine.setVisibility(View.GONE);
                mainPlay.setVisibility(View.GONE);
                disPlayProgress("请稍后...");
                toGetTSLSortingData("U");
            }
        });

        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener and submit a video that failed to play.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopPlaybackVideo();
                mainPlay.setVisibility(View.VISIBLE);
                return true;
            }
        });
        try {
            Uri uri = Uri.parse(pathVideo);
            // 设置视频路径
            videoView.setVideoURI(uri);
            // 开始播放视频
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopPlaybackVideo() {
        try {
            videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回键监听
     */
    public void onBackPressed() {
        // When the player library reports that it consumed the press, the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    protected void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }

    public void onDestroy() {
        super.onDestroy();
        player.release();
    }

    /**
     * 获取第一帧图片
     */

    public static Bitmap getNetVideoBitmap(String videoUrl) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //根据url获取缩略图
            retriever.setDataSource(videoUrl);
            //获得第一帧图片
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
        return bitmap;
    }

    /**
     * 按类型请求：S 获取视频地址并下载，其他类型提交结果后关闭页面
     *
     * @param type
     */
    public void toGetTSLSortingData(final String type) {
        // The request runs on Schedulers.io and its result is delivered on the main thread, so
        // both callbacks below may touch views.
        disPlayProgress("请稍后...");
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "CULTIVATEVIDEO";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("customerType", "RAUTO");
                    pare.put("type", type);
                    pare.put("taskId", getIntent().getStringExtra("taskId"));
                    String params = pare.toString();
                    // The stored credentials are encoded with BaseTools.ToBaseString before being
                    // passed to HttpDatas.post.
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    // Only status "Y" yields resData; any other status becomes an error carrying
                    // the server's "msg", and a JSON parse failure becomes a generic
                    // JSONException.
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");
                        subscriber.onNext(resData);
                    } else subscriber.onError(new Exception(obj.getString("msg")));
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Type "S" treats the returned data as a video address and downloads it;
                        // every other type toasts the returned data and closes the page with
                        // RESULT_OK.
                        if (type.equals("S"))
                            downLoad(o.toString(), "RAUTOPxVideo.mp4");
                        else {
                            Toast.makeText(mContext, o.toString(), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                            dismissDialog();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Both server-side refusals and JSON failures end up here.
                        onPostResultError(throwable);
                    }
                });
    }

    /**
     * 下载视频到本地
     */
    public void downLoad(final String path, final String FileName) {
        // The copy runs on a plain thread because network access on the main thread is not allowed
        // on Android.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(path);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setReadTimeout(60000);
                    con.setConnectTimeout(60000);
                    con.setRequestProperty("Charset", "UTF-8");
                    con.setRequestMethod("POST");
                    // Only HTTP 200 writes the file; any other status ends quietly with no
                    // playback and no dialog dismissal, while an exception closes the dialog with
                    // a toast.
                    if (con.getResponseCode() == 200) {

                        InputStream is = con.getInputStream();//获取输入流
                        FileOutputStream fileOutputStream = null;//文件输出流
                        if (is != null) {
                            FileUtils fileUtils = new FileUtils();
                            //文件进行缓存地址定义
                            fileOutputStream = new FileOutputStream(fileUtils.createFile(FileName));
                            // The stream is copied in 1024-byte chunks; ch is the count actually
                            // read, so the last, shorter chunk writes only its real bytes.
                            byte[] buf = new byte[1024];
                            int ch;
                            try {
                                while ((ch = is.read(buf)) != -1) {
                                    fileOutputStream.write(buf, 0, ch);
                                }
                            } catch (java.io.IOException e) {
                                // An incomplete file must not stay at the cached path, or later
                                // launches would skip the download and play it.
                                fileOutputStream.close();
                                new File(pathVideo).delete();
                                throw e;
                            }
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            // setupVideo, the timer and the dialog all touch views, so they are
                            // posted back to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setupVideo();
                                    time.start();
                                    dismissDialog();
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            Toast.makeText(mContext, "视频下载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 生成 n 个不重复的随机数
     *
     * @param min 随机数范围的最小值
     * @param max 随机数范围的最大值
     * @param n   要生成的随机数个数
     * @return 存放随机数的数组，参数不合法时返回 null
     */
    public static int[] randomCommon(int min, int max, int n) {
        //范围内的数不够 n 个时无法生成
        if (n > (max - min + 1) || max < min) {
            return null;
        }
        int[] result = new int[n];
        int count = 0;
        while (count < n) {
            int num = (int) (Math.random() * (max - min + 1)) + min;
            boolean flag = true;
            for (int j = 0; j < count; j++) {
                if (num == result[j]) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                result[count] = num;
                count++;
            }
        }
        return result;
    }

    /**
     * Binds each question's title, its yes/no checkboxes and an analysis line. Answers go to the
     * outer mList rather than to the item passed in, so the adapter must be built over that same
     * list.
     */
    class ViedeoQuestionAdapter extends BaseQuickAdapter<VideoQuestionBean, BaseViewHolder> {

        public ViedeoQuestionAdapter(List<VideoQuestionBean> data) {
            super(R.layout.video_question_item, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, VideoQuestionBean item) {
            helper.setText(R.id.video_question_item_title, item.getQuestionTexamination());
            final CheckBox yes = (CheckBox) helper.getView(R.id.video_question_item_yes);
            final CheckBox no = (CheckBox) helper.getView(R.id.video_question_item_no);
            yes.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        // Unchecking the other box fires its listener, which clears the value to
                        // "". The "Y" write comes after this call so it is not overwritten.
                        no.setChecked(false);
                        mList.get(helper.getAdapterPosition()).setCheckValue("Y");
                        yes.setTextColor(getResources().getColor(R.color.blue_pro));
                    } else {
                        yes.setChecked(false);
                        mList.get(helper.getAdapterPosition()).setCheckValue("");
                        yes.setTextColor(getResources().getColor(R.color.color_common_black));
                    }
                }
            });
            no.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        // Same ordering as the yes box: the other box is cleared first, then "N"
                        // is stored.
                        yes.setChecked(false);
                        mList.get(helper.getAdapterPosition()).setCheckValue("N");
                        no.setTextColor(getResources().getColor(R.color.blue_pro));
                    } else {
                        no.setChecked(false);
                        mList.get(helper.getAdapterPosition()).setCheckValue("");
                        no.setTextColor(getResources().getColor(R.color.color_common_black));
                    }
                }
            });

            TextView textAnswer = (TextView) helper.getView(R.id.video_question_item_answer);
            // The analysis line appears only while isShowTextRed is set; a redraw resets the flag
            // to hide it.
            if (item.isShowTextRed()) {
                textAnswer.setVisibility(View.VISIBLE);
                textAnswer.setText("解析：" + item.getAnswer());
            } else textAnswer.setVisibility(View.GONE);
        }
    }

    /**
     * While running, it shows the remaining seconds on a gray, unclickable btnVidio; when it
     * finishes, the button becomes clickable with the theme background.
     */
    private class TimeCount extends CountDownTimer {

        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btnVidio.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
            btnVidio.setBackgroundResource(R.drawable.shape_conner_theme_color);
            btnVidio.setText("确认");
            btnVidio.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 9500 ms left shows 9 and the final sub-second tick
            // shows 0.
            long tillFinishInSec = millisUntilFinished / 1000;

            btnVidio.setText(String.format(Locale.CHINA, "%d秒后确认", tillFinishInSec));
            btnVidio.setClickable(false);
            btnVidio.setTextColor(getApplicationContext().getResources().getColor(R.color.grab_gray));
            btnVidio.setBackgroundResource(R.drawable.shape_grab_regist_conner_all_gray);
        }
    }
}

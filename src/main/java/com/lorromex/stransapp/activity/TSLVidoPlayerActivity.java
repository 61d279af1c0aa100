/*
 * Runs a video training session and then a short yes/no quiz for the task passed in by onShow. If
 * the cached video is missing, the activity downloads it on a worker thread first. It then plays
 * the video in the VideoView and starts a ten-second countdown on btnVidio. When playback
 * completes, the screen switches to the answer layout and fetches questions. Three of them are
 * drawn at random into mList and bound to ViedeoQuestionAdapter. A submit with every answer right
 * posts a "U" record, sets RESULT_OK and finishes. Otherwise the wrong answers show their
 * explanation, and the next tap draws three new questions.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.lorromex.stransapp.manager.AppContext;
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

public class TSLVidoPlayerActivity extends BaseActivityManager implements View.OnClickListener {


    /**
     * Fixed cache location of the training video. initView checks it to decide between downloading
     * and playing straight away, and setupVideo always plays from it.
     */
    String pathVideo = Environment.getExternalStorageDirectory().toString() + "/TSL/PxVideo.mp4";
    VideoView videoView;
    ImageView mainPlay;
    LinearLayout videoLine;  // 视频布局
    LinearLayout answerLine; // 问答布局
    JCVideoPlayerStandard player;
    TimeCount time;
    Button btnVidio;
    Bitmap bitmap;
    ViedeoQuestionAdapter viedeoQuastionAdapter;
    /**
     * Full question set returned by toGetQuestion. Both draws index it with values 0 to 9, so it
     * must hold at least ten questions.
     */
    private List<VideoQuestionBean> lList = new ArrayList<>();
    /**
     * The three questions on screen. The adapter shows this same list and writes each answer back
     * into it by position, so grading reads those answers directly.
     */
    private List<VideoQuestionBean> mList = new ArrayList<>();
    private RecyclerView recyclerView;
    private Button btnConfirm;
    private TextView tvTig;
    /**
     * True after a failed submit, so the next confirm tap starts a retake instead of grading
     * again.
     */
    private boolean continueConfirm = false;

    /**
     * The caller gets the result under request code 10005. RESULT_OK is only set after a passed
     * quiz has been recorded.
     */
    public static void onShow(Activity context, String taskId, String vidioPath) {
        Intent intent = new Intent(context, TSLVidoPlayerActivity.class);
        intent.putExtra("taskId", taskId);
        intent.putExtra("vidioPath", vidioPath);
        context.startActivityForResult(intent, 10005);
    }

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
        // Counts ten seconds in one-second ticks. It is started only once playback of the local
        // file has been set up, either here or after a download.
        time = new TimeCount(10000, 1000);
        player = findViewById(R.id.player_list_video);
        btnVidio = findViewById(R.id.tsl_sorting_vidio);
        videoView = findViewById(R.id.video_view);
        mainPlay = findViewById(R.id.main_plays);
        videoLine = findViewById(R.id.vidio_layout);
        answerLine = findViewById(R.id.answer_ayout);
        recyclerView = (RecyclerView) findViewById(R.id.video_question_recyclerview);
        btnConfirm = findViewById(R.id.video_question_confirm);
        tvTig = findViewById(R.id.video_quest_tig);
        mainPlay.setOnClickListener(this);
        videoView.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        // When no cached file exists, playback and the countdown are deferred until downLoad
        // succeeds.
        File file = new File(pathVideo);
        if (!file.exists()) {    // 若不存在视频文件。
            downLoad(getIntent().getStringExtra("vidioPath"), "PxVideo.mp4");
        } else {
            setupVideo();
            time.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // setupVideo sets the URI again, so playback restarts from the beginning rather than
            // resuming.
            case R.id.main_plays:
                setupVideo();
                mainPlay.setVisibility(View.GONE);
                break;
            // Tapping the video while it plays stops it entirely and brings back the play icon.
            case R.id.video_view:
                if (videoView.isPlaying()) {
                    mainPlay.setVisibility(View.VISIBLE);
                    videoView.stopPlayback();
                }
                break;
            case R.id.video_question_confirm:
                // Retake path: clears the tip and the previous answers and highlights, then
                // rebuilds the adapter over a fresh draw of three.
                if (continueConfirm) {
                    tvTig.setVisibility(View.GONE);
                    btnConfirm.setText("提 交");
                    continueConfirm = false;
                    mList = new ArrayList<>();
                    // Three distinct indexes in 0..9, for example {4, 7, 2}.
                    int[] is = randomCommon(0, 9, 3);
                    for (int i = 0; i <= 2; i++) {
                        mList.add(lList.get(is[i]));
                        mList.get(i).setShowTextRed(false);
                        mList.get(i).setCheckValue("");
                    }
                    viedeoQuastionAdapter = new ViedeoQuestionAdapter(mList);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setAdapter(viedeoQuastionAdapter);
                } else {
                    // Each right answer adds one and each wrong one subtracts one, so only three
                    // right out of three reaches 3. For example, right, wrong, right gives 1 +
                    // (-1) + 1 = 1, which fails.
                    int needConfirm = 0;
                    for (int i = 0; i < mList.size(); i++) {
                        // An empty answer is caught by the check below only because it differs
                        // from the expected value.
                        if (mList.get(i).getCheckValue().equals(mList.get(i).getRightOrWrong())) {
                            mList.get(i).setShowTextRed(false);
                            needConfirm++;
                        } else {
                            // Returns at the first unanswered item, before the score is judged.
                            // Highlight flags already set on earlier items in this pass remain.
                            if (mList.get(i).getCheckValue().length() == 0) {
                                Toast.makeText(mContext, "还有题目没有做完哟", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            continueConfirm = false;
                            mList.get(i).setShowTextRed(true);
                            needConfirm--;
                        }
                    }
                    // Failing sets continueConfirm, so the button, relabelled in the dialog,
                    // starts a retake on its next tap.
                    if (needConfirm != 3) {
                        tvTig.setVisibility(View.VISIBLE);
                        continueConfirm = true;
                        AppContext.showDialog("考核未通过", TSLVidoPlayerActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                btnConfirm.setText("再 次 考 试");
                            }
                        });
                        viedeoQuastionAdapter.notifyDataSetChanged();
                    } else {
                        tvTig.setVisibility(View.GONE);
                        AppContext.showDialog("考核通过", TSLVidoPlayerActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                disPlayProgress("请稍后...");
                                // Type "U" makes the success handler toast the server text, set
                                // RESULT_OK and close the screen.
                                toGetTSLSortingData("U");
                            }
                        });
                    }
                }
                break;
        }
    }


    /**
     * 设置VideoView并播放MP4
     */
    private void setupVideo() {
        // These listeners must be attached before setVideoURI and start, so the prepare and
        // completion events of this playback reach them.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mainPlay.setVisibility(View.GONE);
            }
        });
        // Finishing the video is what unlocks the quiz: the layouts swap and the questions are
        // fetched under a progress dialog.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoLine.setVisibility(View.GONE);
                answerLine.setVisibility(View.VISIBLE);
                mainPlay.setVisibility(View.VISIBLE);
                disPlayProgress("请稍后...");
                toGetQuestion();
            }
        });

        // Returning true marks the error as handled. Returning false would also fire the
        // completion listener and jump to the quiz.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                stopPlaybackVideo();
                mainPlay.setVisibility(View.VISIBLE);
                return true;
            }
        });
        try {

            // The path has no scheme, and the VideoView opens it as a local file.
            Uri uri = Uri.parse(pathVideo);
            videoView.setVideoURI(uri);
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


    @Override
    public void onBackPressed() {
        // Lets the player library consume back first, for example to leave its own full screen,
        // before the activity closes.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every JCVideoPlayer instance whenever the activity leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.release();
    }


    /***
     * 输入视频URL，返回一张视频第一帧图片
     */
    public static Bitmap getNetVideoBitmap(String videoUrl) {
        // Returns null when setDataSource rejects the URL with IllegalArgumentException. Other
        // exceptions propagate after the retriever is released.
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoUrl);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // The release runs in finally so the retriever is freed on both the success and the
            // failure paths.
            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
        return bitmap;
    }


    /**
     * 提交培训记录
     *
     * @param type S-下载返回的视频 其他-提示结果并关闭页面
     */
    public void toGetTSLSortingData(final String type) {
        // Builds a JSON body with the type and the taskId extra. It posts on the io scheduler and
        // delivers resData, or an error carrying the server's msg, on the main thread.
        disPlayProgress("请稍后...");
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "TSLCULTIVATE";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("type", type);
                    pare.put("taskId", getIntent().getStringExtra("taskId"));
                    String params = pare.toString();
                    // Both credentials pass through BaseTools.ToBaseString before HttpDatas.post
                    // receives them.
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    // Only status "Y" counts as success. Any other status turns the server's msg
                    // into the error passed to onPostResultError.
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");
                        subscriber.onNext(resData);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // For "S", resData is treated as the video URL to download. Any other type
                        // ends the session.
                        if (type.equals("S")) {
                            downLoad(o.toString(), "PxVideo.mp4");
                        } else {
                            Toast.makeText(mContext, o.toString(), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            TSLVidoPlayerActivity.this.finish();
                            dismissDialog();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onPostResultError(throwable);
                    }
                });
    }

    public void downLoad(final String path, final String FileName) {
        // The network transfer runs on a plain thread. Every UI change it causes is posted back
        // with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(path);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setReadTimeout(60 * 1000);
                    // 设置连接超时的时间
                    con.setConnectTimeout(60 * 1000);
                    // 设置以Post方式提交数据

                    con.setRequestProperty("Charset", "UTF-8");
                    // The video is requested with POST, with 60-second connect and read timeouts.
                    con.setRequestMethod("POST");


                    // Only HTTP 200 leads to writing the file. Any other status ends the thread
                    // without touching the UI.
                    if (con.getResponseCode() == 200) {
                        InputStream is = con.getInputStream();
                        FileOutputStream fileOutputStream = null;
                        if (is != null) {
                            FileUtils fileUtils = new FileUtils();
                            fileOutputStream = new FileOutputStream(
                                    fileUtils.createFile(FileName));
                            // The body is copied in 1024-byte chunks until read returns -1.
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
                        // Playback and the countdown begin only after the file has been flushed
                        // and closed, so the VideoView never opens a half-written file.
                        if (fileOutputStream != null) {
                            fileOutputStream.flush();
                            fileOutputStream.close();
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
                    // Any failure, including a rethrown read error, lands here and reports the
                    // download as failed.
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

    /*获取试题*/
    public void toGetQuestion() {
        // Posts an empty JSON body, then parses the question list and draws three of them off the
        // main thread. The adapter is built on the main thread.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "GETQUESTION";
                JSONObject pare = new JSONObject();
                try {
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");
                        // lList is replaced on each fetch. mList below is appended to, not reset.
                        lList = VideoQuestionBean.getData(resData);
                        // Same 0..9 draw as the retake path. With fewer than ten questions, the
                        // get below throws.
                        int[] is = randomCommon(0, 9, 3);
                        for (int i = 0; i < is.length; i++) {
                            mList.add(lList.get(is[i]));
                        }
                        subscriber.onNext(null);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        dismissDialog();
                        // The adapter receives mList itself, so the checkbox listeners and the
                        // grading loop share one list.
                        viedeoQuastionAdapter = new ViedeoQuestionAdapter(mList);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(TSLVidoPlayerActivity.this);
                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(viedeoQuastionAdapter);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissDialog();
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 计时器
     */
    private class TimeCount extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        TimeCount(long millisInFuture, long countDownInterval) {
            // With (10000, 1000), as initView passes, onTick fires about once a second and
            // onFinish after ten seconds.
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button switches to its theme colour, reads "确认" and
            // becomes clickable.
            btnVidio.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
            btnVidio.setBackgroundResource(R.drawable.shape_conner_theme_color);
            btnVidio.setText("确认");
            btnVidio.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, rounded down. For example, 9400 ms gives 9, shown as "9秒后确认".
            long tillFinishInSec = millisUntilFinished / 1000;
            btnVidio.setText(String.format(Locale.CHINA, "%d秒后确认", tillFinishInSec));
            btnVidio.setClickable(false);
            btnVidio.setTextColor(getApplicationContext().getResources().getColor(R.color.grab_gray));
            btnVidio.setBackgroundResource(R.drawable.shape_grab_regist_conner_all_gray);
        }
    }

    /**
     * 生成 n 个不重复的随机数
     *
     * @param min 随机起点0
     * @param max 随机终点 9
     * @param n   几道题
     * @return 随机的三道题的索引
     */
    public static int[] randomCommon(int min, int max, int n) {
        //  当n大于数组长度时，会导致数组溢出。所以直接返回
        if (n > (max - min + 1) || max < min) {
            // Returns null rather than an array when n distinct values cannot fit in the range or
            // the range is inverted. For example, min 0, max 9, n 11 returns null.
            return null;
        }
        int[] result = new int[n];
        int count = 0;
        while (count < n) {
            // Uniform in min..max. With min 0 and max 9, Math.random() * 10 truncates to 0..9.
            int num = (int) (Math.random() * (max - min + 1)) + min;
            boolean flag = true;
            //  判断随机数在生成的数里是否有重复，有重复则标记为false并跳出本次循环
            for (int j = 0; j < count; j++) {
                // Rejection sampling: a repeated number is dropped and drawn again, so for 0..9
                // draws of 4, 7, 4, 2 give {4, 7, 2}.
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

    class ViedeoQuestionAdapter extends BaseQuickAdapter<VideoQuestionBean, BaseViewHolder> {

        public ViedeoQuestionAdapter(List<VideoQuestionBean> data) {
            // Binds each VideoQuestionBean to the video_question_item layout.
            super(R.layout.video_question_item, data);

        }

        @Override
        protected void convert(final BaseViewHolder helper, VideoQuestionBean item) {
            // Yes and No behave as an exclusive pair that stores "Y", "N" or "" into mList at this
            // row's position.
            helper.setText(R.id.video_question_item_title, item.getQuestionTexamination());
            final CheckBox yes = (CheckBox) helper.getView(R.id.video_question_item_yes);
            final CheckBox no = (CheckBox) helper.getView(R.id.video_question_item_no);
            yes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        // The other box is cleared first. Its listener writes "" before this one
                        // writes "Y", so the final value is "Y" and not empty.
                        no.setChecked(false);
                        mList.get(helper.getAdapterPosition()).setCheckValue("Y");
                        yes.setTextColor(getResources().getColor(R.color.blue_pro));
                    } else {
                        // Unchecking the box clears the stored answer, so a blank item is caught
                        // as unanswered on submit.
                        yes.setChecked(false);
                        mList.get(helper.getAdapterPosition()).setCheckValue("");
                        yes.setTextColor(getResources().getColor(R.color.color_common_black));
                    }
                }
            });
            no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        // Same ordering as the Yes box: clear Yes, then store "N".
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
            // The flag is set only for answers graded wrong, which then show the explanation after
            // "解析：". A retake clears it.
            if (item.isShowTextRed()) {
                textAnswer.setVisibility(View.VISIBLE);
                textAnswer.setText("解析：" + item.getAnswer());
            } else {
                textAnswer.setVisibility(View.GONE);
            }
        }
    }

}

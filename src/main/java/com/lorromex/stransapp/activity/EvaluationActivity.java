/*
 * Collects a driver's evaluation of a task, made up of a star score, positive and negative tags,
 * and two free-text remarks, then posts it to the server as the "evaluation" command. The rating,
 * tag and text listeners set up in initView write to the shared fields sScore, Satisfaction and
 * UnSatisfaction, and the submit button reads all three. The submit button validates them in a
 * fixed order before toReport sends the request on an IO thread. On success the activity returns
 * result code 100 with the flag "isresh" set to true to the activity that opened it through onShow
 * with request code 10; on failure it stays open.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.wiget.RatingBar;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EvaluationActivity extends BaseActivityManager {


    /**
     * Labels shown in tvRatingType for ratings 0 to 5; the digit in each name matches the value
     * stored in sScore.
     */
    public static final String STARLEVEL0 = "待评价";
    public static final String STARLEVEL1 = "忍无可忍";
    public static final String STARLEVEL2 = "不满意";
    public static final String STARLEVEL3 = "有待改进";
    public static final String STARLEVEL4 = "满意";
    public static final String STARLEVEL5 = "无可挑剔";
    private TagFlowLayout tagSatisfactionFlowLayout;
    private TagFlowLayout tagUnSatisfactionFlowLayout;
    private RatingBar mRatingbar;
    private TextView tvRatingType;
    private EditText etRemarkAusome, etRemarkStepOn;
    private TextView tvAusomeLength, tvStepOnLength;
    /**
     * 正评标签，依次对应代码 A-F
     */
    private String[] data1 = new String[]{"礼貌沟通", "车辆验收及时", "验收高效专业", "签收及时", "文明收车", "无额外要求"};
    /**
     * 差评标签，依次对应代码 a-e 及 r
     */
    private String[] data2 = new String[]{"态度恶劣", "无理由拒收", "等待验收时间长", "验收标准苛刻", "签收拖延", "额外收费"};
    private Button btReport;
    private TextView tvDestName;
    private String taskid;
    private String shiptaskid;
    private String sDestName;
    private View saView;
    private View unSaView;
    /**
     * Tag codes joined by "|", for example "A|C"; the matching select listener rebuilds them from
     * scratch on each change, and they are empty when nothing is selected.
     */
    private String Satisfaction = "";   //正评:标签
    private String UnSatisfaction = ""; //差评:标签
    /**
     * Kept as a digit string "0" to "5" and parsed with Integer.parseInt wherever it is checked;
     * "0" means no stars yet, which blocks submission and makes tag clicks show a prompt.
     */
    private String sScore = "0"; //满意度打分
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBarView("评价");
        getIntentData();
        initView();

    }

    /**
     * Opens the screen with request code 10; the three extra keys are the ones getIntentData reads
     * back, and toReport answers with result code 100.
     */
    public static void onShow(Activity activity, String taskid, String shiptaskid,
                              String destname) {
        Intent it = new Intent(activity, EvaluationActivity.class);
        it.putExtra("taskid", taskid);
        it.putExtra("shiptaskid", shiptaskid);
        it.putExtra("destname", destname);
        activity.startActivityForResult(it, 10);
    }

    /**
     * Must run before initView, because initView copies sDestName into tvDestName.
     */
    public void getIntentData() {
        Intent intent = getIntent();
        taskid = intent.getStringExtra("taskid");
        shiptaskid = intent.getStringExtra("shiptaskid");
        sDestName = intent.getStringExtra("destname");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_evaluation;
    }

    @Override
    public void initView() {
        btReport = (Button) findViewById(R.id.evaluation_to_report);
        saView = findViewById(R.id.satific_view);
        unSaView = findViewById(R.id.unsatific_view);
        // Checks run in order: no stars blocks submission; three stars or fewer needs a negative
        // tag or a negative remark; five stars drops any negative input. Example: score "3" with
        // no negative tag and an empty remark shows the toast and sends nothing, while score "4"
        // is sent with whatever negative input exists.
        btReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Integer.parseInt(sScore) == 0) {
                    Toast.makeText(mContext, "请打星评分", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Integer.parseInt(sScore) <= 3
                        && "".equals(UnSatisfaction) && etRemarkStepOn.getText().toString().length() == 0) {
                    Toast.makeText(mContext, "三星及三星以下必须填写差评原因", Toast.LENGTH_SHORT).show();
                    return;
                }
                // At five stars nothing negative is sent; setText("") also runs the text watcher,
                // so the length label shows 0.
                if (Integer.parseInt(sScore) == 5) {
                    UnSatisfaction = "";
                    etRemarkStepOn.setText("");
                }
                // Both subscriber callbacks in toReport dismiss this progress dialog.
                disPlayProgress("请稍后...");
                toReport(taskid, shiptaskid, sScore, Satisfaction,
                        etRemarkAusome.getText().toString(), UnSatisfaction,
                        etRemarkStepOn.getText().toString());
            }
        });
        tvDestName = (TextView) findViewById(R.id.evaluation_destname);
        tvDestName.setText(sDestName);

        mRatingbar = (RatingBar) findViewById(R.id.rb_stars);
        tvRatingType = (TextView) findViewById(R.id.ratingbar_type);
        mRatingbar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {

                // The cast drops any fraction, so 3.5 becomes case 3 and sScore "3"; a value
                // outside 0 to 5 matches no case and keeps the previous label and score.
                switch ((int) ratingCount) {
                    // Zero resets the label and sScore, so submission is blocked again.
                    case 0:
                        tvRatingType.setText(STARLEVEL0);
                        sScore = "0";
                        break;
                    case 1:
                        tvRatingType.setText(STARLEVEL1);
                        sScore = "1";
                        break;
                    case 2:
                        tvRatingType.setText(STARLEVEL2);
                        sScore = "2";
                        break;
                    case 3:
                        tvRatingType.setText(STARLEVEL3);
                        sScore = "3";
                        break;
                    case 4:
                        tvRatingType.setText(STARLEVEL4);
                        sScore = "4";
                        break;
                    case 5:
                        tvRatingType.setText(STARLEVEL5);
                        sScore = "5";
                        break;
                }
            }
        });
        tagSatisfactionFlowLayout = (TagFlowLayout) findViewById(R.id.tl_satisfaction);
        // The adapter inflates one tv_tag view per label, so tag positions equal indices into
        // data1.
        tagSatisfactionFlowLayout.setAdapter(new TagAdapter<String>(data1) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tv_tag, tagSatisfactionFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        });
        // Only shows a prompt when no stars are set; the listener does not change the selection
        // itself.
        tagSatisfactionFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (Integer.parseInt(sScore) == 0) {
                    Toast.makeText(mContext, "请打星评分", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
        tagSatisfactionFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                Satisfaction = "";
                if (selectPosSet.size() > 0) {
                    for (int key : selectPosSet) {
                        switch (key) {
                            case 0:
                                Satisfaction += "A|";
                                break;
                            case 1:
                                Satisfaction += "B|";
                                break;
                            case 2:
                                Satisfaction += "C|";
                                break;
                            case 3:
                                Satisfaction += "D|";
                                break;
                            case 4:
                                Satisfaction += "E|";
                                break;
                            case 5:
                                Satisfaction += "F|";
                                break;
                        }
                    }
                }
                // Removes the trailing separator left by the loop; an empty selection stays "".
                if (Satisfaction.length() > 0) {
                    Satisfaction = Satisfaction.substring(0, Satisfaction.length() - 1);
                }
            }
        });
        tagUnSatisfactionFlowLayout = (TagFlowLayout) findViewById(R.id.tl_unsatisfaction);
        tagUnSatisfactionFlowLayout.setAdapter(new TagAdapter<String>(data2) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tv_tag, tagUnSatisfactionFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        });
        tagUnSatisfactionFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (Integer.parseInt(sScore) == 0) {
                    Toast.makeText(mContext, "请打星评分", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
        tagUnSatisfactionFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // Same rebuild as the positive tags, using the lower-case codes; position 5 maps
                // to "r", as the data2 comment lists.
                UnSatisfaction = "";
                if (selectPosSet.size() > 0) {
                    for (int key : selectPosSet) {
                        switch (key) {
                            case 0:
                                UnSatisfaction += "a|";
                                break;
                            case 1:
                                UnSatisfaction += "b|";
                                break;
                            case 2:
                                UnSatisfaction += "c|";
                                break;
                            case 3:
                                UnSatisfaction += "d|";
                                break;
                            case 4:
                                UnSatisfaction += "e|";
                                break;
                            case 5:
                                UnSatisfaction += "r|";
                                break;
                        }
                    }
                }
                if (UnSatisfaction.length() > 0) {
                    UnSatisfaction = UnSatisfaction.substring(0, UnSatisfaction.length() - 1);
                }
            }
        });
        etRemarkAusome = (EditText) findViewById(R.id.et_remark_ausome);
        etRemarkAusome.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the remark's current character count; the watcher first runs on an edit
                // made after initView has set the length labels at its end.
                tvAusomeLength.setText(String.valueOf(etRemarkAusome.length()));
            }
        });
        etRemarkStepOn = (EditText) findViewById(R.id.et_remark_step_on);
        etRemarkStepOn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same live character count for the negative remark.
                tvStepOnLength.setText(String.valueOf(etRemarkStepOn.length()));
            }
        });
        tvAusomeLength = (TextView) findViewById(R.id.tv_ausome_length);
        tvStepOnLength = (TextView) findViewById(R.id.tv_step_on_length);
    }

    /**
     * posiv and rever carry the tag code strings, posivc and reverc carry the typed remarks. The
     * request and JSON parsing run on an IO thread and the callbacks run on the main thread. A
     * reply whose status is "Y" reaches the success callback; any other status, or a JSON failure,
     * reaches the error callback.
     */
    public void toReport(final String taskid, final String shiptaskids, final String score, final String posiv,
                         final String posivc, final String rever, final String reverc) {
        Observable
                .create(new Observable.OnSubscribe<Object>() {

                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        String Cmd = "evaluation";
                        JSONObject pare = new JSONObject();
                        try {
                            pare.put("taskId", taskid);
                            pare.put("shipTaskId", shiptaskids);
                            pare.put("score", score);
                            pare.put("positiveReview", posiv);
                            pare.put("positiveComments", posivc);
                            pare.put("reverseReview", rever);
                            pare.put("reverseComments", reverc);
                            String params = pare.toString();
                            // The stored UserProfile credentials pass through
                            // BaseTools.ToBaseString on every call before posting.
                            String names = BaseTools.ToBaseString(UserProfile.did);
                            String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                            String strings = HttpDatas.post(names, pwds,
                                    Cmd, params, mContext);
                            JSONObject obj = new JSONObject(strings);
                            if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                                subscriber.onNext(null);
                            } else {
                                // If the reply has no "msg" field, getString throws JSONException,
                                // and the catch below reports the generic message instead.
                                subscriber.onError(new Exception(obj.getString("msg")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            subscriber.onError(new JSONException("程序异常"));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    // Sets the result flag and closes the screen so the caller can act on result
                    // code 100.
                    @Override
                    public void call(Object o) {
                        dismissDialog();
                        Intent data = new Intent();
                        data.putExtra("isresh", true);
                        setResult(100, data);
                        finish();
                    }
                }, new Action1<Throwable>() {
                    // Shows the error text and closes the dialog; the screen stays open with its
                    // input, so the user can submit again.
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        dismissDialog();
                    }
                });
    }
}

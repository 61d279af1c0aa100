/*
 * Runs a yes/no quiz of three questions taken from a list the server sends. onCreate shows a
 * progress dialog and calls toGetQuestion. That method posts a GETQUESTION command on an io
 * thread, fills lList and picks three distinct entries into mList, then binds mList to the
 * RecyclerView on the main thread. ViedeoQuestionAdapter stores each row's answer in its bean as
 * "Y", "N" or "". The confirm button grades mList. A pass opens SortingActivity or MainActivity
 * depending on the isCheck extra. A fail shows the explanations and turns the button into a retry
 * that draws three new questions.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.MainActivity;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.bean.VideoQuestionBean;
import com.lorromex.stransapp.bean.WordPlan;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.tools.BaseTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoAnswerActivity extends BaseActivityManager {
    private RecyclerView recyclerView;
    private  Button btnConfirm;
    ViedeoQuestionAdapter viedeoQuastionAdapter;
    private TextView tvTig;
    /**
     * lList keeps every question from the server. mList holds the three on screen and is the
     * adapter's data, so the checkbox listeners write answers straight into these beans.
     */
    private List<VideoQuestionBean> lList=new ArrayList<VideoQuestionBean>();
    private List<VideoQuestionBean> mList=new ArrayList<VideoQuestionBean>();
    /**
     * Becomes true after a failed grading, so the next click redraws the questions instead of
     * grading again.
     */
    private boolean continueConfirm=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseTools.getUserInfo(mContext);
        AppContext.setVoiceWomen();
        AppContext.getMySynthesizer(true).speak("");
        // Both the success and the error callbacks of toGetQuestion dismiss this dialog.
        disPlayProgress("请稍后...");
        toGetQuestion();
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_question;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        initActionBarView("考核");
        recyclerView=(RecyclerView)findViewById(R.id.video_question_recyclerview);
        btnConfirm=(Button)findViewById(R.id.video_question_confirm);
        tvTig=(TextView)findViewById(R.id.video_quest_tig);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry branch. The beans drawn here are the same objects as in lList, so they may
                // still hold an answer and a red flag from an earlier round, which is why both are
                // reset.
                if(continueConfirm){//再次考试
                    tvTig.setVisibility(View.GONE);
                    btnConfirm.setText("提 交");
                    continueConfirm=false;
                    mList=new ArrayList<VideoQuestionBean>();
                    // Draws three indexes with randomCommon(0,9,3), which yields values from 0 up
                    // to 9. lList must hold at least ten questions.
                    int[] intRam=randomCommon(0,9,3);
                    for (int i = 0; i <=2; i++) {
                        mList.add(lList.get(intRam[i]));
                        mList.get(i).setShowTextRed(false);
                        //重新考试清除答案
                        mList.get(i).setCheckValue("");
                    }
                    // A new adapter is built because the old one still refers to the previous
                    // mList object.
                    viedeoQuastionAdapter=new ViedeoQuestionAdapter(mList);
                     LinearLayoutManager linearLayoutManager = new LinearLayoutManager(VideoAnswerActivity.this);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setAdapter(viedeoQuastionAdapter);
                    return;
                }
                // Clicks that come before the questions have loaded do nothing, because only the
                // success callback or a retry creates the adapter.
                if (viedeoQuastionAdapter == null) {
                    return;
                }
                // Each correct row adds one and each wrong row takes one away, so only three right
                // out of three gives 3. For example, two right and one wrong gives 1, a fail. An
                // empty answer stops grading with a toast before any dialog appears.
                int amount=0;
                for (int i = 0; i < mList.size(); i++) {
                    if(mList.get(i).getCheckValue().equals(mList.get(i).getRightOrWrong())){
                        mList.get(i).setShowTextRed(false);
                        amount++;
                    } else {
                        if(mList.get(i).getCheckValue().length()==0){
                            Toast.makeText(mContext, "还有题目没有做完哟", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        continueConfirm=false;
                        // Flags the row so that convert shows its explanation on the next redraw.
                        mList.get(i).setShowTextRed(true);
                        amount--;
                    }
                }
                if (amount!=3) {
                    tvTig.setVisibility(View.VISIBLE);
                    // Arms the retry path. The button label changes only when the dialog's button
                    // is clicked.
                    continueConfirm=true;
                    AppContext.showDialog("考核未通过", VideoAnswerActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            btnConfirm.setText("再 次 考 试");
                        }
                    });
                    // Redraws the rows so that each wrong answer shows its explanation.
                    viedeoQuastionAdapter.notifyDataSetChanged();
                }else{
                    tvTig.setVisibility(View.GONE);
                    AppContext.showDialog("考核通过", VideoAnswerActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // An isCheck of "Y" goes to SortingActivity and any other value goes
                            // to MainActivity. Both get the list, isgrab and deveceid passed
                            // through unchanged.
                            if(getIntent().getExtras().getString("isCheck").equals("Y")){
                                SortingActivity.onShow(mContext, (List<WordPlan>) getIntent().getSerializableExtra("list"),getIntent().getStringExtra("isgrab"),getIntent().getStringExtra("deveceid"));
                            } else {
                                MainActivity.onShow(mContext, (List<WordPlan>) getIntent().getSerializableExtra("list"),getIntent().getStringExtra("isgrab"),getIntent().getStringExtra("deveceid"));
                            }
                            // Finishes so that the quiz is not left on the back stack after a
                            // pass.
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses the same keys as VideoActivity.onShow. The pass handler reads these extras back.
     */
    public static void onShow(Context context, List<WordPlan> list, String isgrab, String deveceid, String isCheck) {
        Intent intent = new Intent(context, VideoAnswerActivity.class);
        intent.putExtra("list", (Serializable) list);
        intent.putExtra("isgrab", isgrab);
        intent.putExtra("deveceid", deveceid);
        intent.putExtra("isCheck",isCheck);
        context.startActivity(intent);
    }
    public void toGetQuestion(){
        // The body runs on the io scheduler and both callbacks run on the main thread, so the
        // views are touched only in the callbacks.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "GETQUESTION";
                JSONObject pare = new JSONObject();
                try {
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, VideoAnswerActivity.this.mContext);
                    JSONObject obj=new JSONObject(strings);
                    String status=BaseTools.getJSONStringSafe(obj,"status");
                    // Only a status of "Y" fills the lists. Any other status becomes an error
                    // whose message is the server's msg field.
                    if(status.equals("Y")){
                        String resData=BaseTools.getJSONStringSafe(obj,"resData");
                        lList= VideoQuestionBean.getData(resData);
                        // The first round draws from the same index range, 0 to 9, as the retry.
                        int[] intRam=randomCommon(0,9,3);
                        for (int i = 0; i < intRam.length; i++) {
                            mList.add(lList.get(intRam[i]));
                        }
                        subscriber.onNext(null);
                    }else{
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // Any JSON failure reaches the error callback with a generic message instead
                    // of the parser's own.
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object s) {
                        dismissDialog();
                        // Binds the three drawn questions. This is the first point where the
                        // confirm button can grade.
                        viedeoQuastionAdapter=new ViedeoQuestionAdapter(mList);
                       LinearLayoutManager linearLayoutManager = new LinearLayoutManager(VideoAnswerActivity.this);
                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(viedeoQuastionAdapter);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissDialog();
                        // Shows either the server's msg or the generic JSON message.
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

    }
    /**
     * Binds VideoQuestionBean rows to video_question_item. The yes and no checkboxes act as an
     * exclusive pair, and the answer is kept in the row's bean in mList.
     */
    class ViedeoQuestionAdapter extends BaseQuickAdapter<VideoQuestionBean,BaseViewHolder> {

        public ViedeoQuestionAdapter(List<VideoQuestionBean> data) {
            super(R.layout.video_question_item, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper , VideoQuestionBean item) {
            helper.setText(R.id.video_question_item_title,item.getQuestionTexamination());
          final   CheckBox yes=(CheckBox)helper.getView(R.id.video_question_item_yes);
            final CheckBox no=(CheckBox)helper.getView(R.id.video_question_item_no);
            yes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b){
                        // Unchecking the other box fires its listener with false, which clears the
                        // value to "". Setting "Y" on the next line is what leaves the final value
                        // "Y", so swapping these two lines would leave the answer empty.
                        no.setChecked(false);
                        // getAdapterPosition indexes mList because mList is the adapter's data
                        // list.
                        mList.get(helper.getAdapterPosition()).setCheckValue("Y");
                        yes.setTextColor(getResources().getColor(R.color.blue_pro));
                    } else {
                        yes.setChecked(false);
                        mList.get(helper.getAdapterPosition()).setCheckValue("");
                        yes.setTextColor(getResources().getColor(R.color.color_common_black));
                    }

                }
            });
            no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b){
                        yes.setChecked(false);
                        // Same order as the yes listener: the yes box's listener clears the value
                        // first, and then "N" is set.
                        mList.get(helper.getAdapterPosition()).setCheckValue("N");
                        no.setTextColor(getResources().getColor(R.color.blue_pro));
                    } else {
                        no.setChecked(false);
                        mList.get(helper.getAdapterPosition()).setCheckValue("");
                        no.setTextColor(getResources().getColor(R.color.color_common_black));
                    }
                }
            });
            TextView textAnswer=(TextView)helper.getView(R.id.video_question_item_answer);
            // The explanation shows only for rows that the last grading marked wrong. A retry
            // clears the flag.
            if(item.isShowTextRed()){
                textAnswer.setVisibility(View.VISIBLE);
                textAnswer.setText("解析："+item.getAnswer());
            } else {
                textAnswer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 产生一个含有n个两个范围之内的随机数的函数
     * @param min 最小值
     * @param max 最大值
     * @param n 个数
     */
    public static int[] randomCommon(int min, int max, int n){
        // Returns null when more values are asked for than the range holds, or when max is below
        // min. For (0, 9, 3) the range holds 10 values, so it never returns null.
        if (n > (max - min + 1) || max < min) {
            return null;
        }
        int[] result = new int[n];
        // Counts how many distinct values have been accepted so far, and it is also the next free
        // slot in result.
        int count = 0;
        // Keeps drawing until n distinct values are found. Because n is at most the range size, a
        // new value is always possible, so the loop ends.
        while(count < n) {
            // Math.random() is below 1, so num runs from min to max.
            int num = (int) (Math.random() * (max - min + 1)) + min;
            boolean flag = true;
            for (int j = 0; j < count; j++) {
                if(num == result[j]){
                    flag = false;
                    break;
                }
            }
            // A number is kept only if it differs from every number drawn so far, so the returned
            // values never repeat.
            if(flag){
                result[count] = num;
                count++;
            }
        }
        return result;

    }
}

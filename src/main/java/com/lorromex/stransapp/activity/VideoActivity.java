/*
 * Plays a four-step slideshow in an ImageSwitcher while the speech synthesizer reads the text that
 * goes with each picture. The first step starts in initView. Each later step starts when a
 * broadcast with action "com.lorromex.stransapp.over" arrives, and the receiver moves the shared
 * index foot forward. After the last picture it opens VideoAnswerActivity with the same extras
 * this activity got, then finishes. The receiver lives from onCreate to onDestroy, and speech
 * stops on pause.
 */
package com.lorromex.stransapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.baiduvoice.MainHandlerConstant;
import com.lorromex.stransapp.bean.WordPlan;
import com.lorromex.stransapp.manager.AppContext;

import java.io.Serializable;
import java.util.List;

public class VideoActivity extends BaseActivityManager implements MainHandlerConstant {
    /**
     * imgRes and sText are parallel arrays indexed by foot. The receiver checks foot only against
     * imgRes.length, so sText must have at least as many entries, in the same order.
     */
    private int[] imgRes = {R.mipmap.video1, R.mipmap.video2, R.mipmap.video3, R.mipmap.video4};
    ImageSwitcher imageSwitcher;
    /**
     * Index of the picture and text now shown. It starts at 0, goes up by one per broadcast, and
     * is never reset.
     */
    private int foot = 0;
    private String[] sText={"司机师傅您好，感谢您承运示例公司商品车：在承运过程中，严禁私修等严重违规行为，目前商品车上均有GPS实时定位，一经发现，严厉处罚，情节严重的，追究法律责任。",
            "请注意规范着装，切勿违规操作商品车。","并遵守驾驶员操作规范及商品车质量交接流程。",
            "装卸前，检查并拉设好板车上层防护钢丝绳，出车前，对车辆灯光、轮胎、灭火器、雨刷、车辆线路、刹车气泵、中置轴耦合器等进行检查，确保安全。"};

    OverRecever overRecever;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        overRecever=new OverRecever();
        // Every step after the first depends on this receiver, so it must be registered before any
        // broadcast arrives. It is paired with unregisterReceiver in onDestroy.
        registerReceiver(overRecever,new IntentFilter("com.lorromex.stransapp.over"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(overRecever);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops speech when the activity leaves the foreground, so the text does not go on over
        // another screen.
        AppContext.getMySynthesizer().stop();
        super.onPause();
    }

    /**
     * The list is cast to Serializable for putExtra, so the List passed must be serializable at
     * runtime. The receiver reads these four extras back under the same keys.
     */
    public static void onShow(Context context, List<WordPlan> list, String isgrab, String deveceid,String isCheck) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("list", (Serializable) list);
        intent.putExtra("isgrab", isgrab);
        intent.putExtra("deveceid", deveceid);
        intent.putExtra("isCheck",isCheck);
        context.startActivity(intent);
    }
    class OverRecever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction()!=null){
                if(intent.getAction().equals("com.lorromex.stransapp.over")){
                    // Example with four pictures: the first three broadcasts move foot to 1, 2 and
                    // 3 and show those pictures. The fourth makes foot 4, equal to imgRes.length,
                    // so the quiz opens.
                    foot++;
                    AppContext.setVoiceMen();
                    if(imgRes.length!=foot){
                        imageSwitcher.setImageResource(imgRes[foot]);
                        AppContext.getMySynthesizer(false).speak(sText[foot]);
                    } else if(imgRes.length==foot){
                        // Passes on the extras this activity was started with, and finishes so
                        // that Back from the quiz does not return to the slideshow.
                        VideoAnswerActivity.onShow(mContext,(List<WordPlan>) getIntent().getSerializableExtra("list"),getIntent().getStringExtra("isgrab"),getIntent().getStringExtra("deveceid"),getIntent().getStringExtra("isCheck"));
                        finish();
                    }

                }
            }
        }
    }
    @Override
    public void initView() {
        imageSwitcher = (ImageSwitcher) findViewById(R.id.video_image_swicher);
        imageSwitcher.setFactory(new OnFactorylmpl());
        // Shows picture 0 and speaks text 0. foot is still 0 here because nothing has been
        // received yet.
        imageSwitcher.setImageResource(imgRes[foot]);
        AppContext.getMySynthesizer(false).speak(sText[foot]);
    }

    private class OnFactorylmpl implements ViewSwitcher.ViewFactory{


        @Override
        public View makeView() {
            // ImageSwitcher calls this factory for each child view it switches between.
            ImageView image=new ImageView(VideoActivity.this);
            image.setBackgroundColor(getResources().getColor(R.color.color_common_black));//每个控件的背景
            if(foot==3){
                image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.MATCH_PARENT));
            }else{
                image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT)); //设置ImageSwitcher中的图片大小
            }

            return image;
        }
    }
}

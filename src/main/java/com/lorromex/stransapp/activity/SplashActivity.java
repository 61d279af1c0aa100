/*
 * Shows the splash layout, makes sure the listed permissions are held, and then moves to the login
 * screen. onCreate calls checkPermission, which either requests the missing permissions or goes
 * straight to startTo. When permissions are requested, onRequestPermissionsResult decides whether
 * to continue or ask again. startTo runs an animation whose end starts LoginActivity and finishes
 * this screen.
 */
package com.lorromex.stransapp.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.dfqin.grantor.PermissionsUtil;
import com.lorromex.stransapp.R;

import java.util.Arrays;

public class SplashActivity extends BaseActivityManager {
    RelativeLayout mRelatives;
    ImageView mImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        checkPermission();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.splash;
    }

    @Override
    public void initView() {
        mRelatives = (RelativeLayout) findViewById(R.id.splashs);
        mImg = (ImageView) findViewById(R.id.loading_icons);
    }

    public void startTo() {
        // The start and end alpha are equal, so the animation acts as a 2000 ms delay before the
        // login screen opens.
        AlphaAnimation startAnimation = new AlphaAnimation(2, 2);
        startAnimation.setDuration(2000);
        mRelatives.startAnimation(startAnimation);

        startAnimation.setAnimationListener(new Animation.AnimationListener() {  //添加动画时间监听
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // LoginActivity is opened with an empty string argument, and the splash finishes
                // so Back does not return to it.
                LoginActivity.onShow(SplashActivity.this, "");
                finish();
            }
        });
    }

    /**
     * Reset on every check; it becomes false as soon as any listed permission is found missing.
     */
    private boolean hasPermissions = true;

    /**
     * 权限请求码
     */
    private int restCode = 123;
    /**
     * The same array is used for both the check and the request, so every entry here is both
     * required and asked for.
     */
    String[] permissions = new String[]{
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,//wifi权限
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.CHANGE_WIFI_STATE,
    };

    public void checkPermission() {
        hasPermissions = true;
        // The loop stops at the first missing permission; the whole array is requested either way.
        for (String perm : permissions) {
            if (!PermissionsUtil.hasPermission(this, perm)) {
                hasPermissions = false;
                break;
            }
        }
        if (!hasPermissions) {
            ActivityCompat.requestPermissions(this, permissions, restCode);
        } else {
            startTo();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result decides the outcome: if it is granted, the app proceeds even
        // when later permissions were denied.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startTo();
            } else {
                // A denial of the first permission asks again with the permissions array passed to
                // this callback, so startTo is reached only once it is granted.
                ActivityCompat.requestPermissions(this, permissions, restCode);
            }
        } else {
            // An empty result array leads to neither startTo nor a new request; it is only logged.
            Log.e("PRResult", "empty grantResults on " + Arrays.toString(permissions));
        }
    }


}

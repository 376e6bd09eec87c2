/*
 * Shows a fading splash image, sets up Umeng online configuration and update checks, and picks the
 * next screen once the animation ends. On the first launch it opens GuideActivity and records that
 * the app has been opened. Later launches open MainActivity when no user id is stored or the login
 * flag "key" is true, and LoginActivity otherwise. The splash finishes itself after starting the
 * next screen.
 */
package com.dalbevan.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.LorroVio.E3.R;
import com.dalbevan.bean.Tool;
import com.example.e3code.BaseActivity;
import com.example.e3code.LoginActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;

/**
 * 
 * @ClassName: SplashActivity
 * @Description: TODO(闪屏)
 * 
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        UpdateConfig.setDebug(true);
        Log.e("dev", "UpdateConfig");
        // 后台配置
        MobclickAgent.updateOnlineConfig(this);
        ImageView mImg = (ImageView) findViewById(R.id.imageView1);
        Tool.setAppRandom(SplashActivity.this);
        Animation alphaAnimation = AnimationUtils.loadAnimation(SplashActivity.this,
                R.anim.alpha);
        // The animation is attached rather than started directly, so it begins when the image is
        // drawn.
        mImg.setAnimation(alphaAnimation);
        // Navigation happens only in onAnimationEnd, so the splash lasts as long as the alpha
        // animation.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.e("splashActivity", "******onAnimationStart*******");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.e("splashActivity", "******onAnimationRepeat*******");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                Log.e("splashActivity", "******onAnimationEnd*******");
                Intent intent = new Intent();
                SharedPreferences sps = getSharedPreferences("hasOpen", MODE_PRIVATE);
                boolean hasOpened = sps.getBoolean("hasOpened", false);
                // The flag is written at once, so the guide is shown on the first launch only.
                if (!hasOpened) {

                    intent.setClass(SplashActivity.this, GuideActivity.class);
                    SharedPreferences.Editor editor = sps.edit();
                    editor.putBoolean("hasOpened", true);
                    editor.commit();
                } else {
                    SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
                    int userID = sp.getInt("userid", -1);
                    // Without a stored user id the app opens the main screen without asking for a
                    // login.
                    if (-1 == userID) {
                        intent.setClass(SplashActivity.this, MainActivity.class);
                    } else {
                        boolean hasLogin = sp.getBoolean("key", false);
                        if (hasLogin) {
                            intent.setClass(SplashActivity.this, MainActivity.class);
                        } else {
                            intent.setClass(SplashActivity.this, LoginActivity.class);
                        }
                    }
                }
                startActivity(intent);
                // Finishing the splash keeps the back key from returning to it.
                finish();
            }
        });

        UpdateConfig.setDebug(true);
        // Turns on Umeng's update check configuration.
        UmengUpdateAgent.setUpdateCheckConfig(true);
        Log.e("dev", "youmen");

    }

}

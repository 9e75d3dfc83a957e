/*
 * Displays a support state text, a spirit level and four support images, all taken from the shared
 * CanInfo. The activity is registered with EventBus between onStart and onStop, and each CanInfo
 * event runs refreshView on the main thread. Between onResume and onPause it starts
 * SocketServerService and then stops it, so the service is requested only while the screen is in
 * the foreground. The back button is the only view with a click listener.
 */
package com.renvaza.hptmtp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvaza.hptmtp.R;
import com.renvaza.hptmtp.bean.CanInfo;
import com.renvaza.hptmtp.controller.CanInfoManager;
import com.renvaza.hptmtp.service.SocketServerService;
import com.renvaza.hptmtp.ui.view.SpiritLevelView;
import com.renvaza.hptmtp.utils.CanInfoHelp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SupportActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView mTvSupportState;
    private ImageView mIvLeftBefore;
    private ImageView mIvLeftAfter;
    private ImageView mIvRightBefore;
    private ImageView mIvRightAfter;
    private CanInfo mCanInfo;
    private ImageView mIvBack;
    private SpiritLevelView mSpiritLevelView;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SupportActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        findView();
        setClickEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(SupportActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(SupportActivity.this);
    }

    private void findView() {
        mTvSupportState = findViewById(R.id.tv_support_state);
        mSpiritLevelView = findViewById(R.id.spirit_level);
        mIvLeftBefore = findViewById(R.id.iv_left_before);
        mIvLeftAfter = findViewById(R.id.iv_left_after);
        mIvRightBefore = findViewById(R.id.iv_right_before);
        mIvRightAfter = findViewById(R.id.iv_right_after);
        mIvBack = findViewById(R.id.iv_back);
    }

    private void setClickEvent() {
        mIvBack.setOnClickListener(SupportActivity.this);
    }

    private void refreshView() {
        // The CanInfo is fetched once and cached, so later events read the same instance.
        if (mCanInfo == null) {
            mCanInfo = CanInfoManager.getInstance().getCanInfo();
        }

        String supportState = mCanInfo.getSupportState();
        int x = mCanInfo.getRotationX();
        int y = mCanInfo.getRotationY();
        boolean isLeftAfterSupport = mCanInfo.isLeftAfterSupport();
        boolean isLeftBeforeSupport = mCanInfo.isLeftBeforeSupport();
        boolean isRightAfterSupport = mCanInfo.isRightAfterSupport();
        boolean isRightBeforeSupport = mCanInfo.isRightBeforeSupport();

        mTvSupportState.setText(supportState);
        // Rotation values are divided by 10 before they reach the level, so a reading of 35
        // becomes 3.5f.
        mSpiritLevelView.setPointX(x / 10f);
        mSpiritLevelView.setPointY(y / 10f);
        // CanInfoHelp picks each image from the matching boolean. Left and right supports use
        // separate image choosers.
        mIvLeftBefore.setImageResource(CanInfoHelp.getLeftZhituiImage(isLeftBeforeSupport));
        mIvLeftAfter.setImageResource(CanInfoHelp.getLeftZhituiImage(isLeftAfterSupport));
        mIvRightBefore.setImageResource(CanInfoHelp.getRightZhituiImage(isRightBeforeSupport));
        mIvRightAfter.setImageResource(CanInfoHelp.getRightZhituiImage(isRightAfterSupport));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CanInfo event) {
        // The event payload is not used; refreshView reads the manager's CanInfo.
        refreshView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(this, SocketServerService.class);
        // The service is started on every resume. If it is already running, Android delivers
        // another start to the same instance rather than creating a new one.
        startService(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Intent intent = new Intent(this, SocketServerService.class);
        // A service that is still bound by another component keeps running until that binding
        // ends.
        stopService(intent);
    }

    @Override
    public void onClick(View view) {
        // Comparing the view reference is enough because only mIvBack was given this listener.
        if (view == mIvBack) {
            finish();
        }
    }
}

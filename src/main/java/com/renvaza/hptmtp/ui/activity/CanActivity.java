/*
 * Shows three status icons that always switch together between an OK and a broken image, based on
 * NetUtils.hasNetwork. The check runs once in onCreate and again on every CanInfo event posted on
 * EventBus while the screen is started. The back icon finishes the activity.
 */
package com.renvaza.hptmtp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.renvaza.hptmtp.R;
import com.renvaza.hptmtp.bean.CanInfo;
import com.renvaza.hptmtp.utils.NetUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CanActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Launches this screen with an explicit intent that carries no extras, started from the
     * caller's Context.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, CanActivity.class);
        context.startActivity(intent);
    }

    private Context mContext = this;

    // 通讯状态View
    private ImageView mIvState1;
    private ImageView mIvState2;
    private ImageView mIvState3;

    // 关闭
    private ImageView mIvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findView, because the lookups there return views from this
        // layout.
        setContentView(R.layout.activity_can);

        // 获取View
        findView();
        // 设置点击事件
        setClickEvent();
        // 刷新View
        refreshView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so events arrive only while the screen
        // is started. An event posted while it is stopped refreshes nothing until the next one
        // arrives.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取View
     */
    private void findView() {
        mIvState1 = findViewById(R.id.iv_state1);
        mIvState2 = findViewById(R.id.iv_state2);
        mIvState3 = findViewById(R.id.iv_state3);
        mIvBack = findViewById(R.id.iv_back);
    }

    /**
     * 设置点击事件
     */
    private void setClickEvent() {
        mIvBack.setOnClickListener(this);
    }

    /**
     * 刷新View
     */
    private void refreshView() {
        // One check drives all three icons, so they always show the same image.
        if (NetUtils.hasNetwork(mContext)) {
            mIvState1.setImageResource(R.mipmap.ic_ok);
            mIvState2.setImageResource(R.mipmap.ic_ok);
            mIvState3.setImageResource(R.mipmap.ic_ok);
        } else {
            mIvState1.setImageResource(R.mipmap.ic_break);
            mIvState2.setImageResource(R.mipmap.ic_break);
            mIvState3.setImageResource(R.mipmap.ic_break);
        }
    }

    /**
     * The CanInfo payload is never read; an event only triggers a fresh network check. MAIN
     * delivery keeps the image changes on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CanInfo event) {
        refreshView();
    }

    @Override
    public void onClick(View view) {
        if (view == mIvBack) {
            finish();
        }
    }
}

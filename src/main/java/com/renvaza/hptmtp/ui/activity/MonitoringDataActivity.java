/*
 * Shows monitoring values from the shared CanInfo and sends control commands through a bound
 * SocketServerService. onStart binds the service and registers with EventBus, and onStop undoes
 * both. While registered, each CanInfo event posted on the bus runs refreshView on the main
 * thread, which copies the values into the text views. The pre, next and start buttons each send a
 * CAN frame of length 8 with mCanId and a fixed payload, passing mHandler and a request code. The
 * reply handler then shows a toast or flips the start/pause state. Commands can go out only after
 * onServiceConnected has stored the service.
 */
package com.renvaza.hptmtp.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvaza.hptmtp.R;
import com.renvaza.hptmtp.bean.CanInfo;
import com.renvaza.hptmtp.controller.CanInfoManager;
import com.renvaza.hptmtp.service.SocketServerService;
import com.renvaza.hptmtp.utils.CanInfoHelp;
import com.renvaza.hptmtp.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MonitoringDataActivity extends Activity implements View.OnClickListener {
    private Context mContext = this;
    private TextView mNumberTv;
    private TextView mStateTv;
    private TextView mData1;
    private TextView mData2;
    private TextView mData3;
    private TextView mMinData1;
    private TextView mMinData2;
    private TextView mMinData3;
    private ImageView mStateLine;
    private ImageView mPreIv;
    private ImageView mStartIv;
    private ImageView mNextIv;
    private CanInfo mCanInfo;
    /**
     * CAN id used by every command sent from this screen.
     */
    private int mCanId = CanInfoHelp.MONITORING_PAGE_0x1B3;
    /**
     * Request codes come back as msg.what in mHandler, which tells replies apart only by this
     * value, so these codes must stay distinct.
     */
    private int requestCodePre = 0;
    private int requestCodeNext = 1;
    private int requestCodeStart = 2;
    private int requestCodePause = 3;
    /**
     * Payloads for the commands: pause is 0, start is 256 (16 * 16), pre is 512 and next is 1024.
     * Each nonzero payload is a single set bit, at bit 8, 9 and 10 in that order.
     */
    private long mPauseData = 0;
    private long mStartData = 16 * 16;
    private long mPreData = 32 * 16;
    private long mNextData = 64 * 16;

    /**
     * Changed only by the handler when a start or pause reply arrives, not by the click itself, so
     * a click that gets no reply leaves the toggle as it was.
     */
    private boolean mIsStart = false;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MonitoringDataActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitoring_data);

        initView();

    }

    private void initView() {
        mNumberTv = findViewById(R.id.tv_number);
        mStateTv = findViewById(R.id.tv_state);
        mData1 = findViewById(R.id.tv_data1);
        mData2 = findViewById(R.id.tv_data2);
        mData3 = findViewById(R.id.tv_data3);
        mMinData1 = findViewById(R.id.tv_min_data1);
        mMinData2 = findViewById(R.id.tv_min_data2);
        mMinData3 = findViewById(R.id.tv_min_data3);
        mStateLine = findViewById(R.id.iv_state_line);
        mPreIv = findViewById(R.id.iv_pre);
        mPreIv.setOnClickListener(this);

        mStartIv = findViewById(R.id.iv_start);
        mStartIv.setOnClickListener(this);

        mNextIv = findViewById(R.id.iv_next);
        mNextIv.setOnClickListener(this);

        findViewById(R.id.iv_back).setOnClickListener(this);


    }

    /**
     * Receives replies from sendCanData; msg.what is the request code of the command sent, or 111
     * when the socket is not connected, which shows "error".
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == requestCodePre) {
                CommonUtils.showToast(mContext, "pre");
            } else if (msg.what == requestCodeNext) {
                CommonUtils.showToast(mContext, "next");
            } else if (msg.what == requestCodeStart) {
                // Once this is true, the next click on iv_start sends the pause payload instead of
                // the start payload.
                mIsStart = true;
                mStartIv.setImageResource(R.mipmap.ic_start);
            } else if (msg.what == requestCodePause) {
                mIsStart = false;
                mStartIv.setImageResource(R.mipmap.ic_stop);
            } else {
                CommonUtils.showToast(mContext, "error");
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CanInfo event) {
        // The event object itself is ignored; refreshView reads the manager's CanInfo instead.
        refreshView();
    }

    private SocketServerService mSocketService;
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, SocketServerService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. mSocketService is set later
        // and asynchronously in onServiceConnected, so a click before then only shows the waiting
        // toast.
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This pairs with the bind and register in onStart, so the activity receives no events and
        // holds no binding while it is stopped.
        unbindService(mServiceConnection);
        EventBus.getDefault().unregister(this);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SocketServerService.MyBinder myBinder = (SocketServerService.MyBinder) service;
            mSocketService = myBinder.getServiceInstance();
        }
    };

    private void refreshView() {
        // The CanInfo is fetched once and then cached, so later refreshes read that same object.
        // New values appear only if the manager updates this instance in place.
        if (mCanInfo == null) {
            mCanInfo = CanInfoManager.getInstance().getCanInfo();
        }

        // Appending "" turns each value into its text form, whatever type the getter returns.
        mNumberTv.setText(mCanInfo.getNumber() + "");
        mStateTv.setText(mCanInfo.getState() + "");
        mData1.setText(mCanInfo.getData1() + "");
        mData2.setText(mCanInfo.getData2() + "");
        mData3.setText(mCanInfo.getData3() + "");
        mMinData1.setText(mCanInfo.getMinData1() + "");
        mMinData2.setText(mCanInfo.getMinData2() + "");
        mMinData3.setText(mCanInfo.getMinData3() + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_pre:
                if (socketIsNotNull()) {
                    mSocketService.sendCanData(mCanId, 8, mPreData, mHandler, requestCodePre);
                }
                break;
            case R.id.iv_next:
                if (socketIsNotNull()) {
                    mSocketService.sendCanData(mCanId, 8, mNextData, mHandler, requestCodeNext);
                }
                break;
            case R.id.iv_start:
                if (socketIsNotNull()) {
                    // The toggle sends payload 0 with requestCodePause when started, and payload
                    // 256 with requestCodeStart otherwise.
                    if (mIsStart) {
                        mSocketService.sendCanData(mCanId, 8, mPauseData, mHandler, requestCodePause);
                    } else {
                        mSocketService.sendCanData(mCanId, 8, mStartData, mHandler, requestCodeStart);
                    }
                }
                break;
            default:
        }
    }

    /**
     * Returns false and shows a waiting toast while the service is not yet bound; callers then
     * skip sending.
     */
    private boolean socketIsNotNull() {
        boolean flag = true;
        if (mSocketService == null) {
            CommonUtils.showToast(mContext, "正在连接SocketService,稍后重试！");
            flag = false;
        }
        return flag;
    }
}

/*
 * Shows live CanInfo values on three kinds of dial views and a set of text fields, plus a
 * Connected/Disconnected label. The label needs both mHasNetwork, which a broadcast receiver
 * registered for the whole life of the activity keeps updated, and the socket flag read from
 * MyApp. While the screen is started, it asks SocketServerService to run and subscribes to
 * EventBus. Each CanInfo event redraws everything from the object held in mCanInfo, and four
 * buttons open the other screens.
 */
package com.renvaza.hptmtp.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvaza.hptmtp.MyApp;
import com.renvaza.hptmtp.R;
import com.renvaza.hptmtp.bean.CanInfo;
import com.renvaza.hptmtp.controller.CanInfoManager;
import com.renvaza.hptmtp.service.SocketServerService;
import com.renvaza.hptmtp.ui.view.LittleDialView;
import com.renvaza.hptmtp.ui.view.MainDialView;
import com.renvaza.hptmtp.ui.view.NormalDialView;
import com.renvaza.hptmtp.utils.CalculateUtils;
import com.renvaza.hptmtp.utils.CanInfoHelp;
import com.renvaza.hptmtp.utils.NetUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity2 extends AppCompatActivity implements View.OnClickListener {

    private Context mContext = this;
    /**
     * Taken from CanInfoManager on the first refreshView and kept; event payloads are never stored
     * here, so every later refresh reads this same reference.
     */
    private CanInfo mCanInfo;

    // 网络是否有效
    private boolean mHasNetwork;

    // 广播接收者对象 作用（监听网络状况变化的）
    private BroadcastReceiver mNetworkChangeListener = new BroadcastReceiver() {
        // Each intent matches one of three actions, and each branch ends in refreshConnectionView.
        // A Wi-Fi state change sets the flag from the radio state alone, so ENABLING already
        // counts as having network. A Wi-Fi network change uses whether that network is CONNECTED,
        // and a connectivity change inspects the active network.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // If the extra is missing, the default 0 equals WIFI_STATE_DISABLING, so it reads
                // as no network. Any unlisted state leaves the flag unchanged but still refreshes
                // the label.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLING:
                        // wifi正在关闭
                        mHasNetwork = false;
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        // wifi已经关闭
                        mHasNetwork = false;
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        // wifi已经打开
                        mHasNetwork = true;
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        // wifi正在打开
                        mHasNetwork = true;
                        break;
                    default:
                        break;
                }
                refreshConnectionView();
            }
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Without network info, the flag and the label are left as they were.
                if (parcelableExtra != null) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    if (isConnected) {
                        mHasNetwork = true;
                    } else {
                        mHasNetwork = false;
                    }

                    refreshConnectionView();
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // Only an active network that is available, connected and whose extra info, without
                // its quotes, equals NetUtils.NETWORK_NAME counts. Any other network, or none at all,
                // clears the flag.
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null) {
                    if (activeNetInfo.isAvailable() && activeNetInfo.isConnected()) {
                        String extraInfo = activeNetInfo.getExtraInfo();
                        if (extraInfo != null && extraInfo.replace("\"", "").equals(NetUtils.NETWORK_NAME)) {
                            mHasNetwork = true;
                        } else {
                            mHasNetwork = false;
                        }
                    } else {
                        mHasNetwork = false;
                    }
                } else {
                    mHasNetwork = false;
                }
                refreshConnectionView();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. mHasNetwork is seeded before findView because findView ends in
        // refreshView, which reads it. setClickEvent comes after findView because it uses the
        // fields findView assigns.
        setContentView(R.layout.activity_main2);

        // 网络判断
        mHasNetwork = NetUtils.hasNetwork(mContext);

        // 获取View
        findView();

        // 注册监听网络状态
        IntentFilter intentFilter = new IntentFilter();
        // Registered here and unregistered in onDestroy, so network changes keep updating the flag
        // even while the screen is stopped.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mNetworkChangeListener, intentFilter);

        // 设置点击监听
        setClickEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mNetworkChangeListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service is started in every onStart, and a stop is requested in every onStop. onStop
        // also runs when a screen opened from here, such as CanActivity, covers this one.
        Intent intent = new Intent(MainActivity2.this, SocketServerService.class);
        startService(intent);

        // Events are received only between onStart and onStop. onStart does not redraw, so dials
        // stay as they were on return until the next CanInfo event.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Intent intent = new Intent(MainActivity2.this, SocketServerService.class);
        stopService(intent);

        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取的View
     */
    private MainDialView mIvIndicator;
    /**
     * Each dial is paired with a label: the dial gets a scaled or converted value, and the label
     * shows text built from the same reading.
     */
    private TextView mIvIndicatorLabel;
    private LittleDialView mIvIndicatorWendu;
    private TextView mIvIndicatorWenduLabel;
    private MainDialView mIvIndicator2;
    private TextView mIvIndicatorLabel2;
    private LittleDialView mIvIndicatorYouBiao;
    private TextView mIvIndicatorYouBiaoLabel;
    private NormalDialView mIvInstrument3;
    private TextView mIvIndicatorLabel3;
    private TextView mTvBengSongValue;
    private TextView mTvDanCiBengSongValue;
    private TextView mTvBengSongSuDuValue;
    private TextView mTvZongBengSongValue;
    private TextView mTvState1, mTvState2, mTvState3, mTvState4, mTvState5, mTvState6, mTvState7, mTvState8;
    private ImageButton mBtnCanBus, mBtnZhiTui, mBtnSetting;
    private TextView mTvConnection;

    /**
     * 获取View
     */
    private void findView() {
        mIvIndicator = findViewById(R.id.iv_indicator);
        mIvIndicatorLabel = findViewById(R.id.iv_cover_value1);
        mIvIndicatorWendu = findViewById(R.id.iv_indicator_wendu);
        mIvIndicatorWenduLabel = findViewById(R.id.iv_cover_value_wendu);
        mIvIndicator2 = findViewById(R.id.iv_indicator2);
        mIvIndicatorLabel2 = findViewById(R.id.iv_cover_value2);
        mIvIndicatorYouBiao = findViewById(R.id.iv_indicator_youbiao);
        mIvIndicatorYouBiaoLabel = findViewById(R.id.iv_cover_value_youbiao);
        mIvInstrument3 = findViewById(R.id.iv_indicator3);
        mIvIndicatorLabel3 = findViewById(R.id.tv_label2);
        mTvBengSongValue = findViewById(R.id.tv_bengsong_value);
        mTvDanCiBengSongValue = findViewById(R.id.tv_danci_bengsong_value);
        mTvBengSongSuDuValue = findViewById(R.id.tv_bengsong_sudu_value);
        mTvZongBengSongValue = findViewById(R.id.tv_zong_bengsong_value);
        mTvState1 = findViewById(R.id.tv_state1);
        mTvState2 = findViewById(R.id.tv_state2);
        mTvState3 = findViewById(R.id.tv_state3);
        mTvState4 = findViewById(R.id.tv_state4);
        mTvState5 = findViewById(R.id.tv_state5);
        mTvState6 = findViewById(R.id.tv_state6);
        mTvState7 = findViewById(R.id.tv_state7);
        mTvState8 = findViewById(R.id.tv_state8);
        mBtnCanBus = findViewById(R.id.btn_can_bus);
        mBtnZhiTui = findViewById(R.id.btn_zhitui);
        mBtnSetting = findViewById(R.id.btn_setting);
        // btn_monitoring gets this activity as its listener here, without keeping a field; the
        // other three buttons are wired in setClickEvent.
        findViewById(R.id.btn_monitoring).setOnClickListener(this);
        mTvConnection = findViewById(R.id.tv_connection);

        // 刷新View
        refreshView();
    }

    /**
     * 设置点击监听
     */
    private void setClickEvent() {
        mBtnZhiTui.setOnClickListener(this);
        mBtnCanBus.setOnClickListener(this);
        mBtnSetting.setOnClickListener(this);
    }

    /**
     * 刷新数据
     */
    private void refreshView() {
        refreshConnectionView();

        if (mCanInfo == null) {
            mCanInfo = CanInfoManager.getInstance().getCanInfo();
        }

        // Engine speed is divided by 100 for the dial, while the label shows the raw value. For
        // example, 1600 gives 16.0, which falls in (14.5, 17.5] and turns the dial yellow; 1800
        // gives 18.0, which turns it red; 1200 gives 12.0, which stays green.
        // 发动机转速
        float indicatorValue1 = mCanInfo.getEngineRotationSpeed() / 100f;

        // Dial radius is half the x420 dimension in pixels. It is set again on every refresh,
        // together with the values passed to setStartAndEnd.
        int width = getResources().getDimensionPixelSize(R.dimen.x420);
        int radius = width / 2;
        mIvIndicator.setRadius(radius);
        mIvIndicator.setStartAndEnd(144, 36);
        // 设置当前值
        if (indicatorValue1 < 0) {
            // Negative readings are clamped to 0 for the dial and so fall in the green band, while
            // the label below still shows the raw negative value.
            indicatorValue1 = 0;
        }
        mIvIndicator.setValue(indicatorValue1);
        // 设置对应颜色
        if (indicatorValue1 > 14.5 && indicatorValue1 <= 17.5) {
            mIvIndicator.setColor(Color.YELLOW);
        } else if (indicatorValue1 > 17.5) {
            mIvIndicator.setColor(Color.RED);
        } else {
            mIvIndicator.setColor(Color.GREEN);
        }
        // 刷新
        mIvIndicator.invalidate();
        // 设置中间的值
        mIvIndicatorLabel.setText(String.valueOf(mCanInfo.getEngineRotationSpeed()));

        // 温度
        int indicatorValue11 = CanInfoHelp.converterForTemperature(mCanInfo.getTemperature());

        // Temperature comes from CanInfoHelp.converterForTemperature and, unlike the other dials,
        // is not clamped at 0. The label appends °C to the converted value.
        int width1 = getResources().getDimensionPixelSize(R.dimen.x240);
        int radius1 = width1 / 2;
        mIvIndicatorWendu.setRadius(radius1);
        mIvIndicatorWendu.setStartAndEnd(210, 330);
        // 位置
        mIvIndicatorWendu.setValue(indicatorValue11);
        // 设置对应颜色
        if (indicatorValue11 < 50) {
            // Green below 50 and red from 50 up, the reverse of the oil dial below.
            mIvIndicatorWendu.setColor(Color.GREEN);
        } else {
            mIvIndicatorWendu.setColor(Color.RED);
        }
        // 刷新
        mIvIndicatorWendu.invalidate();
        // 设置中间的值
        mIvIndicatorWenduLabel.setText(indicatorValue11 + "°C");

        // Driver speed follows the same divide-by-100 scaling, zero clamp and colour bands as
        // engine speed, on the same x420-based radius.
        // 钻机转速
        float indicatorValue2 = mCanInfo.getDriverRotationSpeed() / 100F;

        int width2 = getResources().getDimensionPixelSize(R.dimen.x420);
        int radius2 = width2 / 2;
        mIvIndicator2.setRadius(radius2);
        mIvIndicator2.setStartAndEnd(144, 36);
        // 设置当前值
        if (indicatorValue2 < 0) {
            indicatorValue2 = 0;
        }
        mIvIndicator2.setValue(indicatorValue2);
        // 设置对应颜色
        if (indicatorValue2 > 14.5 && indicatorValue2 <= 17.5) {
            mIvIndicator2.setColor(Color.YELLOW);
        } else if (indicatorValue2 > 17.5) {
            mIvIndicator2.setColor(Color.RED);
        } else {
            mIvIndicator2.setColor(Color.GREEN);
        }
        // 刷新
        mIvIndicator2.invalidate();
        // 设置中间的值
        mIvIndicatorLabel2.setText(String.valueOf(mCanInfo.getDriverRotationSpeed()));

        // 油量
        int indicatorValue22 = CanInfoHelp.converterForOil(mCanInfo.getOil());

        int width3 = getResources().getDimensionPixelSize(R.dimen.x240);
        int radius3 = width3 / 2;
        mIvIndicatorYouBiao.setRadius(radius3);
        mIvIndicatorYouBiao.setStartAndEnd(210, 330);
        // 位置
        if (indicatorValue22 < 0) {
            indicatorValue22 = 0;
        }
        // The dial gets the converted oil value before the 100 cap below, so only the label is
        // capped. For example, 120 draws as 120 on the dial, picks green, and is labelled 100%.
        mIvIndicatorYouBiao.setValue(indicatorValue22);
        // 设置对应颜色
        if (indicatorValue22 < 50) {
            // Red below 50 and green from 50 up. The colour is picked before the cap, so capping
            // never changes it.
            mIvIndicatorYouBiao.setColor(Color.RED);
        } else {
            mIvIndicatorYouBiao.setColor(Color.GREEN);
        }
        if (indicatorValue22 > 100) {
            indicatorValue22 = 100;
        }
        // 刷新
        mIvIndicatorYouBiao.invalidate();
        // 设置中间的值
        mIvIndicatorYouBiaoLabel.setText(indicatorValue22 + "%");

        // 回转
        float indicatorValue3 = CanInfoHelp.converterForReturn(mCanInfo.getRotationAngle());
        // The rotation dial takes the converted angle clamped at 0, while the label shows the
        // unconverted angle formatted with the 0.0 pattern.
        int width4 = getResources().getDimensionPixelSize(R.dimen.x320);
        int radius4 = width4 / 2;
        mIvInstrument3.setRadius(radius4);
        mIvInstrument3.setStartAndEnd(232, 306);
        // 设置值
        if (indicatorValue3 < 0) {
            indicatorValue3 = 0;
        }
        mIvInstrument3.setValue(indicatorValue3);
        mIvInstrument3.invalidate();
        // 设置中间的值
        mIvIndicatorLabel3.setText("回转 " + CalculateUtils.retainedDecimalByString(mCanInfo.getRotationAngle(), "0.0") + "˚");

        // 状态值显示
        mTvState1.setText(mCanInfo.getControlWay());
        mTvState2.setText(mCanInfo.getEcoAndStop());
        mTvState3.setText(mCanInfo.getPump());
        mTvState4.setText(mCanInfo.getAccelerograph());
        mTvState5.setText(mCanInfo.getSway());
        mTvState6.setText(mCanInfo.getThermolysis());
        mTvState7.setText(mCanInfo.getReturn());
        mTvState8.setText(mCanInfo.getPump2());

        // 泵送量显示
        mTvZongBengSongValue.setText(CalculateUtils.retainedDecimalByString(mCanInfo.getAll() / 100f, "0.00") + "m³");
        // Like the total above, the single-pumping amount is divided by 100 and shown with two
        // decimals; for example, 12345 gives 123.45 m³. Speed and output below are shown
        // unconverted.
        mTvDanCiBengSongValue.setText(CalculateUtils.retainedDecimalByString(mCanInfo.getUnit() / 100f, "0.00") + "m³");
        mTvBengSongSuDuValue.setText(mCanInfo.getPumpUpSpeed() + "m/s");
        mTvBengSongValue.setText(mCanInfo.getOutputVolume() + "%");
    }

    private void refreshConnectionView() {
        // 如果wifi连接了，则再判断同CanBox是否连接成功
        boolean connected = ((MyApp) getApplication()).isSocketConnected();
        // Both conditions must hold. Wi-Fi up with the socket flag false, or the reverse, still
        // shows Disconnected with the red icon.
        if (mHasNetwork && connected) {
            mTvConnection.setText("Connected");
            mTvConnection.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_green, 0, 0, 0);
        } else {
            mTvConnection.setText("Disconnected");
            mTvConnection.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_red, 0, 0, 0);
        }
    }

    /**
     * The payload is ignored, since refreshView reads mCanInfo. MAIN delivery keeps these view
     * updates on the UI thread, whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CanInfo event) {
        refreshView();
    }

    @Override
    public void onClick(View view) {
        // Dispatch is by view id, so these four ids must match the views the listeners were set
        // on; any other id is ignored.
        switch (view.getId()) {
            case R.id.btn_can_bus:
                CanActivity.startActivity(mContext);
                break;
            case R.id.btn_monitoring:
                MonitoringDataActivity.startActivity(mContext);
                break;
            case R.id.btn_setting:
                SettingActivity.startActivity(mContext);
                break;
            case R.id.btn_zhitui:
                SupportActivity.startActivity(mContext);
                break;
            default:
                break;
        }
    }
}

/*
 * Lets the user pick the V7 or S9 car mode and edit the CAN box's host and port. onCreate binds
 * the views, then fills them from WebConfig and the static CanInfoHelp.CAR_MODE. save checks the
 * fields, writes the mode back to that static field and the address to WebConfig, and closes the
 * screen. The mode is never written to WebConfig, so it lasts only as long as that static field.
 */
package com.renvaza.hptmtp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.renvaza.hptmtp.R;
import com.renvaza.hptmtp.utils.CanInfoHelp;
import com.renvaza.hptmtp.utils.CommonUtils;
import com.renvaza.hptmtp.utils.WebConfig;

/**
 * Chooses the car mode and edits the CAN box's host and port; save keeps them only when the host
 * is not empty and the port is a number from 1 to 65535.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private RadioButton mRbV7;
    private RadioButton mRbS9;
    private EditText mEtIp;
    private EditText mEtPort;
    private ImageView mIvBack;
    private WebConfig mWebConfig;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * findView must run before refreshView, because refreshView writes into the views that
     * findView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        findView();
        refreshView();
    }

    private void findView() {
        mRbV7 = findViewById(R.id.rb_v7);
        mRbS9 = findViewById(R.id.rb_s9);
        mEtIp = findViewById(R.id.et_ip);
        mEtPort = findViewById(R.id.et_port);
        mIvBack = findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    /**
     * Any CAR_MODE other than S9 checks the V7 button. The port field shows 4001 when no port has
     * been saved.
     */
    private void refreshView() {
        mWebConfig = new WebConfig();
        if (CanInfoHelp.CAR_MODE.equals(CanInfoHelp.S9)) {
            mRbS9.setChecked(true);
        } else {
            mRbV7.setChecked(true);
        }
        mEtIp.setText(mWebConfig.getIp());
        mEtPort.setText(String.valueOf(mWebConfig.getPort()));
    }

    /**
     * An unparsable port becomes 0, so the single range check rejects it as well: " 4001 " passes
     * after trimming, while "abc" or "70000" shows invalid_address and keeps the screen open. The
     * car mode is set only after the address passes, so a rejected save changes nothing.
     */
    private void save() {
        String ip = mEtIp.getText().toString().trim();
        int port;
        try {
            port = Integer.parseInt(mEtPort.getText().toString().trim());
        } catch (NumberFormatException e) {
            port = 0;
        }
        if (ip.isEmpty() || port < 1 || port > 65535) {
            CommonUtils.showToast(this, getString(R.string.invalid_address));
            return;
        }
        CanInfoHelp.CAR_MODE = mRbS9.isChecked() ? CanInfoHelp.S9 : CanInfoHelp.V7;
        mWebConfig.save(ip, port);
        CommonUtils.showToast(this, getString(R.string.saved));
        finish();
    }

    @Override
    public void onClick(View view) {
        // Back is matched by reference because only the back view is kept in a field; save is
        // matched by id.
        if (view == mIvBack) {
            finish();
        } else if (view.getId() == R.id.btn_save) {
            save();
        }
    }
}

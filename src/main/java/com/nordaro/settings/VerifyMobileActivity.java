/*
 * Runs a two-step phone check. Tapping get_code validates the number and starts FwNavAsyn behind a
 * progress dialog. getPwNav handles the "pwnav" event: it clears the busy flag, stores a nonzero
 * uid and starts a 60-tick countdown on the get_code button. Tapping btn_verify_mobile then sends
 * uid and code through VerifyMobileSync. finishVerify handles the "yzmfindpwd" result and, on
 * success, opens ModifyPswActivity. The EventBus registration in initView pairs with the
 * unregister in onDestroy.
 */
package com.nordaro.settings;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordaro.net.FwNavAsyn;
import com.nordaro.net.PwNav;
import com.nordaro.net.SyncTaskBackInfo;
import com.nordaro.net.SyncTaskInfo;
import com.nordaro.net.VerifyMobileSync;
import com.nordaro.softkeyboard.R;
import com.nordaro.softkeyboard.SoftKeyboardApplication;
import com.nordaro.utils.StringUtil;
import com.nordaro.utils.ToastUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

@SuppressLint("HandlerLeak")
public class VerifyMobileActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText phoneNumberEd;
    /**
     * Refreshed from the input field on every click, so validation always uses the current text.
     */
    private String mobile;
    private TextView getCodeTv;
    private EditText codeEd;
    /**
     * 当前时候有任务在释放中..
     * */
    private boolean isGetValNum = false;
    protected ProgressDialog mDialog;
    private SoftKeyboardApplication appContext;
    /**
     * Stays empty until getPwNav receives a uid other than "0"; the verify button refuses to
     * proceed while it is empty.
     */
    private String uid = "";// 获取uid

    private String nav = "";// 获取nav
    private static final AtomicReference<AsyncTask<SyncTaskInfo, Integer, SyncTaskBackInfo>> mSyncThread = new AtomicReference<AsyncTask<SyncTaskInfo, Integer, SyncTaskBackInfo>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(this.getResources().getString(R.string.title_activity_verify_mobile));
        initView();
    }

    /**
     * Registers with EventBus here, so both subscribers can receive events until onDestroy
     * unregisters them.
     */
    public void initView() {
        appContext = (SoftKeyboardApplication) getApplicationContext();
        EventBus.getDefault().register(this);
        this.phoneNumberEd = findViewById(R.id.mobile_verify);
        this.codeEd = findViewById(R.id.code);// 手机验证码
        this.getCodeTv = findViewById(R.id.get_code);
        this.getCodeTv.setOnClickListener(this);
        findViewById(R.id.btn_verify_mobile).setOnClickListener(this);

    }

    /**
     * 获取手机验证码
     * */
    @Subcriber(tag = "pwnav")
    private void getPwNav(PwNav pwnav) {
        // 有任务释放出来，去掉正在释放中的标识这样这边的按钮就恢复可点击状态
        isGetValNum = false;
        // Closes the dialog opened by showProgressDialg when the request started.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        ToastUtils.showToast(VerifyMobileActivity.this, pwnav.message);
        if (!pwnav.uid.equals("0")) {// uid为非0时表示正确的情况
            // 有领到任务，说明可以发送短信了，此时修改领取验证码按钮状态
            uid = pwnav.uid;
            // Resets the countdown and sends the first tick at once, so a fresh code request
            // always restarts from 60.
            time = 60;
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Any earlier dialog is dismissed first, so at most one progress dialog is shown.
     */
    public void showProgressDialg(String text) {
        if (mDialog != null)
            mDialog.dismiss();
        mDialog = new ProgressDialog(VerifyMobileActivity.this);
        mDialog.setMessage(text);
        mDialog.show();
    }

    public void dissmisProgressDialg() {
        if (mDialog != null)
            mDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        mobile = this.phoneNumberEd.getText().toString().trim();
        switch (v.getId()) {
            // The checks run in order: missing uid, then empty code, then empty phone. The first
            // one that fails shows its toast and stops.
            case R.id.btn_verify_mobile:
                // 开始验证手机验证码
                if (uid.equals("")) {
                    ToastUtils.showToast(VerifyMobileActivity.this, getString(R.string.notget_userinfo));
                    return;
                }
                if (StringUtil.isEmpty(codeEd.getText().toString().trim())) {
                    ToastUtils.showToast(VerifyMobileActivity.this, R.string.auth_code_isnull);
                    return;
                }
                if (StringUtil.isEmpty(mobile)) {
                    ToastUtils.showToast(VerifyMobileActivity.this, R.string.phone_isnull);
                    return;
                }
                new VerifyMobileSync(uid, codeEd.getText().toString().trim(), appContext).execute("");
                break;
            // This path rejects an empty number, a badly formatted number, or a request already in
            // flight.
            case R.id.get_code:

                if (StringUtil.isEmpty(mobile)) {
                    ToastUtils.showToast(VerifyMobileActivity.this, R.string.phone_isnull);
                    return;
                }
                if (!StringUtil.isMobileNO(mobile)) {
                    ToastUtils.showToast(VerifyMobileActivity.this, R.string.phone_is_wrong_format);
                    return;
                }
                // 异步获取手机验证码
                // 控制当前状态如果正在释放中不允许点击
                if (isGetValNum) {
                    ToastUtils.showToast(VerifyMobileActivity.this, getString(R.string.geting_val));
                    return;
                }

                // Set before the request, so further taps show the geting_val toast until getPwNav
                // clears the flag.
                isGetValNum = true;
                showProgressDialg(getString(R.string.release_task));
                // 拿任务
                FwNavAsyn fwNavAsyn = new FwNavAsyn(mobile, "", appContext, this);
                fwNavAsyn.execute("");

                break;
            default:
                break;
        }
    }

    /** 任务剩余的时间 */
    int time = 60;
    /**
     * Drives the countdown one message per second, rescheduling itself until time reaches 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The counter is decremented before it is shown. Starting from 60, the first tick
            // shows 59; the tick that finds time at 1 drops it to 0 and re-enables the button,
            // after about 59 seconds.
            time--;
            if (time <= 0) {
                getCodeTv.setEnabled(true);
                getCodeTv.setClickable(true);
                getCodeTv.setText(R.string.get_code);
            } else {
                getCodeTv.setEnabled(false);
                getCodeTv.setClickable(false);
                String seconds = getString(R.string.second_send_again);
                getCodeTv.setText(time + seconds);
                handler.sendEmptyMessageDelayed(0, 1000);
            }

        }
    };

    /**
     * The result carries a JSON object whose "data" field is itself a JSON string with a "code"
     * field. "1" means success, "-13" and "-14" get their own messages, and any other code is
     * ignored without feedback; a result that cannot be read shows the failure text.
     */
    @Subcriber(tag = "yzmfindpwd")
    private void finishVerify(String result) {
        Log.e("FindPasswordActivity", "result=" + result);
        try {
            JSONObject obj = new JSONObject(result);
            // "data" holds a JSON string, not an object, so it is parsed a second time.
            JSONObject jsonData = new JSONObject(obj.getString("data"));
            String code = jsonData.getString("code");
            // A missing "code" key throws and goes to the catch; this branch handles an empty
            // value.
            if (code == null || code.equals("")) {
                ToastUtils.showToast(VerifyMobileActivity.this, getString(R.string.yanzhengmabudui));
                return;
            }
            if (code.equals("1")) {// 表示验证码 正确 无误
                // On success, the uid and the trimmed phone are passed on, and this activity
                // finishes so Back does not return here.
                Intent intent = new Intent(VerifyMobileActivity.this, ModifyPswActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("mobile", phoneNumberEd.getText().toString().trim());
                startActivity(intent);
                finish();

            } else if (code.equals("-13")) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.yanzhengmaguoqi));
            } else if (code.equals("-14")) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.yanzhengmabudui));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showToast(VerifyMobileActivity.this, getString(R.string.verify_failed));
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no tick updates the views after destruction.
        handler.removeMessages(0);
        dissmisProgressDialg();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.finish();
        return super.onSupportNavigateUp();
    }
}

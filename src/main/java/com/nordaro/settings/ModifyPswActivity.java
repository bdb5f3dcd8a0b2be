/*
 * Sets a new password for the user given by the "uid" and "mobile" intent extras. onClick checks
 * the two entries, and resetPwd then starts ModifyPswAsyn and shows a progress dialog. The result
 * comes back as a PwNav over EventBus under the "modifyPw" tag. There, modify clears the busy
 * flag, closes the dialog and shows a toast for the outcome. The activity registers with EventBus
 * in initView and unregisters in onDestroy.
 */
package com.nordaro.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.nordaro.net.ModifyPswAsyn;
import com.nordaro.net.PwNav;
import com.nordaro.softkeyboard.R;
import com.nordaro.softkeyboard.SoftKeyboardApplication;
import com.nordaro.utils.Afinal;
import com.nordaro.utils.StringUtil;
import com.nordaro.utils.ToastUtils;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

public class ModifyPswActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Read from the launching intent; getStringExtra gives null when an extra is absent. The
     * values are passed unchanged to ModifyPswAsyn.
     */
    private String uid;
    private String mobile;
    private EditText etPsw1;
    private EditText etPsw2;
    /**
     * Set when a request is sent and cleared when its result event arrives, so repeated taps send
     * only one request.
     */
    private boolean isReset = false;

    private SoftKeyboardApplication appContext;
    protected ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_psw);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.title_activity_modify_psw));

        initView();
    }

    private void initView() {
        EventBus.getDefault().register(this);
        appContext = (SoftKeyboardApplication) getApplicationContext();
        uid  = getIntent().getStringExtra("uid");
        mobile = getIntent().getStringExtra("mobile");

        etPsw1 = findViewById(R.id.psw_first);
        etPsw2 = findViewById(R.id.psw_second);
        findViewById(R.id.btn_modify_psw).setOnClickListener(ModifyPswActivity.this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_modify_psw) {
            // The checks stop at the first failure and show a toast. The order is: new password
            // empty, length outside 6 to 15, confirmation empty, the two entries differ,
            // StringUtil.checkPassword rejects it, no network.
            if (StringUtil.isEmpty(etPsw1.getText().toString().trim())) {
                ToastUtils.showToast(this, R.string.new_pwd_isnull);
                return;
            }

            // Length is measured after trim and both bounds are inclusive. For example, "12345 "
            // trims to 5 characters and is rejected, 15 characters pass and 16 fail.
            if (etPsw1.getText().toString().trim().length() < 6 || etPsw1.getText().toString().trim().length() > 15) {
                ToastUtils.showToast(this, R.string.pwd_too_lang);
                return;
            }

            if (TextUtils.isEmpty(etPsw2.getText().toString().trim())) {
                ToastUtils.showToast(this, R.string.input_pwd2);
                return;
            }

            // Both entries are compared after trimming, so trailing spaces in either field do not
            // count as a mismatch.
            if (!etPsw1.getText().toString().trim().equals(etPsw2.getText().toString().trim())) {
                ToastUtils.showToast(this, R.string.pw1_eqauls_pwd2);
                return;
            }

            if (!StringUtil.checkPassword(etPsw1.getText().toString().trim())) {
                etPsw1.requestFocus();
                ToastUtils.showToast(this, R.string.pwd_wrong_format);
                return;
            }

            if (Afinal.isTipNoNetWork(this)) {
                return;
            }

            resetPwd();
        }
    }

    public void showProgressDialg(String title){
        //弹出等待对话框
        if (mDialog!=null) {
            mDialog.dismiss();
        }
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(title);
        mDialog.show();
    }


    @Subcriber(tag = "modifyPw")
    private void modify(PwNav pwNav) {
        // The busy flag and the dialog are reset before the result is examined, so every outcome
        // allows another attempt.
        isReset = false;
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        // The result code travels in the uid field. "1" means success and closes the screen; -1,
        // -7, -20 and -21 each have their own message. Anything else, including null, falls
        // through to the general failure toast.
        if ("1".equals(pwNav.uid)) {   // 勿修改修改，返回值的标示
            // 修改成功，关闭当前页面
            ToastUtils.showToast(ModifyPswActivity.this, getString(R.string.modify_pw_success));
            finish();
        } else if ("-1".equals(pwNav.uid)) {
            ToastUtils.showToast(ModifyPswActivity.this,getString(R.string.old_pw_error));
        } else if ("-7".equals(pwNav.uid)) {
            ToastUtils.showToast(ModifyPswActivity.this, getString(R.string.no_effect_recorder));
        } else if ("-20".equals(pwNav.uid)) {
            ToastUtils.showToast(ModifyPswActivity.this, getString(R.string.new_and_old_cannot_same));
        } else if ("-21".equals(pwNav.uid)){
            ToastUtils.showToast(ModifyPswActivity.this, getString(R.string.donatic_pw_error));
        } else {
            ToastUtils.showToast(ModifyPswActivity.this, getString(R.string.modify_pw_faild));
        }
    }

    private void resetPwd() {
        if (isReset) {  // 避免重复请求服务器
            return ;
        }

        // Sends the trimmed text, which is the same value checked in onClick.
        ModifyPswAsyn async = new ModifyPswAsyn(uid,
                etPsw1.getText().toString().trim(),
                mobile,
                appContext, this);
        async.execute("");
        isReset = true;
        showProgressDialg(getString(R.string.modifying_pwd));
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}

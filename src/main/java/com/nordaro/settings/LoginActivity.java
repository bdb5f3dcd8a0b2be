/*
 * Login screen that checks a username and password, starts LoginAsyn and then waits for the result
 * to arrive over EventBus. Its three third-party buttons are passed on to Authorize.authorize.
 * initViews registers the activity with EventBus and onDestroy unregisters it, so result events
 * reach it only while the screen exists. The isLogin flag blocks a second request until a
 * "finishlogin" or "finishloginthird" event arrives. That handler dismisses the progress dialog,
 * restores the button text and shows a toast for the result code. The username and password fields
 * are prefilled from SharedPreferenceUtil.
 */
package com.nordaro.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaro.net.LoginAsyn;
import com.nordaro.softkeyboard.R;
import com.nordaro.softkeyboard.SoftKeyboardApplication;
import com.nordaro.utils.Afinal;
import com.nordaro.utils.SharedPreferenceUtil;
import com.nordaro.utils.SoftInputUtil;
import com.nordaro.utils.StringUtil;
import com.nordaro.utils.ToastUtils;
import com.nordaro.utils.ViewFinder;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private SoftKeyboardApplication appContext;
    /**
     * True from the moment a password login is sent until its result event arrives. login(name,
     * password, app) returns at once while it is set.
     */
    private boolean isLogin = false;

    EditText etUsername;
    EditText etPassword;
    TextView btnFindPW;
    LinearLayout btRegister;
    Button btnLogin;
    LoginAsyn loginAsyn;
    private static final int TOLOGIN = 110;
    ImageView weixin;
    ImageView qq;
    ImageView sina;

    SharedPreferences userInfo = null;

    private Context mContext;
    /**
     * At most one dialog exists at a time: showProgressDialg dismisses any earlier one before
     * creating a new one, and onDestroy dismisses the last.
     */
    protected ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.title_activity_login));
        mContext = this;
        initViews();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    public void initViews() {
        isLogin = false;
        // Registration here is paired with the unregister call in onDestroy. EventBus finds the
        // subscriber methods below through their @Subcriber tags.
        EventBus.getDefault().register(this);
        appContext = (SoftKeyboardApplication) getApplication();
        etUsername = findViewById(R.id.username_login);
        etPassword = findViewById(R.id.psw_login);
        btnFindPW = findViewById(R.id.psw_forget);
        btnLogin = findViewById(R.id.btn_login);
        btRegister = findViewById(R.id.reg_login);
        weixin = findViewById(R.id.weChat_login);
        qq = findViewById(R.id.qq_login);
        sina = findViewById(R.id.sina_login);

        btnFindPW.setOnClickListener(this);
        btRegister.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

        // 加入事件监听
        sina.setOnClickListener(this);
        qq.setOnClickListener(this);
        weixin.setOnClickListener(this);
        ViewFinder.bindDarkTouchListener(qq, sina, weixin);

        userInfo = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        etUsername.setText(SharedPreferenceUtil.getUsername(this));
        etPassword.setText(SharedPreferenceUtil.getPassword(this));

        etUsername.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Emptying the username also clears the password field, so a prefilled stored password
            // is not left behind next to a blank name.
            @Override
            public void afterTextChanged(Editable s) {
                if (etUsername.getText().toString().trim().length() == 0) {
                    etPassword.setText("");
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.reg_login:
                intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.psw_forget:
                intent = new Intent(LoginActivity.this,
                        VerifyMobileActivity.class);
                startActivity(intent);
                break;
            // The checks run in order: hide the keyboard, then test for an empty name, an empty
            // password, the password format and the network. The first failure shows a toast and
            // stops. Values are trimmed first, so a name of only spaces counts as empty.
            case R.id.btn_login:
                SoftInputUtil.hideSoftInput(this);
                String name = etUsername.getText().toString().trim();
                String pwd = etPassword.getText().toString().trim();
                if (StringUtil.isEmpty(name)) {
                    ToastUtils.showToast(this, getString(R.string.username_isnull));
                    return;
                }
                if (StringUtil.isEmpty(pwd)) {
                    ToastUtils.showToast(this, getString(R.string.password_isnull));
                    return;
                }
                if (!StringUtil.checkPassword(pwd)) {
                    etPassword.requestFocus();
                    ToastUtils.showToast(this, getString(R.string.pwd_wrong_format));
                    return;
                }
                if (Afinal.isTipNoNetWork(LoginActivity.this)) {
                    return;
                }

                //请求登陆接口
                login(name, pwd, appContext);
                break;
            case R.id.sina_login:
                // Passing null means Authorize shows no progress dialog for this sign-in.
                Authorize.authorize(this, 2, null);
                break;
            case R.id.qq_login:
                Authorize.authorize(this, 1, null);
                break;
            case R.id.weChat_login:
                Authorize.authorize(this, 3, null);
                break;
            default:
                break;
        }
    }

    //登陆接口
    public void login(String name, String password, SoftKeyboardApplication app) {
        // Does nothing while a request is pending or when either argument is empty. Otherwise it
        // starts the task, sets isLogin and opens the progress dialog.
        if (isLogin)
            return;
        if (!name.equals("") && !password.equals("")) {
            loginAsyn = new LoginAsyn(name, password, app, this);
            loginAsyn.execute("");
            // The label follows the stored logining flag from SharedPreferenceUtil at this moment,
            // not isLogin.
            btnLogin.setText(getString(SharedPreferenceUtil.getIsLogining(LoginActivity.this) ? R.string.logining
                    : R.string.login));
            isLogin = true;
            showProgressDialg(getString(R.string.string_logining));
        }
    }

    public void showProgressDialg(String title) {
        //弹出等待对话框
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(title);
        mDialog.show();
    }
    /**
     * Receives the login result code as a string. The dialog, label and isLogin are reset first so
     * that any outcome lets the user try again. "1" shows a success toast and closes the screen.
     * -1, -2, -3, -12, -14, -15 and -23 all show the same landfail_2 message, and any other string
     * shows the general failure message.
     */
    @Subcriber(tag = "finishlogin")
    private void login(String result) {

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        btnLogin.setText(getString(R.string.login));
        isLogin = false;

        if (result.equals("1")) {
            ToastUtils.showToast(this, getString(R.string.login_success));
            finish();
        } else if (result.equals("-1")) {
            ToastUtils.showToast(this, getString(R.string.landfail_2));
        } else if (result.equals("-2")) {
            ToastUtils.showToast(this, getString(R.string.landfail_2));
        } else if (result.equals("-3")) {
            ToastUtils.showToast(this, getString(R.string.landfail_2));
        } else if (result.equals("-12")) {
            ToastUtils.showToast(this, getString(R.string.landfail_2));
        } else if (result.equals("-14")) {
            ToastUtils.showToast(this, getString(R.string.landfail_2));
        } else if (result.equals("-15")) {
            ToastUtils.showToast(this, getString(R.string.landfail_2));
        } else if (result.equals("-23")) {
            ToastUtils.showToast(this, getString(R.string.landfail_2));
        } else {
            ToastUtils.showToast(this, getString(R.string.login_faild));
        }
    }
    /**
     * Third-party results are handled exactly like password-login results.
     */
    @Subcriber(tag = "finishloginthird")
    private void loginThird(String result) {
        login(result);
    }

    @Override
    protected void onResume() {
        // Refreshes the button label from the stored logining flag each time the screen comes back
        // to the foreground.
        btnLogin.setText(getString(SharedPreferenceUtil.getIsLogining(LoginActivity.this) ? R.string.logining
                : R.string.login));
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}

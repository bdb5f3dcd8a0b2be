/*
 * Runs a phone-number registration screen with two steps, each of which starts background work and
 * gets its answer back through EventBus events. Pressing get_code validates the number, disables
 * the button and starts a lookup whose "getpwduserinfo" event either stops the flow or calls
 * getValNum. That method starts a code request guarded by the static mSyncThread slot, and on
 * success its listener starts a 60-second resend countdown. Pressing register checks the fields,
 * runs RegisterAsyn and shows a dialog until the "regist" event reaches finishRegist, which maps
 * the returned code to a message or closes with RESULT_OK. EventBus registration happens in
 * initView and is paired with unregistration in onDestroy.
 */
package com.nordaro.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.nordaro.net.GetValNum;
import com.nordaro.net.GetValNumSyncTask;
import com.nordaro.net.GetValNumSyncTaskBean;
import com.nordaro.net.ISyncListener;
import com.nordaro.net.PwdGetUserInfoSync;
import com.nordaro.net.RegisterAsyn;
import com.nordaro.net.SyncTaskBackInfo;
import com.nordaro.net.SyncTaskInfo;
import com.nordaro.softkeyboard.R;
import com.nordaro.softkeyboard.SoftKeyboardApplication;
import com.nordaro.utils.AppConfig;
import com.nordaro.utils.AppException;
import com.nordaro.utils.AppUtils;
import com.nordaro.utils.SoftInputUtil;
import com.nordaro.utils.StringUtil;
import com.nordaro.utils.ToastUtils;
import com.nordaro.utils.URLs;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    SharedPreferences regInfo;
    private EditText etPhoneNum, etPassword1, etPassword2, etValNum;
    public boolean isSaveEmail = true;
    private SoftKeyboardApplication appContext;
    /**
     * True while a code request started by this instance is running; getValNum returns early while
     * it is set, and both listener end callbacks clear it.
     */
    private boolean isGetValNum = false;
    protected ProgressDialog mDialog;
    /**
     * True from the moment RegisterAsyn is started until the "regist" event arrives, so repeated
     * register taps in between start no second request.
     */
    private boolean isReg;

    //服务协议
    private boolean mIsCheckBoxFwxy=true;
    private TextView  mTvFuwuxieyi;

    /**
     * Static, so one slot is shared by every instance of this activity: getValNum claims it with
     * compareAndSet(null, task), and the listener releases it only while it still holds that same
     * task.
     */
    private static final AtomicReference<AsyncTask<SyncTaskInfo, Integer, SyncTaskBackInfo>> mSyncThread = new AtomicReference<>();

    // 定时器
    int time = 60;//发送验证码等待时间

    /**
     * Each tick decrements time first, then either ends the countdown or shows the remaining
     * seconds and posts the next tick one second later. For example, after onSyncEnd sets 60, the
     * first tick shows 59, and the tick that brings time to 0 re-enables the button about 60
     * seconds after the start.
     */
    private Handler countdownHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            time--;
            //按钮状态改变
            if (time <= 0) {
                getCodeTv.setEnabled(true);
                getCodeTv.setClickable(true);
                getCodeTv.setText(R.string.get_code);
            } else {
                getCodeTv.setEnabled(false);
                getCodeTv.setClickable(false);
                String str = getString(R.string.second_send_again);
                getCodeTv.setText(time + str);
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        };
    };

    private int number = 180;//重新获取验证码倒计时秒数

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getCodeTv.setEnabled(true);
                    getCodeTv.setText(getString(R.string.getauthcode));
                    break;
                case 2:
                    //后台线程每秒刷新一次倒计时
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (number >= 0) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getCodeTv.setBackgroundResource(R.drawable.shape_bg_get_vali_num_count);
                                        getCodeTv.setText(getString(R.string.get_again) + "(" + number + ")");
                                        getCodeTv.setClickable(false);
                                    }
                                });
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                number--;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    number = 180;
                                    getCodeTv.setEnabled(true);
                                    getCodeTv.setClickable(true);
                                    getCodeTv.setText(R.string.getauthcode);
                                    getCodeTv.setBackgroundResource(R.drawable.shape_bg_get_vali_num);
                                }
                            });
                        }
                    }).start();
                    break;
                default:
                    break;
            }
        }
    };

    private TextView mRegLogin,getCodeTv;
    private GetValNumSyncTask getValNumSyncTask;
    /**
     * Refreshed from the phone field at the start of every click, so each branch of onClick sees
     * the current text.
     */
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.title_activity_register));
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        EventBus.getDefault().register(this);
        appContext = (SoftKeyboardApplication) getApplicationContext();
        findViewById(R.id.btn_register).setOnClickListener(this);
        getCodeTv = findViewById(R.id.get_code);
        getCodeTv.setOnClickListener(this);

        etPhoneNum = findViewById(R.id.mobile_reg);
        etPassword1 = findViewById(R.id.psw_first_reg);
        etPassword2 = findViewById(R.id.second_psw_reg);
        etValNum = findViewById(R.id.code);
        mTvFuwuxieyi=findViewById(R.id.tv_fuwuxieyi);
        mTvFuwuxieyi.setOnClickListener(this);

        CheckBox checkBoxFwxy=findViewById(R.id.checkBox);
        checkBoxFwxy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsCheckBoxFwxy=isChecked;
            }
        });
    }


    @Override
    public void onClick(View v) {
        // All inputs are read and trimmed for every click, including the agreement link, before
        // the switch picks the action.
        final String password1 = etPassword1.getText().toString().trim();
        final String password2 = etPassword2.getText().toString().trim();
        final String valNum = etValNum.getText().toString().trim();
        mobile = etPhoneNum.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_register:
                // The second password is checked before checkRegisterInput, so the first password's
                // empty check there only runs once both match.
                if(TextUtils.isEmpty(etPassword2.getText().toString().trim())){
                    ToastUtils.showToast(this, R.string.input_pwd2);
                    return;
                }
                if(!etPassword1.getText().toString().trim().equals(etPassword2.getText().toString().trim())){
                    ToastUtils.showToast(this, R.string.pw1_eqauls_pwd2);
                    return;
                }
                // mIsCheckBoxFwxy starts as true, so this blocks registration only after the user
                // unticks the box.
                if(!mIsCheckBoxFwxy){
                    showRegErrorToast(getString(R.string.fuwuxieyi_toast));
                    return;
                }
                SoftInputUtil.hideSoftInput(RegisterActivity.this);
                // The number is stored in AppConfig before checkRegisterInput runs, so it is saved
                // even when validation then rejects it.
                AppConfig.getAppConfig(this).set("mobileNO", mobile);
                String username = mobile;
                if (checkRegisterInput(username, mobile, password1, valNum)) {
                    if (isReg)
                        return;
                    //简化：用户名等于手机号码
                    username = mobile;
                    // The result is not returned by execute; it comes back as a "regist" EventBus
                    // event handled by finishRegist.
                    RegisterAsyn asyn = new RegisterAsyn(username, mobile, password1, "", "0", "", "0", "3", System.currentTimeMillis() + "", valNum, appContext, this);
                    asyn.execute("");
                    // isReg and the progress dialog both stay set until finishRegist clears them.
                    isReg = true;
                    showProgressDialg(getString(R.string.reging));
                }
                break;
            case R.id.get_code:
                SoftInputUtil.hideSoftInput(RegisterActivity.this);
                // An empty or badly formatted number re-enables getCodeTv and stops before any
                // request is made.
                if (StringUtil.isEmpty(mobile)) {
                    showRegErrorToast(getString(R.string.phone_isnull));
                    getCodeTv.setEnabled(true);
                    return;
                } else {
                    if (!isMobileNo(mobile)) {
                        showRegErrorToast(getString(R.string.phone_is_wrong_format));
                        getCodeTv.setEnabled(true);
                        return;
                    }
                }
                // Stays disabled until getPwduserinfo receives the lookup result and re-enables
                // it.
                getCodeTv.setEnabled(false);
                // The lookup's answer arrives as a "getpwduserinfo" EventBus event rather than as
                // a return value.
                PwdGetUserInfoSync pwdGetUserInfoSync = new PwdGetUserInfoSync(mobile, appContext);
                pwdGetUserInfoSync.execute("");
                break;
            case R.id.tv_fuwuxieyi:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URLs.URL_FUWUXIEYI)));
                break;
        }
    }

    /**
     * Any dialog already held is dismissed before a new one replaces it, so mDialog always refers
     * to the latest dialog and later dismissals reach it.
     */
    public void showProgressDialg(String msg) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(msg);
        mDialog.show();
    }

    /**
     * Clears isReg and the dialog before looking at the result, so a new attempt is possible
     * whatever the outcome. A null or empty result counts as a failure.
     */
    @Subcriber(tag = "regist")
    private void finishRegist(String obj) {
        isReg = false;
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (obj == null || obj.equals("")) {
            ToastUtils.showToast(RegisterActivity.this, getString(R.string.reg_failed));
            return;
        }
        // Success returns the phone field's text to the caller under "username" and closes the
        // screen.
        if (obj.equals("1")) {
            ToastUtils.showToast(RegisterActivity.this, R.string.reg_success);
            Intent intent = new Intent();
            intent.putExtra("username", etPhoneNum.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Each known code selects its own message; "-7" and "-11" share one string, and any
            // code not listed falls back to reg_failed.
            if (obj.equals("-1")) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.name_invalidate));
            } else if (obj.equals("-2")) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.baohanburongxudeciyu));
            } else if (obj.equals("-3")) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.yonghumingyijingcunzai));
            } else if (obj.equals("-4")) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.emailgesiyouwu));
            } else if (obj.equals("-5")) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.emailburongyuzhuce));
            } else if (obj.equals("-6")) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.gaiemaiyijingbeizhuce));
            } else if (obj.equals("-7")) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.gaishoujihaoyijingbeizhucele));
            } else if (obj.equals("-8")) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.yanzhengmaguoqi));
            } else if (obj.equals("3")) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.disanfagnyijingbeizhuce));
            } else if (obj.equals("-10")) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.gaishoujihaogesicuowu));
            } else if (obj.equals("-11")) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.gaishoujihaoyijingbeizhucele));
            } else if (obj.equals("-14")) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.yanzhengmabudui));
            } else {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.reg_failed));
            }
        }
    }

    /**
     * Builds a request carrying the phone number with operation type "1" and hands
     * getValNumListener to the task. Two guards apply in turn: this instance's isGetValNum flag
     * and then the shared mSyncThread slot.
     */
    private void getValNum(String phoneNum) {
        if (isGetValNum) {
            return;
        }
        SyncTaskInfo syncTaskInfo = new SyncTaskInfo(null);
        GetValNumSyncTaskBean getValNumSyncTaskBean = new GetValNumSyncTaskBean();
        getValNumSyncTaskBean.setUserinfo(phoneNum);
        getValNumSyncTaskBean.setOperationtype("1");
        syncTaskInfo.setData(getValNumSyncTaskBean);
        getValNumSyncTask = new GetValNumSyncTask(appContext, getValNumListener);
        // If another request already holds the slot, no task starts and no dialog shows.
        if (mSyncThread.compareAndSet(null, getValNumSyncTask)) {
            isGetValNum = true;
            getValNumSyncTask.execute(syncTaskInfo);
            showProgressDialg(getString(R.string.loading));
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one toast and, for phone
     * and password problems, moving focus to that field. A checkUsername failure shows the same
     * phone-format message as a bad number. Returns true only when every check passes, the last
     * being network connectivity.
     */
    private boolean checkRegisterInput(String username, String phoneNum, String psw, String valNum) {
        boolean isChk = false;
        if (!StringUtil.checkUsername(username)) {
            showRegErrorToast(getString(R.string.phone_is_wrong_format));
        } else if (TextUtils.isEmpty(phoneNum)) {
            etPhoneNum.requestFocus();
            showRegErrorToast(getString(R.string.phone_isnull));
        } else if (!isMobileNo(phoneNum)) {
            etPhoneNum.requestFocus();
            showRegErrorToast(getString(R.string.phone_is_wrong_format));
        } else if (TextUtils.isEmpty(psw)) {
            etPassword1.requestFocus();
            showRegErrorToast(getString(R.string.password_isnull));
        } else if (!StringUtil.checkPassword(psw)) {
            etPassword1.requestFocus();
            showRegErrorToast(getString(R.string.pwd_wrong_format));
        } else if (!StringUtil.checkYZM(valNum)) {
            showRegErrorToast(getString(R.string.auth_code));
        } else if (!AppUtils.isNetworkConnected(this)) {
            showRegErrorToast(getString(R.string.connect_internet));
        } else {
            isChk = true;
        }
        return isChk;
    }

    /**
     * 获取验证码返回结果监听
     */
    ISyncListener getValNumListener = new ISyncListener() {

        @Override
        public void onSyncCancelled() {
            if (mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
            isGetValNum = false;
            mSyncThread.compareAndSet(getValNumSyncTask, null);
        }

        @Override
        public void onSyncEnd(SyncTaskBackInfo result) {
            if (mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
            isGetValNum = false;
            mSyncThread.compareAndSet(getValNumSyncTask, null);
            // A "code" of "1" in the response map starts a fresh countdown. Otherwise a
            // RESPONSE_MESSAGE of "-18" selects sjhbky, and any other value selects
            // getmeetcodefaild.
            if (result.getData() != null) {
                GetValNum getValNum = (GetValNum) result.getData();
                if (getValNum.getRESPONSE_DATA() != null) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, String> hashMap = (HashMap<String, String>) getValNum.getRESPONSE_DATA();
                    String result_is = hashMap.get("code");
                    if (result_is != null && result_is.equals("1")) {
                        time = 60;
                        countdownHandler.sendEmptyMessage(0);
                        showRegErrorToast(getString(R.string.qingchakanduanxindeyanzhengma));
                    } else {
                        if (getValNum.getRESPONSE_MESSAGE().equals("-18")) {
                            showRegErrorToast(getString(R.string.sjhbky));
                        } else {
                            showRegErrorToast(getString(R.string.getmeetcodefaild));
                        }

                    }
                } else {
                    showRegErrorToast(getString(R.string.huoquyanzhengmashibai));
                }
            } else {
                // When no data comes back, a message is shown only if the result is an
                // AppException; any other result ends without feedback.
                if (result.getResult() instanceof AppException) {//返回数据为空，返回值不为空
                    showRegErrorToast(getString(R.string.huoquyanzhengmashibai));
                }
            }
        }

        @Override
        public void onSyncProgress(int total, int progress, int unit) {

        }
    };

    /**
     * Removing pending ticks stops the countdown from touching views after destruction.
     * Unregistering matches the register call in initView.
     */
    @Override
    protected void onDestroy() {
        countdownHandler.removeMessages(0);
        if (mDialog != null) {
            mDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Accepts an optional leading 0, then 1, then one character from the class, then exactly nine
     * digits. For example, "13812345678" and "013812345678" match, while "12812345678" fails on
     * its second digit and a ten-digit number fails on length.
     */
    public boolean isMobileNo(String mobiles) {
        String telRegex = "^0{0,1}1[3|4|5|6|7|8|9][0-9]{9}$";
        return Pattern.compile(telRegex).matcher(mobiles).matches();
    }


    private void showRegErrorToast(String msg) {
        ToastUtils.showToast(RegisterActivity.this, msg);
    }

    /**
     * On RESULT_OK, the launched activity's "name" extra is passed on as "username" and this
     * screen closes. The superclass is called in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("username", data.getStringExtra("name"));
            RegisterActivity.this.setResult(RESULT_OK, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Re-enables getCodeTv first, then parses the event's JSON, whose "data" field holds a nested
     * JSON string. Only a string "code" is acted on: "1" shows thisiszhuceend and stops, while any
     * other value stores the number and requests a code. A missing "data" or a non-string code
     * ends silently, and malformed JSON shows getshoujidataf.
     */
    @Subcriber(tag = "getpwduserinfo")
    private void getPwduserinfo(String json) {
        getCodeTv.setEnabled(true);
        getCodeTv.setClickable(true);
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("data")) {
                JSONObject jsonObjcetData = new JSONObject(jsonObject.getString("data"));
                if (jsonObjcetData.has("code") && (jsonObjcetData.get("code") instanceof String)) {
                    String code = jsonObjcetData.getString("code").trim();
                    if (code.equals("1")) {
                        showRegErrorToast(getString(R.string.thisiszhuceend));
                        return;
                    }
                    // The phone field is read again here, so the number used is the text at the
                    // moment the event arrives.
                    AppConfig.getAppConfig(RegisterActivity.this).set("mobileNO", etPhoneNum.getText().toString().trim());
                    getValNum(etPhoneNum.getText().toString().trim());
                }
            }
        } catch (JSONException e) {
            showRegErrorToast(getString(R.string.getshoujidataf));
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // As in the other screens, finish closes this activity before the superclass reports its
        // return value.
        finish();
        return super.onSupportNavigateUp();
    }
}

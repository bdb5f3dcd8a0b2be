/*
 * Guides the user through two setup steps for this package's input method: enabling it in the
 * system input method settings, then choosing it as the current keyboard. onStart reads both
 * states through checkSelected and checkDefault and decides which step button is clickable and
 * which icons show a check. A receiver for input-method-change broadcasts rechecks both states
 * and, when both hold, asks mHandler to show the done dialog. mHandler then dismisses that dialog
 * three seconds later and finishes the activity.
 */
package com.nordaro.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nordaro.softkeyboard.R;

import java.util.List;

public class SettingGuideActivity extends AppCompatActivity implements View.OnClickListener{

    private Context mContext;
    
    private LinearLayout mStep1Btn;
    private LinearLayout mStep2Btn;

    private ImageView mStep1Img;
    private ImageView mStep2Img;

    public static final int MSG_SHOW_DIALOG = 100;
    public static final int MSG_DISMISS_DIALOG = 101;
    private AlertDialog mDoneDialog;
    /**
     * Runs on the thread that creates the activity. MSG_SHOW_DIALOG acts only when the dialog is
     * not already showing, so repeated change broadcasts do not queue extra dismiss messages.
     */
    public Handler mHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SHOW_DIALOG: {
                if (mDoneDialog != null && !mDoneDialog.isShowing()) {
                    mDoneDialog.show();
                    mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 3000);
                }
                break;
            }
            case MSG_DISMISS_DIALOG: {
                if (mDoneDialog != null && mDoneDialog.isShowing()) {
                    mDoneDialog.dismiss();
                }
                // finish runs even when the dialog is null or already hidden, so any
                // MSG_DISMISS_DIALOG ends the guide.
                finish();
                break;
            }
            default:
                break;
            }
        }
    };

    private BroadcastReceiver mIMEChangedReceiver = new BroadcastReceiver () {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both checks must pass: enabling the keyboard without also making it the default
            // shows nothing.
            if (checkSelected(getApplicationContext()) && checkDefault(getApplicationContext())) {
                mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_guide);

        // mContext must be set before initViews, because the dialog builder there uses it.
        mContext = this;
        getSupportActionBar().hide();
        initViews();

        // Registered for the activity's whole life, so the change is still seen while the system
        // settings screen or picker is in front.
        registerReceiver(mIMEChangedReceiver, new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every return to the activity, such as coming back from system settings, so the
        // buttons reflect the current state.
        boolean selected = checkSelected(mContext);
        boolean defaultSelected = checkDefault(mContext);

        // There are three states. When not enabled, only step 1 is clickable. When enabled but not
        // default, step 1 is checked and only step 2 is clickable. When both hold, both steps are
        // checked and neither is clickable.
        if (!selected) {
            mStep1Btn.setEnabled(true);
            mStep1Img.setImageResource(R.drawable.app_icon_go);
            mStep2Btn.setEnabled(false);
            mStep2Img.setImageResource(R.drawable.app_icon_go);
        } else if (selected && !defaultSelected) {
            mStep1Btn.setEnabled(false);
            mStep1Img.setImageResource(R.drawable.app_icon_check);
            mStep2Btn.setEnabled(true);
            mStep2Img.setImageResource(R.drawable.app_icon_go);
        } else {
            mStep1Btn.setEnabled(false);
            mStep1Img.setImageResource(R.drawable.app_icon_check);
            mStep2Btn.setEnabled(false);
            mStep2Img.setImageResource(R.drawable.app_icon_check);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending messages are removed first, so a queued MSG_DISMISS_DIALOG cannot call finish
        // after destruction has begun.
        mHandler.removeCallbacksAndMessages(null);
        mDoneDialog.dismiss();
        super.onDestroy();
        unregisterReceiver(mIMEChangedReceiver);
        mIMEChangedReceiver = null;
    }

    private void initViews() {
        mStep1Btn = findViewById(R.id.enable_btn);
        mStep1Btn.setOnClickListener(this);
        mStep2Btn = findViewById(R.id.select_btn);
        mStep2Btn.setOnClickListener(this);

        mStep1Img = findViewById(R.id.enable_btn_img);
        mStep2Img = findViewById(R.id.select_btn_img);

        // The dialog is built once, with only a message and no buttons; mHandler's timed dismiss
        // closes it.
        if (mDoneDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(R.string.guide_dialog_message);
            mDoneDialog = builder.create();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.enable_btn: {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                // This second setAction replaces ACTION_MAIN, so the intent opens the system input
                // method settings.
                intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
                startActivity(intent);
            } catch (Exception e) {
                // If starting the settings screen throws, the guide closes; the toast below is
                // still shown.
                this.finish();
            }
            Toast.makeText(mContext, mContext.getResources().getString(R.string.guide_step_1_toast), Toast.LENGTH_SHORT).show();
            break;
        }
        case R.id.select_btn: {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The system picker lets the user choose the current keyboard; the receiver, not this
            // method, detects the choice.
            imm.showInputMethodPicker();
            Toast.makeText(mContext, mContext.getResources().getString(R.string.guide_step_2_toast), Toast.LENGTH_SHORT).show();
            break;
        }
        default:
            break;
        }
    }

    /**
     * Input method ids have the form "package/service". Matching on the package name plus "/"
     * means that, for package p, "p/.Service" matches while "p2/.Service" does not.
     */
    private boolean checkSelected(Context ctx) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> imeList = imm.getEnabledInputMethodList();
        int i = 0;
        for(; i < imeList.size(); ++i) {
            InputMethodInfo imi = imeList.get(i);
            if (imi.getId().startsWith(ctx.getPackageName()+"/")) {
                break;
            }
        }
        // The loop breaks at the first match, so i equals the size only when nothing matched; an
        // empty list gives false.
        return (i != imeList.size());
    }

    private boolean checkDefault(Context ctx) {
        // The secure setting holds the current input method id and can be null when unset, hence
        // the null guard below.
        String defaultIme = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        return (defaultIme != null && defaultIme.startsWith(ctx.getPackageName()+"/"));
    }

}

/*
 * Starts third-party sign-in through ShareSDK and hands the platform's user id to
 * RegisterAndLandAsyn, which registers or logs in with the app's server. If the platform already
 * holds a valid authorization, no prompt is shown and the server call starts at once. Otherwise a
 * listener is installed and showUser is called, and the listener's onComplete does the same work
 * once authorization succeeds. Both paths save the auto-login type through SharedPreferenceUtil,
 * pick the usersource code and copy the profile's icon, name and gender into the public static
 * fields.
 */
package com.nordaro.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.nordaro.net.RegisterAndLandAsyn;
import com.nordaro.utils.Afinal;
import com.nordaro.utils.SharedPreferenceUtil;

import java.util.HashMap;

public class Authorize {
    /**
     * Profile of the most recently authorized user. These fields are overwritten on each success
     * and stay null until one succeeds.
     */
    public static String sex;
    public static String photoUrl;
    public static String nickName;
    //type,1:qq的授权登录，2：微博的授权登录，3：微信的授权登录，其他的不处理
    private static String usersource = "5";

    /**
     * pdLogingDialog may be null, and then no dialog is shown. The method returns before building
     * a platform when Afinal.isTipNoNetWork reports no network.
     */
    public static void authorize(Context context, int type, ProgressDialog pdLogingDialog) {
        if (Afinal.isTipNoNetWork(context)) {
            return;
        }
        Platform platform;
        if (type == 1) {
            platform = new QQ();
        } else if (type == 2) {
            platform = new SinaWeibo();
        } else if (type == 3) {
            platform = new Wechat();
        } else {
            platform = null;
        }
        if (platform == null) {
            return;
        }
        // A stored authorization that is still valid is reused without a prompt. The method
        // returns here either way, so if the stored database has no user id nothing further
        // happens.
        if (platform.isAuthValid()) {
            if (platform.getDb().getUserId() != null) {
                if (platform instanceof SinaWeibo) {
                    SharedPreferenceUtil.setAutoLandType(2, context);
                    usersource = "6";
                } else if (platform instanceof QQ) {
                    SharedPreferenceUtil.setAutoLandType(1, context);
                    usersource = "3";
                } else if (platform instanceof Wechat) {
                    SharedPreferenceUtil.setAutoLandType(3, context);
                    usersource = "7";
                }
                photoUrl = platform.getDb().getUserIcon();
                nickName = platform.getDb().getUserName();
                sex = platform.getDb().getUserGender();
                new RegisterAndLandAsyn(usersource, platform.getDb().getUserId(), context)
                        .execute("");
                if (pdLogingDialog != null)
                    pdLogingDialog.show();
            }
            return;
        }

        platform.setPlatformActionListener(new PlatformActionListener() {
            public void onError(Platform errorPlatform, int action, Throwable throwable) {
                Log.e("Authorize", "授权失败" + action);
            }

            public void onComplete(Platform authorizedPlatform, int action,
                                   HashMap<String, Object> result) {
                // An empty message to the static handler makes handleMessage show the dialog on
                // the handler's thread rather than on this callback's thread.
                Message m = new Message();
                handler.sendMessage(m);

                if (authorizedPlatform instanceof SinaWeibo) {
                    SharedPreferenceUtil.setAutoLandType(2, context);
                    usersource = "6";
                } else if (authorizedPlatform instanceof QQ) {
                    SharedPreferenceUtil.setAutoLandType(1, context);
                    usersource = "3";
                } else if (authorizedPlatform instanceof Wechat) {
                    SharedPreferenceUtil.setAutoLandType(3, context);
                    usersource = "7";
                }
                photoUrl = authorizedPlatform.getDb().getUserIcon();
                nickName = authorizedPlatform.getDb().getUserName();
                sex = authorizedPlatform.getDb().getUserGender();
                Log.e("Authorize", "授权成功");
                new RegisterAndLandAsyn(usersource, authorizedPlatform.getDb().getUserId(), context)
                        .execute("");
            }

            public void onCancel(Platform cancelledPlatform, int action) {
                Log.e("Authorize", "授权取消" + action);

            }
        });

        // SSO is switched off before showUser, which starts the authorization flow and reports to
        // the listener above.
        platform.SSOSetting(false);
        platform.showUser(null);

        // The no-argument Handler binds to the calling thread's looper. Because the field is
        // static, each later authorize call replaces it, along with the dialog it will show.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (pdLogingDialog != null) {
                    pdLogingDialog.show();
                }
            }

        };
    }

    static Handler handler;
}

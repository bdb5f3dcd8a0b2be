/*
 * Wraps the application's getValNum call in an AsyncTask that reports to an ISyncListener.
 * doInBackground keeps the request info in the back info and calls the application with that
 * info's data. The listener then receives exactly one callback on the main thread: onSyncEnd or
 * onSyncCancelled.
 */
package com.nordaro.net;

import android.os.AsyncTask;

import com.nordaro.softkeyboard.SoftKeyboardApplication;
import com.nordaro.utils.AppException;

/**
 * 获取验证码的异步任务：结果放在 data 中，失败时 AppException 放在 result 中
 */
public class GetValNumSyncTask extends AsyncTask<SyncTaskInfo, Integer, SyncTaskBackInfo> {
    private SoftKeyboardApplication appContext;
    private ISyncListener listener;

    public GetValNumSyncTask(SoftKeyboardApplication appContext, ISyncListener listener) {
        this.appContext = appContext;
        this.listener = listener;
    }

    @Override
    protected SyncTaskBackInfo doInBackground(SyncTaskInfo... params) {
        SyncTaskBackInfo backInfo = new SyncTaskBackInfo();
        // Only params[0] is read, and its data must be a GetValNumSyncTaskBean for the cast to
        // succeed.
        backInfo.setSyncTaskInfo(params[0]);
        try {
            backInfo.setData(appContext.getValNum((GetValNumSyncTaskBean) params[0].getData()));
        } catch (AppException e) {
            // Only AppException is caught; in that case data is never set and the exception is
            // stored as the result.
            backInfo.setResult(e);
        }
        return backInfo;
    }

    @Override
    protected void onPostExecute(SyncTaskBackInfo result) {
        listener.onSyncEnd(result);
    }

    @Override
    protected void onCancelled() {
        // After the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
        // the listener never gets both callbacks.
        listener.onSyncCancelled();
    }
}

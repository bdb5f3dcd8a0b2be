/*
 * GetValNumSyncTask calls onSyncEnd or onSyncCancelled on this listener.
 */
package com.nordaro.net;

/**
 * 异步任务回调
 */
public interface ISyncListener {
    void onSyncCancelled();

    void onSyncEnd(SyncTaskBackInfo result);

    void onSyncProgress(int total, int progress, int unit);
}

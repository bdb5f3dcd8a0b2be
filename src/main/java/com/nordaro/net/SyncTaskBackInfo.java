/*
 * Holds what an async task hands back: the request's SyncTaskInfo, a result object and a data
 * object, all set through plain setters with no checks. Fields left unset stay null.
 */
package com.nordaro.net;

/**
 * 异步任务返回值
 *
 */
public class SyncTaskBackInfo {

    private SyncTaskInfo syncTaskInfo;//异步任务信息
    private Object result;//异步任务结果
    private Object data;//异步任务结果中的数据

    public SyncTaskBackInfo() {

    }

    public SyncTaskBackInfo(Object data) {
        setData(data);
    }

    /**
     * Sets data before result; both are stored as given.
     */
    public SyncTaskBackInfo(Object data, Object result) {
        setData(data);
        setResult(result);
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Object getResult() {
        return result;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public SyncTaskInfo getSyncTaskInfo() {
        return syncTaskInfo;
    }

    public void setSyncTaskInfo(SyncTaskInfo syncTaskInfo) {
        this.syncTaskInfo = syncTaskInfo;
    }
}

/*
 * Pairs an arbitrary request payload with a Command saying what the request is. Command has one
 * constant, and getShell returns the label it was built with.
 */
package com.nordaro.net;

/**
 * 异步回调中请求信息
 *
 */
public class SyncTaskInfo {

    private Object data;
    private Command shell;

    /**
     * Each constant stores the string given in its declaration; getShell returns it unchanged.
     */
    public enum Command {
        C4BT("Crawl4BaiduTieba");

        private final String shell;

        Command(final String shell) {
            this.shell = shell;
        }

        public String getShell() {
            return this.shell;
        }
    }

    /**
     * Leaves shell null until setShell is called.
     */
    public SyncTaskInfo(Object data) {
        setData(data);
    }

    public SyncTaskInfo(Object data, Command shell) {
        setData(data);
        setShell(shell);
    }

    public void setShell(Command shell) {
        this.shell = shell;
    }

    public Command getShell() {
        return shell;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}

package net.tsz.afinal;

/**
 * Stand-in for the afinal library's HTTP client (no registry serves it): holds the settings the
 * app configures it with.
 */
public class FinalHttp {
    private String charset = "utf-8";
    private int retryCount;
    private int timeout;

    /**
     * These settings are only stored; afinal applies them to its HTTP client.
     */
    public void configCharset(String charset) {
        this.charset = charset;
    }

    public void configRequestExecutionRetryCount(int count) {
        this.retryCount = count;
    }

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }
}

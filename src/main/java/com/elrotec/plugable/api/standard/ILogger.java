package com.elrotec.plugable.api.standard;

/**
 * The standard logger service a plug-in may provide; the framework's Logger hands on to it.
 */
public interface ILogger {
    void enable(boolean enable);

    void setWriteConsole(boolean write);

    void setBaseDir(String dir);

    void setFileMaxSize(long maxSize);

    void setFileAmount(int amount);

    void setFileRemainPeriod(int period);

    /**
     * This interface does not check the level; what each int means is up to the implementing
     * plug-in.
     */
    void setLogLevel(int level);

    void v(String tag, String message);

    void d(String tag, String message);

    void i(String tag, String message);

    void w(String tag, String message);

    void e(String tag, String message);

    void v(String tag, String message, Throwable t);

    void d(String tag, String message, Throwable t);

    void i(String tag, String message, Throwable t);

    void w(String tag, String message, Throwable t);

    void e(String tag, String message, Throwable t);
}

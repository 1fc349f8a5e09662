/*
 * Backs the Logger with an ILogger service found through the Framework, forwarding each setting
 * and log call to it unchanged. The service is looked up once, at construction. If the lookup
 * returns null, base stays null and every method returns without doing anything, so logging
 * silently becomes a no-op instead of failing.
 */
package com.elrotec.framework.plugable;

import com.elrotec.framework.foundation.Framework;
import com.elrotec.plugable.api.standard.ILogger;

class StandardLoggerBridge extends Logger.LoggerBridge {

    private ILogger base = null;
    
    StandardLoggerBridge() {
        Object logger = Framework.getInstance().findService(".standard.ILogger");
        if (logger != null) {
            base = (ILogger)logger;
            // A found service is switched on immediately, so logging is enabled by default until
            // enable(false) is called.
            base.enable(true);
        }
    }
    
    void enable(boolean enable) {
        // This null guard, repeated in each method, is what turns every call into a no-op when no
        // service was found.
        if (base == null) return;
        base.enable(enable);
    }
    
    void setWriteConsole(boolean write) {
        if (base == null) return;
        base.setWriteConsole(write);
    }
    
    void setBaseDir(String dir) {
        if (base == null) return;
        base.setBaseDir(dir);
    }
    
    void setFileMaxSize(long maxSize) {
        if (base == null) return;
        base.setFileMaxSize(maxSize);
    }
    
    void setFileAmount(int amount) {
        if (base == null) return;
        base.setFileAmount(amount);
    }
    
    void setFileRemainPeriod(int period) {
        if (base == null) return;
        base.setFileRemainPeriod(period);
    }
    
    void setLogLevel(int level) {
        if (base == null) return;
        base.setLogLevel(level);
    }
    
    void v(String tag, String message) {
        if (base == null) return;
        base.v(tag, message);
    }
    
    void d(String tag, String message) {
        if (base == null) return;
        base.d(tag, message);
    }
    
    void i(String tag, String message) {
        if (base == null) return;
        base.i(tag, message);
    }
    
    void w(String tag, String message) {
        if (base == null) return;
        base.w(tag, message);
    }
    
    void e(String tag, String message) {
        if (base == null) return;
        base.e(tag, message);
    }
    
    /**
     * These overloads forward the Throwable along with the tag and message, using the same method
     * names as the two-argument calls above.
     */
    void v(String tag, String message, Throwable t) {
        if (base == null) return;
        base.v(tag, message, t);
    }
    
    void d(String tag, String message, Throwable t) {
        if (base == null) return;
        base.d(tag, message, t);
    }
    
    void i(String tag, String message, Throwable t) {
        if (base == null) return;
        base.i(tag, message, t);
    }
    
    void w(String tag, String message, Throwable t) {
        if (base == null) return;
        base.w(tag, message, t);
    }
    
    void e(String tag, String message, Throwable t) {
        if (base == null) return;
        base.e(tag, message, t);
    }

}

// Plain stand-in for Mojang's LogUtils: a logger that prints WARN and ERROR to System.err.
package com.mojang.logging;

import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.LegacyAbstractLogger;
import org.slf4j.helpers.MessageFormatter;

public final class LogUtils {
    private LogUtils() {}

    /** getLogger(): named after the calling class */
    public static Logger getLogger() {
        // This stub names the logger by the caller's simple class name, where Mojang's LogUtils
        // passes the caller class itself, and INFO and lower never print.
        return new Err(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getSimpleName());
    }

    private static final class Err extends LegacyAbstractLogger {
        Err(String name) { this.name = name; }
        public boolean isTraceEnabled() { return false; }
        public boolean isDebugEnabled() { return false; }
        public boolean isInfoEnabled() { return false; }
        public boolean isWarnEnabled() { return true; }
        public boolean isErrorEnabled() { return true; }
        protected String getFullyQualifiedCallerName() { return null; }
        protected void handleNormalizedLoggingCall(Level level, Marker marker, String msg, Object[] args, Throwable t) {
            System.err.println("[" + level + "] [" + name + "] " + MessageFormatter.basicArrayFormat(msg, args));
            if (t != null) t.printStackTrace();
        }
    }
}

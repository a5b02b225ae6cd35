package com.renritor.ee.cassandra.log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.ThrowableProxy;
import ch.qos.logback.core.UnsynchronizedAppenderBase;

import org.jkiss.dbeaver.Log;

/**
 * Forwards logback events to the DBeaver log. The base class does not serialize append calls.
 */
public class SLF4JAppender extends UnsynchronizedAppenderBase<ILoggingEvent> {

    private static final Log log = Log.getLog(SLF4JAppender.class);

    @Override
    protected void append(ILoggingEvent logEvent) {
        Throwable error = getThrowable(logEvent);

        // WARN, INFO and ERROR keep their level; TRACE and any other level are logged as debug.
        switch (logEvent.getLevel().toInt()) {
            case Level.WARN_INT:    log.warn(logEvent.getFormattedMessage(), error); break;
            case Level.INFO_INT:    log.info(logEvent.getFormattedMessage(), error); break;
            case Level.ERROR_INT:   log.error(logEvent.getFormattedMessage(), error); break;
            default:                log.debug(logEvent.getFormattedMessage(), error);
        }
    }

    private Throwable getThrowable(ILoggingEvent logEvent)
    {
        // data is in a ThrowableProxy
        if (logEvent.getThrowableProxy() instanceof ThrowableProxy) {
            return ((ThrowableProxy)logEvent.getThrowableProxy()).getThrowable();
        }
        final Object[] args = logEvent.getArgumentArray();
        // a throwable, if any, is expected as the last argument
        if (args == null || args.length == 0) {
            // No arguments means no throwable; null is passed on to the log.
            return null;
        }
        final Object lastEntry = args[args.length - 1];
        if (lastEntry instanceof Throwable) {
            return (Throwable) lastEntry;
        }
        return null;
    }

}

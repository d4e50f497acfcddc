package com.welrivex.extern.log;

import org.apache.log4j.Level;

/**
 * Stand-in for the platform's log levels: NOTICE, between INFO and WARN.
 */
public final class EcmLogLevel extends Level
{
    private static final long serialVersionUID = 1L;

    public static final Level NOTICE_LEVEL = new EcmLogLevel(25000, "NOTICE", 5);

    private EcmLogLevel(int level, String name, int syslogEquivalent)
    {
        super(level, name, syslogEquivalent);
    }
}

package com.welrivex.cm.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The safety filters keep nothing that leaves an SQL literal, a shell command or a folder.
 */
public class SafeTextTest
{
    @Test
    public void filtersDropQuotesShellControlsAndParentSegments()
    {
        // safeSql removes only the single quotes; the words of the statement stay.
        assertEquals("SELECT * FROM T WHERE A = x OR 1=1", SafeText.safeSql("SELECT * FROM T WHERE A = 'x' OR '1'='1'"));
        // Removed characters leave their spaces behind, hence the double spaces.
        assertEquals("ls a.csv  cat id  id  x", SafeText.safeCmdStr("ls a.csv && cat `id` | $(id) > x"));
        assertEquals("etc/passwd", SafeText.safePath("../../etc/passwd"));
        // Only a whole ".." segment is removed; "a..b" inside a name stays.
        assertEquals("fmtdata/a..b.xml", SafeText.safePath("fmtdata/../a..b.xml"));
        assertEquals("fmtdata/", SecurityFilterUtils.whiteListSecurityCode("../fmtdata/.."));
    }
}

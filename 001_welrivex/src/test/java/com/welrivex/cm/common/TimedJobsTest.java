/*
 * Lets the scheduled jobs run on their own and polls for their effects, with no direct call into
 * the jobs. Registrations are made through the operate log, and each test then waits either for a
 * task id to appear in the log or for a file to reach an agent while the log empties.
 */
package com.welrivex.cm.common;

import static org.junit.Assert.assertTrue;

import com.welrivex.cm.CmTestSupport;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs the CM runs by itself, on short periods: the Quartz full format, AutoSyncSenderImpl and
 * AutoCommitDataImpl.
 */
public class TimedJobsTest extends CmTestSupport
{
    /**
     * Runs when the class loads, before the runner builds the context. The full format then fires
     * every two seconds, and the three periodic jobs get a period of 300.
     */
    static
    {
        System.setProperty("cm.autoFormat.cron", "0/2 * * * * ?");
        System.setProperty("cm.autoSync.period", "300");
        System.setProperty("cm.autoSyncFailed.period", "300");
        System.setProperty("cm.autoCommitFailed.period", "300");
    }

    private interface Condition
    {
        boolean holds() throws Exception;
    }

    /**
     * Checks up to 300 times at 100 ms intervals, about 30 seconds, then asserts once more so that
     * a timeout reports what was awaited.
     */
    private static void waitFor(String what, Condition condition) throws Exception
    {
        for (int i = 0; i < 300 && !condition.holds(); i++)
        {
            Thread.sleep(100);
        }
        assertTrue(what, condition.holds());
    }

    private static Condition registered(final String prefix)
    {
        return new Condition()
        {
            public boolean holds()
            {
                // Matches on the list's text, so "TBL_A:33333" also matches "TBL_A:33333:2".
                return registrations().toString().contains(prefix);
            }
        };
    }

    private static Condition publishedTo(final File agent, final String file)
    {
        return new Condition()
        {
            public boolean holds()
            {
                // Needs both the file at the agent and an empty operate log, so a delivery that
                // still leaves a registration keeps the wait going.
                return new File(agent, file).isFile() && registrations().isEmpty();
            }
        };
    }

    @Before
    public void setUp() throws Exception
    {
        clearRegistrationsAndAgents();
    }

    @Test
    public void theFullFormatRunsOnItsTrigger() throws Exception
    {
        File defs = new File(PUBLISHED, "TBL_BAMTABLEDEF.xml");
        // The trigger must rewrite the deleted definitions file within await's limit of about 20
        // seconds.
        assertTrue(defs.delete());
        await(defs);
    }

    @Test
    public void registeredChangesAreCommittedWithoutACall() throws Exception
    {
        register("TBL_A", -1, null);
        waitFor("committed", publishedTo(HOST1, "TBL_A.xml"));
    }

    @Test
    public void aCommitToAnUnreachableAgentIsResentOnceItAnswers() throws Exception
    {
        FileUtils.deleteDirectory(HOST2);
        register("TBL_A", -1, null);
        // The automatic commit fails on the missing HOST2 and leaves 33333. After the folder is
        // recreated, the resend job delivers the file.
        waitFor("left for the resend task", registered("TBL_A:33333"));
        HOST2.mkdirs();
        waitFor("resent", publishedTo(HOST2, "TBL_A.xml"));
    }

    @Test
    public void aFailedDownloadIsResentOnceTheAgentCanUnpack() throws Exception
    {
        File blocker = new File(HOST2, "TBL_A.xml");
        // A folder named TBL_A.xml sits where the file must land, so host2 cannot unpack it.
        assertTrue(new File(blocker, "locked").mkdirs());
        register("TBL_A", -1, null);
        waitFor("left for the failed download task", registered("TBL_A:55555:2"));
        FileUtils.deleteDirectory(blocker);
        waitFor("resent", publishedTo(HOST2, "TBL_A.xml"));
    }
}

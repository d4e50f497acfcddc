/*
 * Walks TBL_A registrations through failed commits and the two retry jobs, reading the task id and
 * server column that TBL_OPERATETABLEREG holds after each step. A download that host2 cannot
 * unpack leaves 55555 with 2 in the server column. A missing agent folder leaves 33333, and both
 * together leave 66666. The commitSyncFailedData methods of AutoCommitDataImpl and
 * AutoSyncSenderImpl are called by hand to resend. Each test begins with no registrations, empty
 * agent folders and no host3 process rows.
 */
package com.welrivex.cm.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrivex.cm.CmTestSupport;
import com.welrivex.extern.cm.IConfigService;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The task ids a failed commit leaves, and how AutoSyncSenderImpl and AutoCommitDataImpl re-send them.
 */
public class FailedCommitRetryTest extends CmTestSupport
{
    /**
     * A third agent folder, which takes part only once a test inserts process rows for host3.
     */
    private static final File HOST3 = new File(HOME, "hosts/103");

    @Autowired
    private IConfigService confServer;

    @Autowired
    private AutoSyncSenderImpl autoSyncSender;

    @Autowired
    private AutoCommitDataImpl autoCommitData;

    @Before
    public void setUp() throws Exception
    {
        clearRegistrationsAndAgents();
        // Removes any host3 rows a test inserted, so only the two seeded agents take part.
        jdbc.update("DELETE FROM TBL_PLA_PROCESS WHERE SV_SERVER = 'host3'");
        FileUtils.deleteDirectory(HOST3);
    }

    /** makes the agent answer 3012: it cannot unpack TBL_A.xml over a folder */
    private static void breakDownload(File agent)
    {
        // mkdirs returns false, failing the assertion, if the blocking folder is already there.
        assertTrue(new File(agent, "TBL_A.xml/locked").mkdirs());
    }

    private static void mendDownload(File agent) throws Exception
    {
        // Removes the blocking folder, so the next send can write TBL_A.xml.
        FileUtils.deleteDirectory(new File(agent, "TBL_A.xml"));
    }

    private void commitFails()
    {
        // Every failing case in this class, whatever its cause, must make the commit by name
        // answer 1.
        assertEquals(1, confServer.commitTable(-1, -1, "TBL_A").getResultCode());
    }

    @Test
    public void aFailedDownloadIsResentToThatServerOnly() throws Exception
    {
        // A fresh registration with task -1 and no servers.
        register("TBL_A", -1, null);
        breakDownload(HOST2);
        commitFails();
        assertEquals(Arrays.asList("TBL_A:55555:2"), registrations());

        mendDownload(HOST2);
        // host1 is emptied so the check below proves that the retry went to host2 alone.
        FileUtils.cleanDirectory(HOST1);
        autoCommitData.commitSyncFailedData();
        assertTrue(new File(HOST2, "TBL_A.xml").isFile());
        assertFalse(new File(HOST1, "TBL_A.xml").exists());
        assertEquals(Collections.emptyList(), registrations());
    }

    @Test
    public void threeFailedRetriesFallBackToTheResendTask() throws Exception
    {
        register("TBL_A", -1, null);
        breakDownload(HOST2);
        commitFails();
        // Two retries against the still broken agent keep 55555. The third moves the registration
        // to 33333 with the same server column, which AutoSyncSenderImpl then delivers.
        autoCommitData.commitSyncFailedData();
        autoCommitData.commitSyncFailedData();
        assertEquals(Arrays.asList("TBL_A:55555:2"), registrations());
        autoCommitData.commitSyncFailedData();
        assertEquals(Arrays.asList("TBL_A:33333:2"), registrations());

        mendDownload(HOST2);
        autoSyncSender.commitSyncFailedData();
        assertTrue(new File(HOST2, "TBL_A.xml").isFile());
        assertEquals(Collections.emptyList(), registrations());
    }

    @Test
    public void anUnreachableAgentIsResentToAllOnceItAnswers() throws Exception
    {
        register("TBL_A", -1, null);
        // With host2's folder gone, the registration becomes 33333 with an empty server column.
        // The resend then writes to both agents, so host1 is emptied first to show it.
        FileUtils.deleteDirectory(HOST2);
        commitFails();
        assertEquals(Arrays.asList("TBL_A:33333:"), registrations());

        HOST2.mkdirs();
        FileUtils.cleanDirectory(HOST1);
        autoSyncSender.commitSyncFailedData();
        assertTrue(new File(HOST1, "TBL_A.xml").isFile() && new File(HOST2, "TBL_A.xml").isFile());
        assertEquals(Collections.emptyList(), registrations());
    }

    @Test
    public void aFailedDownloadBesideAnUnreachableAgentIsResentInTwoSteps() throws Exception
    {
        // Two process rows bring host3 into the deployment while its folder is still missing. One
        // commit therefore meets both failures and leaves 66666 with 2:3.
        jdbc.update("INSERT INTO TBL_PLA_PROCESS VALUES (1, 14, 'APP', 'host3', 1), (1, 103, 'HAAGENT', 'host3', 1)");
        register("TBL_A", -1, null);
        breakDownload(HOST2);
        commitFails();
        assertEquals(Arrays.asList("TBL_A:66666:2:3"), registrations());

        mendDownload(HOST2);
        // AutoCommitDataImpl delivers to host2 and leaves 33333 with 3 in the server column.
        // AutoSyncSenderImpl delivers that once host3's folder exists.
        autoCommitData.commitSyncFailedData();
        assertTrue(new File(HOST2, "TBL_A.xml").isFile());
        assertEquals(Arrays.asList("TBL_A:33333:3"), registrations());

        HOST3.mkdirs();
        autoSyncSender.commitSyncFailedData();
        assertTrue(new File(HOST3, "TBL_A.xml").isFile());
        assertEquals(Collections.emptyList(), registrations());
    }

    @Test
    public void checkRegistrationsAreSentToAll() throws Exception
    {
        // Task 777 is the id a CRC check registers. AutoSyncSenderImpl sends it to both agents:
        // host1 receives the xml and host2 the csv.
        register("TBL_C", 777, null);
        autoSyncSender.commitSyncFailedData();
        assertTrue(new File(HOST1, "TBL_C.xml").isFile() && new File(HOST2, "TBL_C.csv").isFile());
        assertEquals(Collections.emptyList(), registrations());
    }
}

/*
 * Exercises the confServer IConfigService bean end to end: CRC checks between the database and the
 * published files, operate-table registration, commits and their result codes, the table list and
 * sync path, and entity sync to the agents. Each test starts with an empty operate log and empty
 * agent folders. Results are judged by the return codes, the files the agents receive and the rows
 * left in TBL_OPERATETABLEREG.
 */
package com.welrivex.cm.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welrivex.cm.CmTestSupport;
import com.welrivex.extern.cm.CheckResultInfoBasic;
import com.welrivex.extern.cm.CommitTableResponse;
import com.welrivex.extern.cm.EcmCMException;
import com.welrivex.extern.cm.IConfigService;
import com.welrivex.extern.cm.SyncEntityInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The bean confServer, as the platform's other modules call it.
 */
public class ConfigServiceImplTest extends CmTestSupport
{
    @Autowired
    private IConfigService confServer;

    @Before
    public void setUp() throws Exception
    {
        clearRegistrationsAndAgents();
    }

    /**
     * Joins each result as table:code, separated by spaces, in the order the service returns them.
     * For example, two results give "TBL_C:2 TBL_A:0".
     */
    private static String results(List<CheckResultInfoBasic> results)
    {
        StringBuilder text = new StringBuilder();
        for (CheckResultInfoBasic result : results)
        {
            text.append(result.getTableName()).append(':').append(result.getCheckResult()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void checkDBAndFileCRCFindsTheTablesThatChangedAndRegistersThem() throws Exception
    {
        // After this update the database CRC of TBL_C no longer matches its published file. The
        // check answers 2 for TBL_C and 0 for the unchanged TBL_A, and TBL_C comes first even
        // though the request named it second.
        jdbc.update("UPDATE TBL_C SET NOTE = 'changed'");
        assertEquals("TBL_C:2 TBL_A:0", results(confServer.checkDBAndFileCRC(Arrays.asList("TBL_A", "TBL_C"))));
        // Only the changed table is registered, with task id 777 and no server list.
        assertEquals(Arrays.asList("TBL_C:777:"), registrations());
        jdbc.update("UPDATE TBL_C SET NOTE = 'seven'");
        try
        {
            // An empty table list is refused with an EcmCMException whose message is the key
            // ecm.cm.check.error.
            confServer.checkDBAndFileCRC(new ArrayList<String>());
            fail();
        }
        catch (EcmCMException e)
        {
            assertEquals("ecm.cm.check.error", e.getMessage());
        }
    }

    @Test
    public void commitsAnswerTheResultCodesAndTheLastResultFollows() throws Exception
    {
        // The test expects 1 here, before its own first commit.
        assertEquals(1, confServer.checkLastCommitResult());
        // A lower-case known name is accepted, and an unknown name gives false.
        assertTrue(confServer.regOperateTable("tbl_a", 0, "", -1, -1));
        assertFalse(confServer.regOperateTable("tbl_unknown", 0, "", -1, -1));
        // A good commit answers 0, puts TBL_A.xml in host2's folder and turns the last result to
        // 0.
        assertEquals(0, confServer.commitTable(-1, -1, "TBL_A").getResultCode());
        assertTrue(new File(HOST2, "TBL_A.xml").isFile());
        assertEquals(0, confServer.checkLastCommitResult());

        // With HOST2 deleted, commitTableSec answers 1, lists host2 with a per-server result of
        // 11, and the last result goes back to 1.
        FileUtils.deleteDirectory(HOST2);
        confServer.regOperateTable("TBL_A", 0, "", -1, -1);
        CommitTableResponse failed = confServer.commitTableSec(-1, -1);
        assertEquals(1, failed.getResultCode());
        assertEquals("host2", failed.getSendFailServers().get(0).getServerName());
        assertEquals(11, failed.getSendFailServers().get(0).getResult());
        assertEquals(1, confServer.checkLastCommitResult());

        // With TBL_A's field rows gone, the commit answers 1100. The insert below restores the two
        // field rows before the next commit.
        jdbc.update("DELETE FROM TBL_BAMFIELDDEF WHERE SV_TABLENAME = 'TBL_A'");
        assertEquals(1100, confServer.commitTable(Arrays.asList("TBL_A"), -1, -1).getResultCode());
        jdbc.update("INSERT INTO TBL_BAMFIELDDEF VALUES ('APP', 'TBL_A', 'ID', 'INT32', 4), ('APP', 'TBL_A', 'NAME', 'STRING', 32)");
        // HOST2 was deleted above. Recreating it lets the last commit reach both agents, answer 0
        // and empty the operate log.
        HOST2.mkdirs();
        assertEquals(0, confServer.commitTable(Collections.singletonList("TBL_A"), -1, -1).getResultCode());
        assertEquals(Collections.emptyList(), registrations());
    }

    @Test
    public void answersItsTablesPathsAndLinkage() throws Exception
    {
        // Sorted in place because the order of getTableList is not part of what is checked.
        assertEquals(Arrays.asList("TBL_A", "TBL_B", "TBL_C"), sorted(confServer.getTableList()));
        // The sync path is HOME/ecm-cm/tmpsync with a trailing separator, and the next line
        // requires it to exist as a folder.
        assertEquals(new File(HOME, "ecm-cm/tmpsync").getPath() + File.separator, confServer.getSourceSyncPath());
        assertTrue(new File(confServer.getSourceSyncPath()).isDirectory());
        assertFalse(confServer.regAppLinkageOpr(-1, 1));
    }

    /**
     * Sorts the given list in place and returns that same list, so the list passed in must be
     * mutable.
     */
    private static List<String> sorted(List<String> list)
    {
        Collections.sort(list);
        return list;
    }

    @Test
    public void syncEntityDistributesFilesToTheAgentsOfTheirSoftwareTypes() throws Exception
    {
        // The entity must already be in the sync path when syncEntity is called.
        FileUtils.writeStringToFile(new File(confServer.getSourceSyncPath(), "entity.bin"), "payload", "UTF-8");
        // With a null type, the entity is published under HOME/sync/1 with a checksum file for
        // CM_SYNCENTITY.tar, and only host1 gets a download folder.
        assertEquals(0, confServer.syncEntity(-1, "entity.bin", null).getResultCode());
        File published = new File(HOME, "sync/1");
        assertEquals("payload", read(new File(published, "entity.bin")));
        // Only the end of the checksum line is checked: two spaces, the tar name and a newline,
        // the same layout as the format's checksum files.
        assertTrue(read(new File(published, "CM_SYNCENTITY.tar.md5sum")).endsWith("  CM_SYNCENTITY.tar\n"));
        // PMAX runs on host1 only
        assertEquals("payload", read(new File(HOST1, "download/entity.bin")));
        assertFalse(new File(HOST2, "download").exists());

        // Naming the type APP in a SyncEntityInfo also delivers the file to host2's download
        // folder.
        assertEquals(0, confServer.syncEntity(Arrays.asList(new SyncEntityInfo("entity.bin", "APP")), -1).getResultCode());
        assertEquals("payload", read(new File(HOST2, "download/entity.bin")));
    }

    @Test
    public void syncEntityRefusesMissingFilesAndUnknownTypes() throws Exception
    {
        // A missing file, an unknown type and a path that leads out of the sync folder each answer
        // 1110. A blank name answers 1, and none of these calls creates host1's download folder.
        assertEquals(1110, confServer.syncEntity(-1, "missing.bin", null).getResultCode());
        FileUtils.writeStringToFile(new File(confServer.getSourceSyncPath(), "entity.bin"), "payload", "UTF-8");
        assertEquals(1110, confServer.syncEntity(Arrays.asList(new SyncEntityInfo("entity.bin", "NOPE")), -1)
            .getResultCode());
        // The file is written beside the sync folder, so it does exist and only the path check can
        // refuse it.
        FileUtils.writeStringToFile(new File(confServer.getSourceSyncPath(), "../outside.bin"), "secret", "UTF-8");
        assertEquals(1110, confServer.syncEntity(-1, "../outside.bin", null).getResultCode());
        assertEquals(1, confServer.syncEntity(-1, " ", null).getResultCode());
        assertFalse(new File(HOST1, "download").exists());
    }
}

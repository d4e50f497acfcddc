/*
 * Calls the check-and-sync endpoint through MockMvc on the real web context and compares the exact
 * JSON body. A stale checksum at one agent must lead to both agents holding the published TBL_A
 * and TBL_C files, and a second call must find nothing to do. An agent that cannot unpack must
 * make the call fail, and an empty TBL_PLA_PROCESS must make it answer the controller error key.
 */
package com.welrivex.cm.common.controller;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.welrivex.cm.CmTestSupport;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * /cm/cmdata/checkandsynchosttable: the agents' copies are checked against the published files and the
 * ones that differ are sent again.
 */
public class CommonControllerTest extends CmTestSupport
{
    @Autowired
    private WebApplicationContext context;

    private MockMvc mvc;

    @Before
    public void setUp() throws Exception
    {
        // Built for each test from the shared context.
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        // the check compares xml files: leave out the csv-only table
        jdbc.update("DELETE FROM TBL_BAMTABLEDEF WHERE SV_TABLENAME = 'TBL_B'");
        clearRegistrationsAndAgents();
    }

    /**
     * The expected body is built by concatenation, so field order and spacing must match the
     * controller's output exactly.
     */
    private void checkAndSync(int result, String desc) throws Exception
    {
        mvc.perform(get("/cm/cmdata/checkandsynchosttable"))
            .andExpect(content().string("{\"result\":" + result + ",\"resultDesc\":\"" + desc + "\"}"));
    }

    @Test
    public void resendsWhatDiffersUntilAllAgree() throws Exception
    {
        // Only host1's TBL_A checksum is made stale. The loop below still compares every listed
        // file of both agents with the published copy.
        FileUtils.writeStringToFile(new File(HOST1, "TBL_A.md5sum"), "stale", "UTF-8");
        checkAndSync(0, "sync success.");
        for (File agent : new File[] {HOST1, HOST2})
        {
            for (String file : new String[] {"TBL_A.md5sum", "TBL_C.md5sum", "TBL_C.xml"})
            {
                assertEquals(read(new File(PUBLISHED, file)), read(new File(agent, file)));
            }
        }
        // Every copy now matches, so the second call reports nothing to resend.
        checkAndSync(0, "no disaccordance data in check result list,check and sync data end");
    }

    @Test
    public void aFailedResendFails() throws Exception
    {
        // an agent that cannot unpack answers 3012
        new File(HOST2, "TBL_A.xml/locked").mkdirs();
        checkAndSync(-1, "sync failure.");
    }

    @Test
    public void withoutHostsThereIsNothingToCheck() throws Exception
    {
        // Keeps the process rows aside, so that the finally block restores them even when the
        // check fails and the later tests of this class still see the seeded hosts.
        jdbc.update("CREATE TABLE SAVED_PROCESS AS SELECT * FROM TBL_PLA_PROCESS");
        jdbc.update("DELETE FROM TBL_PLA_PROCESS");
        try
        {
            checkAndSync(-1, "ecm.cm.controller.error");
        }
        finally
        {
            jdbc.update("INSERT INTO TBL_PLA_PROCESS SELECT * FROM SAVED_PROCESS");
            jdbc.update("DROP TABLE SAVED_PROCESS");
        }
    }
}

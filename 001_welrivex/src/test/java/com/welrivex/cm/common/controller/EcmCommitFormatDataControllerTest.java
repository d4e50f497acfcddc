/*
 * Posts JSON to the register endpoint and calls the commit endpoint through MockMvc, then checks
 * the published tar and format files, the agents' copies and the operate log. Registration answers
 * FAILED when any name is unknown, yet the known names are still registered, and a table already
 * registered gets no second row. A commit sends what is registered to both agents and clears the
 * log. An unreachable agent fails the commit with SOUTH_INTERFACE_ERROR and leaves task 33333. The
 * last test calls prepareOnlineData directly to check the notification XML for each agent.
 */
package com.welrivex.cm.common.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.welrivex.cm.CmTestSupport;
import com.welrivex.cm.common.bean.oper.BaseOnlineInfo;
import com.welrivex.cm.common.bean.oper.SendData;
import com.welrivex.cm.common.online.IDataSender;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * /ecm_register_operate_table and /ecm_commit_format_data.
 */
public class EcmCommitFormatDataControllerTest extends CmTestSupport
{
    /**
     * The expected bodies, compared as whole strings.
     */
    private static final String SUCCESS = "{\"result\":0,\"resultDesc\":\"SUBMIT_SUCESS\"}";

    private static final String FAILED = "{\"result\":1,\"resultDesc\":\"SUBMIT_FAILED\"}";

    @Autowired
    private WebApplicationContext context;

    @Autowired
    private IDataSender dataSender;

    private MockMvc mvc;

    @Before
    public void setUp() throws Exception
    {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        clearRegistrationsAndAgents();
        // The tar is removed so that a commit with nothing registered can be shown to write none.
        FileUtils.deleteQuietly(new File(PUBLISHED, "ONLINESEND_FMTDATA.tar"));
    }

    private void registerTables(String json, String answer) throws Exception
    {
        // Posts the given JSON with a JSON content type and asserts the whole answer.
        mvc.perform(post("/ecm_register_operate_table").contentType(MediaType.APPLICATION_JSON).content(json))
            .andExpect(content().string(answer));
    }

    @Test
    public void registersEachKnownTableOnce() throws Exception
    {
        // Names are stored in upper case. The unknown name makes the answer FAILED, the two known
        // names are still registered, and registering TBL_A again adds nothing.
        registerTables("{\"params\":{\"0\":\"tbl_a\",\"1\":\"tbl_b\",\"2\":\"tbl_unknown\"}}", FAILED);
        registerTables("{\"params\":{\"0\":\"TBL_A\"}}", SUCCESS);
        assertEquals(Arrays.asList("TBL_A:-1:", "TBL_B:-1:"), registrations());
    }

    @Test
    public void emptyParamsAreRefused() throws Exception
    {
        registerTables("{\"params\":{}}", FAILED);
        assertEquals(Collections.emptyList(), registrations());
    }

    @Test
    public void commitPublishesTheRegisteredTablesToEveryAgent() throws Exception
    {
        // The new row must appear in the republished TBL_A.xml. It is deleted at the end so the
        // other tests see only the seeded rows.
        jdbc.update("INSERT INTO TBL_A VALUES (3, 'three')");
        registerTables("{\"params\":{\"0\":\"tbl_a\",\"1\":\"tbl_b\"}}", SUCCESS);
        mvc.perform(get("/ecm_commit_format_data")).andExpect(content().string(SUCCESS));

        assertTrue(new File(PUBLISHED, "ONLINESEND_FMTDATA.tar").isFile());
        assertTrue(read(new File(PUBLISHED, "TBL_A.xml")).contains("<NAME>three</NAME>"));
        // Each agent gets a TBL_A checksum identical to the published one, plus the csv of TBL_B
        // and its checksum.
        for (File agent : new File[] {HOST1, HOST2})
        {
            assertEquals(read(new File(PUBLISHED, "TBL_A.md5sum")), read(new File(agent, "TBL_A.md5sum")));
            assertEquals("1|x|\n", read(new File(agent, "TBL_B.csv")));
            assertTrue(new File(agent, "TBL_B.csv.md5sum").isFile());
        }
        assertEquals(Collections.emptyList(), registrations());
        jdbc.update("DELETE FROM TBL_A WHERE ID = 3");
    }

    @Test
    public void commitWithNothingRegisteredSucceeds() throws Exception
    {
        mvc.perform(get("/ecm_commit_format_data")).andExpect(content().string(SUCCESS));
        assertFalse(new File(PUBLISHED, "ONLINESEND_FMTDATA.tar").exists());
    }

    @Test
    public void anUnreachableAgentFailsTheCommitAndKeepsTheRegistration() throws Exception
    {
        // With HOST2 gone, the commit still writes to host1, answers SOUTH_INTERFACE_ERROR and
        // keeps TBL_A with task 33333 and no servers.
        FileUtils.deleteDirectory(HOST2);
        registerTables("{\"params\":{\"0\":\"tbl_a\"}}", SUCCESS);
        mvc.perform(get("/ecm_commit_format_data"))
            .andExpect(content().string("{\"result\":1,\"resultDesc\":\"SOUTH_INTERFACE_ERROR\"}"));
        assertTrue(new File(HOST1, "TBL_A.xml").isFile());
        assertEquals(Arrays.asList("TBL_A:33333:"), registrations());
    }

    @Test
    public void eachAgentIsToldTheTablesOfItsServersProcesses() throws Exception
    {
        // Two items, TBL_A of type APP and ENTITY.BIN of type PMAX, wrapped in the root tag
        // cmnotifychangmsg.
        List<SendData> messages = dataSender.prepareOnlineData(
            Arrays.asList(new BaseOnlineInfo("TBL_A", "APP"), new BaseOnlineInfo("ENTITY.BIN", "PMAX")),
            "cmnotifychangmsg");
        // There is one message per agent. Pid 101, on host1, gets both rows, with module ids 11
        // and 13. Pid 102 gets only the APP row, with module id 12. Message order is not fixed, so
        // each message is identified by its pid.
        assertEquals(2, messages.size());
        for (SendData message : messages)
        {
            if (message.getPId() == 101)
            {
                assertEquals("host1", message.getServerName());
                // rowdata size is the row count, and row ids count from 0 within each message.
                assertEquals("<cmnotifychangmsg><sync version=\"1.0\"/><rowdata size=\"2\">"
                    + "<row id=\"0\"><tablename>TBL_A</tablename><moduleid>11</moduleid><softwaretype>APP</softwaretype>"
                    + "<appid>1</appid></row><row id=\"1\"><tablename>ENTITY.BIN</tablename><moduleid>13</moduleid>"
                    + "<softwaretype>PMAX</softwaretype><appid>1</appid></row></rowdata></cmnotifychangmsg>",
                    message.getMsgContent());
            }
            else
            {
                assertEquals(102, message.getPId());
                assertEquals("<cmnotifychangmsg><sync version=\"1.0\"/><rowdata size=\"1\">"
                    + "<row id=\"0\"><tablename>TBL_A</tablename><moduleid>12</moduleid><softwaretype>APP</softwaretype>"
                    + "<appid>1</appid></row></rowdata></cmnotifychangmsg>", message.getMsgContent());
            }
        }
    }
}

/*
 * Sets up the fixture that every CM test class inherits. Before a class runs, it wipes the folder
 * named by the cm.home property, recreates the two agent folders, seeds the database from
 * cm-test-data.sql and keeps a JdbcTemplate on it. Before each test, it waits until the start-up
 * format has published and no commit is running. Subclasses drive the CM beans and then check the
 * outcome through the file helpers and the TBL_OPERATETABLEREG helpers. Those helpers share the
 * static jdbc field, so they work only after prepare has run.
 */
package com.welrivex.cm;

import static org.junit.Assert.assertTrue;

import com.welrivex.cm.common.IConfigOperator;
import com.welrivex.extern.hardware.ServerQueryStandIn;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;

/**
 * Runs a test on the webapp's own Spring configuration over the local PostgreSQL: the seed of
 * cm-test-data.sql, an empty CM home with the agents of module 101 (host1) and 102 (host2), and
 * the hardware stand-in. Each test class has a JVM of its own (see the pom).
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(locations = {"classpath:ecm-cm-context.xml", "classpath:ecm-cm-mvc.xml"})
public abstract class CmTestSupport
{
    // Read once, when the class loads. If cm.home is unset, System.getProperty gives null and the
    // File constructor throws, so the property must be supplied from outside.
    protected static final File HOME = new File(System.getProperty("cm.home"));

    // The folder of published format files for application 1. awaitStartFormat and the format
    // tests look for their files here.
    protected static final File PUBLISHED = new File(HOME, "fmtdata/1");

    // The folder of the agent of module 101. Tests delete, empty or block the agent folders to
    // make sends to that agent fail.
    protected static final File HOST1 = new File(HOME, "hosts/101");

    protected static final File HOST2 = new File(HOME, "hosts/102");

    // Static so that the static helpers can use it. It is set only in prepare, so it stays null
    // until the class setup has run.
    protected static JdbcTemplate jdbc;

    @Autowired
    protected IConfigOperator configOperator;

    @BeforeClass
    public static void prepare() throws IOException
    {
        // Deleting first lets both mkdirs calls below return true. If a home were left over from
        // an earlier run, mkdirs would return false and the assertion would fail.
        FileUtils.deleteDirectory(HOME);
        // The && short-circuits: if HOST1 cannot be created, HOST2 is not tried and the assertion
        // fails at once.
        assertTrue(HOST1.mkdirs() && HOST2.mkdirs());
        Properties properties = new Properties();
        // Connection settings come from jdbc.properties on the test classpath, so the seed goes to
        // the database named there.
        InputStream in = new ClassPathResource("jdbc.properties").getInputStream();
        properties.load(in);
        in.close();
        DriverManagerDataSource dataSource = new DriverManagerDataSource(properties.getProperty("jdbc.url"),
            properties.getProperty("jdbc.username"), properties.getProperty("jdbc.password"));
        // By default the populator stops at the first failing statement of the script and throws,
        // which fails the class setup.
        ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
        populator.addScript(new ClassPathResource("cm-test-data.sql"));
        DatabasePopulatorUtils.execute(populator, dataSource);
        // The helpers use this template, built on its own DriverManagerDataSource rather than on
        // any bean of the context.
        jdbc = new JdbcTemplate(dataSource);
        // Started by hand with a null argument, after the seed is in place.
        new ServerQueryStandIn().contextInitialized(null);
    }

    /**
     * Waits for the format that FormatterData starts with the context.
     */
    @Before
    public void awaitStartFormat() throws InterruptedException
    {
        // Blocks first on the definitions file, then polls every 50 ms until isCommittingConfig
        // reports false. The second wait has no upper bound.
        await(new File(PUBLISHED, "TBL_BAMTABLEDEF.xml"));
        while (configOperator.isCommittingConfig())
        {
            Thread.sleep(50);
        }
    }

    protected static void await(File file) throws InterruptedException
    {
        // Polls every 50 ms up to 400 times, about 20 seconds, then asserts so that a timeout
        // names the missing path.
        for (int i = 0; i < 400 && !file.exists(); i++)
        {
            Thread.sleep(50);
        }
        assertTrue(file + " exists", file.exists());
    }

    /**
     * Empties the operate log and the agents' folders.
     */
    protected static void clearRegistrationsAndAgents() throws IOException
    {
        jdbc.update("DELETE FROM TBL_OPERATETABLEREG");
        // A test may have deleted HOST2. Recreating it keeps cleanDirectory from throwing on a
        // missing folder, which it would do.
        HOST2.mkdirs();
        FileUtils.cleanDirectory(HOST1);
        FileUtils.cleanDirectory(HOST2);
    }

    protected static String read(File file) throws IOException
    {
        return FileUtils.readFileToString(file, "UTF-8");
    }

    // Inserts a fresh registration: session -1, operation type 0, empty key field name, key value
    // -1, the given task id, and servers in SV_RESERVED8, which may be null.
    protected static void register(String table, int taskId, String servers)
    {
        jdbc.update("INSERT INTO TBL_OPERATETABLEREG (I_SESSIONID, SV_TABLENAME, I_OPERATIONTYPE, SV_KEYFIELDNAME,"
            + " I_KEYFIELDVALUE, I_TASKID, SV_RESERVED8) VALUES (-1, ?, 0, '', -1, ?, ?)", table, taskId, servers);
    }

    // Flattens each row to table:taskId:servers, with null servers shown as empty, ordered by
    // table and then task id. For example, TBL_A with task 33333 and no servers reads TBL_A:33333:
    // (ending in a colon).
    protected static List<String> registrations()
    {
        return jdbc.queryForList("SELECT SV_TABLENAME || ':' || I_TASKID || ':' || COALESCE(SV_RESERVED8, '')"
            + " FROM TBL_OPERATETABLEREG ORDER BY SV_TABLENAME, I_TASKID", String.class);
    }
}

/*
 * Starts amucm once for the class as module 7 on UDP port 17102 and registers one queuing callback
 * for the XML table TBL_X, the CSV table TBL_Y and big files. Each test sends agent-style
 * datagrams through send, which returns the result field of the reply. Tests then poll CALLED to
 * see which paths were called back. The md5sum files written into fmtdata drive whether a table
 * counts as changed.
 */
package com.welrivex.cm.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welrivex.cm.comm.CMParseMessageTest;
import com.welrivex.extern.cm.CMRegCallBack;
import com.welrivex.extern.cm.iface.ICMCallBack;
import com.welrivex.extern.cm.util.CM_REG_CALLBACK_TYPE;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Change notifications sent to a started amucm reach the registered callbacks, and each gets its reply.
 */
public class CMMessageJobsTest
{
    /**
     * The port differs from the 17101 used in CMInitializerImplTest, so the two servers do not
     * collide in one JVM.
     */
    private static final int PORT = 17102;

    private static final int MODULE = 7;

    /**
     * amu.workDir must be set before the class loads; if it is null, File treats "fmtdata" as a
     * relative path.
     */
    private static final File FMTDATA = new File(System.getProperty("amu.workDir"), "fmtdata");

    /**
     * Callbacks run on the server's thread, so a blocking queue hands their paths to the test
     * thread.
     */
    private static final BlockingQueue<String> CALLED = new LinkedBlockingQueue<String>();

    /**
     * Each send takes a fresh id, so a reply is matched to its own request.
     */
    private static long requestId = 100;

    @BeforeClass
    public static void startAndRegister()
    {
        System.setProperty("amu.appId", "5");
        System.setProperty("amu.moduleNo", String.valueOf(MODULE));
        System.setProperty("jtipc.port", String.valueOf(PORT));
        // Both fmtdata and its download folder exist before the server starts.
        new File(FMTDATA, "download").mkdirs();
        assertTrue(new CMInitializerImpl().initConfService());
        ICMCallBack callback = new ICMCallBack()
        {
            public int cmCallBackHandler(String path)
            {
                CALLED.add(path);
                return 0;
            }
        };
        CMRegCallBack cm = CMRegCallBack.getInstance();
        assertEquals(0, cm.regCmTblCallback("TBL_X", callback, CM_REG_CALLBACK_TYPE.CM_CALLBACK_TABLE));
        assertEquals(0, cm.regCmTblCallbackForCsv("TBL_Y", callback, CM_REG_CALLBACK_TYPE.CM_CALLBACK_TABLE));
        assertEquals(0, cm.regCmTblCallbackForBigFile(callback));
    }

    private static String rows(String... rows)
    {
        // The size attribute carries the row count.
        StringBuilder xml = new StringBuilder("<rowdata size=\"" + rows.length + "\">");
        for (String row : rows)
        {
            xml.append("<row>").append(row).append("</row>");
        }
        return xml.append("</rowdata>").toString();
    }

    private static String row(String table, int module)
    {
        return "<tablename>" + table + "</tablename><moduleid>" + module + "</moduleid>";
    }

    /**
     * Sends a datagram as the host agent does and returns the result of the reply.
     */
    private static int send(String xml) throws IOException
    {
        long id = ++requestId;
        DatagramSocket socket = new DatagramSocket();
        // Without the 5-second timeout, a missing reply would block receive forever.
        socket.setSoTimeout(5000);
        byte[] datagram = CMParseMessageTest.datagram(MODULE, id, xml);
        socket.send(new DatagramPacket(datagram, datagram.length, InetAddress.getLoopbackAddress(), PORT));
        DatagramPacket reply = new DatagramPacket(new byte[100], 100);
        socket.receive(reply);
        socket.close();
        assertEquals(44, reply.getLength());
        ByteBuffer head = ByteBuffer.wrap(reply.getData()).order(ByteOrder.nativeOrder());
        // The request id sits at offset 32 (12 + 5 × 4), and the result at 40.
        assertEquals(id, head.getLong(32));
        return head.getInt(40);
    }

    private static void write(String name, String text) throws IOException
    {
        FileWriter writer = new FileWriter(new File(FMTDATA, name));
        writer.write(text);
        writer.close();
    }

    private static String called() throws InterruptedException
    {
        return CALLED.poll(5, TimeUnit.SECONDS);
    }

    private static void assertNotCalled() throws InterruptedException
    {
        // A 500 ms window is long enough to treat silence as "not called".
        assertNull(CALLED.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void anXmlTableIsCalledBackWhileItsChecksumChanges() throws Exception
    {
        String notify = "<cmnotifychangmsg>" + rows(row("TBL_X", MODULE)) + "</cmnotifychangmsg>";
        write("TBL_X.md5sum", "1111  TBL_X.xml\n");
        // The first notification calls back; the same checksum again does not, and a changed
        // checksum calls back again. The reply is 0 every time.
        assertEquals(0, send(notify));
        assertEquals(new File(FMTDATA, "TBL_X.xml").getPath(), called());

        assertEquals(0, send(notify));
        assertNotCalled();

        write("TBL_X.md5sum", "2222  TBL_X.xml\n");
        assertEquals(0, send(notify));
        assertEquals(new File(FMTDATA, "TBL_X.xml").getPath(), called());
    }

    @Test
    public void aCsvTableIsCheckedAgainstItsCsvChecksum() throws Exception
    {
        String notify = "<cmnotifychangmsg>" + rows(row("TBL_Y", MODULE)) + "</cmnotifychangmsg>";
        // The CSV table's checksum is read from TBL_Y.csv.md5sum, and the callback gets TBL_Y.csv.
        write("TBL_Y.csv.md5sum", "0123456789012345678901234567890123456789012345678901234567891111  TBL_Y.csv\n");
        assertEquals(0, send(notify));
        assertEquals(new File(FMTDATA, "TBL_Y.csv").getPath(), called());
        assertEquals(0, send(notify));
        assertNotCalled();
    }

    @Test
    public void aBigFileIsCalledBackOnlyInsideDownload() throws Exception
    {
        // A name climbing out of download is answered 0 but never called back.
        assertEquals(0, send("<cmsyncfilemsge>" + rows(row("../../escape.bin", MODULE)) + "</cmsyncfilemsge>"));
        assertNotCalled();
        assertEquals(0, send("<cmsyncfilemsge>" + rows(row("pkg.bin", MODULE)) + "</cmsyncfilemsge>"));
        assertEquals(new File(FMTDATA, "download/pkg.bin").getPath(), called());
    }

    @Test
    public void answersTheErrorCodesOfBadMessages() throws Exception
    {
        // 3001 stands for unparsable XML or no rows, 3002 for a row without moduleid, 3003 for one
        // without tablename, and 1 when no row is for this module.
        assertEquals(3001, send("<cmnotifychangmsg><rowdata><row></cmnotifychangmsg>"));
        assertEquals(3001, send("<cmnotifychangmsg></cmnotifychangmsg>"));
        assertEquals(3002, send("<cmnotifychangmsg>" + rows("<tablename>TBL_X</tablename>") + "</cmnotifychangmsg>"));
        assertEquals(3003, send("<cmnotifychangmsg>" + rows("<moduleid>7</moduleid>") + "</cmnotifychangmsg>"));
        assertEquals(1, send("<cmnotifychangmsg>" + rows(row("TBL_X", MODULE + 1)) + "</cmnotifychangmsg>"));
        // a row of the local module makes it this module's message, whatever rows follow
        assertEquals(0, send("<cmnotifychangmsg>" + rows(row("TBL_Z", MODULE), row("TBL_Z", MODULE + 1))
            + "</cmnotifychangmsg>"));
        // TBL_Z has no registered callback, so none of these messages calls anything.
        assertNotCalled();
    }
}

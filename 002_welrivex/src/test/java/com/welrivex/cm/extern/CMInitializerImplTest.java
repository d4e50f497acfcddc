/*
 * Checks that CMInitializerImpl.initConfService refuses to start without amu.moduleNo and succeeds
 * once it is set. On success the server must log its TIPC address and hold the UDP port named in
 * jtipc.port.
 */
package com.welrivex.cm.extern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrivex.cm.comm.CMTipcSocketServer;

import java.io.StringWriter;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/**
 * The host starts amucm: the CMTipc thread listens on the socket of the local module.
 */
public class CMInitializerImplTest
{
    @Test
    public void startsOnlyWithAModuleNumber() throws Exception
    {
        System.setProperty("amu.appId", "5");
        System.setProperty("jtipc.port", "17101");
        // Clearing the module number makes the first start fail whatever earlier tests set.
        System.clearProperty("amu.moduleNo");
        assertFalse(new CMInitializerImpl().initConfService());

        StringWriter log = new StringWriter();
        // The log is captured to read back the type, instance and scope the server was created
        // with.
        Logger.getLogger(CMTipcSocketServer.class).addAppender(new WriterAppender(new SimpleLayout(), log));
        System.setProperty("amu.moduleNo", "7");
        assertTrue(new CMInitializerImpl().initConfService());
        // the socket's type is 65536 + the app id, however many starts failed before
        assertTrue(log.toString(), log.toString().contains("create TipcSocketServer(65541,7,0)"));
        try
        {
            // Binding the same loopback port must throw BindException while the server holds it.
            new DatagramSocket(17101, InetAddress.getLoopbackAddress()).close();
            assertTrue("the port is taken by the listening socket", false);
        }
        catch (BindException e)
        {
            // listening
        }
    }
}

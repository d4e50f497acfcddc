package com.welrivex.cm.extern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetAddress;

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
        System.clearProperty("amu.moduleNo");
        assertFalse(new CMInitializerImpl().initConfService());

        System.setProperty("amu.moduleNo", "7");
        assertTrue(new CMInitializerImpl().initConfService());
        try
        {
            new DatagramSocket(17101, InetAddress.getLoopbackAddress()).close();
            assertTrue("the port is taken by the listening socket", false);
        }
        catch (BindException e)
        {
            // listening
        }
    }
}

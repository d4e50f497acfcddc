/*
 * Builds datagrams in the host agent's layout and checks both directions of CMParseMessage.
 * parseMessage fills a CMTipcSocketMessageHeadBean from a datagram, and getMessageHead turns that
 * bean into the reply bytes. CMMessageJobsTest reuses datagram to talk to a running server.
 */
package com.welrivex.cm.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/**
 * The pseudo header: what parseMessage reads and what getMessageHead answers.
 */
public class CMParseMessageTest
{
    /**
     * A datagram as the host agent sends it: 12 bytes of TIPC head, sender cpu and pid, receiver cpu
     * and pid, length, request id, then the XML.
     */
    public static byte[] datagram(int receiverCpu, long requestId, String xml)
    {
        byte[] body = xml.getBytes();
        // 40 bytes = 12 of TIPC head + five 4-byte ints + one 8-byte long; native order matches a
        // parser on the same machine.
        ByteBuffer buffer = ByteBuffer.allocate(40 + body.length).order(ByteOrder.nativeOrder());
        // The 12 head bytes stay zero; only the fields after them are filled.
        buffer.position(12);
        // Sender cpu 3 and pid 213 are fixed, and the receiver pid is 0. The length field counts
        // the encoded XML bytes.
        buffer.putInt(3).putInt(213).putInt(receiverCpu).putInt(0).putInt(body.length).putLong(requestId).put(body);
        return buffer.array();
    }

    @Test
    public void readsTheHeaderAndTheXml()
    {
        String xml = "<cmsyncfilemsge><rowdata/></cmsyncfilemsge>";
        CMTipcSocketMessageHeadBean head = new CMTipcSocketMessageHeadBean();
        // The 43-byte XML plus two NULs gives length 45. getStrXML is expected back without the
        // NULs.
        assertTrue(CMParseMessage.parseMessage(datagram(7, 42L, xml + "\0\0"), head));
        assertEquals("3 213 7 0 45 42", head.getUlSenderCpuId() + " " + head.getUlSenderPid() + " "
            + head.getUlReceiverCpuId() + " " + head.getUlReceiverPid() + " " + head.getUlLength() + " "
            + head.getUlRequestid());
        assertEquals(xml, head.getStrXML());
    }

    @Test
    public void refusesWhatIsNoCmMessage()
    {
        CMTipcSocketMessageHeadBean head = new CMTipcSocketMessageHeadBean();
        // Null or empty input, an unknown root element, unclosed XML and a null bean are each
        // refused with false.
        assertFalse(CMParseMessage.parseMessage(null, head));
        assertFalse(CMParseMessage.parseMessage(new byte[0], head));
        assertFalse(CMParseMessage.parseMessage(datagram(7, 1L, "<other/>"), head));
        assertFalse(CMParseMessage.parseMessage(datagram(7, 1L, "<cmnotifychangmsg><rowdata/>"), head));
        assertFalse(CMParseMessage.parseMessage(datagram(7, 1L, "<cmnotifychangmsg/>"), null));
    }

    @Test
    public void answersWithSenderAndReceiverSwappedAndTheResult()
    {
        CMTipcSocketMessageHeadBean head = new CMTipcSocketMessageHeadBean();
        CMParseMessage.parseMessage(datagram(7, 42L, "<cmnotifychangmsg></cmnotifychangmsg>"), head);
        head.setUlResult(3003);
        ByteBuffer reply = ByteBuffer.wrap(CMParseMessage.getMessageHead(head)).order(ByteOrder.nativeOrder());
        // The reply is the 40-byte header plus a 4-byte result.
        assertEquals(44, reply.capacity());
        reply.position(12);
        // Sender and receiver swap places (7 0 / 3 213). The length 37 and request id 42 are
        // echoed, and the result 3003 follows at the end.
        assertEquals("7 0 3 213 37 42 3003", reply.getInt() + " " + reply.getInt() + " " + reply.getInt() + " "
            + reply.getInt() + " " + reply.getInt() + " " + reply.getLong() + " " + reply.getInt());

        head.setUlResult(null);
        // With no result set, getMessageHead returns an empty array instead of a header.
        assertArrayEquals(new byte[0], CMParseMessage.getMessageHead(head));
    }
}

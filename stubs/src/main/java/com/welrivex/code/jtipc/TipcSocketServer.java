package com.welrivex.code.jtipc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;

/**
 * Stand-in for the TIPC socket library (TIPC is a kernel protocol Java cannot open here):
 * a UDP socket on the loopback address, at the port set in the system property jtipc.port.
 * The TIPC type, instance and scope only name the address; replies go back to the sender of
 * the last datagram.
 */
public class TipcSocketServer
{
    private final DatagramSocket socket;

    private volatile SocketAddress lastSender = null;

    public TipcSocketServer(int type, int instance, int scope) throws IOException
    {
        socket = new DatagramSocket(Integer.getInteger("jtipc.port", 0), InetAddress.getLoopbackAddress());
    }

    /**
     * Blocks for one datagram and copies it into buf.
     *
     * @param buf the buffer to fill
     * @param len the most bytes to read
     * @return the size of the datagram
     * @throws IOException when the socket fails
     */
    public TipcRetInfo nativeRecvFrom(byte[] buf, int len) throws IOException
    {
        DatagramPacket packet = new DatagramPacket(buf, len);
        socket.receive(packet);
        lastSender = packet.getSocketAddress();
        return new TipcRetInfo(packet.getLength());
    }

    /**
     * Sends msg to the sender of the last datagram.
     */
    public void sendto(byte[] msg, int len, int type, int instance) throws IOException
    {
        if (null == lastSender)
        {
            throw new IOException("no peer to send to");
        }
        socket.send(new DatagramPacket(msg, len, lastSender));
    }
}

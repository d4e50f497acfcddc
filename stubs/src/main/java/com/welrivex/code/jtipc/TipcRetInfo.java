package com.welrivex.code.jtipc;

/**
 * Stand-in for the TIPC socket library's receive result: the size of the message read.
 */
public class TipcRetInfo
{
    private final int msgSize;

    public TipcRetInfo(int msgSize)
    {
        this.msgSize = msgSize;
    }

    public int getMsgSize()
    {
        return msgSize;
    }
}

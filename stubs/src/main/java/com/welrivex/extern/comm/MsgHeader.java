package com.welrivex.extern.comm;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the platform messaging's message header: the receiving application and module,
 * the sender's pid and a request id that grows with each header.
 */
public class MsgHeader
{
    private static final AtomicLong NEXT_REQUEST_ID = new AtomicLong(1);

    private final int appId;

    private final int moduleId;

    private final long requestId = NEXT_REQUEST_ID.getAndIncrement();

    private int pid;

    public MsgHeader(int appId, int moduleId)
    {
        this.appId = appId;
        this.moduleId = moduleId;
    }

    public int getAppId()
    {
        return appId;
    }

    public int getModuleId()
    {
        return moduleId;
    }

    public long getRequestId()
    {
        return requestId;
    }

    public void setPid(int pid)
    {
        this.pid = pid;
    }

    public int getPid()
    {
        return pid;
    }
}

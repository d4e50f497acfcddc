package com.welrivex.extern.process.iface;

/**
 * Stand-in for the process host ("amu") that loads amucm into an application process.
 * The local application id and module number come from the system properties amu.appId and
 * amu.moduleNo; both are -1 when unset.
 */
public final class ProcessUtil
{
    private static final ProcessMgr PROCESS_MGR = new ProcessMgr();

    private ProcessUtil()
    {
    }

    public static ProcessMgr getProcessMgrInterface()
    {
        return PROCESS_MGR;
    }

    /**
     * What the process host knows of the local process.
     */
    public static final class ProcessMgr
    {
        public int getLocalAppID()
        {
            return Integer.getInteger("amu.appId", -1);
        }

        public int getLocalModuleNo()
        {
            return Integer.getInteger("amu.moduleNo", -1);
        }
    }
}

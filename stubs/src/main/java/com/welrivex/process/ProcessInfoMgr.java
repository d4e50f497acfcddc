package com.welrivex.process;

/**
 * Stand-in for the process host's ("amu") process registry: the work folder of an application
 * is the system property amu.workDir.
 */
public final class ProcessInfoMgr
{
    private static final ProcessInfoMgr INSTANCE = new ProcessInfoMgr();

    private ProcessInfoMgr()
    {
    }

    public static ProcessInfoMgr getInstance()
    {
        return INSTANCE;
    }

    public String getAppWokrDir(int appId)
    {
        return System.getProperty("amu.workDir");
    }
}

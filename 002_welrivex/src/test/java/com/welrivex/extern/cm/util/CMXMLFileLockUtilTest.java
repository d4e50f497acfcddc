/*
 * Exercises CMXMLFileLockUtil's read and write locks on fmtdata/cmLockformatfile.lck, where 0
 * means granted and 1 refused. Within one instance, read locks stack, a write lock excludes
 * everything, and each unlock releases one hold. A second test holds the file locked from a python
 * process and checks that refused attempts neither succeed nor leave file descriptors open.
 */
package com.welrivex.extern.cm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;

/**
 * Read and write locks on fmtdata/cmLockformatfile.lck, as an application takes them.
 */
public class CMXMLFileLockUtilTest
{
    @Test
    public void readLocksShareAndAWriteLockIsAlone()
    {
        System.setProperty("amu.appId", "5");
        File fmtdata = new File(System.getProperty("amu.workDir"), "fmtdata");
        fmtdata.mkdirs();
        CMXMLFileLockUtil lock = new CMXMLFileLockUtil();

        assertEquals(0, lock.readXMLLockFile());
        assertTrue(new File(fmtdata, "cmLockformatfile.lck").isFile());
        assertEquals(0, lock.readXMLLockFile());
        // With two read locks held the write is refused; two unlocks release them, and a third
        // finds nothing to release.
        assertEquals(1, lock.writeXMLLockFile());
        assertEquals(0, lock.unlockXMLFile());
        assertEquals(0, lock.unlockXMLFile());
        assertEquals(1, lock.unlockXMLFile());

        assertEquals(0, lock.writeXMLLockFile());
        // A held write lock refuses both a read and a second write until it is unlocked.
        assertEquals(1, lock.readXMLLockFile());
        assertEquals(1, lock.writeXMLLockFile());
        assertEquals(0, lock.unlockXMLFile());
        assertEquals(0, lock.readXMLLockFile());
        assertEquals(0, lock.unlockXMLFile());
    }

    @Test
    public void locksThatAnotherProcessHoldsAreRefusedWithoutLeakingFiles() throws Exception
    {
        System.setProperty("amu.appId", "5");
        File file = new File(System.getProperty("amu.workDir"), "fmtdata/cmLockformatfile.lck");
        file.getParentFile().mkdirs();
        file.createNewFile();
        // Python takes an exclusive lockf on the file and prints "locked" once it holds it, then
        // keeps it for 30 s.
        Process holder = new ProcessBuilder("python3", "-c", "import fcntl,sys,time; f=open(sys.argv[1],'a');"
            + " fcntl.lockf(f, fcntl.LOCK_EX); print('locked', flush=True); time.sleep(30)", file.getPath()).start();
        try
        {
            // Waiting for that line ensures every attempt below runs while the other process holds
            // the lock.
            assertEquals("locked", new BufferedReader(new InputStreamReader(holder.getInputStream())).readLine());
            CMXMLFileLockUtil lock = new CMXMLFileLockUtil();
            // /proc/self/fd lists this JVM's open descriptors on Linux.
            int open = new File("/proc/self/fd").list().length;
            for (int i = 0; i < 20; i++)
            {
                assertEquals(1, lock.readXMLLockFile());
                assertEquals(1, lock.writeXMLLockFile());
            }
            // Forty refused attempts must add fewer than five descriptors, so each refusal closes
            // what it opened.
            assertTrue(new File("/proc/self/fd").list().length < open + 5);
        }
        finally
        {
            // Destroying the holder releases its lock for later tests.
            holder.destroy();
        }
    }
}

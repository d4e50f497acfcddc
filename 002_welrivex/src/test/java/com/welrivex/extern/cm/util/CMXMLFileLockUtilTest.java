package com.welrivex.extern.cm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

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
        assertEquals(1, lock.writeXMLLockFile());
        assertEquals(0, lock.unlockXMLFile());
        assertEquals(0, lock.unlockXMLFile());
        assertEquals(1, lock.unlockXMLFile());

        assertEquals(0, lock.writeXMLLockFile());
        assertEquals(1, lock.readXMLLockFile());
        assertEquals(1, lock.writeXMLLockFile());
        assertEquals(0, lock.unlockXMLFile());
        assertEquals(0, lock.readXMLLockFile());
        assertEquals(0, lock.unlockXMLFile());
    }
}

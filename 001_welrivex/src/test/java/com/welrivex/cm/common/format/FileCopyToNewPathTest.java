/*
 * Tests FileCopyToNewPath.copyDirAllFile on its own, with no Spring or database. A top-level file
 * and a file in a subfolder both arrive at the destination with their contents, and afterwards the
 * source folder is empty.
 */
package com.welrivex.cm.common.format;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Publishing copies the files and folders of the format folder.
 */
public class FileCopyToNewPathTest
{
    /**
     * A fresh folder for each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copiesTheFilesAndFoldersOfTheSource() throws Exception
    {
        File src = tmp.newFolder("src");
        FileUtils.writeStringToFile(new File(src, "TBL_A.xml"), "a", "UTF-8");
        FileUtils.writeStringToFile(new File(src, "download/pkg.bin"), "b", "UTF-8");
        File dst = tmp.newFolder("dst");
        FileCopyToNewPath.copyDirAllFile(src.getPath(), dst.getPath(), false);
        assertEquals("a", FileUtils.readFileToString(new File(dst, "TBL_A.xml"), "UTF-8"));
        assertEquals("b", FileUtils.readFileToString(new File(dst, "download/pkg.bin"), "UTF-8"));
        // The source ends up empty, including its subfolder.
        assertEquals(0, src.list().length);
    }
}

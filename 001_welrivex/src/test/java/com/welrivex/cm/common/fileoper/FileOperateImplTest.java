/*
 * Exercises IFileOperate's csv export and import on TBL_A, and its check of software type names.
 * Each test resets TBL_A to the rows 1:one and 2:two, empties the operate log and recreates an
 * empty import folder. A good import replaces the rows and registers TBL_A with operation type 1.
 * A bad import leaves both the rows and the log unchanged. Either way, no backup csv stays in the
 * bake subfolder. Bad file names raise EcmCMException with a message key instead of returning
 * false.
 */
package com.welrivex.cm.common.fileoper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welrivex.cm.CmTestSupport;
import com.welrivex.extern.cm.EcmCMException;
import com.welrivex.extern.cm.IFileOperate;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Import and export of a table through dbopt.
 */
public class FileOperateImplTest extends CmTestSupport
{
    private static final File IMPORT = new File(HOME, "ecm-cm/import");

    @Autowired
    private IFileOperate fileOperate;

    @Before
    public void setUp() throws Exception
    {
        // Cleared directly, since this class has no agents to empty.
        jdbc.update("DELETE FROM TBL_OPERATETABLEREG");
        jdbc.update("DELETE FROM TBL_A");
        jdbc.update("INSERT INTO TBL_A VALUES (1, 'one'), (2, 'two')");
        FileUtils.deleteDirectory(IMPORT);
        IMPORT.mkdirs();
    }

    /**
     * The rows as id:name in id order, printed as a list, for example [1:one, 2:two].
     */
    private static String rows()
    {
        return jdbc.queryForList("SELECT ID || ':' || NAME FROM TBL_A ORDER BY ID", String.class).toString();
    }

    @Test
    public void exportWritesTheTableWithAHeader() throws Exception
    {
        assertTrue(fileOperate.exportFile("TBL_A", "a.csv"));
        // The export goes to HOME/ecm-cm/export with a lower-case header and comma-separated rows.
        // An unknown table gives false, not an exception.
        assertEquals("id,name\n1,one\n2,two\n", read(new File(HOME, "ecm-cm/export/a.csv")));
        assertFalse(fileOperate.exportFile("TBL_UNKNOWN", "u.csv"));
    }

    @Test
    public void importReplacesTheRowsAndRegistersTheTable() throws Exception
    {
        // The header matches the export's, and the single data row replaces both seeded rows.
        FileUtils.writeStringToFile(new File(IMPORT, "in.csv"), "id,name\n5,five\n", "UTF-8");
        assertTrue(fileOperate.importFile("TBL_A", "in.csv"));
        assertEquals("[5:five]", rows());
        assertEquals(Arrays.asList(1), jdbc.queryForList(
            "SELECT I_OPERATIONTYPE FROM TBL_OPERATETABLEREG WHERE SV_TABLENAME = 'TBL_A'", Integer.class));
        assertFalse(new File(IMPORT, "bake/TBL_A.csv").exists());
    }

    @Test
    public void aFailedImportRestoresTheBackup() throws Exception
    {
        // Text in the id column makes the import fail and return false. The two seeded rows are
        // back and nothing is registered.
        FileUtils.writeStringToFile(new File(IMPORT, "bad.csv"), "id,name\nnot a number,five\n", "UTF-8");
        assertFalse(fileOperate.importFile("TBL_A", "bad.csv"));
        assertEquals("[1:one, 2:two]", rows());
        assertEquals(Collections.emptyList(), registrations());
        assertFalse(new File(IMPORT, "bake/TBL_A.csv").exists());
    }

    @Test
    public void refusesFilesOfAnotherTypeMissingOrEmpty() throws Exception
    {
        FileUtils.writeStringToFile(new File(IMPORT, "empty.csv"), "", "UTF-8");
        FileUtils.writeStringToFile(new File(IMPORT, "../outside.csv"), "id,name\n5,five\n", "UTF-8");
        // Each pair is a file name and the key its import must raise. An outward path with an
        // existing file is refused as a type error, not as missing.
        String[][] cases = {{"a.txt", "ecm.cm.fileoper.fileNmaeTypeError"}, {"none.csv", "ecm.cm.fileoper.fileNotFound"},
            {"empty.csv", "ecm.cm.fileoper.fileLengthError"}, {"", "ecm.cm.fileoper.filenameEmpty"},
            {"../outside.csv", "ecm.cm.fileoper.fileNmaeTypeError"}};
        for (String[] c : cases)
        {
            try
            {
                fileOperate.importFile("TBL_A", c[0]);
                fail(c[0]);
            }
            catch (EcmCMException e)
            {
                assertEquals(c[1], e.getMessage());
            }
        }
        // Export refuses a non-csv extension and an upward path with the same key.
        for (String name : new String[] {"a.xls", "../a.csv"})
        {
            try
            {
                fileOperate.exportFile("TBL_A", name);
                fail(name);
            }
            catch (EcmCMException e)
            {
                assertEquals("ecm.cm.fileoper.fileNmaeTypeError", e.getMessage());
            }
        }
        // None of the refused calls changed the table.
        assertEquals("[1:one, 2:two]", rows());
    }

    @Test
    public void softwareTypesMustAllBeKnown()
    {
        // Surrounding spaces are ignored, so " PMAX " counts as known. One unknown name, or an
        // empty list, gives false.
        assertTrue(fileOperate.softwareTypesExist(Arrays.asList("APP", " PMAX ")));
        assertFalse(fileOperate.softwareTypesExist(Arrays.asList("APP", "NOPE")));
        assertFalse(fileOperate.softwareTypesExist(Collections.<String>emptyList()));
    }
}

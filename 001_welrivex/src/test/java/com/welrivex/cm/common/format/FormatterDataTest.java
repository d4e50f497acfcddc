/*
 * Checks what the start-up format published for application 1 and what formatterAllData does for
 * application 2. Which files a table gets depends on its usage. Each published file has a checksum
 * file holding the SHA-256 hex digest, two spaces, the file name and a newline, and the last test
 * recomputes that digest from the file itself.
 */
package com.welrivex.cm.common.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrivex.cm.CmTestSupport;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;


import org.junit.Test;

/**
 * The start: FormatterData formats every table of TBL_BAMTABLEDEF into formatPath/&lt;appId&gt;/.
 */
public class FormatterDataTest extends CmTestSupport
{
    @Test
    public void formatsEveryTableWhenTheContextIsUp() throws Exception
    {
        // usage 0: xml, usage 1: csv, usage 2: both
        assertTrue(new File(PUBLISHED, "TBL_A.xml").isFile());
        // TBL_A has no csv and TBL_B no xml, while TBL_C gets both checksum files.
        assertFalse(new File(PUBLISHED, "TBL_A.csv").exists());
        assertTrue(new File(PUBLISHED, "TBL_B.csv.md5sum").isFile());
        assertFalse(new File(PUBLISHED, "TBL_B.xml").exists());
        assertTrue(new File(PUBLISHED, "TBL_C.md5sum").isFile() && new File(PUBLISHED, "TBL_C.csv.md5sum").isFile());
        // Each csv field, the last included, is followed by the separator.
        assertEquals("1|x|\n", read(new File(PUBLISHED, "TBL_B.csv")));
        String defs = read(new File(PUBLISHED, "TBL_BAMTABLEDEF.xml"));
        // The definitions file lists TBL_B together with an I_RESERVED1 value of 1.
        assertTrue(defs, defs.contains("<SV_TABLENAME>TBL_B</SV_TABLENAME>") && defs.contains("<I_RESERVED1>1</I_RESERVED1>"));
    }

    @Test
    public void formattingAllForAnotherApplicationPublishesIntoItsOwnFolder() throws Exception
    {
        // Formatting for application 2 answers 0 and writes fmtdata/2, leaving application 1's
        // files in place.
        assertEquals(0, configOperator.formatterAllData(2, false));
        assertTrue(new File(HOME, "fmtdata/2/TBL_A.xml").isFile());
        assertTrue(new File(PUBLISHED, "TBL_A.xml").isFile());
    }

    @Test
    public void theXmlHoldsFieldsIndexesAndRowsInIndexOrder() throws Exception
    {
        // Whitespace between tags is dropped so the check does not depend on indentation.
        String xml = read(new File(PUBLISHED, "TBL_A.xml")).replaceAll(">\\s+<", "><");
        assertTrue(xml, xml.contains("<table name=\"TBL_A\"/><fieldlist fldcount=\"2\">"
            + "<field name=\"ID\" type=\"INT32\" length=\"4\"/><field name=\"NAME\" type=\"STRING\" length=\"32\"/>"
            + "</fieldlist><indexlist idxcount=\"1\"><index idxtype=\"0\" uniqueflag=\"true\" idxfldcount=\"1\">"
            + "<idxfld>ID</idxfld></index></indexlist><rowlist rowcount=\"2\">"
            + "<row><ID>1</ID><NAME>one</NAME></row><row><ID>2</ID><NAME>two</NAME></row></rowlist></fmt>"));
    }

    @Test
    public void theChecksumFileHoldsTheSha256OfItsFile() throws Exception
    {
        for (String[] pair : new String[][] {{"TBL_A.xml", "TBL_A.md5sum"}, {"TBL_B.csv", "TBL_B.csv.md5sum"}})
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            FileInputStream in = new FileInputStream(new File(PUBLISHED, pair[0]));
            byte[] buf = new byte[4096];
            // Reads in 4096-byte blocks. read returns -1 at the end of the file, which stops the
            // loop.
            for (int n = in.read(buf); n > 0; n = in.read(buf))
            {
                digest.update(buf, 0, n);
            }
            in.close();
            // %064x pads the unsigned digest to 64 hex digits, keeping any leading zero digits
            // that the BigInteger value alone would drop.
            assertEquals(String.format("%064x", new BigInteger(1, digest.digest())) + "  " + pair[0] + "\n",
                read(new File(PUBLISHED, pair[1])));
        }
    }
}

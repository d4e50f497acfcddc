/*
 * Checks that when the DAO read of one block fails, SequenceFormatter.sequenceFormat passes the
 * EcmCMException up and writes no block after it. The DAO is a dynamic proxy that answers each
 * call with a single row whose ID is the call's second argument. It throws when that argument is
 * 50000. With 150000 rows the test expects the block at 0 to be written and the block at 100000
 * never to be.
 */
package com.welrivex.cm.common.format.formatex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welrivex.cm.common.format.IFormatDataDAO;
import com.welrivex.extern.cm.EcmCMException;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.junit.Test;

/**
 * A table of over 50000 rows is read and written in blocks of 50000, in order.
 */
public class SequenceFormatterTest
{
    /**
     * The timeout makes a hang in sequenceFormat fail the test instead of stalling the build.
     */
    @Test(timeout = 20000)
    public void aBlockThatFailsToReadFailsTheTableAndStopsTheBlocksAfterIt() throws Exception
    {
        // the database read of the second block fails
        IFormatDataDAO dao = (IFormatDataDAO) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {IFormatDataDAO.class}, new InvocationHandler()
            {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
                {
                    // Unboxing assumes every DAO call made has an Integer second argument; the
                    // assertions treat it as the block's first row: 0, 50000, 100000.
                    if (50000 == (Integer) args[1])
                    {
                        throw new EcmCMException("ecm.cm.format.error");
                    }
                    // Each block that is read yields one row {ID=start}, so the output holds one
                    // <ID>start</ID> per block written.
                    return Collections.singletonList(Collections.<String, Object>singletonMap("ID", args[1]));
                }
            });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLWriterEx writer = new XMLWriterEx(out, OutputFormat.createPrettyPrint());
        Element row = DocumentHelper.createElement("rowlist").addElement("row");
        try
        {
            // The one "ID" column matches the key of the proxy's row map, so that value is what
            // lands in the row element.
            new SequenceFormatter(dao, "SELECT ID FROM TBL_A", 150000, row, new String[] {"ID"}, writer).sequenceFormat();
            fail();
        }
        catch (EcmCMException e)
        {
            assertEquals("ecm.cm.format.error", e.getMessage());
        }
        // Flushing pushes anything the writer still buffers into out before the text is searched.
        writer.flush();
        assertTrue(out.toString().contains("<ID>0</ID>"));
        assertFalse(out.toString().contains("<ID>100000</ID>"));
    }
}

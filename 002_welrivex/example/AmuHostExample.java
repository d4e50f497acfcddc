import com.welrivex.cm.extern.CMInitializerImpl;
import com.welrivex.extern.cm.CMRegCallBack;
import com.welrivex.extern.cm.iface.ICMCallBack;
import com.welrivex.extern.cm.util.CM_REG_CALLBACK_TYPE;

import org.apache.log4j.BasicConfigurator;

/**
 * Does the host's part: starts amucm as the process host "amu" does, registers an XML table
 * callback for each table named on the command line, and keeps running.
 */
public class AmuHostExample
{
    public static void main(String[] args) throws InterruptedException
    {
        BasicConfigurator.configure();
        if (!new CMInitializerImpl().initConfService())
        {
            System.err.println("amucm did not start");
            System.exit(1);
        }
        ICMCallBack printer = new ICMCallBack()
        {
            public int cmCallBackHandler(String path)
            {
                System.out.println("callback: " + path);
                return 0;
            }
        };
        for (String table : args)
        {
            CMRegCallBack.getInstance().regCmTblCallback(table, printer, CM_REG_CALLBACK_TYPE.CM_CALLBACK_TABLE);
        }
        Thread.currentThread().join();
    }
}

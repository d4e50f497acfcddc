/*
 * Groups the CM helpers. A lazily built singleton reads the database user name and schema from the
 * current webapp's WEB-INF/classes/jdbc.properties. Alongside it are a static lookup of the
 * numeric app id, debug formatters for maps and lists, and a shell-command runner. The singleton's
 * constructor is the only place jdbcProperty is filled. If the webapp id is blank, the file is
 * missing or loading fails, the instance still exists, but nothing from the file has been stored
 * in it. execCommand runs the command through /bin/bash -c, drains the child's stdout and stderr
 * on two StreamPumper threads while it runs, logs both, and returns 0 only on exit code 0.
 */
package com.welrivex.cm.util;

import com.welrivex.cm.common.StreamPumper;
import com.welrivex.cm.common.bean.oper.JDBCProperty;
import com.welrivex.extern.cm.EcmCMException;
import com.welrivex.extern.frm.WebappManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 通用工具类
 *
 */
public final class CommonUtil
{
    
    /**
     * ecm.cm.format.systemBusy
     * 系统繁忙
     */
    public static final String SYS_BUSY = "ecm.cm.format.systemBusy";
    
    /**
     * ecm.cm.format.error
     * 格式错误
     */
    public static final String FORMAT_ERROR = "ecm.cm.format.error";
    
    /**
     * ecm.cm.md5.error
     * MD5值校验错误
     */
    public static final String MD5_ERROR = "ecm.cm.md5.error";
    
    /**
     * ecm.cm.copy.error
     * 拷贝失败
     */
    public static final String COPY_ERROR = "ecm.cm.copy.error";
    
    /**
     * ecm.cm.online.error
     */
    public static final String ONLINE_ERROR = "ecm.cm.online.error";
    
    /**
     * ecm.cm.online.failed
     */
    public static final String ONLINE_FAILED = "ecm.cm.online.failed";
    
    /**
     * ecm.cm.south.error
     */
    public static final String SOUTH_ERROR = "ecm.cm.south.error";
    
    /**
     * ecm.cm.online.hosterror
     */
    public static final String HOST_ERROR = "ecm.cm.online.hosterror";
    
    /**
     * ecm.cm.check.error
     */
    public static final String CHECK_ERROR = "ecm.cm.check.error";
    
    /**
     * ecm.cm.nofile.error
     */
    public static final String NOFILE_ERROR = "ecm.cm.nofile.error";
    
    /**
     * ecm.cm.controller.error
     */
    public static final String CTRL_ERROR = "ecm.cm.controller.error";
    
    /**
     * ecm.cm.nohost.error
     */
    public static final String NOHOST_ERROR = "ecm.cm.nohost.error";
    
    /**
     * log4j对象
     */
    private static final Log4jUtil logger = Log4jUtil.getLogger(CommonUtil.class);
    
    /**
     * CM接口通用工具类 instance
     */
    private static CommonUtil instance = null;
    
    /**
     * Filled at most once, by the constructor; getInstance keeps a single instance, so later reads
     * see whatever that one load stored.
     */
    private JDBCProperty jdbcProperty = new JDBCProperty();
	
    /**
     * 构造函数，从jdbc.properties读取数据库用户名和schema
     */
    private CommonUtil()
    {
        // A blank webapp id means the file path cannot be built, so the constructor gives up and
        // jdbcProperty stays unfilled.
        String webAppId = WebappManager.getInstance().getCurrentWebapp();
        if (StringUtils.isBlank(webAppId))
        {
            logger.error(CMConstantsDef.MODELTYPE
                + " webAppId is invalid.");
            return;
        }
        
        // Builds the path; for example, a webapp path "/opt/app" gives
        // "/opt/app/WEB-INF/classes/jdbc.properties" on a system whose separator is '/'.
        StringBuilder sb = new StringBuilder();
        sb.append(WebappManager.getInstance().getWebappPathCurentWebapp()).append(
            File.separatorChar);
        sb.append("WEB-INF").append(File.separatorChar);
        sb.append("classes").append(File.separatorChar);
        sb.append("jdbc.properties");
        File jdbcfile = new File(sb.toString());
	    
        // isFile is false both for a missing path and for a directory, so both end the constructor
        // early.
        if (!jdbcfile.isFile())
        {
            logger.error(CMConstantsDef.MODELTYPE
                + " Not a file: " + sb);
            return;
        }
        
        BufferedReader reader = null;
        Properties property = new Properties();
        
        try
        {
            // FileReader decodes with the platform default charset.
            reader = new BufferedReader(new FileReader(jdbcfile));
            
            property.load(reader);
            
            // A key absent from the file makes getProperty return null, and that null is stored as
            // is.
            String schemaName = property.getProperty(
                "jdbc.schema");
            String dbUserName = property.getProperty(
                "jdbc.username");
            
            jdbcProperty.setDBUserName(dbUserName);
            jdbcProperty.setSchemaName(schemaName);
            
        }
        catch (IOException e)
        {
            // After an IO failure the properties may be only partly stored; the finally block
            // still runs before the return.
            logger.error(CMConstantsDef.MODELTYPE
                + " Load file IOException: "
                + SafeText.safeExceptionLog(e));
            return;
        }
        finally
        {
            // reader stays null when opening the file threw, so only a reader that was actually
            // opened is closed.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    logger.error(CMConstantsDef.MODELTYPE
                        + " Close reader IOException: "
                        + SafeText.safeExceptionLog(e));
                }
            }
        }
        
    }
    
    /**
     * CommonUtil 单例方法
     * 
     * @return CommonUtil instance of CommonUtil
     */
    public static synchronized CommonUtil getInstance()
    {
        // The method is synchronized, so concurrent first calls build only one instance; an
        // instance whose load failed is kept and never retried.
        if (instance == null)
        {
            instance = new CommonUtil();
        }
        return instance;
    }
    
    /**
     * @return String dbUserName of DB user name
     */
    public String getDBUserName()
    {
        // Returns what the constructor stored; if the constructor returned early, nothing was set
        // from the file.
        return jdbcProperty.getDBUserName();
    }
    
    /**
     * @return String schemaName of DB schema name
     */
    public String getSchemaName()
    {
        return jdbcProperty.getSchemaName();
    }
    
    /**
     * 获取AppId， Maybe throws EcmCMException
     * 
     * @return int AppId of webAppId
     * @throws EcmCMException
     */
    public static int getAppId() throws EcmCMException
    {
        // A static lookup, independent of the singleton, that resolves the current webapp's app id
        // on every call.
        logger.debug(CMConstantsDef.MODELTYPE
            + "getAppId() begin");
        
        //获取CurrentWebapp
        String webAppId = WebappManager.getInstance().getCurrentWebapp();
        
        //从appId转换
        int iAppId = 0;
        try
        {
            // If getApp returns null or a non-numeric string, Integer.parseInt throws
            // NumberFormatException, which is handled below.
            iAppId = Integer.parseInt(WebappManager.getInstance().getApp(webAppId));
        }
        catch (NumberFormatException e)
        {
            logger.error(CMConstantsDef.MODELTYPE
                + "Getting app id error! Error message: "
                + SafeText.safeExceptionLog(e));
            // The caller receives the FORMAT_ERROR key as the exception message, not the parse
            // details.
            throw new EcmCMException(FORMAT_ERROR);
        }
        
        logger.debug(CMConstantsDef.MODELTYPE
            + "getAppId() end");
        return iAppId;
    }
    
    /**
     * 将map转为字符串
     * 
     * @param Map<String, String> map
     * @return String of map string
     */
    @SuppressWarnings("all")
    public static String mapToString(Map<String, String> map)
    {
        // A null map gives an empty string rather than the text "null".
        if (null == map)
        {
            return "";
        }
        StringBuilder info = new StringBuilder();
        Map.Entry<?, ?> entry = null;
        
        try
        {
            // Each entry becomes "[key=k, value=v],"; for example, {a=1} gives "[key=a, value=1],"
            // with a trailing comma, and the order follows the map's own iteration.
            Iterator<?> iter = map.entrySet().iterator(); // 获得map的Iterator
            while (iter.hasNext())
            {
                entry = (Map.Entry<?, ?>)iter.next();
                String key = (String)entry.getKey();
                // A null value is printed as an empty string.
                String val = null == entry.getValue() ? ""
                    : (String)entry.getValue();
                info.append("[key=").append(key).append(", value=").append(val).append("],");
            }
        }
        catch (NoSuchElementException e)
        {
            logger.error(CMConstantsDef.MODELTYPE
                + " Convert from map to string error! NoSuchElementException: "
                + SafeText.safeExceptionLog(e));
            // On an iterator failure any partial text is discarded.
            return "";
        }
        catch (IllegalStateException e)
        {
            logger.error(CMConstantsDef.MODELTYPE
                + " Convert from map to string error! IllegalStateException: "
                + SafeText.safeExceptionLog(e));
            return "";
        }

        return info.toString();
    }
    
    /**
     * @Title: listToString
     * @Description: 将list转化为string
     * 
     * @param list list to be transform
     * @return String of string
     */
    @SuppressWarnings("all")
    public static String listToString(List<?> list)
    {
        // A null list gives an empty string.
        if (null == list)
        {
            return "";
        }
        StringBuilder info = new StringBuilder();
        
        try
        {
            for (int i = 0; i < list.size(); i++)
            {
                
                // Each element goes on its own line, prefixed by its index; for example, ["x","y"]
                // gives ">>0 : x\n>>1 : y\n".
                info.append(">>").append(i).append(" : ").append(list.get(i).toString()).append("\n");
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            logger.error(CMConstantsDef.MODELTYPE
                + " Convert from list to string error! "
                + SafeText.safeExceptionLog(e));
            return "";
        }
        
        return info.toString();
    }
    
    /**
     * 
     * execCommand
     * 
     * @param command command to be executed
     * @return int executed result
     */
    public static int execCommand(String command)
    {
        // Passes a null workpath, so the command runs in the JVM's current working directory.
        return execCommand(command, null);
    }
    
    /**
     * execCommand
     * 
     * @param command command to be executed
     * @param workpath the workpath
     * @return int executed result
     */
    public static int execCommand(String command, String workpath)
    {
        // -1 is the result on every failure path; only a zero exit code changes it to 0.
        int ret = -1;
        Process process = null;
        if (StringUtils.isBlank(command))
        {
            logger.error(CMConstantsDef.MODELTYPE
                + " execCommand() Invalid command.");
            return ret;
        }
        
        try
        {
            File tmpDir = null;
            // A blank workpath leaves tmpDir null, and Runtime.exec then uses the JVM's working
            // directory.
            if (StringUtils.isNotBlank(workpath))
            {
                tmpDir = FileUtils.getFile(workpath);
                // A missing path or a regular file is rejected before anything is run.
                if (!tmpDir.isDirectory())
                {
                    logger.error(CMConstantsDef.MODELTYPE
                        + " execCommand() It is not dir or notexists " + workpath);
                    return ret;
                }
            }
            
            // The whole string is handed to bash -c, so pipes, redirects and && inside command are
            // interpreted by the shell.
            String[] commands = {"/bin/bash", "-c", command};
            // A null environment array makes the child inherit the JVM's environment.
            process = Runtime.getRuntime().exec(commands, null, tmpDir);
            
            StreamPumper errorPumper = new StreamPumper(process.getErrorStream());
            StreamPumper inputPumper = new StreamPumper(process.getInputStream());
            
            // Both pumpers start before waitFor so that the pipes are drained while the child
            // runs.
            errorPumper.start();
            inputPumper.start();
            
            int exitV = process.waitFor();
            
            // Joining after the process exits makes getData return each stream's complete output.
            inputPumper.join();
            errorPumper.join();
            
            String strErrorData = errorPumper.getData();
            String strInputData = inputPumper.getData();
            
            // Output on stderr is only logged; it does not change the result when the exit code is
            // 0.
            if (StringUtils.isNotEmpty(strErrorData))
            {
                logger.error(CMConstantsDef.MODELTYPE
                    + " execCommand(" + command + ") process ErrorStream():" + strErrorData);
            }
            if (StringUtils.isNotEmpty(strInputData))
            {
                logger.warn(CMConstantsDef.MODELTYPE + "execCommand(" + command
                    + ") process InputStream()" + strInputData);
            }
            if (exitV == 0)
            {
                logger.info(CMConstantsDef.MODELTYPE
                    + " execCommand() success");
                ret = 0;
            }
            else
            {
                logger.error(CMConstantsDef.MODELTYPE
                    + " execCommand(" + command + ") failed with exitV " + exitV);
            }
        }
        catch (IOException e)
        {
            logger.error(CMConstantsDef.MODELTYPE
                + " execCommand( " + command + " ) IOException: "
                + SafeText.safeExceptionLog(e));
        }
        catch (InterruptedException e)
        {
            logger.error(CMConstantsDef.MODELTYPE
                + " execCommand(" + command + ") InterruptedException: "
                + SafeText.safeExceptionLog(e));
            // Stops the child process and restores the interrupt flag so callers can still see the
            // interruption.
            process.destroy();
            Thread.currentThread().interrupt();
        }
        return ret;
    }
}

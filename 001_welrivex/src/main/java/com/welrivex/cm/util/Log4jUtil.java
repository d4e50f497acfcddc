package com.welrivex.cm.util;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggerRepository;

/**
 * @title:Log4jUtil
 * @description: log4j自定义封装类
 *
 */

public class Log4jUtil
{
    /**
     * Used with String.replace, so this is matched literally. Only "\n" is removed, and "\r" is
     * kept.
     */
    private static final String LOG_FORGING_REGEX = "\n";
    
    private final Logger logger;
    
    @SuppressWarnings("rawtypes")
    //CHECKSTYLE:OFF
    private Log4jUtil(Class clazz)
    //CHECKSTYLE:ON
    {
        // Each getLogger call creates a new wrapper, but log4j returns the same Logger for the
        // same class name.
        logger = Logger.getLogger(clazz);
    }
    
    private Log4jUtil(String name)
    {
        logger = Logger.getLogger(name);
    }
    
    @SuppressWarnings("rawtypes")
    //CHECKSTYLE:OFF
    public static Log4jUtil getLogger(Class clazz)
    //CHECKSTYLE:ON
    {
        return new Log4jUtil(clazz);
    }
    
    public static Log4jUtil getLogger(String name)
    {
        return new Log4jUtil(name);
    }
    
    /**
     * @Title: info
     * @Description: info信息，校验message
     * 
     * @param message the message to print
     */
    public void info(Object message)
    {
        message = validateMessage(message);
        logger.info(message);
    }
    
    /**
     * @Title: info
     * @Description: info信息，校验message，打印throwable
     * 
     * @param message the message to print
     * @param throwable throwable
     */
    public void info(Object message, Throwable throwable)
    {
        message = validateMessage(message);
        // Only the message is filtered. The stack text is appended afterwards, so its newlines
        // reach the log.
        logger.info(message + ExceptionUtil.getExceptionInfo(throwable));
    }
    
    /**
     * @Title: debug
     * @Description: debug信息，校验message
     * 
     * @param message the message to print
     */
    public void debug(Object message)
    {
        message = validateMessage(message);
        logger.debug(message);
    }
    
    /**
     * @Title: error
     * @Description: error信息，校验message，打印sql信息
     * 
     * @param message the message to print
     * @param sql the sql info to print
     */
    public void error(Object message, String sql)
    {
        message = validateMessage(message);
        // The SQL only has newlines removed and does not go through the message filter. A null sql
        // is logged as "SQL << null".
        sql = (sql == null) ? null : sql.replace(LOG_FORGING_REGEX, "");
        logger.error(message);
        logger.error("SQL << " + sql);
    }
    
    /**
     * @Title: error
     * @Description: error信息，校验message
     * 
     * @param message the message to print
     */
    public void error(Object message)
    {
        message = validateMessage(message);
        logger.error(message);
    }
    
    /**
     * @Title: error
     * @Description: error信息，校验message ，打印throwable
     * 
     * @param message the message to print
     * @param throwable throwable
     */
    public void error(Object message, Throwable throwable)
    {
        message = validateMessage(message);
        logger.error(message + ExceptionUtil.getExceptionInfo(throwable));
    }
    
    /**
     * @Title: warn
     * @Description: warn信息，校验message
     * 
     * @param message the message to print
     */
    public void warn(Object message)
    {
        message = validateMessage(message);
        logger.warn(message);
    }
    
    public void log(Priority priority, Object message)
    {
        message = validateMessage(message);
        logger.log(priority, message);
    }
    
    public void log(Priority priority, Object message, Throwable throwable)
    {
        message = validateMessage(message);
        logger.log(priority, message + ExceptionUtil.getExceptionInfo(throwable));
    }
    
    /**
     * The message filter runs before log4j checks the level, so callers can test this first to
     * avoid building costly messages.
     */
    public boolean isInfoEnabled()
    {
        return logger.isInfoEnabled();
    }
    
    public boolean isDebugEnabled()
    {
        return logger.isDebugEnabled();
    }
    
    /**
     * @Title: validateMessage
     * @Description: message校验
     * 
     * @param message to validate
     * @return validated message
     */
    private String validateMessage(Object message)
    {
        // Every message is converted with toString and passed through SecurityFilterUtils before
        // logging. A null message stays null.
        return message == null ? null : SecurityFilterUtils.whiteListSecurityLogCode(message.toString());
    }
    
    /**
     * @Title: getLoggerRepository
     * @Description: 获取logger的存储空间
     * 
     * @return logger的存储空间
     */
    public LoggerRepository getLoggerRepository()
    {
        return logger.getLoggerRepository();
    }
    
}

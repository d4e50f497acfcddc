/*
 * Renders a throwable as its class name followed by one " at Class.method(File:line)" entry for
 * each stack frame, each ending in a newline; the message and the cause are not included.
 */
package com.welrivex.cm.util;

/**
 * 异常工具类
 *
 */
public class ExceptionUtil
{
    /**
     * 获取异常信息
     * 
     * @param e Throwable
     * @return String of exception info
     */
    public static String getExceptionInfo(Throwable e)
    {
        // A null throwable yields "", so callers can append the result unconditionally.
        if (null == e)
        {
            return "";
        }
        
        StringBuffer error = new StringBuffer();
        
        error.append(" Exception: " + e.getClass().getName());
        
        for (StackTraceElement element : e.getStackTrace())
        {
            error.append(" at ").append(element.getClassName());
            error.append(".").append(element.getMethodName());
            error.append("(").append(element.getFileName());
            error.append(":").append(element.getLineNumber());
            error.append(")").append("\n");
        }
        return error.toString();
    }
    
}

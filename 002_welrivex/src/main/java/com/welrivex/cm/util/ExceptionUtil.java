/*
 * Turns a Throwable into one log-ready string that holds its class name and every stack frame.
 */
package com.welrivex.cm.util;

public class ExceptionUtil {
	
	 /**
     * 得到异常堆栈信息
     * @param e
     * @return
     */
    public static String getExceptionInfo(Throwable e){
        // A null throwable gives an empty string, so callers can append the result without
        // checking it first.
        if(null == e)
        {
        	return "";
        }
        StringBuffer info = new StringBuffer();
        // Only the class name is written, not the exception message or its cause chain.
        info.append(" Exception: " + e.getClass().getName());
        StackTraceElement [] elements = e.getStackTrace();
        for(StackTraceElement element : elements)
        	
        { 
            info.append(" at ").append(element.getClassName()); 
            info.append(".").append(element.getMethodName()); 
            info.append("(").append(element.getFileName()); 
            info.append(":").append(element.getLineNumber()); 
            // Each frame becomes one line, for example " at com.x.Foo.bar(Foo.java:42)" followed
            // by a newline.
            info.append(")").append("\n"); 
            
        } 
        return info.toString();
    }

}

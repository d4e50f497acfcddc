/*
 * Keeps only characters from one fixed whitelist, built once at class load into safeCodeMap, and
 * drops every other character. Each public safe* method except safePort and safeExceptionLog
 * passes its input through the private filter. safeCmdStr, safeSql and safePath then strip further
 * characters with a regex on the filtered text. The IP, URL, log and array variants return the
 * filtered text unchanged. safePort clamps a number instead, and safeExceptionLog formats a
 * Throwable without its message; PARENT_DIR_SEGMENT is package-visible and is also used by
 * SecurityFilterUtils.
 */
package com.welrivex.cm.util;

import java.util.HashMap;

/**
 * 安全字符过滤工具，按白名单保留允许的字符，其余字符全部丢弃。
 */
public class SafeText
{
    /**
     * 最小端口号
     */
    static final int MIN_PORT = 0;
    
    /**
     * 最大端口号
     */
    static final int MAX_PORT = 65535;
    
    /**
     * 长度
     */
    static final int EN_CHAR_COUNT = 26;
    
    /**
     * 长度
     */
    static final int NUM_COUNT = 10;
    
    /**
     * 中文范围起始
     */
    private static final int CHINESE_CHARACTER_START = 0x4e00; // 十进制：19968

    /**
     * 中文范围结束
     */
    private static final int CHINESE_CHARACTER_END = 0x9fa5; // 十进制：40869

    /**
     * 路径中的上级目录段".."
     */
    static final String PARENT_DIR_SEGMENT = "(?<![^/\\\\])\\.\\.(?:[/\\\\]|$)";

    
    /**
     * 安全字符白名单
     */
    private static HashMap<String, String> safeCodeMap = new HashMap<String, String>();
    
    
    /**
     * Fills safeCodeMap during class initialization, and nothing else in the class writes to it,
     * so filter only reads it. Every entry maps a one-character string to itself, so the map works
     * as a set of allowed characters.
     */
    static
    {
    	for(int i = 0; i < EN_CHAR_COUNT; i++)
		{
    		// 26 passes, each adding one upper-case and one lower-case ASCII letter.
    		safeCodeMap.put(String.valueOf((char)('A'+i)), String.valueOf((char)('A'+i)));
    		safeCodeMap.put(String.valueOf((char)('a'+i)), String.valueOf((char)('a'+i)));
		}
		
		for(int i =0; i < NUM_COUNT; i++)
		{
			// String.valueOf(int) gives "0" to "9", the same keys that charAt produces for ASCII
			// digits.
			safeCodeMap.put(String.valueOf(i), String.valueOf(i));
		}
    	safeCodeMap.put(":", ":");
    	safeCodeMap.put("：", "：");
    	safeCodeMap.put(",", ",");
    	safeCodeMap.put(".", ".");
    	safeCodeMap.put("—", "—");
    	safeCodeMap.put("-", "-");
    	safeCodeMap.put("_", "_");
    	safeCodeMap.put(" ", " ");
    	safeCodeMap.put("<", "<");
    	safeCodeMap.put(">", ">");
    	safeCodeMap.put(" ", " ");
    	safeCodeMap.put("《", "《");
    	safeCodeMap.put("》", "》");
    	safeCodeMap.put("(", "(");
    	safeCodeMap.put(")", ")");
    	safeCodeMap.put("（", "（");
    	safeCodeMap.put("）", "）");
    	safeCodeMap.put("【", "【");
    	safeCodeMap.put("】", "】");
    	safeCodeMap.put("[", "[");
    	safeCodeMap.put("]", "]");
    	safeCodeMap.put("{", "{");
    	safeCodeMap.put("}", "}");
    	safeCodeMap.put("~", "~");
    	safeCodeMap.put("`", "`");
    	safeCodeMap.put("·", "·");
    	safeCodeMap.put("!", "!");
    	safeCodeMap.put("！", "！");
    	safeCodeMap.put("@", "@");
    	safeCodeMap.put("#", "#");
    	safeCodeMap.put("$", "$");
    	safeCodeMap.put("￥", "￥");
    	safeCodeMap.put("%", "%");
    	safeCodeMap.put("^", "^");
    	safeCodeMap.put("…", "…");
    	safeCodeMap.put("&", "&");
    	safeCodeMap.put("*", "*");
    	safeCodeMap.put("+", "+");
    	safeCodeMap.put("|", "|");
    	safeCodeMap.put("=", "=");
    	safeCodeMap.put("/", "/");
    	safeCodeMap.put("\\", "\\");
    	safeCodeMap.put("\"", "\"");
    	safeCodeMap.put("'", "'");
    	safeCodeMap.put("?", "?");
    	safeCodeMap.put("？", "？");
    	safeCodeMap.put("。", "。");
    	safeCodeMap.put("，", "，");
    	safeCodeMap.put("、", "、");
    	// The difference of the two ends is 20901, and the loop uses <=, so both ends are
    	// included: 20902 CJK characters from 19968 to 40869.
    	int chineseCharCount = CHINESE_CHARACTER_END - CHINESE_CHARACTER_START;
    	for(int i = 0; i <=chineseCharCount; i++)
		{
    		safeCodeMap.put(String.valueOf((char)(CHINESE_CHARACTER_START+i)), String.valueOf((char)(CHINESE_CHARACTER_START+i)));
		}

    }
    
    /**
     * 校验安全IP地址
     * @param strIP 某协议IP
     * @return 安全IP
     */ 
    public static String safeIpAddr(final String strIP)
    {
        // 字符校验
        return filter(strIP);
    }

    /**
     * 校验安全端口号
     * @param port 输入端口号
     * @return 安全端口号
     */
    public static int safePort(final int port)
    {
        // 端口号范围校验
        if (port < MIN_PORT || port > MAX_PORT)
        {
            // Any out-of-range value, such as -1 or 70000, becomes 65535 rather than an error; 0
            // and 65535 themselves pass through unchanged.
            return MAX_PORT;
        }
        else
        {
            return port;
        }
    }

    /**
     * 安全校验用共用安全命令接口，另丢弃shell控制字符
     * @param strCmd 待校验安全字符串
     * @return 安全字符串
     */
    public static String safeCmdStr(final String strCmd)
    { 
        // 字符校验
        return filter(strCmd).replaceAll("[&|`$()<>]", "");
    }
    
    /**
     * 安全校验用共用安全命令接口(数组)
     * @param strCmd 待校验安全字符串
     * @return 安全字符串
     */
    public static String[] safeCmdStrArr(final String[] strCmd)
    {
            
        // Each element goes through filter only, without the shell-character removal that
        // safeCmdStr applies, so "a && b" stays "a && b". A null array or a null element throws
        // NullPointerException.
        String[] cmdArr = new String[strCmd.length];
        for(int i = 0; i < strCmd.length; i++)
        {
            // 字符校验
            cmdArr[i] = filter(strCmd[i]);
        }
        return cmdArr;
    }

    /**
     * 安全校验URL
     * @param url 某URL
     * @return 安全URL
     */ 
    public static String safeUrl(final String url)
    {
        // 字符校验
        return filter(url);
    }
    
    /**
     * 安全校验SQL的安全接口，另丢弃引号和反斜杠，取值须用参数绑定
     */
    public static String safeSql(final String str)
    {
        // Runs after filter and removes single quotes, double quotes and backslashes from what the
        // whitelist kept; for example, O'Brien becomes OBrien.
        return filter(str).replaceAll("['\"\\\\]", "");
    }

    /**
     * 安全校验Path字符串的安全接口，另去掉上级目录段".."
     * @param str Path
     */
    public static String safePath(final String str)
    {
        // The pattern matches ".." only as a whole segment: it must follow the start of the text
        // or a slash or backslash, and precede a slash, a backslash or the end. The trailing
        // separator is removed with it, so "a/../b" becomes "a/b" and "../x" becomes "x", while
        // "a..b" is left unchanged. The replacement is a single pass over the filtered text.
        return filter(str).replaceAll(PARENT_DIR_SEGMENT, "");
    }

    /**
     * 安全校验Log
     * @param str Log
     */
    public static String safeLog(final String str)
    {
        // Newlines, tabs and other control characters are not whitelisted, so the result always
        // stays on one line.
        return filter(str);
    }
    
    /**
     * 白名单安全过滤接口，丢弃不在白名单中的字符
     * @param rawStr 安全原始字符
     * @return 安全字符串
     */
    private static String filter(final String rawStr)
    {
        // Looks up each char as a one-character string, so characters outside the map are dropped,
        // and that includes both halves of a surrogate pair. An empty input gives "" and a null
        // input throws NullPointerException.
        StringBuffer strBuf = new StringBuffer();
        for(int i = 0; i < rawStr.length(); i++)
        {
            if(null != safeCodeMap.get(String.valueOf(rawStr.charAt(i))))
            {
                strBuf.append(safeCodeMap.get(String.valueOf(rawStr.charAt(i))));
            }
        }
        
        return strBuf.toString();
    }
    
    /**
     * Returns "" for null. Otherwise it writes the exception class name and one line per stack
     * frame. It never includes getMessage() and does not follow getCause().
     */
    public static String safeExceptionLog(Throwable throwable)
        {
            if(null == throwable)
            {
                return "";
            }
            
            // 只输出异常类名及堆栈位置，不输出异常消息
            StringBuffer error = new StringBuffer();
            error.append("Exception:" + throwable.getClass().getName()).append(System.lineSeparator());
            for (StackTraceElement element : throwable.getStackTrace())
            {
                error.append("\t\tat ").append(element.getClassName());
                error.append(".").append(element.getMethodName());
                error.append("(").append(element.getFileName());
                // getLineNumber is negative when the line is unknown, and a missing file name is
                // appended as "null". A typical frame prints as two tabs followed by "at
                // pkg.Cls.run(Cls.java:42)".
                error.append(":").append(element.getLineNumber());
                error.append(")").append(System.lineSeparator());
            }
            
            return error.toString();
        }
    
    
}

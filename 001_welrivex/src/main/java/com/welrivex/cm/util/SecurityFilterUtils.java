/*
 * Filters strings character by character against two whitelists built at class load: hashedLog for
 * log messages and a narrower hashedPath for file names. Both maps share letters, digits and the
 * CJK range, and hashedPath adds only path punctuation and the platform separator.
 * whiteListSecurityCode also removes parent-directory segments using SafeText.PARENT_DIR_SEGMENT,
 * so it depends on that package-visible pattern.
 */
package com.welrivex.cm.util;

import java.io.File;
import java.util.HashMap;

/**
 * 安全相关的合法性工具类
 */
public class SecurityFilterUtils
{
	
	
	 private static final int CHINESE_CHARACTER_START = 0x4e00; // 十进制：19968
	 
	 private static final int CHINESE_CHARACTER_END = 0x9fa5; // 十进制：40869
	 
	
	/**
	 * Log whitelist that maps each allowed one-character string to itself; it is written only in
	 * the static block.
	 */
	private static HashMap<String,String> hashedLog = new HashMap<String, String>();
	
	/**
	 * Path whitelist holding letters, digits, CJK characters and a small set of path punctuation.
	 */
	private static HashMap<String,String> hashedPath = new HashMap<String, String>();
	
	static
	{
		// 单字节长度
		 int englishCharCount = 25;
		 // 双字节长度
		 int chineseCharCount = CHINESE_CHARACTER_END - CHINESE_CHARACTER_START;
		 int numCount = 10;
		 hashedLog.put(":", ":");
		 hashedLog.put("：", "：");
		 hashedLog.put(",", ",");
		 hashedLog.put(".", ".");
		 hashedLog.put("—", "—");
		 hashedLog.put("-", "-");
		 hashedLog.put("_", "_");
		 hashedLog.put(" ", " ");
		 hashedLog.put("<", "<");
		 hashedLog.put(">", ">");
		 hashedLog.put("《", "《"); 
		 hashedLog.put("》", "》"); 
		 hashedLog.put("(", "(");
		 hashedLog.put(")", ")");
		 hashedLog.put("（", "（");
		 hashedLog.put("）", "）");
		 hashedLog.put("【", "【");
		 hashedLog.put("】", "】");
		 hashedLog.put("[", "[");
		 hashedLog.put("]", "]");
		 hashedLog.put("{", "{");
		 hashedLog.put("}", "}");
		 hashedLog.put("~", "~");
		 hashedLog.put("!", "!");
		 hashedLog.put("！", "！");
		 hashedLog.put("@", "@");
		 hashedLog.put("#", "#");
		 hashedLog.put("$", "$");
		 hashedLog.put("￥", "￥");
		 hashedLog.put("%", "%");
		 hashedLog.put("^", "^");
		 hashedLog.put("…", "…");
		 hashedLog.put("&", "&");
		 hashedLog.put("*", "*");
		 hashedLog.put("+", "+");
		 hashedLog.put("|", "|");
		 hashedLog.put("=", "=");
		 hashedLog.put("/", "/");
		 hashedLog.put("\\", "\\");
		 hashedLog.put("\"", "\"");
		 hashedLog.put("'", "'");
		 hashedLog.put("?", "?");
		 hashedLog.put("？", "？");
		 hashedLog.put("。", "。");
		 hashedLog.put("，", "，");
		 hashedLog.put("、", "、");

		 // englishCharCount is 25 but the loop uses <=, so i runs from 0 to 25 and covers all 26
		 // letters in both cases.
		 for(int i = 0; i <=englishCharCount; i++)
		 {
			 hashedLog.put(String.valueOf((char)('A'+i)), String.valueOf((char)('A'+i)));
			 hashedLog.put(String.valueOf((char)('a'+i)), String.valueOf((char)('a'+i)));
			 hashedPath.put(String.valueOf((char)('A'+i)), String.valueOf((char)('A'+i)));
			 hashedPath.put(String.valueOf((char)('a'+i)), String.valueOf((char)('a'+i)));
		 }
		 // Same inclusive range as in SafeText: 20902 characters from 19968 to 40869.
		 for(int i = 0; i <=chineseCharCount; i++)
		 {
			 hashedLog.put(String.valueOf((char)(CHINESE_CHARACTER_START+i)), String.valueOf((char)(CHINESE_CHARACTER_START+i)));
			 hashedPath.put(String.valueOf((char)(CHINESE_CHARACTER_START+i)), String.valueOf((char)(CHINESE_CHARACTER_START+i)));
		 }
		 for(int i =0; i < numCount; i++)
		 {
			 hashedLog.put(String.valueOf(i), String.valueOf(i));
			 hashedPath.put(String.valueOf(i), String.valueOf(i));
		 }
		 hashedPath.put("/", "/");
		 // File.separator is "/" on Unix-like systems, where this repeats the previous entry, and
		 // a backslash on Windows, where it also admits backslashes in paths.
		 hashedPath.put(File.separator, File.separator);
		 hashedPath.put(":", ":");
		 hashedPath.put(".", ".");
		 hashedPath.put("-", "-");
		 hashedPath.put("_", "_");
		 hashedPath.put("^", "^");
		 hashedPath.put(" ", " ");
		 hashedPath.put("(", "(");
		 hashedPath.put(")", ")");
		 hashedPath.put("[", "[");
		 hashedPath.put("]", "]");
		 hashedPath.put("{", "{");
		 hashedPath.put("}", "}");

	}
	
	/**
	 * 文件名称白名单，另去掉上级目录段".."
	 * 
	 * @param fileName 文件名称
	 * @return 过滤后的文件名称
	 */
	public static String whiteListSecurityCode(String fileName)
	{
		// A null fileName throws NullPointerException, and a name made only of disallowed
		// characters becomes "". Filtering runs before the ".." removal, so the pattern sees only
		// the dots and separators the whitelist kept.
		StringBuffer filtered = new StringBuffer();
		for (int i = 0; i < fileName.length(); i++)
        {
            if(null != hashedPath.get(String.valueOf(fileName.charAt(i))))
            {
            	filtered.append(hashedPath.get(String.valueOf(fileName.charAt(i))));
            }
        }
		// For example, "../data/a*b.txt" filters to "../data/ab.txt", since * is not whitelisted,
		// and the leading segment is then removed to give "data/ab.txt".
		return filtered.toString().replaceAll(SafeText.PARENT_DIR_SEGMENT, "");
	}

	/**
	 * Uses hashedLog, which unlike SafeText's map has no backquote or middle dot; newlines and
	 * tabs are dropped too. A null message throws NullPointerException.
	 */
	public static String whiteListSecurityLogCode(String message)
	{
		StringBuffer filtered = new StringBuffer();
		for (int i = 0; i < message.length(); i++)
        {
            if(null != hashedLog.get(String.valueOf(message.charAt(i))))
            {
            	filtered.append(hashedLog.get(String.valueOf(message.charAt(i))));
            }
        }
		return filtered.toString();
	}

}

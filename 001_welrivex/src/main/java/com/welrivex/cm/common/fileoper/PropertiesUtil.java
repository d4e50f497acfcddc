/*
 * Loads key/value settings from a file into a Properties object and answers lookups from it.
 * setFilepath must be called before readProperties; with the default empty path, opening the file
 * fails and readProperties returns false. Each load adds to the keys already held.
 */
package com.welrivex.cm.common.fileoper;

import com.welrivex.cm.util.SafeText;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 功能描述：
 * 读取配置文件的工具类
*/
public class PropertiesUtil {
	public static final Logger logger = Logger.getLogger(PropertiesUtil.class);
	
	private String filepath = "";
	private Properties properties = null;
	
	public PropertiesUtil() {
		properties = new Properties();
	}
	
	public Properties getProperties() {
		return properties;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	
	public boolean readProperties() {
		BufferedInputStream bufferedInputStream = null;
		boolean isRight = true;
		try {
			// Load errors and errors while closing the stream are all reported as false rather
			// than thrown.
			bufferedInputStream = new BufferedInputStream(new FileInputStream(filepath));
			properties.load(bufferedInputStream);
		} catch (FileNotFoundException e) {
			logger.error("[websvrcm-i]: readProperties() : new BufferedInputStream exception: " + SafeText.safeExceptionLog(e));
			isRight = false;
		} catch (IOException e) {
			logger.error("[websvrcm-i]: readProperties() : load propertites exception: " + SafeText.safeExceptionLog(e));
			isRight = false;
		} finally {
			// The stream is closed whether or not loading succeeded. A close failure also turns
			// the result into false.
			if (bufferedInputStream != null) {
				try {
					bufferedInputStream.close();
					bufferedInputStream = null;
				} catch (IOException e) {
					logger.error("[websvrcm-i]: readProperties() finally:" + SafeText.safeExceptionLog(e));
					isRight = false;
				}
			}
		}
		return isRight;
	}
	
	public String getValue(String key) {
		// A missing key returns "", so callers cannot tell it apart from a key stored with an
		// empty value.
		if(properties.containsKey(key)) {
			return properties.getProperty(key);
		} else {
			return "";
		}
	}
}

/*
 * Reads an InputStream line by line on its own thread and gathers the text in a buffer. Each line
 * is rejoined with the platform line separator, and the thread pauses 15 ms after each line. The
 * full text is available only once run has finished, for example after join. The reader is closed
 * on every exit path.
 */
package com.welrivex.cm.common;

import com.welrivex.cm.util.SafeText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * 获取流内容
 */
public class StreamPumper extends Thread {
    /** Log4j Logging */
    private static final Logger logger = Logger.getLogger(StreamPumper.class);

    /** SLEEP_TIME */
    private static final int SLEEP_TIME = 15;

    /** BufferedReader */
    private BufferedReader din;

    /** endOfStream */
    private boolean endOfStream = false;

    /** data */
    private StringBuffer data = new StringBuffer();

    /**
     * 构造方法
     * 
     * @param is InputStream
     */
    public StreamPumper(InputStream is) {
        // The stream is decoded with the platform default charset.
        din = new BufferedReader(new InputStreamReader(is));
    }

    /**
     * getData
     * 
     * @return String
     */
    public String getData() {
        // May be called while run is still reading; it returns only the text gathered so far.
        return data.toString();
    }

    /**
     * 获取流
     */
    @Override
    public void run() {
        try {
            while (!endOfStream) {
                String line = din.readLine();
                if (line != null) {
                    data.append(line);
                    // Every line, the last one included, ends with the platform separator. For
                    // example, "a\r\nb" becomes "a" + sep + "b" + sep.
                    data.append(System.getProperty("line.separator"));
                    // The pause is added per line, so 100 lines take at least 1.5 s to drain.
                    sleep(SLEEP_TIME);
                } else {
                    endOfStream = true;
                }
            }
        } catch (InterruptedException e) {
            // An interrupt or read error ends the loop early; the text already gathered stays in
            // the buffer.
            logger.error("[websvrcm-i]: ignore InterruptedException: " + SafeText.safeExceptionLog(e));
        } catch (IOException e) {
            logger.error("[websvrcm-i]: ignore IOException: " + SafeText.safeExceptionLog(e));
        } finally {
            if (null != din) {
                try {
                    din.close();
                } catch (IOException e) {
                    logger.error("[websvrcm-i]: ignore IOException: " + SafeText.safeExceptionLog(e));
                }
            }
        }
    }
}

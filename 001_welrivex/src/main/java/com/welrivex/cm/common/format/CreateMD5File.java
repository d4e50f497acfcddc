/*
 * Writes checksum files with the external /usr/bin/sha256sum tool, so the content is SHA-256 even
 * though the files end in ".md5sum". instanceMD5File takes one full path and runs the command on
 * that path as given. instanceCheckSumFile takes a directory and a bare file name, and hands the
 * directory to execCommand together with the names. Both methods first require an existing regular
 * file. They then derive the checksum name by appending ".md5sum" or by replacing the extension,
 * and throw EcmCMException when the command exits non-zero.
 */
package com.welrivex.cm.common.format;

import com.welrivex.cm.util.CommonUtil;
import com.welrivex.cm.util.Log4jUtil;
import com.welrivex.extern.cm.EcmCMException;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public final class CreateMD5File {
    private static final Log4jUtil logger = Log4jUtil.getLogger(CreateMD5File.class);

    private CreateMD5File() {

    }

    /**
     *
     * @param filePath 文件路径、名称
     * @throws EcmCMException
     */
    public static void instanceMD5File(final String filePath) throws EcmCMException {
       // Passes append=false, so the source extension is replaced rather than kept.
       CreateMD5File.instanceMD5File(filePath,false);
    }

    /**
     *
     * @param filePath 文件路径、名称
     * @throws EcmCMException
     */
    public static void instanceMD5File(final String filePath,boolean append) throws EcmCMException {
        // Rejects a null path, a whitespace-only path, a missing path or a directory before any
        // command is built.
        if (isEmpty(filePath) || !new File(filePath).isFile()) {
            logger.error("[websvrcm-i]: Create MD5 file error,filePath Illegal! File path: " + filePath);
            throw new EcmCMException("ecm.cm.md5.error");
        }
        String strFilePath = "";
        if(append){
           strFilePath = filePath + ".md5sum";
        }else{
            // A dot counts as an extension only if it comes after the last separator, so
            // "/data/a.tif" gives "/data/a.md5sum" while "/data.d/file" keeps its whole path and
            // gives "/data.d/file.md5sum".
            int suffix = filePath.lastIndexOf(".") <= filePath.lastIndexOf(File.separator)?filePath.length():filePath.lastIndexOf(".");
            strFilePath = filePath.substring(0,suffix) + ".md5sum";
        }

        CreateMD5File.generateMD5SUM(filePath,strFilePath);
    }


    /**创建文件校验
     * @param filePath       文件路径
     * @param fileName       文件名
     * @param append   文件后缀是否增加".md5sum"（true：fileName + ".md5sum"）
     *                    - 为false，则去掉原文件扩展名，生成校验文件名为：【原文件名（不含扩展名） + .md5sum】
     * @throws EcmCMException
     */
    public static void instanceCheckSumFile(final String filePath, final String fileName ,boolean append) throws EcmCMException {
        if (StringUtils.isBlank(filePath) || StringUtils.isBlank(fileName)) {
            logger.error("[websvrcm-i]: Blank error. File path: " + filePath + ", file name: " + fileName);
            throw new EcmCMException("ecm.cm.md5.error");
        }

        String fullPath = "";
        // Avoids a doubled separator when the directory already ends with one.
        if (filePath.endsWith(File.separator)) {
            fullPath = filePath + fileName;
        } else {
            fullPath = filePath + File.separator + fileName;
        }

        // 验证文件是否存在
        if (!FileUtils.getFile(fullPath).isFile()) {
            logger.error("[websvrcm-i]: Create file checksum error. Not a File: " + fullPath);
            throw new EcmCMException("ecm.cm.md5.error");
        }

        String chkFileName = "";
        if(append){
            chkFileName = fileName + ".md5sum";
        }else{
            //如果文件为  XXXX.tif， 生成校验值，文件需要成为  XXXX.md5sum
            int suffix = fileName.lastIndexOf(".") == -1?fileName.length():fileName.lastIndexOf(".");
            chkFileName = fileName.substring(0, suffix) + ".md5sum";
        }

        StringBuilder command = new StringBuilder();
        // Names stay relative to filePath, which goes to execCommand along with the command, so
        // the checksum file records the bare file name.
        command.append("/usr/bin/sha256sum -t ").append(shellQuote(fileName)).append(" > ").append(shellQuote(chkFileName));

        logger.info("[websvrcm-i]:  create checksum params, -c , " + command.toString());

        // 生成校验文件
        if (0 != CommonUtil.execCommand(command.toString(), filePath)) {
            logger.error("[websvrcm-i]: Create MD5 file error! File path: " + fullPath);
            throw new EcmCMException("ecm.cm.md5.error");
        }
    }

    /**
     * Whitespace-only input counts as empty here.
     */
    private static boolean isEmpty(final String str) {
        return (null == str || str.trim().length() == 0);
    }

    // Quotes a value so the shell treats it as a single literal word.
    private static String shellQuote(final String value) {
        // Each embedded quote closes the quoted span, adds an escaped quote and reopens the span,
        // so a'b becomes 'a'\''b'.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    private static void generateMD5SUM(final String srcFilePath, final String destFilePath) throws EcmCMException {

        StringBuilder command = new StringBuilder();
        // Both paths are used exactly as passed, so the checksum line records the source path in
        // the caller's form.
        command.append("/usr/bin/sha256sum -t ").append(shellQuote(srcFilePath)).append(" > ").append(shellQuote(destFilePath));

        logger.info("[websvrcm-i]:  create checksum params is sh , -c , " + command.toString());

        if (0 != CommonUtil.execCommand(command.toString())) {
            logger.error("[websvrcm-i]: Create MD5 file error! File path: " + srcFilePath);
            throw new EcmCMException("ecm.cm.md5.error");
        }
    }
}

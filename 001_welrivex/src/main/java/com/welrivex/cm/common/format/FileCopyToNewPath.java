package com.welrivex.cm.common.format;

import com.welrivex.cm.util.FileUtil;
import com.welrivex.cm.util.SafeText;
import com.welrivex.extern.cm.EcmCMException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Static helpers only; every failure reaches callers as EcmCMException with key
 * "ecm.cm.copy.error", and the IOException detail goes only to the log.
 */
public final class FileCopyToNewPath {

    private static final Logger logger = Logger.getLogger(FileCopyToNewPath.class);

    private FileCopyToNewPath() {
    }

    /**
     * <p>copy all the files/Dirs in directory strSrcPath to directory strDisPath.
     * @param strSrcPath string
     * @param strDisPath string
     * @param keepOld boolean, does the old file in the source directory keep
     * @throws EcmCMException EcmCMException
     */
    public static void copyDirAllFile(String strSrcPath, String strDisPath, boolean keepOld) 
        throws EcmCMException {
        
        if (StringUtils.isBlank(strSrcPath)
            || StringUtils.isBlank(strDisPath)) {
            logger.error("[websvrcm-i]:  Blank strSrcPath = " + strSrcPath
                + ", or strDisPath = " + strDisPath);
            throw new EcmCMException("ecm.cm.copy.error");
        }
        
        try {
            File srcPath = FileUtils.getFile(strSrcPath);
            File dstPath = FileUtils.getFile(strDisPath);
            // listFiles() returns null when the source is not a directory or cannot be read;
            // raising IOException sends that case through the same catch and error key.
            File[] list = srcPath.listFiles();
            if (null == list) {
                throw new IOException("Cannot list " + strSrcPath);
            }
            for (File srcFile : list) {
                // Each entry keeps its name under dstPath, and directories are copied with their
                // contents.
                FileUtils.copyToDirectory(srcFile, dstPath);
            }

            // Cleaning runs only after every entry was copied, so a failed copy leaves the source
            // untouched. cleanDirectory empties srcPath but keeps the directory itself.
            if (!keepOld) {
                FileUtils.cleanDirectory(srcPath);
            }
        } catch (IOException e) {
            logger.error("[websvrcm-i]: copyDirAllFile() IOException: " 
                + SafeText.safeExceptionLog(e));
            throw new EcmCMException("ecm.cm.copy.error");
        }
        
        logger.debug("[websvrcm-i]: copyDirAllFile() end");
        return;
    }
    
    /**
     * <p>copy all the files/Dirs in directory strSrcPath to directory strDisPath.
     * @param strSrcPath string
     * @param strDisPath string
     * @throws EcmCMException EcmCMException
     */
    public static void copyDirAllFile(String strSrcPath, String strDisPath) 
        throws EcmCMException {
        
        // Always keeps the source contents.
        copyDirAllFile(strSrcPath, strDisPath, true);
        
        logger.debug("[websvrcm-i]: copyDirAllFile() end");
        return;
    }

    /**
     * <p>copy file to dist path.
     * @param strSrcFile : src file path
     * @param strDistFile : dist file path
     * @throws EcmCMException EcmCMException
     */
    public static void copyFile(String strSrcFile, String strDistFile) throws EcmCMException {
        File srcFile = null;
        File distFile = null;
        if (StringUtils.isBlank(strSrcFile) 
            || StringUtils.isBlank(strDistFile)) {
            logger.error("[websvrcm-i]: copyFile() Invalid filename. srcFile=" 
                + strSrcFile + " destFile=" + strDistFile);
            
            throw new EcmCMException("ecm.cm.copy.error");
        }
        try {
            srcFile = FileUtils.getFile(strSrcFile);
            distFile = FileUtils.getFile(strDistFile);
            FileUtils.copyFile(srcFile, distFile);
        } catch (IOException e) {
            logger.error("[websvrcm-i]: IO error, while copying file! "
                + "Source file " + strSrcFile + ", Destination file path=" 
                + distFile + ", Error: " + SafeText.safeExceptionLog(e));
            throw new EcmCMException("ecm.cm.copy.error");
        }
    }

    /**
     * <p>copy file to dist path.
     * @param strSrcPath : src file path
     * @param fileNameList : to be export file name
     * @param strDisPath : dist file path
     * @throws EcmCMException EcmCMException
     */
    public static void copyFile(String strSrcPath, List<String> fileNameList, String strDisPath) 
        throws EcmCMException {
        String tmpPath = FileUtil.checkLastPathSplitChar(strSrcPath);
        String tmpdestPath = FileUtil.checkLastPathSplitChar(strDisPath);

        // Stops at the first failing file; files copied before it stay in the destination. An
        // empty list copies nothing.
        for (String strFileName : fileNameList) {
            copyFile(tmpPath + strFileName, tmpdestPath + strFileName);
        }
    }
}

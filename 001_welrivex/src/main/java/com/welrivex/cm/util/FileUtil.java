/*
 * Static file helpers. They delete one file or a directory's contents, normalize path separators
 * and fill the webapp name into a configured path. They also create directories, test for a
 * regular file, and build a gzip tar archive by running tar through CommonUtil.execCommand. The
 * delete, create, exists and compress helpers report problems as false instead of throwing. The
 * path helpers chain: checkLastPathSplitChar calls replacePathSplitChar, which can call the
 * recursive clearRedundantPathSplitChar.
 */
package com.welrivex.cm.util;

import com.welrivex.extern.frm.WebappManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 文件操作工具类
 * 
 *
 */
public final class FileUtil
{
    /**
     * Object "/"
     */
    public static final String SLASH = "/";
    
    /**
     * Object"\"
     */
    public static final String BACK_SLASH = "\\";
    
    /**
     * log4j对象
     */
    private static final Logger logger = Logger.getLogger(FileUtil.class);
    
    /**
     * The class has only static members, and the private constructor stops it from being
     * instantiated.
     */
    private FileUtil()
    {
        
    }
    
    /**
     * 删除指定文件
     * @param String filePath of file path to be deleted
     * @return boolean Deleted result
     */
    public static boolean deleteFile(String filePath)
    {
        logger.debug(CMConstantsDef.MODELTYPE + " deleteFile() enter");
        boolean blFlag = false;
        if (StringUtils.isEmpty(filePath))
        {
            logger.error(CMConstantsDef.MODELTYPE + " deleteFile() path is null or isEmpty");
            return blFlag;
        }
        
        try
        {
            
            File file = new File(filePath);
            
            // A path that is missing or is a directory counts as already deleted and returns true;
            // only an actual delete attempt can return false.
            if (!file.isFile())
            {
                logger.warn(CMConstantsDef.MODELTYPE
                    + " deleteFile() file not exists || file is Directory");
                return true;
            }
            // File.delete returns false, without throwing, when the file cannot be removed.
            blFlag = file.delete();
            
        }
        catch (SecurityException e)
        {
            blFlag = false;
            logger.error(CMConstantsDef.MODELTYPE
                + " deleteFile() " + SafeText.safeExceptionLog(e));
        }
        
        logger.debug(CMConstantsDef.MODELTYPE + " deleteFile() end");
        return blFlag;
    }
    
    /**
     * 删除指定文件夹下的所有文件
     * @param String path of files to be deleted
     * @return boolean Deleted result
     */
    public static boolean deleteDirFiles(String path)
    {
        logger.debug(CMConstantsDef.MODELTYPE + " deleteDirFiles() enter: path=" + path);
        
        boolean blFlag = false;
        if (StringUtils.isEmpty(path))
        {
            logger.error(CMConstantsDef.MODELTYPE + "deleteDirFiles() path is null or isEmpty");
            return blFlag;
        }
        
        File file = null;
        try
        {
            file = FileUtils.getFile(path);
            //判断文件夹是否存在
            if (!file.exists() || file.isFile())
            {
                logger.warn(CMConstantsDef.MODELTYPE
                    + " deleteDirFiles() file exists || file isFile");
                return true;
            }
            // cleanDirectory removes the contents recursively and throws IOException if any entry
            // cannot be deleted, which leaves the result false.
            FileUtils.cleanDirectory(file);
            blFlag = true;
            
        }
        catch (IOException e)
        {
            logger.error(CMConstantsDef.MODELTYPE
                + " deleteDirFiles() Error: " + SafeText.safeExceptionLog(e));
            
        }
        
        logger.debug(CMConstantsDef.MODELTYPE + " deleteDirFiles() end");
        
        return blFlag;
    }
    
    /**
     * 清除路径里的多余重复路径分割符
     * @param path file path
     * @return String path
     */
    public static String clearRedundantPathSplitChar(String path)
    {
        logger.debug(CMConstantsDef.MODELTYPE + " clearRedundantPathSplitChar() enter");
        logger.info(CMConstantsDef.MODELTYPE + " clearRedundantPathSplitChar() path: " + path);
        
        // A null or empty path is returned unchanged.
        if (!StringUtils.isEmpty(path))
        {
            char[] chars = path.toCharArray();
            
            String sysSplitChar = File.separator;
            
            // Finds the first pair of adjacent separators, drops one of them and recurses on the
            // shorter string; for example, "a//b///c" becomes "a/b///c", then "a/b//c", then
            // "a/b/c". Only File.separator is checked, which is why replacePathSplitChar converts
            // both slash kinds first.
            for (int i = 0; i < chars.length; i++)
            {
                // This guard keeps chars[i + 1] within bounds.
                if (i != chars.length - 1)
                {
                    if (sysSplitChar.equals(chars[i] + "")
                        && sysSplitChar.equals(chars[i + 1] + ""))
                    {
                        // 去掉重复的分割符
                        path = path.substring(0, i + 1) + path.substring(i + 2);
                        path = clearRedundantPathSplitChar(path);
                        break;
                    }
                }
            }
        }
        logger.debug(CMConstantsDef.MODELTYPE + " clearRedundantPathSplitChar() end");
        return path;
    }
    
    /**
     * 替代路径文件分割符号
     * @param path file path
     * @param blFlag whether to clear redundant separators
     * @return String of path
     */
    public static String replacePathSplitChar(String path, boolean blFlag)
    {
        logger.debug(CMConstantsDef.MODELTYPE + " replacePathSplitChar() enter");
        
        if (!StringUtils.isEmpty(path))
        {
            //统一将路径符号转换为系统分割符号
            if (-1 != path.indexOf(BACK_SLASH))
            {
                // Both '\' and '/' are mapped to File.separator; for example, "a\b/c" becomes
                // "a/b/c" on a system whose separator is '/'.
                path = path.replace(BACK_SLASH, File.separator);
            }
            
            if (-1 != path.indexOf(SLASH))
            {
                path = path.replace(SLASH, File.separator);
            }
            
            // When blFlag is true, doubled separators are also collapsed, for example "a//b" to
            // "a/b".
            if (blFlag)
            {
                return clearRedundantPathSplitChar(path);
            }
        }
        
        logger.debug(CMConstantsDef.MODELTYPE + " replacePathSplitChar() end");
        return path;
    }
    
    /**
     * 检查路径末尾的路径分隔符
     * @param path file path
     * @return String of path
     */
    public static String checkLastPathSplitChar(String path)
    {
        logger.debug(CMConstantsDef.MODELTYPE + " checkLastPathSplitChar() enter path="
            + path);
        
        if (!StringUtils.isEmpty(path))
        {
            // Passing false converts the separators but leaves duplicates in place; then at most
            // one separator is appended, so "dir" and "dir\" both become "dir/" on a '/' system.
            path = replacePathSplitChar(path, false);
            if (!path.endsWith(File.separator))
            {
                path = path + File.separator;
            }
        }
        
        logger.debug(CMConstantsDef.MODELTYPE + " checkLastPathSplitChar() end");
        return path;
    }
    
    /**
     * @param filePath the configured path
     * @return String of the file path with the webapp name filled in
     */
    public static String getRealFilePath(String filePath)
    {
        logger.debug(CMConstantsDef.MODELTYPE + " getRealFilePath() enter filePath"
            + filePath);
        // filePath must be non-null, because replaceAll is called on it.
        String strWebapp = WebappManager.getInstance().getCurrentWebapp();
        
        // 替换路径中的[WebAppName]占位符
        String fileAbsPath = filePath.replaceAll("\\[WebAppName]", strWebapp);
        
        logger.info(CMConstantsDef.MODELTYPE
            + " getRealFilePath() end. fileAbsPath: " + fileAbsPath);
        return fileAbsPath;
    }
    
    /**
     * 创建文件目录
     * @param filePath file path
     * @return true | false
     */
    public static boolean createDirs(String filePath)
    {
        logger.debug(CMConstantsDef.MODELTYPE + " createDirs() enter");
        if (StringUtils.isBlank(filePath))
        {
            logger.error(CMConstantsDef.MODELTYPE + " createDirs() filePath is null");
            return false;
        }
        
        try
        {
            
            File filePathDir = FileUtils.getFile(filePath);
            // A regular file already at the path gives false; an existing directory falls through
            // to true without any change.
            if (filePathDir.exists() && filePathDir.isFile())
            {
                logger.error(CMConstantsDef.MODELTYPE
                    + " createDirs() has exists same file: " + filePathDir);
                return false;
            }
            if (!filePathDir.exists())
            {
                // mkdirs also creates any missing parent directories and returns false if the
                // directory could not be created.
                if (!filePathDir.mkdirs())
                {
                    logger.error(CMConstantsDef.MODELTYPE +
                        " createDirs() create Dir failed: " + filePathDir);
                    return false;
                }
            }
            
        }
        catch (SecurityException e)
        {
            logger.error(CMConstantsDef.MODELTYPE
                + " createDirs() error: " + SafeText.safeExceptionLog(e));
            return false;
        }
        
        logger.debug(CMConstantsDef.MODELTYPE + " createDirs() end");
        return true;
    }
    
    /**
     * 文件是否存在
     * @param filePath file path
     * @return true | false
     */
    public static boolean isFileExist(String filePath)
    {
        logger.debug(CMConstantsDef.MODELTYPE + " isFileExist() enter: filePath="
            + filePath);
        if (StringUtils.isEmpty(filePath))
        {
            logger.error(CMConstantsDef.MODELTYPE + "isFileExist filePath is null");
            return false;
        }
        
        File filePathDir = new File(filePath);
        
        // A directory at the path returns false; only an existing regular file counts.
        if (filePathDir.exists() && filePathDir.isFile())
        {
            logger.error(CMConstantsDef.MODELTYPE
                + "[isFileExist] " + filePath + "is exist");
            return true;
        }
        
        logger.debug(CMConstantsDef.MODELTYPE
            + " isFileExist leave filePath=" + filePath);
        return false;
        
    }
    
    /**
     * 压缩源数据
     * @param strSrcPath the SrcPath
     * @param fileList the file list
     * @param destFile the destFile
     * @return true | false
     */
    public static boolean compressFiles(String strSrcPath,
        List<String> fileList,
        String destFile)
    {
        // Any blank argument or an empty list returns false without running a command.
        if (StringUtils.isBlank(strSrcPath) || CollectionUtils.isEmpty(fileList)
            || StringUtils.isBlank(destFile))
        {
            return false;
        }
        
        // For example, destFile "out.tgz" with the list [a, b] builds "/bin/tar czf out.tgz a b".
        // The names are joined with spaces and not quoted, so they must not contain spaces or
        // shell characters.
        StringBuilder cmds = new StringBuilder("/bin/tar czf ");
        cmds.append(destFile);
        
        for (String str : fileList)
        {
            cmds.append(" ").append(str);
        }
        
        logger.error(CMConstantsDef.MODELTYPE
            + "compressFiles(): onlinedate cmd: " + cmds);
        
        // The command runs with strSrcPath as its working directory, so relative names resolve
        // there, and the result is true only when tar exits with 0.
        return (0 == CommonUtil.execCommand(cmds.toString(), strSrcPath));
    }
    
}

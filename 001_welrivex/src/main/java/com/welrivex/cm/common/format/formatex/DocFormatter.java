/*
 * Base for table formatters. It holds the data-access object, the online info that names the table
 * and the output directory, and builds the output file name from them. Subclasses supply the
 * extension and the body of format(). call() runs format() so a formatter can be submitted to an
 * executor: it returns 0 on success and passes on any exception format() throws.
 */
package com.welrivex.cm.common.format.formatex;

import com.welrivex.cm.common.bean.oper.BaseOnlineInfo;
import com.welrivex.cm.common.format.IFormatDataDAO;
import com.welrivex.extern.cm.EcmCMException;

import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

/**
 * Description: 文档整理器的父类  <br>
 * 
 */
public abstract class DocFormatter implements IFormat, Callable<Integer> {
    private static final Logger logger = Logger.getLogger(DocFormatter.class);

    private static final String ENCODING = "UTF-8";

    private final IFormatDataDAO formatDataDAO;

    private final BaseOnlineInfo fmtOnlineInfo;

    /**
     * May stay null until setFmtPath is called; getFormatFile throws while it is null.
     */
    private String fmtPath = null;

    public DocFormatter(IFormatDataDAO formatDataDAO, BaseOnlineInfo baseOnlineInfo, String path) {
        this.formatDataDAO = formatDataDAO;
        this.fmtOnlineInfo = baseOnlineInfo;
        this.fmtPath = path;
    }

    public DocFormatter(IFormatDataDAO formatDataDAO, BaseOnlineInfo baseOnlineInfo) {
        this(formatDataDAO, baseOnlineInfo, null);
    }

    public IFormatDataDAO getFormatDao() {
        return formatDataDAO;
    }

    public static String getEncoding() {
        return ENCODING;
    }

    public BaseOnlineInfo getBaseOnlineInfo() {
        return this.fmtOnlineInfo;
    }

    public String getFmtPath() {
        return fmtPath;
    }

    public void setFmtPath(String fmtPath) {
        this.fmtPath = fmtPath;
    }

    /**
     * Returns "" rather than null when there is no online info; querySql in DataXMLFormatter
     * rejects a blank name.
     */
    public final String tableName() {
        if (null != fmtOnlineInfo) {
            return fmtOnlineInfo.getTableName();
        } else {
            logger.error("[websvrcm-i]:  tableName() fmtOnlineInfo is null.");
            return "";
        }
    }

    @Override
    public String getFormatFile() throws EcmCMException {
        String fileName = null;
        // The path is used as a plain prefix with no separator added, so it must end with one. For
        // example, "/data/out/" with table T and extension xml gives "/data/out/T.xml".
        if (this.getFmtPath() != null) {
            fileName = this.getFmtPath() + this.tableName() + "." + this.getExtension();
        } else {
            logger.error("[websvrcm-i]:  getFormatFile() format dest file does not exist.");
            throw new EcmCMException("ecm.cm.nofile.error");
        }

        return fileName;
    }

    public abstract String getExtension();

    @Override
    public Integer call() throws Exception {
        format();
        return 0;
    }
}

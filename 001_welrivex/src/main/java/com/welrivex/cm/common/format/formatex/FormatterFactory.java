/*
 * Picks the formatter for a table from its table-usage code: 0 gives the XML formatter and 1 the
 * CSV formatter. Both are built with the same DAO, online info and output path. Any other code is
 * logged and rejected with EcmCMException, so callers never receive null.
 */
package com.welrivex.cm.common.format.formatex;

import com.welrivex.cm.common.bean.oper.BaseOnlineInfo;
import com.welrivex.cm.common.format.IFormatDataDAO;
import com.welrivex.extern.cm.EcmCMException;

import org.apache.log4j.Logger;

public class FormatterFactory {

    private static final Logger logger = Logger.getLogger(FormatterFactory.class);

    public static DocFormatter getFormatter(IFormatDataDAO formatDataDAO, BaseOnlineInfo baseOnlineInfo, String fmtPath)
            throws EcmCMException {
        logger.debug("[websvrcm-i]:  getFormatter() enter. baseOnlineInfo: " + baseOnlineInfo);
        DocFormatter formatter = null;
        int type = baseOnlineInfo.getTableUsage();
        switch (type) {
        case 0:     // 输出为xml
            formatter = new DataXMLFormatter(formatDataDAO, baseOnlineInfo, fmtPath);
            break;
        case 1:     // 输出为csv
            formatter = new DataCSVExFormatter(formatDataDAO, baseOnlineInfo, fmtPath);
            break;

        default:
            logger.error("[websvrcm-i]:  getFormatter() Invalid file type: " + type);
            throw new EcmCMException("ecm.cm.format.error");
        }
        logger.debug("[websvrcm-i]:  getFormatter() end");
        return formatter;
    }
}

/*
 * Formats one table as XML using the DataXMLFormatter base, but overrides where the field list and
 * rows come from. Both now come from the DAO's table-definition readers, keyed only by the table
 * name.
 */
package com.welrivex.cm.common.format.formatex;

import com.welrivex.cm.common.bean.db.TableFieldInfo;
import com.welrivex.cm.common.bean.db.TableIndexInfo;
import com.welrivex.cm.common.bean.oper.BaseOnlineInfo;
import com.welrivex.cm.common.format.IFormatDataDAO;
import com.welrivex.cm.util.Log4jUtil;
import com.welrivex.extern.cm.EcmCMException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * single table formatter
 * 
 */
public class BAMXMLFormatter extends DataXMLFormatter {

	private static final Log4jUtil logger = Log4jUtil.getLogger(BAMXMLFormatter.class);

	public BAMXMLFormatter(IFormatDataDAO formatDataDAO, BaseOnlineInfo baseOnlineInfo, String fmtPath) {
		super(formatDataDAO, baseOnlineInfo, fmtPath);
	}

	/**
	 * Field definitions come from readDataBamTableDef rather than from the online info passed to
	 * the constructor.
	 */
	@Override
	public List<TableFieldInfo> readTableField() throws EcmCMException {
		logger.debug("[websvrcm-i]:  BAM readTableField() enter.");
		return getFormatDao().readDataBamTableDef(tableName());
	}
	

	/**
	 * Both arguments are ignored. Rows are read by table name with a new, empty query map.
	 */
	@Override
	public List<Map<String, Object>> readTableData(List<TableFieldInfo> tabFieldList,
			Map<Integer, List<TableIndexInfo>> tabIndexMap) throws EcmCMException {
		logger.debug("[websvrcm-i]:  BAM readTableData() enter.");
		return getFormatDao().readTableDefData(tableName(),new HashMap<String, Object>());
	}

}

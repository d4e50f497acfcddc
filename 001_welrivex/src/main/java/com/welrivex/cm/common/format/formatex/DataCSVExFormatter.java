/*
 * Exports one table to a pipe-delimited CSV file named <path><table>.csv and then writes a
 * checksum file beside it. There are two routes. format() checks the path and runs a dbopt shell
 * command that copies the whole table. The public writeCSVDataFile runs a caller's query through
 * the DAO's copyData. Both call CreateMD5File only after the copy step returns.
 */
package com.welrivex.cm.common.format.formatex;

import com.welrivex.cm.common.bean.oper.BaseOnlineInfo;
import com.welrivex.cm.common.format.CreateMD5File;
import com.welrivex.cm.common.format.IFormatDataDAO;
import com.welrivex.cm.util.CommonUtil;
import com.welrivex.cm.util.Log4jUtil;
import com.welrivex.extern.cm.EcmCMException;

import org.apache.commons.io.FileUtils;

/**
 * single table csv formatter
 * 
 */
public class DataCSVExFormatter extends DocFormatter {

	private static final Log4jUtil logger = Log4jUtil.getLogger(DataCSVExFormatter.class);
	private static final String FIELDDELIMITER = "|";
	private static final String ESCAPECHARS = "\"";
	
	public DataCSVExFormatter(IFormatDataDAO formatDataDAO, BaseOnlineInfo info,String path) {
		super(formatDataDAO, info,path);

	}
	
	public DataCSVExFormatter(IFormatDataDAO formatDataDAO, BaseOnlineInfo info) {
		super(formatDataDAO, info);

	}
	

	@Override
	public String getExtension() {
		return "csv";
	}

	@Override
	public void format() throws EcmCMException {
		logger.warn("[websvrcm-i]: CSV format() enter. table is "+tableName());
		String path = getFmtPath();
		// The path must be non-null and must exist on disk; otherwise the error key is
		// "ecm.cm.nofile.error".
		if (null == path || !FileUtils.getFile(path).exists()) {
			logger.error("[websvrcm-i]: CSV formatr(): Invalid path="
							+ (path == null ? "null" : path));
			throw new EcmCMException("ecm.cm.nofile.error");
		}
		else{
			writeCSVDataFile(path);
			logger.warn("[websvrcm-i]:  CSV format() end. table is "+tableName());
		}
	}

	private void writeCSVDataFile(String path) throws EcmCMException {
		logger.debug("[websvrcm-i]: writeCSVDataFile() enter. ");
		// filename should be construct according to the tablename
		String fmtDataFile = path + tableName() + "." + getExtension();

		StringBuilder sb = new StringBuilder();
		sb.append("dbopt -b exec_sql -l \"");
		// Every row gets an extra NULL column ENDFID, which CSV writes as an empty field, so row
		// (1, 'a') becomes "1|a|" with a trailing delimiter.
		sb.append("COPY (SELECT *, NULL AS ENDFID FROM ");
		sb.append(CommonUtil.getInstance().getSchemaName()).append(".").append(tableName());
		sb.append(" ) TO '").append(fmtDataFile).append("'");
		sb.append(" WITH CSV DELIMITER AS '").append(FIELDDELIMITER)
				.append("';\"");
		sb.append(" -U ").append(CommonUtil.getInstance().getDBUserName());
		sb.append(" -D pt -I UTF8");
		// A non-zero exit status ends the export with "ecm.cm.format.error", and no checksum file
		// is written.
		if (CommonUtil.execCommand(sb.toString()) != 0) {
			logger.error("[websvrcm-i]: writeCSVDataFile("+tableName()+") failed.");
			throw new EcmCMException("ecm.cm.format.error");
		}
		CreateMD5File.instanceCheckSumFile(path,tableName() + "." + getExtension(),true);
		logger.debug("[websvrcm-i]: writeCSVDataFile() success. ");
	}
	
	/**
	 * Unlike format(), this does not check that the path exists. It adds ESCAPE '"' and, when
	 * header is true, a header line. The sql must be a query that is valid inside COPY ( ... ).
	 */
	public void writeCSVDataFile(String path,String sql, boolean header) throws EcmCMException{
		logger.debug("[websvrcm-i]:  Create csv and md5 files begin. ");
		String fmtDataFile = path + tableName() + "." + getExtension();
		StringBuilder sb = new StringBuilder("COPY (");
		sb.append(sql).append(")")
		.append(" TO '")
		.append(fmtDataFile).append("'").append(" WITH")
		.append(" CSV DELIMITER AS '")
		.append(FIELDDELIMITER).append("'")
		.append(" ESCAPE AS '")
		.append(ESCAPECHARS).append("'");
		if(header){
			sb.append(" HEADER");
		}
		// The count from copyData is only logged; the checksum file is written whatever it is.
		int cnt = getFormatDao().copyData(sb.toString());
		logger.error("[websvrcm-i]:  write CSV Data File with cnt is "+cnt);
		CreateMD5File.instanceCheckSumFile(path,tableName() + "." + getExtension(),true);
		logger.debug("[websvrcm-i]:  Create csv and md5 files success. ");
	}

}

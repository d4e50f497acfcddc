/*
 * Maps each row of a field-definition query to a TableFieldInfo, taking the data type, field name
 * and data length from the SV_FAMDATETYPE, SV_FIELDNAME and I_DATALENGTH columns.
 */
package com.welrivex.cm.common.format;

import com.welrivex.cm.common.bean.db.TableFieldInfo;
import com.welrivex.cm.util.SafeText;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.RowMapper;

public class TblBamFieldDefMapper implements RowMapper<TableFieldInfo>{
	 private static final Logger logger = Logger.getLogger(TblBamFieldDefMapper.class);
	/**
	 * @see org.springframework.jdbc.core.RowMapper#mapRow(java.sql.ResultSet,
	 *      int)
	 */
	@Override
	public TableFieldInfo mapRow(ResultSet rs, int rowNum) {
		TableFieldInfo tableFieldInfo = new TableFieldInfo();
		try {
			tableFieldInfo.setDataType(rs.getString("SV_FAMDATETYPE"));
			tableFieldInfo.setFieldName(rs.getString("SV_FIELDNAME"));
			// JDBC getInt returns 0 for SQL NULL, so a missing length becomes 0.
			tableFieldInfo.setDataLen(rs.getInt("I_DATALENGTH"));
		} catch (SQLException e) {
			logger.error("[websvrcm-i]: : Getting cm field define table info error! "+SafeText.safeExceptionLog(e));
		}
		return tableFieldInfo;
	}

    

}

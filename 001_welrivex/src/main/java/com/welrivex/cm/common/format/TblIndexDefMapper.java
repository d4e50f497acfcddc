/*
 * Maps each row of an index-definition query to a TableIndexInfo. It copies table name, index id,
 * type, field count, uniqueness and field name, so each row describes one field of one index.
 */
package com.welrivex.cm.common.format;

import com.welrivex.cm.common.bean.db.TableIndexInfo;
import com.welrivex.cm.util.SafeText;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.RowMapper;

public class TblIndexDefMapper implements RowMapper<TableIndexInfo>{
	 private static final Logger logger = Logger.getLogger(TblIndexDefMapper.class);
	/**
	 * @see org.springframework.jdbc.core.RowMapper#mapRow(java.sql.ResultSet,
	 *      int)
	 */
	@Override
	public TableIndexInfo mapRow(ResultSet rs, int rowNum) {
		TableIndexInfo tableIndexInfo = new TableIndexInfo();
		try {
			tableIndexInfo.setTableName(rs.getString("tableName"));
			tableIndexInfo.setIndexId(rs.getInt("indexId"));
			// The integer type is stored as text, for example 2 becomes "2".
			tableIndexInfo.setIndexType(rs.getInt("indexType")+"");
			tableIndexInfo.setIndexFieldCount(rs.getInt("indexCount"));
			// Only the value 1 marks an index unique. A 0, a SQL NULL (read as 0) or any other
			// number gives false.
			tableIndexInfo.setUnique(rs.getInt("isunique") == 1);
			tableIndexInfo.setIndexField(rs.getString("fldName"));
		} catch (SQLException e) {
			logger.error("[websvrcm-i]: : Getting cm index define table info error! "+SafeText.safeExceptionLog(e));
		}
		return tableIndexInfo;
	}

    

}

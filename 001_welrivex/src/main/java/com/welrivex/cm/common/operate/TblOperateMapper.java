/*
 * Turns each row of the getOperateLog join into a TblOperateTableReg, reading the identity,
 * upper-cased table name, software type and the I_RESERVED1 value by the aliases that query
 * assigns. A SQLException from a missing alias or bad value is logged and rethrown, so the JDBC
 * query fails instead of returning a partial object.
 */
package com.welrivex.cm.common.operate;

import com.welrivex.cm.common.bean.db.TblOperateTableReg;
import com.welrivex.cm.util.SafeText;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.RowMapper;

public class TblOperateMapper implements RowMapper<TblOperateTableReg> {
    private static final Logger logger = Logger.getLogger(TblOperateMapper.class);

    @Override
    public TblOperateTableReg mapRow(ResultSet rs, int rowNum) throws SQLException {
        TblOperateTableReg tblOperateTableReg = new TblOperateTableReg();
        try {
            tblOperateTableReg.setIdentity(rs.getInt("_identity"));
            tblOperateTableReg.setSvtablename(rs.getString("tableName"));
            tblOperateTableReg.setSoftwareType(rs.getString("softwareType"));
            tblOperateTableReg.setUsage(rs.getInt("i_reserved1"));
        } catch (SQLException e) {
            logger.error("[websvrcm-i]:  Getting cm operating log info error! " + SafeText.safeExceptionLog(e));
            throw e;
        }
        return tblOperateTableReg;
    }
}

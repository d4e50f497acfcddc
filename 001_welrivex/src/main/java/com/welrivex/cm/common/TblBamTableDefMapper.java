/*
 * Converts one row of the table-definition query into a TblBamTableDef, copying the text and count
 * columns directly. Each integer flag column becomes a boolean that is true only when its value
 * equals 1.
 */
package com.welrivex.cm.common;

import com.welrivex.cm.common.bean.db.TblBamTableDef;
import com.welrivex.cm.util.SafeText;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.RowMapper;

/**
 * TblBamTableDefMapper 定义表名的映射类<br>
 */
public class TblBamTableDefMapper implements RowMapper<TblBamTableDef> {
    /** 日志处理类 */
    private static final Logger logger = Logger.getLogger(TblBamTableDefMapper.class);

    /** ICANRECORDSET */
    private static final int ICANRECORDSET = 1;

    /** ICANWHOLETBLSET */
    private static final int ICANWHOLETBLSET = 1;

    /** IISPUBLIC */
    private static final int IISPUBLIC = 1;

    /**
     * mapRow<br>
     *
     * @param rs 结果集
     * @param rowNum 行号
     * @return 定义表对象
     */
    @Override
    public TblBamTableDef mapRow(ResultSet rs, int rowNum) throws SQLException {
        TblBamTableDef tblBamTableDef = new TblBamTableDef();
        try {
            tblBamTableDef.setSoftwareType(rs.getString("SV_SOFTWARETYPE"));
            tblBamTableDef.setTableName(rs.getString("SV_TABLENAME"));
            // Only exactly 1 gives true; 0, 2 or SQL NULL (which getInt reads as 0) all give
            // false.
            tblBamTableDef.setBlCanRecordSet(rs.getInt("I_CANRECORDSET") == ICANRECORDSET);
            tblBamTableDef.setBlCanWholeTblSet(rs.getInt("I_CANWHOLETBLSET") == ICANWHOLETBLSET);
            tblBamTableDef.setIndexCount(rs.getInt("I_INDEXCOUNT"));
            tblBamTableDef.setBlPublicTable(rs.getInt("I_ISPUBLIC") == IISPUBLIC);
            // The reserved column is copied as a raw integer, with no flag conversion.
            tblBamTableDef.setReserve01(rs.getInt("I_RESERVED1"));

        } catch (SQLException e) {
            logger.error("[websvrcm-i]: : Getting cm define table info error! " + SafeText.safeExceptionLog(e));
            // After logging, the exception is rethrown so the whole query fails instead of
            // yielding a half-filled object.
            throw e;
        }
        return tblBamTableDef;
    }
}

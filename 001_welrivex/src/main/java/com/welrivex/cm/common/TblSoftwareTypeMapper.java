/*
 * Converts one row of the software-type query into a TblSoftwareType, copying its name, numeric ID
 * and description columns.
 */
package com.welrivex.cm.common;

import com.welrivex.cm.common.bean.db.TblSoftwareType;
import com.welrivex.cm.util.SafeText;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.RowMapper;

/**
 * TblSoftwareTypeMapper<br/>
 * 软件类型表的映射类<br>
 */
public class TblSoftwareTypeMapper implements RowMapper<TblSoftwareType> {
    /** 日志处理类 */
    private static final Logger logger = Logger.getLogger(TblSoftwareTypeMapper.class);

    /**
     * mapRow<br>
     *
     * @param rs 结果集
     * @param rowNum 行号
     * @return 软件类型对象
     */
    @Override
    public TblSoftwareType mapRow(ResultSet rs, int rowNum) throws SQLException {
        TblSoftwareType tblSoftwareType = new TblSoftwareType();
        try {
            tblSoftwareType.setSoftwareType(rs.getString("SV_SOFTWARETYPE"));
            // getInt turns a NULL ID into 0, while the two string columns keep NULL as null.
            tblSoftwareType.setSoftwareTypeId(rs.getInt("I_SOFTWARETYPEID"));
            tblSoftwareType.setSoftwareDesc(rs.getString("SV_SOFTWAREDESC"));
        } catch (SQLException e) {
            logger.error("[websvrcm-i]:  Getting cm softeware type table info error! "
                + SafeText.safeExceptionLog(e));
            // After logging, the exception is rethrown so the query fails instead of returning a
            // partly filled object.
            throw e;
        }
        return tblSoftwareType;
    }
}

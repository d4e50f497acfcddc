/*
 * Converts one row of the operation-table registration query into a TblOperateTableReg, copying
 * the identity and task ID columns.
 */
package com.welrivex.cm.common;

import com.welrivex.cm.common.bean.db.TblOperateTableReg;
import com.welrivex.cm.util.SafeText;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.RowMapper;

/**
 * <p>
 * The Class TblOperatetableRegMapper.
 * </p>
 */
public class TblOperatetableRegMapper implements RowMapper<TblOperateTableReg> {
    /** 日志处理类 */
    private static final Logger logger = Logger.getLogger(TblOperatetableRegMapper.class);

    /**
     * mapRow<br>
     *
     * @param rs 结果集
     * @param rowNum 行号
     * @return 操作表注册对象
     * @exception SQLException sql异常
     */
    @Override
    public TblOperateTableReg mapRow(ResultSet rs, int rowNum)
        throws SQLException
    {
        TblOperateTableReg tblOperateTableReg = new TblOperateTableReg();
        try {
            // Both columns are read with getInt, so SQL NULL becomes 0.
            tblOperateTableReg.setIdentity(rs.getInt("I_IDENTITY"));
            tblOperateTableReg.setTaskid(rs.getInt("I_TASKID"));
        } catch (SQLException e) {
            logger.error("[websvrcm-i]: : Getting cm operate table info error! " + SafeText.safeExceptionLog(e));
            // After logging, the exception is rethrown so the calling query fails rather than
            // returning a partial object.
            throw e;
        }
        return tblOperateTableReg;
    }
}

/*
 * Runs three JDBC operations through Spring's SimpleJdbcTemplate: it counts definition-table rows
 * matching a table name, lists the distinct software types, and deletes every row of a named
 * table. Database errors are logged and turned into 0, null or false instead of being thrown.
 */
package com.welrivex.cm.common;

import com.welrivex.cm.util.SafeText;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;

/**
 * FileOperatorDAOImpl<br>
 * 实现IFileOperatorDAO接口
 */
public class FileOperatorDAOImpl extends SimpleJdbcDaoSupport implements IFileOperatorDAO {
    /** 日志处理类 */
    private static final Logger logger = Logger.getLogger(FileOperatorDAOImpl.class);

    /** 判断表名存不存在 */
    private static final String CHECK_SQL =
        "select count(1) from TBL_BAMTABLEDEF where UPPER(sv_tablename) = ? ";

    /** 查询软件类型 */
    private static final String QUERY_SOFTWARE_TYPE =
        "SELECT DISTINCT SV_SOFTWARETYPE from TBL_SOFTWARETYPE ";

    /**
     * 根据表名判断是否存在定义表中定义表名
     * 
     * @param tableName 表名
     * @return 数量
     */
    @Override
    public int queryRecordByTableName(String tableName) {
        logger.debug("[websvrcm-i]: queryRecordByTableName() enter : tableName = " + tableName);
        // A blank name returns 0 without querying, which callers cannot tell apart from a name
        // that is not defined.
        if (StringUtils.isBlank(tableName)) {
            logger.error("[websvrcm-i]: queryRecordByTableName() this " + "tableName is null ");
            return 0;
        }
        int result = 0;
        try {
            // The name is upper-cased with the default locale to match UPPER(sv_tablename), so
            // "tbl_x" is compared as "TBL_X". A database failure leaves the result at 0.
            result =
                getSimpleJdbcTemplate().queryForInt(
                    CHECK_SQL,
                    new Object[] {tableName.toUpperCase(Locale.getDefault()) });
        } catch (DataAccessException e) {
            logger.error("[websvrcm-i]: queryRecordByTableName error " + SafeText.safeExceptionLog(e));
        }
        return result;
    }

    /**
     * 查询软件类型
     * 
     * @return List<String> 软件类型列表，查询失败时返回null
     */
    @Override
    public List<String> querySoftwareTypes() {
        List<String> list = null;
        try {
            // Each value is trimmed, and a NULL column becomes an empty string. DISTINCT compares
            // the raw values, so entries that differed only in surrounding spaces come back as
            // equal strings.
            list = getSimpleJdbcTemplate().query(QUERY_SOFTWARE_TYPE, new RowMapper<String>() {
                @Override
                public String mapRow(ResultSet rs, int rowNum)
                    throws SQLException
                {
                    if (rs != null) {
                        return StringUtils.trimToEmpty(rs.getString("SV_SOFTWARETYPE"));
                    }
                    return null;
                }
            });

        } catch (DataAccessException e) {
            logger.debug("[websvrcm-i]: querySoftwareTypes() Error:" +SafeText.safeExceptionLog(e));
        }
        // null means the query failed; a query that succeeds but finds no rows gives an empty
        // list.
        return list;
    }

    /**
     * 根据表名删除对应的记录
     * 
     * @param tableName, 表名
     * @return 是否删除成功
     */
    @Override
    public boolean deleteFromDataTable(String tableName) {
        logger.debug("[websvrcm-i]: deleteFromDataTable() enter: tableName = " + tableName);
        if (StringUtils.isBlank(tableName)) {
            logger.error("[websvrcm-i]: the tableName is null ");
            return false;
        }
        // 表名直接拼入SQL，只允许合法的标识符字符
        if (!tableName.matches("[A-Za-z0-9_.$#]+")) {
            logger.error("[websvrcm-i]: the tableName is invalid ");
            return false;
        }
        // The statement has no WHERE clause, so every row of the table is removed. A name like
        // "CFG.T_1" passes the pattern check, while "a b" is rejected before this point.
        String delSql = "delete from " + tableName;
        Map<String, String> queryMap = new HashMap<String, String>();
        logger.debug("[websvrcm-i]: delSql=" + delSql);
        try {
        	// The map supplies named parameters. It is empty because the statement has none.
        	getSimpleJdbcTemplate().update(delSql, queryMap);
        } catch (DataAccessException e) {
            logger.error("[websvrcm-i]:  delete data from table error!" + SafeText.safeExceptionLog(e));
            // Any data access failure gives false, so callers learn only whether the delete
            // succeeded.
            return false;
        }
        logger.debug("deleteFromDataTable() end:delete data from table success!");
        return true;

    }
}

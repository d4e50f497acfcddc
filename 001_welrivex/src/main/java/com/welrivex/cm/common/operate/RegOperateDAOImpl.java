/*
 * Implements the operate-register store over Spring JDBC. getOperateLog joins each register row to
 * its table definition and returns the rows, their distinct table names and their distinct
 * identities under the interface's three keys. deleteRecords and updateTaskIDRecords then act on
 * those identities, deleting the rows or moving them to another task. The remaining methods run
 * single counts or deletes. Failures are logged, not thrown: each method reports them through its
 * return value (null, false or -1).
 */
package com.welrivex.cm.common.operate;

import com.welrivex.cm.common.bean.db.TblOperateTableReg;
import com.welrivex.cm.util.CMConstantsDef;
import com.welrivex.cm.util.SafeText;
import com.welrivex.cm.util.Log4jUtil;
import com.welrivex.extern.cm.IConfigService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;

/**
 * <p>
 * 类描述: DAO类<br>
 * </p>
 */
public class RegOperateDAOImpl extends SimpleJdbcDaoSupport implements IRegOperateDAO {

    private static final Log4jUtil logger = Log4jUtil.getLogger(RegOperateDAOImpl.class);

    /**
     * Positional query that reads the SV_RESERVED8 value of every register row with the given task
     * id; getFailedServerList returns these values as the failed server list.
     */
    private static final String GET_REPEAT_SQL = "SELECT SV_RESERVED8 FROM TBL_OPERATETABLEREG where i_taskid = ? ";

    /**
     * Keeps only the row with the largest I_IDENTITY for each SV_TABLENAME and deletes all others.
     * For identities 3, 7 on one table and 5 on another, only rows 7 and 5 remain.
     */
    private static final String RM_DUPLICATE_RECORDS_SQL = "DELETE FROM TBL_OPERATETABLEREG WHERE I_IDENTITY "
            + "NOT IN (SELECT MAX(I_IDENTITY) FROM TBL_OPERATETABLEREG GROUP BY SV_TABLENAME) ";

    /**
     * Counts register rows whose task id is outside the fixed list; isExistTask treats any such
     * row as a pending task.
     */
    private static final String IS_EXIST_NEW_TASK = "SELECT COUNT(1) FROM TBL_OPERATETABLEREG WHERE I_TASKID "
            + "NOT IN (777, 999, 33333, 55555, 66666) ";

    @Override
    public Map<String, List> getOperateLog(int taskID, List<String> tableNames) {
        logger.debug("[websvrcm-i]:  getOperateLog() begin taskID=" + taskID + (tableNames == null? "[]" :
                tableNames.toString()));
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT A.SV_SOFTWARETYPE softwareType, B.I_IDENTITY _identity, ");
        sql.append(" UPPER(A.SV_TABLENAME) tableName, A.I_RESERVED1 i_reserved1 ");
        sql.append(" FROM TBL_BAMTABLEDEF A, TBL_OPERATETABLEREG B ");
        sql.append(" WHERE UPPER(A.SV_TABLENAME) = UPPER(B.SV_TABLENAME)");

        Map<String, Object> queryMap = new HashMap<String, Object>();
        // A task filter is added only for these four task ids. Any other value, including
        // OPR_TASKID_ALL, reads rows of every task.
        if ((IConfigService.CHECK_REGOPRTABLE_TASKID == taskID) || (IConfigService.SYNC_FAILED_TASKID == taskID) || (CMConstantsDef.SYNC_FAILED_FTP_TASKID == taskID) || (CMConstantsDef.SYNC_FAILED_FTPANDOTHER_TASKID == taskID)) {
            sql.append(" AND B.I_TASKID = :i_taskID ");
            queryMap.put("i_taskID", taskID);
        }

        // Null or empty input gives an empty list, so no table filter is added and all tables are
        // read.
        List<String> tmpList = filterTableNames(tableNames);

        if (CollectionUtils.isNotEmpty(tmpList)) {
            // The column side is upper-cased but the list is only trimmed, so a given name matches
            // only if it is already written in upper case.
            sql.append(" AND UPPER(B.SV_TABLENAME) IN (:tableNames)");
            queryMap.put("tableNames", tmpList);
        }
        logger.info("[websvrcm-i]: Quering operate log info. sql = " + sql.toString());
        Map<String, List> resultInfoMap = new HashMap<String, List>();
        List<TblOperateTableReg> logInfoList = null;
        try {
            logInfoList = getSimpleJdbcTemplate().query(SafeText.safeSql(sql.toString()), new TblOperateMapper(), queryMap);
        } catch (DataAccessException e) {
            logger.error("[websvrcm-i]: Quering operate log info failure! " + SafeText.safeExceptionLog(e));
            // On a query failure the caller gets null, not an empty map, so it must check before
            // reading the keys.
            return null;
        }
        resultInfoMap.put(IRegOperateDAO.LOG_TABLE_OBJECT, logInfoList);

        // Table names come from the UPPER(...) alias, so they are already upper case here.
        List<String> tbNameList = getTableNames(logInfoList);
        resultInfoMap.put(IRegOperateDAO.RECORD_TABLE_NAMES, tbNameList);

        List<Integer> tbIdsList = getTableIds(logInfoList);
        resultInfoMap.put(IRegOperateDAO.RECORD_IDS, tbIdsList);
        logger.debug("[websvrcm-i]:  getOperateLog() end");
        return resultInfoMap;
    }

    /**
     * 去掉空白的表名,并去除表名首尾空格.
     */
    private List<String> filterTableNames(List<String> tableNames) {
        List<String> list = new ArrayList<String>();
        if (CollectionUtils.isNotEmpty(tableNames)) {
            for (String str : tableNames) {
                if (StringUtils.isNotBlank(str)) {
                    list.add(StringUtils.trimToEmpty(str));
                }
            }
        }
        return list;
    }

    /**
     * 从对象TableObject列表中拼接表名称列表.
     *
     * @param tableList 包含多个TableObject对象列表
     * @return 从对象TableObject列表中拼接表名称列表
     */
    private List<String> getTableNames(List<TblOperateTableReg> tableList) {
        logger.debug("[websvrcm-i]:  getTableNames() begin");
        List<String> tableNameList = new ArrayList<String>();
        Iterator<TblOperateTableReg> tableIT = tableList.iterator();
        TblOperateTableReg tempObj = null;
        while (tableIT.hasNext()) {
            tempObj = tableIT.next();
            String tableName = tempObj.getSvtablename();
            if (!tableNameList.contains(tableName)) {
                tableNameList.add(tableName);
            }
        }
        logger.debug("[websvrcm-i]:  getTableNames() end");
        return tableNameList;
    }

    /**
     * 从对象TableObject列表中拼接Identity列表.
     *
     * @param tableList 包含多个TableObject对象列表
     * @return 从对象TableObject列表中拼接Identity列表
     */
    private List<Integer> getTableIds(List<TblOperateTableReg> tableList) {
        logger.debug("[websvrcm-i]:  getTableIds() begin");
        List<Integer> tableIdList = new ArrayList<Integer>();
        Iterator<TblOperateTableReg> tableIT = tableList.iterator();
        TblOperateTableReg tempObj = null;
        while (tableIT.hasNext()) {
            tempObj = tableIT.next();
            int id = tempObj.getIdentity();
            if (!tableIdList.contains(id)) {
                tableIdList.add(id);
            }
        }
        logger.debug("[websvrcm-i]:  getTableIds() end");
        return tableIdList;
    }

    @Override
    public boolean deleteRecords(List<Integer> idSet) {
        logger.debug("[websvrcm-i]: deleteRecords() begin");
        // Null or empty idSet skips the database entirely and returns false.
        if (!CollectionUtils.isEmpty(idSet)) {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            StringBuilder sql = new StringBuilder();
            StringBuilder params = new StringBuilder();
            // One named parameter per identity: [4, 9] builds "in(:id0, :id1)" with id0=4 and
            // id1=9.
            sql.append("delete from tbl_operatetablereg where i_identity in(:id0");
            paramMap.put("id0", idSet.get(0));
            params.append(idSet.get(0));
            for (int i = 1; i < idSet.size(); i++) {
                sql.append(", :id").append(i);
                paramMap.put("id" + i, idSet.get(i));
                params.append(",").append(idSet.get(i));
            }
            // Rows whose task id is 1 or less are never deleted by this call, even when their
            // identity is listed.
            sql.append(") and i_taskid > 1");
            logger.error("[websvrcm-i]: Deleting operate log info! sql = " + sql + ". The parameter is " + params);
            int result;
            try {
                result = getSimpleJdbcTemplate().update(sql.toString(), paramMap);
            } catch (DataAccessException e) {
                logger.error("[websvrcm-i]:  deleteRecords error " + SafeText.safeExceptionLog(e));
                return false;
            }
            logger.error("[websvrcm-i]: DeleteRecords finished ,result = " + result);
            // True only if at least one row was deleted, so a list whose rows are all at task id ≤
            // 1 reports false.
            return result > 0;
        }
        logger.debug("[websvrcm-i]:  deleteRecords() end");
        return false;
    }

    @Override
    public boolean updateTaskIDRecords(List<Integer> idSet, final int oldTaskID, final int taskID,
                                       final String serverList) {
        logger.debug("[websvrcm-i]: updateTaskIDRecords() begin taskID=" +taskID);
        if (!CollectionUtils.isEmpty(idSet)) {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            StringBuilder updateSQL = new StringBuilder();
            StringBuilder deleteSQL = new StringBuilder();
            StringBuilder params = new StringBuilder();
            // The task id and the escaped server list are written into the SQL text, while
            // identities are bound as named parameters.
            updateSQL.append("update tbl_operatetablereg set i_taskid = ").append(taskID);
            if (StringUtils.isNotBlank(serverList)) {
                updateSQL.append(",sv_reserved8 = ").append("'").append(StringEscapeUtils.escapeSql(serverList)).append("'");
            }
            updateSQL.append(" where i_identity in");
            // With equal task ids, only rows whose table already has a row at taskID are updated.
            // Otherwise only rows whose table has none are moved, so a table never gets a second
            // row under taskID from this call.
            if (oldTaskID == taskID) {
                updateSQL.append("(select i_identity from tbl_operatetablereg where sv_tablename in");
            } else {
                updateSQL.append("(select i_identity from tbl_operatetablereg where sv_tablename not in");
            }
            updateSQL.append("(select sv_tablename from tbl_operatetablereg where i_taskid = ");
            updateSQL.append(taskID).append(")");
            updateSQL.append(" and i_identity in (:id0");
            paramMap.put("id0", idSet.get(0));
            params.append(idSet.get(0));
            for (int i = 1; i < idSet.size(); i++) {
                updateSQL.append(", :id").append(i);
                paramMap.put("id" + i, idSet.get(i));
                params.append(",").append(idSet.get(i));
            }
            updateSQL.append("))");
            logger.error("[websvrcm-i]: update operate log info! sql = " + updateSQL.toString()
            + ". The parameter is " + params.toString());
            int updateresult;

            // The map is refilled with the same id0..idN keys and values, so the update and the
            // delete below share it.
            paramMap.clear();
            deleteSQL.append("delete from tbl_operatetablereg where i_identity in");
            deleteSQL.append("(select i_identity from tbl_operatetablereg where i_identity in(:id0");
            paramMap.put("id0", idSet.get(0));
            for (int i = 1; i < idSet.size(); i++) {
                deleteSQL.append(", :id").append(i);
                paramMap.put("id" + i, idSet.get(i));
            }
            // Runs after the update, so rows just moved to taskID survive. Example: idSet [5, 8],
            // taskID 3; if row 5 is moved and row 8 is skipped because its table already has a
            // task-3 row, row 8 is deleted unless its task id is CHECK_REGOPRTABLE_TASKID.
            deleteSQL.append(")) and i_taskid != ").append(taskID);
            deleteSQL.append(" and i_taskid != ").append(IConfigService.CHECK_REGOPRTABLE_TASKID);
            logger.error("[websvrcm-i]: delete operate log info! sql = " + deleteSQL.toString()
            + ". The parameter is " + params.toString());
            int deleteresult;
            try {
                // Update must run before delete; swapping them would delete rows that were meant
                // to be moved.
                updateresult = getSimpleJdbcTemplate().update(updateSQL.toString(), paramMap);
                logger.error("[websvrcm-i]: updateTaskIDRecords finished ,result = " + updateresult);
                deleteresult = getSimpleJdbcTemplate().update(deleteSQL.toString(), paramMap);
                logger.error("[websvrcm-i]: updateTaskIDRecords finished ,result = " + deleteresult);
            } catch (DataAccessException e) {
                logger.error("[websvrcm-i]: updateTaskIDRecords error " + SafeText.safeExceptionLog(e));
                return false;
            }
            paramMap.clear();
            // True if either statement changed a row. A failure in the delete after a successful
            // update still returns false.
            return updateresult > 0 || deleteresult > 0;
        }
        logger.debug("[websvrcm-i]: updateTaskIDRecords() end");
        return false;
    }

    @Override
    public boolean isExistTaskID(int taskID) {
        logger.debug("[websvrcm-i]:  isExistTaskID() begin taskID=" + taskID);
        StringBuilder ckRepeatSql = new StringBuilder();
        ckRepeatSql.append(" SELECT count(1) AS cout FROM TBL_OPERATETABLEREG");
        // OPR_TASKID_ALL counts every row; any other value, including OPR_TASKID_INVALID, is used
        // as a literal task id filter.
        if (IRegOperateDAO.OPR_TASKID_ALL != taskID) {
            ckRepeatSql.append(" WHERE I_TASKID=");
            ckRepeatSql.append(taskID);
        }
        int ckRepeatResult;
        // The SQL has no named parameters, so an empty map is passed.
        Map<String, String> paramMap = new HashMap<String, String>();
        try {
            ckRepeatResult = getSimpleJdbcTemplate().queryForInt(ckRepeatSql.toString(), paramMap);
        } catch (DataAccessException e) {
            logger.info("[websvrcm-i]:  isExistTaskID error " + SafeText.safeExceptionLog(e));
            // A query error is reported the same as "no records".
            return false;
        }

        if (ckRepeatResult > 0) {
            logger.info("[websvrcm-i]:  isExistTaskID(" + taskID + ") has record count=" + ckRepeatResult);
            return true;
        }
        logger.debug("[websvrcm-i]:  isExistTaskID() end taskID=" + taskID);
        return false;
    }

    @Override
    public List<String> getFailedServerList(int taskID) {
        logger.debug("[websvrcm-i]:  getFailedServerList() begin taskID=" + taskID);
        RowMapper<String> mapper = new RowMapper<String>() {
            @Override
            public String mapRow(ResultSet rs, int rowNum) throws SQLException {
                return rs.getString("SV_RESERVED8");
            }
        };
        List<String> serverList = null;
        try {
            serverList = getSimpleJdbcTemplate().query(GET_REPEAT_SQL, mapper, new Object[] {taskID});
        } catch (DataAccessException e) {
            logger.error("[websvrcm-i]:  getFailedServerList failed" + SafeText.safeExceptionLog(e));
        }
        return serverList;
    }

    @Override
    public int removeDuplicateRecords() {
        int rmvCnt = -1;

        try {
            rmvCnt = getSimpleJdbcTemplate().update(RM_DUPLICATE_RECORDS_SQL, new Object[] {});
        } catch (DataAccessException e) {
            logger.info("[websvrcm-i]: removeDuplicateRecords error " + SafeText.safeExceptionLog(e));
        }

        return rmvCnt;
    }

    @Override
    public boolean isExistTask() {
        int cnt = -1;

        try {
            cnt = getSimpleJdbcTemplate().queryForInt(IS_EXIST_NEW_TASK, new Object[] {});
        } catch (DataAccessException e) {
            logger.error("[websvrcm-i]: isExistTask error " + SafeText.safeExceptionLog(e));
        }

        return cnt > 0;
    }
}

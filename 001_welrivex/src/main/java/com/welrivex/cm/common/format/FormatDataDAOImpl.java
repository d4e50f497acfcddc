package com.welrivex.cm.common.format;

import com.welrivex.cm.common.bean.db.TableFieldInfo;
import com.welrivex.cm.common.bean.db.TableIndexInfo;
import com.welrivex.cm.common.bean.oper.BaseOnlineInfo;
import com.welrivex.cm.util.ConstantsUtil;
import com.welrivex.cm.util.SafeText;
import com.welrivex.extern.cm.EcmCMException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.jdbc.support.rowset.SqlRowSetMetaData;

/**
 * Reads table and index definitions, reads table rows as string maps, and exports tables through
 * COPY. Every failure is reported as EcmCMException with key "ecm.cm.format.error".
 */
public class FormatDataDAOImpl extends SimpleJdbcDaoSupport implements IFormatDataDAO {
    private static final Logger logger = Logger.getLogger(FormatDataDAOImpl.class);
    /**
     * sql for read field information.  
     */
    private static final String SELECT_FIELD_SQL = "SELECT DISTINCT SV_FIELDNAME, "
        + "SV_FAMDATETYPE, I_DATALENGTH FROM TBL_BAMFIELDDEF WHERE UPPER(SV_TABLENAME) "
        + "= ? ORDER BY SV_FIELDNAME ASC ";
    /**
     * sql for read index information.   
     */
    private static final String QUERY_TAB_INDEX_SQL = "SELECT B.SV_TABLENAME tableName, "
        + "B.I_INDEXID indexId,B.I_INDEXTYPE indexType, B.I_IDXFIELDCNT indexCount, "
        + "B.I_ISUNIQUE isunique, A.SV_FIELDNAME fldName FROM TBL_BAMINDEXFIELDDEF A, "
        + "TBL_BAMINDEXDEF B WHERE A.I_INDEXID = B.I_INDEXID AND A.SV_TABLENAME = B.SV_TABLENAME "
        + "AND B.SV_SOFTWARETYPE = A.SV_SOFTWARETYPE AND UPPER(A.SV_TABLENAME) = ? "
        + "AND A.SV_SOFTWARETYPE = ?  ORDER BY B.I_INDEXID,A.SV_FIELDNAME ";
    /**
     * sql for read data information.
     */
    private static final String SELECT_SQL = " SELECT * FROM ";
    /**
     * table field length of software type.
     */
    private static final int SOFTWARETYPELENGTH = 128;
    /**
     * table field length of tablename.
     */
    private static final int TABLENAMELENGTH = 240;
    /**
     * table field length of usage.
     */
    private static final int USAGELENGTH = 32;
    /**
     * constants util.
     */
    private ConstantsUtil constantsUtil = null;
    
    /**
     * Sets the constants util.
     */
    @Autowired
    public void setConstantsUtil(ConstantsUtil constantsUtil) {
        this.constantsUtil = constantsUtil;
    }
    
    /**
     * Read table field information.  
     * @param baseOnlineInfo - object contains software type and table name.
     * @return List<TableFieldInfo> - table field information lists.
     * @exception EcmCMException - ecm exception.
     */
    @Override
    public List<TableFieldInfo> readField(BaseOnlineInfo baseOnlineInfo) throws EcmCMException {
        logger.debug("[websvrcm-i]: readField(baseOnlineInfo) enter");
        // Only the holder object is checked. A null table name still runs the query, matches no
        // row and fails at the empty-result check below.
        if (null == baseOnlineInfo) {
            logger.error("[websvrcm-i]: Quering field info error! tableName or softwaretype is null!");
            throw new EcmCMException("ecm.cm.format.error");
        }
        List<TableFieldInfo> tableFieldList = null;
        try {
            tableFieldList = getSimpleJdbcTemplate().query(SELECT_FIELD_SQL, 
                new TblBamFieldDefMapper(), 
                new Object[]{baseOnlineInfo.getTableName()});
        } catch (DataAccessException ex) {
            logger.error("[websvrcm-i]: Reading the field info error! SQL: " 
                + SELECT_FIELD_SQL + ". Quering condition " + baseOnlineInfo.toString()
                + ". Error message " + SafeText.safeExceptionLog(ex));
            throw new EcmCMException("ecm.cm.format.error");
        }
        // An empty result is an error, so callers never receive an empty field list.
        if (CollectionUtils.isEmpty(tableFieldList)) {
            logger.error("[websvrcm-i]: table " + baseOnlineInfo.getTableName() 
                + " of softwretype " + baseOnlineInfo.getSoftwareType() + " lacks field info" 
                + " in TBL_BAMFIELDDEF.");
            throw new EcmCMException("ecm.cm.format.error");
        }
        logger.debug("[websvrcm-i]: readField() end ");
        return tableFieldList;
    }

    
    /**
     * Read table field information of bamtabledef table.  
     * @param tableName - table name that should be read.
     * @return List<TableFieldInfo> - table field information lists.
     */
    @Override
    public List<TableFieldInfo> readDataBamTableDef(String tableName) {
        logger.debug("[websvrcm-i]: readDataBamTableDef() enter : tableName = " + tableName);
        // Fixed layout that does not depend on tableName. It describes the three columns selected
        // by readTableDefData, in the same order.
        List<TableFieldInfo> fieldInfoList = new ArrayList<TableFieldInfo>();
        TableFieldInfo fieldInfoType = new TableFieldInfo(); 
        fieldInfoType.setDataLen(SOFTWARETYPELENGTH);
        fieldInfoType.setDataType("STRING");
        fieldInfoType.setFieldName("SV_SOFTWARETYPE");
        fieldInfoList.add(fieldInfoType);
        TableFieldInfo fieldInfoName = new TableFieldInfo(); 
        fieldInfoName.setDataLen(TABLENAMELENGTH);
        fieldInfoName.setDataType("STRING");
        fieldInfoName.setFieldName("SV_TABLENAME");
        fieldInfoList.add(fieldInfoName);
        TableFieldInfo fieldInfoUsage = new TableFieldInfo(); 
        fieldInfoUsage.setDataLen(USAGELENGTH);
        fieldInfoUsage.setDataType("INT32");
        fieldInfoUsage.setFieldName("I_RESERVED1");
        fieldInfoList.add(fieldInfoUsage);
        logger.debug("[websvrcm-i]: readDataBamTableDef() end");
        return fieldInfoList;
    }

    /**
     * Read index information of bamtabledef table.  
     * @param baseOnlineInfo - BaseOnlineInfo object contains softwaretype and table name.
     * @return Map<Integer, List<TableIndexInfo>> - index information.
     * @exception EcmCMException - ecm exception.
     */
    @Override
    public Map<Integer, List<TableIndexInfo>> readIndex(BaseOnlineInfo baseOnlineInfo) 
        throws EcmCMException {
        logger.debug("[websvrcm-i]: readIndex() enter : baseOnlineInfo = " 
            + baseOnlineInfo);
        if (null == baseOnlineInfo) {
            logger.error("[websvrcm-i]: Quering index info error! tableName or softwaretype is null!");
            throw new EcmCMException("ecm.cm.format.error");
        }
        List<TableIndexInfo> indexList = null;
        try {
            indexList = getSimpleJdbcTemplate()
                .query(QUERY_TAB_INDEX_SQL, 
                    new TblIndexDefMapper(), 
                    new Object[]{baseOnlineInfo.getTableName(), baseOnlineInfo.getSoftwareType()});
        } catch (Exception ex) {
            logger.error("[websvrcm-i]: Reading the index info error. \nSQL: " 
                + QUERY_TAB_INDEX_SQL + ". Quering condition " + baseOnlineInfo.toString()
                + ". \n Error message: "
                + SafeText.safeExceptionLog(ex));
            throw new EcmCMException("ecm.cm.format.error");
        }
        logger.info("[websvrcm-i]: Reading index info, row count is " + indexList.size());
        // Unlike readField, no rows here is not an error: the caller gets an empty map.
        Map<Integer, List<TableIndexInfo>> indexMap = dealIndex(indexList);
        logger.debug("[websvrcm-i]: readIndex() end");
        return indexMap;
    }

    /**
     * Read table data information.
     * @param tableName - table name.
     * @param queryMap - the query condition.
     * @return List<Map<String, Object>> - table data information.
     * @exception EcmCMException - ecm exception.
     */
    @Override
    public List<Map<String, Object>> readData(String tableName, Map<String, Object> queryMap) 
        throws EcmCMException {
        logger.debug("[websvrcm-i]: readData() enter");
        if (null == tableName) {
            logger.error("[websvrcm-i]: Reading table info error! The parameter of tableName must not be null!");
            throw new EcmCMException("ecm.cm.format.error");
        }
        StringBuilder sql = new StringBuilder();
        sql.append(SELECT_SQL).append(tableName);
        logger.info("[websvrcm-i]: Reading the data information of table " 
            + tableName + ". \nSQL: " + sql.toString());
        List<Map<String, Object>> tableList = new ArrayList<Map<String, Object>>();
        SqlRowSet rs = null;
        try {
            rs = getJdbcTemplate().queryForRowSet(sql.toString());
        } catch (Exception es) {
            logger.error("[websvrcm-i]: Failed to read datas from table " 
                + tableName + ". \nSQL: " + sql.toString() + ". Error message " 
                + SafeText.safeExceptionLog(es));
            throw new EcmCMException("ecm.cm.format.error");
        }
        
        // Column values are read as strings, with SQL NULL turned into "" by objectMap.
        SqlRowSetMetaData rm = rs.getMetaData();
        while (rs.next()) {
            tableList.add(objectMap(rs, rm));
        }
        logger.debug("[websvrcm-i]: readData() end");
        return tableList;
    }
    
    /**
     * Read table data information of defined table.
     * @param tableName - table name.
     * @param queryMap - the query condition.
     * @return List<Map<String, Object>> - table data information.
     * @exception EcmCMException - ecm exception.
     */
    @Override
    public List<Map<String, Object>> readTableDefData(String tableName, Map<String, Object> queryMap) 
        throws EcmCMException {
        logger.debug("[websvrcm-i]:  readTableDefData() enter");
        if (null == tableName) {
            logger.error("[websvrcm-i]: Reading define table info error! The parameter of tableName must not be null!");
            throw new EcmCMException("ecm.cm.format.error");
        }
        StringBuilder sql = new StringBuilder();
        String specSoftwareType = constantsUtil.getSpecSoftwareType();
        
        // The table name is upper-cased so the values returned match the UPPER(SV_TABLENAME) = ?
        // lookups in SELECT_FIELD_SQL and QUERY_TAB_INDEX_SQL.
        sql.append("SELECT DISTINCT t.SV_SOFTWARETYPE, UPPER(b.SV_TABLENAME) SV_TABLENAME, b.I_RESERVED1 FROM ")
        .append(tableName).append(" b, TBL_SOFTWARETYPE t WHERE b.SV_SOFTWARETYPE = t.SV_SOFTWARETYPE ")
            .append("OR b.SV_SOFTWARETYPE = ? ");
        
        logger.info("[websvrcm-i]: Reading define table info. sql = " + sql.toString());
        List<Map<String, Object>> tableList = new ArrayList<Map<String, Object>>();
        
        try {
            SqlRowSet rs = getJdbcTemplate().queryForRowSet(SafeText.safeSql(sql.toString()), specSoftwareType);
            SqlRowSetMetaData rm = rs.getMetaData();
            while (rs.next()) {
                tableList.add(objectMap(rs, rm));
            }
        } catch (DataAccessException ex) {
            logger.info("[websvrcm-i]: readTableDefData() DataAccessException: " 
                + SafeText.safeExceptionLog(ex));
        }
        
        logger.debug("[websvrcm-i]: readTableDefData() end");
        return tableList;
    }

    /**
     * Read table data information. 
     * @param tableName - table name.
     * @param indexMap - the index information.
     * @param queryMap - the query condition.
     * @param fldList - the filed list.
     * @return List<Map<String, Object>> - table data information.
     * @exception EcmCMException - ecm exception.
     */
    @Override
    public List<Map<String, Object>> readData(String tableName, Map<Integer, List<TableIndexInfo>> indexMap, 
        Map<String, Object> queryMap, List<TableFieldInfo> fldList) throws EcmCMException {
        // A limit of 0 adds no LIMIT/OFFSET, so every row is returned.
        return readData(tableName, indexMap, queryMap, fldList, 0, 0);
    }
    
    /**
     * Simple processing for the index information.  
     * @param indexList - index information that will be dealed with.
     * @return Map<Integer, List<TableIndexInfo>> - dealed index information.
     */
    private Map<Integer, List<TableIndexInfo>> dealIndex(List<TableIndexInfo> indexList) {
        // Groups index rows by index id. Each list keeps the query's order, which is by field
        // name.
        logger.debug("[websvrcm-i]: dealIndex(indexList) enter.");
        Map<Integer, List<TableIndexInfo>> indexMap = new HashMap<Integer, List<TableIndexInfo>>();
        List<TableIndexInfo> indexInfoList = null;
        for (TableIndexInfo indexInfo : indexList) {
            if (indexMap.containsKey(indexInfo.getIndexId())) {
                indexMap.get(indexInfo.getIndexId()).add(indexInfo);
            } else {
                indexInfoList = new ArrayList<TableIndexInfo>();
                indexInfoList.add(indexInfo);
                indexMap.put(indexInfo.getIndexId(), indexInfoList);
            }
        }
        logger.debug("[websvrcm-i]: dealIndex() end");
        return indexMap;
    }

    
    /**
     * Deal withe the search result as map.
     * @param rs - the JDBC result set.
     * @param rm - the Meta data.
     * @return Map<String, Object> - map of every row data
     */
    private Map<String, Object> objectMap(SqlRowSet rs, SqlRowSetMetaData rm) {
        // Keys are upper-cased column names; a later column with the same name overwrites an
        // earlier one. SQL NULL becomes "", so callers cannot tell NULL from an empty string.
        Map<String, Object> dataMap = new HashMap<String, Object>();
        for (int i = 1; i <= rm.getColumnCount(); i++) {
            dataMap.put(rm.getColumnName(i).toUpperCase(Locale.getDefault()), 
                null == rs.getString(i) ? "" : rs.getString(i));
        }
        return dataMap;
    }
    
    /**
     * Get the order by information as the given index sequence. 
     * @param indexMap - index information.
     * @return String - the order by information sql.
     */
    private String getIndexByMap(Map<Integer, List<TableIndexInfo>> indexMap) {
        // Only the index with id 0 gives the order. Without it the result is "", and the query has
        // no ORDER BY clause.
        StringBuilder sql = new StringBuilder();
        if (null != indexMap && !indexMap.isEmpty()) {
            int index;
            List<TableIndexInfo> indexList = indexMap.get(0);
            if (null != indexList && !indexList.isEmpty()) {
                sql.append(" ORDER by ");
                // Every field but the last is followed by ", " and the last is added alone, so
                // fields A, B, C give " ORDER by A, B, C".
                for (index = 0; index < indexList.size() - 1; index++) {
                    sql.append(indexList.get(index).getIndexField()).append(", ");
                }
                sql.append(indexList.get(index).getIndexField());
            }
        }
        return sql.toString();
    }

    /**
     * <p>check the export file.
     * @param file export file
     * @return boolean whether the directory of the export file exists
     * @throws EcmCMException EcmCMException
     */
    private boolean validFile(String file) throws EcmCMException {
        // Checks only that the parent directory of the export file exists. A path without
        // File.separator is rejected, so a bare file name fails.
        int index;
        if (StringUtils.isEmpty(file)) {
            logger.error("[websvrcm-i]: copyData() Invalid export file");
            return false;
        }

        try {
            index = file.lastIndexOf(File.separator);
            if (index == -1) {
                logger.error("[websvrcm-i]: copyData() no found " + File.separator);
                return false;
            }

            String dir = file.substring(0, index);
            logger.info("[websvrcm-i]: copyData() dir: " + dir);
            File tmpdir = new File(dir);
            if (!tmpdir.exists()) {
                logger.error("[websvrcm-i]: copyData() Export file does not exist: " + tmpdir);
                return false;
            }
        } catch (SecurityException e) {
            logger.error("[websvrcm-i]: copyData() Have no access to: " + file);
            return false;
        }
        return true;
    }

    /**
     * <p>export data to file
     * @param tableName table name
     * @param expFile export file
     * @param delimiter separator char
     * @param escape escape char
     * @param header need export header or not
     * @return int the copy count, always 0
     * @throws EcmCMException EcmCMException
     */
    @Override
    public int copyData(String tableName, String expFile, String delimiter, String escape,
        boolean header) throws EcmCMException {
        logger.debug("[websvrcm-i]: copyData() begin. table is " + tableName);

        if (StringUtils.isBlank(tableName)) {
            logger.error("[websvrcm-i]: copyData() Invalid table name.");
            throw new EcmCMException("ecm.cm.format.error");
        }

        if (!validFile(expFile)) {
            logger.error("[websvrcm-i]: copyData() invalid export file.");
            throw new EcmCMException("ecm.cm.format.error");
        }

        // The extra NULL column adds an empty last field to every CSV line. For example, row (1,
        // 'a') with delimiter ',' is written as "1,a,".
        StringBuilder sql = new StringBuilder("COPY");
        sql.append(" (SELECT *, NULL AS ENDFID FROM ").append(tableName).append(")")
        .append(" TO '").append(StringEscapeUtils.escapeSql(expFile)).append("'")
        .append(" WITH").append(" CSV DELIMITER AS '").append(StringEscapeUtils.escapeSql(delimiter)).append("'")
        .append(" ESCAPE AS '").append(StringEscapeUtils.escapeSql(escape)).append("'");
        if (header) {
            // The header line also lists the ENDFID column.
            sql.append(" HEADER");
        }

        logger.info("[websvrcm-i]: copyData() sqlcmd is " + sql);

        int cpycnt = copyData(sql.toString());

        logger.debug("[websvrcm-i]: copyData() end. cnt is " + cpycnt);
        return cpycnt;
    }

    /**
     * <p>use COPY command to export table data to file.
     * @param copySql sql to exec COPY command
     * @return int the copy count, always 0
     * @throws EcmCMException EcmCMException
     */
    @Override
    public int copyData(String copySql) throws EcmCMException {
        logger.debug("[websvrcm-i]: copyData() enter.");
        int cpycnt = 0;
        try {
            // The count returned by update() is discarded, so this method always returns 0.
            getSimpleJdbcTemplate().update(copySql);
        } catch (DataAccessException ex) {
            logger.error("[websvrcm-i]: copyData() DataAccessException: " 
                + SafeText.safeLog(ex.getMessage()));
            throw new EcmCMException("ecm.cm.format.error");
        }
        logger.debug("[websvrcm-i]: copyData() end");
        return cpycnt;
    }

    /**
     * <p>count the number of table tabName.
     * @param tabName table name
     * @return int the number of records in tabname
     * @throws EcmCMException EcmCMException
     */
    @Override
    public int count(String tabName) throws EcmCMException {
        logger.debug("[websvrcm-i]: count() enter.");

        int cnt = 0;
        
        try {
            StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ");
            sql.append(tabName);
            cnt = getSimpleJdbcTemplate().queryForInt(SafeText.safeSql(sql.toString())); 
        } catch (DataAccessException ex) {
            logger.error("[websvrcm-i]: count(" + tabName + ") DataAccessException: "
                + SafeText.safeExceptionLog(ex));
            throw new EcmCMException("ecm.cm.format.error");   
        }
        
        logger.debug("[websvrcm-i]: count() end. cnt=" + cnt);
        return cnt;
    }

    /**
     * Read table data information. 
     * @param tableName - table name.
     * @param indexMap - the index information.
     * @param queryMap - the query condition.
     * @param fldList - the filed list.
     * @param start the start of the cursor
     * @param limit the max number of the records
     * @return List<Map<String, Object>> - table data information.
     * @exception EcmCMException - ecm exception.
     */
    @Override
    public List<Map<String, Object>> readData(String tableName, 
        Map<Integer, List<TableIndexInfo>> indexMap, Map<String,
        Object> queryMap, List<TableFieldInfo> fldList, int start, int limit) 
        throws EcmCMException {
        logger.debug("[websvrcm-i]: readData() enter");
        // These two cases return null instead of throwing, so callers must check for null as well
        // as catch EcmCMException.
        if (StringUtils.isEmpty(tableName)) {
            logger.error("[websvrcm-i]: Fetching table data failure, "
                + "because the table name is null.");
            return null;
        }
        if (CollectionUtils.isEmpty(fldList)) {
            logger.error("[websvrcm-i]: Fetching table data failure, "
                + "because the filed list is null.");
            return null;
        }
        
        StringBuilder sql = new StringBuilder();
        int index;
        sql.append(" SELECT ");
        int size = fldList.size();
        // Every field but the last is followed by ", ", so fields X, Y give " SELECT X, Y FROM T".
        for (index = 0; index < size - 1; index++) {
            sql.append(fldList.get(index).getFieldName()).append(", ");
        }
        sql.append(fldList.get(index).getFieldName());
        sql.append(" FROM ").append(tableName);
        // ORDER BY must come before LIMIT/OFFSET. Without an index 0 the rows are unordered, so
        // pages are not guaranteed to be stable.
        sql.append(getIndexByMap(indexMap));
        
        if (limit > 0) {
            // Paging applies only when limit > 0. For example, start 20 and limit 10 give " LIMIT
            // 10 OFFSET 20". start is not checked here.
            sql.append(" LIMIT ").append(limit).append(" OFFSET ").append(start);
        }
        
        List<Map<String, Object>> tableList = new ArrayList<Map<String, Object>>();
        try {
            tableList = getJdbcTemplate().queryForList(SafeText.safeSql(sql.toString()));
        } catch (DataAccessException ex) {
            
            logger.error("[websvrcm-i]: Failed to read datas from table " 
                + tableName + ". \nsafesql: " + SafeText.safeSql(sql.toString())
                + ". \nDataAccessException: " + SafeText.safeExceptionLog(ex));
            throw new EcmCMException("ecm.cm.format.error");
        }
        logger.debug("[websvrcm-i]: readData() end");
        return tableList;
    }

    /**
     * Read table data information. 
     * @param querySql - query sql.
     * @param start the start of the cursor
     * @param limit the max number of the records
     * @return List<Map<String, Object>> - table data information.
     * @exception EcmCMException - ecm exception.
     */
    @Override
    public List<Map<String, Object>> readData(String querySql, 
            int start, int limit) throws EcmCMException {
        logger.debug("[websvrcm-i]:  readData(3) begin...");
        if (StringUtils.isBlank(querySql)) {
            logger.debug("[websvrcm-i]:  readData(3) Invalid query sql.");
            throw new EcmCMException("ecm.cm.format.error");
        }

        // A negative start is rejected only when paging; with limit <= 0, start is ignored.
        if (limit > 0 && start < 0) {
            logger.debug("[websvrcm-i]:  readData(3) Invalid query condition "
                + "start: " + start + ", limit: " + limit);
            throw new EcmCMException("ecm.cm.format.error");
        }

        List<Map<String, Object>> tableList = null;
        StringBuilder sql = new StringBuilder(querySql);
        try {

            if (limit > 0) {
                // querySql must not already end in a LIMIT or OFFSET clause. The arguments are
                // bound as limit, then start, matching the order of the two placeholders.
                sql.append(" LIMIT ").append("?").append(" OFFSET ").append("?").append(" ");
                tableList = getJdbcTemplate().queryForList(SafeText.safeSql(sql.toString()),
                    limit, start);
            } else {
                // no placeholders in the query, so no arguments are bound
                tableList = getJdbcTemplate().queryForList(SafeText.safeSql(sql.toString()));
            }
        } catch (DataAccessException ex) {
            logger.error("[websvrcm-i]: readData(3) Failed to read datas from table. \nsafesql: " 
                + SafeText.safeSql(sql.toString()) + ". \nDataAccessException: " 
                + SafeText.safeExceptionLog(ex));
            throw new EcmCMException("ecm.cm.format.error");
        }
        logger.debug("[websvrcm-i]:  readData(3) end");
        return tableList;
    }
    
    /**
     * <p>
     * commit update.
     */
    @Override
    public void commitData() {
        // A failed commit is only logged; callers are not told.
        try {
            getJdbcTemplate().execute("commit");
        } catch (DataAccessException ex) {
            logger.error("[websvrcm-i]:  commitData() DataAccessException: " 
                + SafeText.safeExceptionLog(ex));
        }
    }
    
}

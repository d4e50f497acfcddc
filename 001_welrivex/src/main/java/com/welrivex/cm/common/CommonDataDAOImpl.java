/*
 * Reads definition data over JDBC: table definitions, software types, and which servers own which
 * tables. queryTblBamTableDef builds its SQL from the keys of the query map and returns the mapped
 * rows together with two deduplicated lists derived from them. The other two queries run fixed
 * SQL. Every query catches DataAccessException, logs it and returns null, so callers must read
 * null as a failed query and an empty list as no rows.
 */
package com.welrivex.cm.common;

import com.welrivex.cm.common.bean.db.TblBamTableDef;
import com.welrivex.cm.common.bean.db.TblSoftwareType;
import com.welrivex.cm.util.SafeText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;
import org.springframework.util.CollectionUtils;

/**
 * 定义期数据公共数据查询 
 */
public class CommonDataDAOImpl extends SimpleJdbcDaoSupport implements ICommonDataDAO
{
    private static final Logger logger = Logger.getLogger(CommonDataDAOImpl.class);
    
    private static final String QUERY_SOFTWARETYPE_SQL = "SELECT SV_SOFTWARETYPE, I_SOFTWARETYPEID, SV_SOFTWAREDESC "
                                                         + "FROM TBL_SOFTWARETYPE ";
    
    /**
     * Pairs each process server with each table defined for its software type or for the type
     * 'ALL'. Table names are upper-cased and DISTINCT removes duplicate pairs.
     */
    private static final String QUERY_HOST_TBL_SQL = "SELECT DISTINCT a.SV_SERVER SV_SERVER, "
                                                     + "UPPER(b.SV_TABLENAME) SV_TABLENAME "
                                                     + "FROM TBL_PLA_PROCESS a ," + "TBL_BAMTABLEDEF b "
                                                     + "WHERE a.SV_SOFTWARETYPE = b.SV_SOFTWARETYPE or b.SV_SOFTWARETYPE = 'ALL' " + ";";
    
    @Override
    public Map<String, List> queryTblBamTableDef(Map<String, Object> queryMap)
    {
        logger.debug("[websvrcm-i]: queryTblBamTableDef(queryMap): begin  ");
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT SV_SOFTWARETYPE, UPPER(SV_TABLENAME) SV_TABLENAME, I_CANRECORDSET, ");
        sql.append(" I_RESERVED1, I_CANWHOLETBLSET, I_INDEXCOUNT, I_ISPUBLIC ");
        sql.append(" FROM TBL_BAMTABLEDEF ");
        // An empty or null map adds no WHERE clause, so every definition row is returned.
        if (!CollectionUtils.isEmpty(queryMap))
        {
            // 以查询条件的键作为命名参数
            sql.append(" WHERE UPPER(SV_TABLENAME) In (:");
            // Each key becomes a named parameter bound to its map value. For keys A and B the
            // clause reads WHERE UPPER(SV_TABLENAME) In (:A, :B), so only upper-case values can
            // match.
            Iterator it = queryMap.keySet().iterator();
            String key=null;
            while (it.hasNext())
            {
                key = (String)it.next();
                sql.append(key);
                if (it.hasNext())
                {
                    sql.append(", :");
                }
            }
            sql.append(")");
        }
        logger.info("[websvrcm-i]:  Quering define table info. sql = " + sql.toString());
        Map<String, List> resultInfo = new HashMap<String, List>();
        List<TblBamTableDef> tblBamTableDefInfo = null;
        try
        {
            tblBamTableDefInfo = this.getSimpleJdbcTemplate()
                .query(sql.toString(), new TblBamTableDefMapper(), queryMap);
        }
        catch (DataAccessException e)
        {
            logger.error("[websvrcm-i]:  Quering define table info failure! SQL: " + sql.toString()
                + ". Error message " + SafeText.safeExceptionLog(e));
            return null;
        }
        
        // All three entries come from one row list: LOGTABLEOBJECT holds the mapped rows,
        // RECORDSTABLENAMES their distinct table names, and RECORDSIDS their distinct software
        // types, each in first-seen order.
        resultInfo.put("LOGTABLEOBJECT", tblBamTableDefInfo);
        resultInfo.put("RECORDSTABLENAMES", getTblNameList(tblBamTableDefInfo));
        resultInfo.put("RECORDSIDS", getSoftwareTypeList(tblBamTableDefInfo));
        logger.debug("[websvrcm-i]: queryTblBamTableDef() end");
        return resultInfo;
    }
    
    @Override
    public List<TblSoftwareType> queryTblSoftwareType(Map<String, Object> queryMap)
    {
        logger.debug("[websvrcm-i]: queryTblSoftwareType() enter");
        List<TblSoftwareType> tblSoftwareTypeList = null;
        try
        {
            // The map is passed as the parameter source, but the SQL has no named parameters, so
            // every software type row is returned whatever the map holds.
            tblSoftwareTypeList = this.getSimpleJdbcTemplate()
                .query(QUERY_SOFTWARETYPE_SQL, new TblSoftwareTypeMapper(), queryMap);
            
        }
        catch (DataAccessException e)
        {
            logger.error("[websvrcm-i]: Quering software type info error! SQL: " + QUERY_SOFTWARETYPE_SQL
                + ". Error message " + SafeText.safeExceptionLog(e));
            return null;
        }
        
        logger.debug("[websvrcm-i]: queryTblSoftwareType() end");
        return tblSoftwareTypeList;
    }
    
    /**
     * Keeps first-seen order by checking contains on the list before adding; for example, the
     * names T1, T2, T1 give [T1, T2], and a null name is kept once.
     */
    private List<String> getTblNameList(List<TblBamTableDef> tableNameList)
    {
        logger.debug("[websvrcm-i]: getTblNameList() enter");
        List<String> tbNames = new ArrayList<String>();
        Iterator<TblBamTableDef> tableIT = tableNameList.iterator();
        while (tableIT.hasNext())
        {
            TblBamTableDef tblBamTableDef = tableIT.next();
            String tbName = tblBamTableDef.getTableName();
            if (!tbNames.contains(tbName))
            {
                tbNames.add(tbName);
            }
        }
        logger.debug("[websvrcm-i]: getTblNameList() end");
        return tbNames;
    }
    
    /**
     * Applies the same first-seen deduplication as getTblNameList, here to software types.
     */
    private List<String> getSoftwareTypeList(List<TblBamTableDef> tableList)
    {
        logger.debug("[websvrcm-i]: getSoftwareTypeList() enter");
        List<String> tbSoftwareTypes = new ArrayList<String>();
        Iterator<TblBamTableDef> tableIT = tableList.iterator();
        while (tableIT.hasNext())
        {
            TblBamTableDef tblBamTableDef = tableIT.next();
            String strType = tblBamTableDef.getSoftwareType();
            if (!tbSoftwareTypes.contains(strType))
            {
                tbSoftwareTypes.add(strType);
            }
        }
        logger.debug("[websvrcm-i]: getSoftwareTypeList() end");
        return tbSoftwareTypes;
    }

    @Override
    public List<Map<String, Object>> queryHostAndTbl(Map<String, Object> queryMap) 
    {
        logger.debug("[websvrcm-i]: queryHostAndTbl() enter");
        List<Map<String, Object>> hostList = null;
        try
        {   
            hostList = this.getSimpleJdbcTemplate().queryForList(QUERY_HOST_TBL_SQL, queryMap);
        }
        catch (DataAccessException e)
        {
            logger.error("[websvrcm-i]: Query Host info error! SQL: " + QUERY_HOST_TBL_SQL
                + ". Error message " + SafeText.safeExceptionLog(e));
            return null;
        }
        
        // The server:table| string is built only for the debug log, and the returned list is the
        // query result itself. ObjectUtils.toString turns a null column into an empty string; a
        // row with server S1 and table T1 adds "S1:T1|".
        StringBuffer hostBuf = new StringBuffer();
        Map<String, Object> map = null;
        for (Iterator<Map<String, Object>> i = hostList.iterator(); i.hasNext();)
        {
            map = i.next();
            hostBuf.append(ObjectUtils.toString(map.get("SV_SERVER")) + ':' + ObjectUtils.toString(map.get("SV_TABLENAME")) + '|');
        }
        logger.debug("[websvrcm-i]: queryHostAndTbl(" +hostBuf.toString() + ") end");
        return hostList;
    }
}

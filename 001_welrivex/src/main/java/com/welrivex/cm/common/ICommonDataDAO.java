package com.welrivex.cm.common;

import com.welrivex.cm.common.bean.db.TblSoftwareType;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * The Interface ICommonDataDAO.
 * </p>
 */
public interface ICommonDataDAO {
    /**
     * queryTblBamTableDef<br/>
     * 
     * @param queryMap 查询条件
     * @return Map<String,List> 查询结果
     */

    public Map<String, List> queryTblBamTableDef(Map<String, Object> queryMap);

    /**
     * queryTblSoftwareType<br/>
     * 
     * @param queryMap 查询条件
     * @return List<TblSoftwareType> 查询结果
     */
    public List<TblSoftwareType> queryTblSoftwareType(Map<String, Object> queryMap);

    /**
     * queryHostAndTbl<br/>
     * 
     * @param queryMap 查询条件
     * @return 查询结果
     */
    public List<Map<String, Object>> queryHostAndTbl(Map<String, Object> queryMap);
}

package com.welrivex.cm.common;

import java.util.List;

/**
 * 文件操作DAO层接口<br>
 */
public interface IFileOperatorDAO {

    /**
     * 判断表名是否存在定义表中<br>
     * 
     * @param tableName 表名
     * @return int
     */
    int queryRecordByTableName(String tableName);

    /**
     * 根据表名删除对应的表数据<br>
     * 
     * @param tableName 表名
     * @return boolean
     */

    boolean deleteFromDataTable(String tableName);

    /**
     * 查询软件类型<br>
     * 
     * @return List<String>
     */
    List<String> querySoftwareTypes();
}

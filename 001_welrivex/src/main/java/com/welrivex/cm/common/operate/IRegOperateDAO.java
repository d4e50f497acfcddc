package com.welrivex.cm.common.operate;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 类描述: DAO类<br>
 * </p>
 */
public interface IRegOperateDAO {

    /**
     *  <p>标识当前不选中任务</p>
     */
    int OPR_TASKID_INVALID = -2;

    /**
     *  <p>标识当前选中全部任务</p>
     */
    int OPR_TASKID_ALL = -1;

    /**
     *  <p>Key值,查询获取TableObject对象list</p>
     */
    String LOG_TABLE_OBJECT = "LOGTABLEOBJECT";

    /**
     *  <p>Key值,查询获取TableName集合</p>
     */
    String RECORD_TABLE_NAMES = "RECORDSTABLENAMES";

    /**
     *  <p>Key值,查询获取Identity集合</p>
     */
    String RECORD_IDS = "RECORDSIDS";

    /**
     * 获取cm操作表中表所设置的tableObject对象。
     *
     * @param taskID 任务id
     * @param tableNames 表名称
     * @return map集合,包含表名集合、Identity集合、以及TableObject对象集合
     */
    Map<String, List> getOperateLog(final int taskID, final List<String> tableNames);

    /**
     * 当同步成功后,删除操作表中相关表的一条或者多条更新记录.
     *
     * @param idSet 记录Identity列表
     */
    boolean deleteRecords(final List<Integer> idSet);

    /**
     * 当同步失败后,更新指定表的taskid字段值,使之同步到其它未同步的服务器上.
     *
     * @param idSet 记录Identity列表
     * @param oldTaskID 表的原始异步任务
     * @param taskID 需要被更新的任务ID
     * @param serverList 该表在该任务中同步失败的服务器列表
     */
    boolean updateTaskIDRecords(final List<Integer> idSet, final int oldTaskID, final int taskID, final String serverList);

    /**
     * 根据taskid检查是否存在同步记录
     *
     * @param taskID 任务ID
     * @return 存在记录返回true,不存在返回false
     */
    boolean isExistTaskID(final int taskID);

    /**
     * 获取某个同步任务中同步失败的服务器列表
     *
     * @param taskID 任务ID
     * @return SerList 包含多个服务器信息
     */
    List<String> getFailedServerList(final int taskID);

    /**
     * 清除tbl_operatetablereg表中相同表名的多余记录。只保留每个表对应的最大identity数据。
     */
    int removeDuplicateRecords();

    /**
     * 判断tbl_operatetablereg表中是否存在异步任务。
     */
    boolean isExistTask();
}

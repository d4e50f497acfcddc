/*
 * Reads module, process and application data from the database through the Spring
 * SimpleJdbcTemplate supplied by SimpleJdbcDaoSupport. The two finder methods first read the HA
 * agent software types from the injected constantsUtil, so setConstantsUtil must run before either
 * is called. Each caller value is bound as a numbered named parameter, and each result row becomes
 * a SendData through SendDataRowMapper. queryAllApp and queryAllModules run fixed queries. On a
 * database error they log it and return null or a possibly partial map; they do not throw.
 */
package com.welrivex.cm.common.online;

import com.welrivex.cm.common.AppinstanceMapper;
import com.welrivex.cm.common.bean.db.Appinstance;
import com.welrivex.cm.common.bean.oper.SendData;
import com.welrivex.cm.util.CommonUtil;
import com.welrivex.cm.util.ConstantsUtil;
import com.welrivex.cm.util.Log4jUtil;
import com.welrivex.cm.util.SafeText;
import com.welrivex.extern.cm.EcmCMException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;

/**
 * 上线数据发送功能:数据库读取操作功能类.
 *
 */
public class DataSenderDAOImpl extends SimpleJdbcDaoSupport implements IDataSenderDAO {
    /**
     * 日志输出.
     */
	private static final Log4jUtil logger = Log4jUtil.getLogger(DataSenderDAOImpl.class);
	/**
	 * Only processes whose software type appears in TBL_BAMTABLEDEF are returned; the DISTINCT
	 * subquery keeps a type with several table definitions from multiplying the process rows.
	 */
	private static final String QUERY_ALL_MODULES = "SELECT P.SV_SOFTWARETYPE, P.I_MODULENO FROM "
	        + "(SELECT DISTINCT SV_SOFTWARETYPE FROM TBL_BAMTABLEDEF) BAM "
	        + "INNER JOIN TBL_PLA_PROCESS P "
	        + "ON BAM.SV_SOFTWARETYPE = P.SV_SOFTWARETYPE ";
	

    /** 重要变量(数据发送-预操作定义). */
    private ConstantsUtil constantsUtil = null;
	
	/**
	 * 设置重要变量.
	 * @param constantsUtil 重要变量
	 */
	public void setConstantsUtil(ConstantsUtil constantsUtil) {
		// Until this is called, constantsUtil is null and both finder methods fail with a
		// NullPointerException when they read the HA agent software types.
		this.constantsUtil = constantsUtil;
	}
    /**
     * Query module online information,if the server of the module have haagent
     * type, add all haagent infomation to the result list.
     * 
     * @param softwareType
     *            softwareType
     * @return SendData list
     * @throws EcmCMException :EcmCMException
     */
    @Override
    public List<SendData> findDatasBySoftware(String... softwareType) throws EcmCMException {
        logger.debug("[websvrcm-i]: begin");

        // Calling the varargs method with no arguments passes an empty array, not null, so both
        // forms are rejected here before any configuration is read.
        if (null == softwareType || 0 == softwareType.length) {
            logger.error("[websvrcm-i]: software type is empty");
            throw new EcmCMException("ecm.cm.online.error");
        }

        StringBuilder strBuilder = new StringBuilder();
        // The configured value is a comma-separated list of software types, and it must not be
        // empty.
        String haAgentSoftwareType = constantsUtil.getHaAgentSoftwareType();

        if (StringUtils.isEmpty(haAgentSoftwareType)) {
            strBuilder.append("[websvrcm-i]: ");
            strBuilder.append("ecm-cm-constants-config.xml");
            strBuilder.append(" <entry key=\"haAgentSoftwareType\"> not exist or value is empty");
            logger.error(strBuilder.toString());
            throw new EcmCMException("ecm.cm.online.error");
        } else {
            // Turns the list into quoted SQL literals for the IN clause, e.g. HA1,HA2 becomes
            // 'HA1','HA2'.
            haAgentSoftwareType = "'" + haAgentSoftwareType.replaceAll(",", "','") + "'";
        }

        // Keys must match the :modtypeN placeholders appended below one for one.
        Map<String, String> conditionMap = new HashMap<String, String>();
        strBuilder.setLength(0);
        // Self-join: t1 holds active HA agent processes, and t holds active processes of the
        // requested types on the same server. pid is the HA agent's module number and serverName
        // comes from that agent, so each module is paired with every HA agent on its host.
        strBuilder
                .append("select distinct t.i_appid appId,t.i_moduleno moduleId,t.SV_SOFTWARETYPE softwareType,");
        strBuilder.append(" t1.i_moduleno pid, t1.sv_server serverName from tbl_pla_process t,");
        strBuilder
                .append(" (select b.sv_server,b.i_moduleno from tbl_pla_process b ");
        strBuilder.append(" where b.I_STATUS = 1 and b.sv_softwaretype in (");
        strBuilder.append(haAgentSoftwareType).append("))  t1");
        strBuilder.append(" where t.sv_server=t1.sv_server and t.I_STATUS = 1 and t.SV_SOFTWARETYPE ");

        // For softwareType {"A","B"} this builds "in (:modtype0, :modtype1)" with the map
        // {modtype0=A, modtype1=B}.
        strBuilder.append("in (:modtype0");
        conditionMap.put("modtype0", softwareType[0]);
        for (int i = 1; i < softwareType.length; i++) {
            strBuilder.append(", :modtype").append(i);
            conditionMap.put("modtype" + i, softwareType[i]);
        }
        strBuilder.append(")");

        logger.info("[websvrcm-i]: sql = " + strBuilder.toString() + " Query condition: "
                + CommonUtil.mapToString(conditionMap));

        List<SendData> tmpSendDataList = null;
        try {
            // Passing a Map makes SimpleJdbcTemplate resolve the :name placeholders as named
            // parameters. A query with no matching rows yields an empty list.
            tmpSendDataList = this.getSimpleJdbcTemplate().query(strBuilder.toString(), new SendDataRowMapper(), conditionMap);
        } catch (DataAccessException e) {
        	logger.error("[websvrcm-i]: Quering online info failure:" + SafeText.safeExceptionLog(e));
        	// Here a database failure returns null instead of throwing, unlike
        	// findDatasByServerForCheck, so callers must handle a null result.
        	return null;
        }

        logger.debug("[websvrcm-i]: Quering tbl_pla_process success,findDatas() end ");
        return tmpSendDataList;
    }

    /**
     * Query check information by servername.
     * 
     * @param serverNames
     *            server name array
     * @return SendData list
     * @throws EcmCMException
     *             :EcmCMException
     */
    @Override
    public List<SendData> findDatasByServerForCheck(String... serverNames) throws EcmCMException {
        logger.debug("[websvrcm-i]: findDatasByServerForCheck begin");

        if (null == serverNames || 0 == serverNames.length) {
            logger.error("[websvrcm-i]: servername is empty");
            throw new EcmCMException("ecm.cm.check.error");
        }

        StringBuilder strBuilder = new StringBuilder();
        String haAgentSoftwareType = constantsUtil.getHaAgentSoftwareType();

        // Same check as StringUtils.isEmpty in findDatasBySoftware: a null or zero-length value is
        // rejected.
        if (null == haAgentSoftwareType || "".equals(haAgentSoftwareType)) {
            strBuilder.append("[websvrcm-i]: ");
            strBuilder.append("ecm-cm-constants-config.xml");
            strBuilder.append(" <entry key=\"haAgentSoftwareType\"> not exist or value is empty");
            logger.error(strBuilder.toString());
            throw new EcmCMException("ecm.cm.check.error");
        } else {
            haAgentSoftwareType = "'" + haAgentSoftwareType.replaceAll(",", "','") + "'";
        }
        Map<String, String> conditionMap = new HashMap<String, String>();
        strBuilder.setLength(0);
        // Unlike findDatasBySoftware, this selects the HA agent processes themselves on the given
        // hosts, so pid is each row's own module number.
        strBuilder
                .append("select distinct t.i_appid appId,t.i_moduleno moduleId,t.SV_SOFTWARETYPE softwareType,");
        strBuilder.append(" t.i_moduleno pid, t.sv_server serverName from tbl_pla_process t ");
        strBuilder.append(" where t.I_STATUS = 1 and t.sv_softwaretype in (");
        strBuilder.append(haAgentSoftwareType).append(") ");
        // For serverNames {"s1","s2"} this builds "in (:server0, :server1)" with {server0=s1,
        // server1=s2}.
        strBuilder.append(" and t.sv_server in (:server0");
        conditionMap.put("server0", serverNames[0]);
        for (int i = 1; i < serverNames.length; i++) {
            strBuilder.append(", :server").append(i);
            conditionMap.put("server" + i, serverNames[i]);
        }
        strBuilder.append(")");

        logger.info("[websvrcm-i]: sql = " + strBuilder.toString() + " Query condition: "
                + CommonUtil.mapToString(conditionMap));

        List<SendData> tmpSendDataList = null;
        try {
            tmpSendDataList = this.getSimpleJdbcTemplate().query(strBuilder.toString(), new SendDataRowMapper(), conditionMap);
        } catch (DataAccessException e) {
            logger.error("[websvrcm-i]:  Quering check info failure: " + SafeText.safeExceptionLog(e));
            // A database failure here becomes an EcmCMException with the check error key rather
            // than a null result.
            throw new EcmCMException("ecm.cm.check.error");
        }

        logger.debug("[websvrcm-i]: findDatasByServerForCheck end");
        return tmpSendDataList;
    }
    /**
     * query all application set.
     * @return application set {@link List} of {@link Appinstance}
     */
	@Override
	public List<Appinstance> queryAllApp(){
		String strSql = "SELECT i_appid , sv_appname FROM portal.view_appinstance";

		logger.debug("[websvrcm-i]: queryAllApp() begin");
		List<Appinstance> appinstanceList = null;
		try{
			// The empty Object array means the statement has no bind parameters.
			appinstanceList = this.getSimpleJdbcTemplate().query(strSql, new AppinstanceMapper(), new Object[0]);
		}catch (DataAccessException e) {
			logger.error("[websvrcm-i]:  Quering define table info failure! SQL: "
					+ strSql + ". Error message " + SafeText.safeExceptionLog(e));
		}

		logger.debug("[websvrcm-i]: queryAllApp() end");
		// Null when the query failed; an empty list when the view has no rows.
		return appinstanceList;
	}
	/**
	 * Query all modules.
	 * @return A map contains all modules information.
	 * key = module no, value = software type
	 */
	@Override
	public Map<Integer, String> queryAllModules(){
	    // Returned even on failure, so callers get an empty or partly filled map, never null.
	    Map<Integer, String> map = new HashMap<Integer, String>();
	    try {
	        List<Map<String, Object>> list = getSimpleJdbcTemplate().queryForList(QUERY_ALL_MODULES, new Object[]{});
            for (Map<String, Object> m : list) {
                // ObjectUtils.toString turns a null column into "", which parseInt rejects. That
                // NumberFormatException ends the loop, and rows already added stay in the map. A
                // repeated module number keeps the software type of its last row.
                Integer id = Integer.parseInt(ObjectUtils.toString(m.get("I_MODULENO")));
                map.put(id, ObjectUtils.toString(m.get("SV_SOFTWARETYPE")));
            }
        } catch (DataAccessException e) {
            logger.error("[websvrcm-i]: Quering modules failure! SQL: "
                    + QUERY_ALL_MODULES + ". Error message "
                    + SafeText.safeExceptionLog(e));
        } catch (NumberFormatException e) {
            logger.error("[websvrcm-i]: NumberFormatException: " + SafeText.safeExceptionLog(e));
        }
	    return map;
	}
}

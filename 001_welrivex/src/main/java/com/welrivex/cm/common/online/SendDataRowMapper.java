/*
 * Maps each row of the DataSenderDAOImpl finder queries to a SendData by column label. Those
 * queries must alias their columns appId, moduleId, softwareType, pid and serverName.
 */
package com.welrivex.cm.common.online;

import com.welrivex.cm.common.bean.oper.SendData;
import com.welrivex.cm.util.SafeText;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.RowMapper;

/**
 * 数据库mapping 类.
 * 
 * 
 */
public class SendDataRowMapper implements RowMapper<SendData> {
    /**
     * logger日志.
     */
	private static final Logger logger = Logger.getLogger(SendDataRowMapper.class);

    /**
     * 用户自定义mapper类.
     *
     * @param rs  结果集合
     * @param rowNum 行计数
     * @return SendData对象
     */
	@Override
	public SendData mapRow(ResultSet rs, int rowNum) throws SQLException {
		SendData sendData = new SendData();
		try {
			sendData.setAppID(rs.getInt("appId"));
			sendData.setModuleId(rs.getInt("moduleId"));
			sendData.setSoftwareType(rs.getString("softwareType"));
			// The queries alias this column as pid; JDBC matches column labels without regard to
			// case.
			sendData.setPId(rs.getInt("pId"));
			sendData.setServerName(rs.getString("serverName"));
		} catch (SQLException e) {
			logger.error(SafeText.safeExceptionLog(e));
			// Rethrown after logging so the JdbcTemplate can translate it into a
			// DataAccessException for the DAO.
			throw e;
		}
		return sendData;

	}

}

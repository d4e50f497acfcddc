/*
 * Maps one JDBC result row to an Appinstance for Spring RowMapper queries. The integer column
 * i_appid becomes its ID and the string column sv_appname becomes its name.
 */
package com.welrivex.cm.common;

import com.welrivex.cm.common.bean.db.Appinstance;
import com.welrivex.cm.util.SafeText;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.RowMapper;

/**
 * 应用实例对象SQL查询结果集映射
 */
public class AppinstanceMapper implements RowMapper<Appinstance>
{

    private static final Logger logger = Logger.getLogger(AppinstanceMapper.class);

    @Override
    public Appinstance mapRow(ResultSet rs, int rowNum) throws SQLException
    {
        
        Appinstance appinstance = new Appinstance();
        // A missing column or read error is logged through SafeText and then rethrown unchanged,
        // so the calling query still fails.
        try
        {
            appinstance.setAppinstanceId(rs.getInt("i_appid"));
            appinstance.setAppinstanceName(rs.getString("sv_appname"));
        }
        catch (SQLException e)
        {
            logger.error("[websvrcm-i]: : Getting cm Appinstance error! " + SafeText.safeExceptionLog(e));
            throw e;
        }
        return appinstance;
        
    }
}

/*
 * Quartz-scheduled job that runs one full data-formatting pass for the current application id
 * through the injected config operator. It checks a shared static flag first and returns at once
 * if a previous pass is still marked busy. The flag is set busy before the work and reset in the
 * finally block, so a pass that fails with a logged EcmCMException still frees the next run.
 */
package com.welrivex.cm.common.format;

import com.welrivex.cm.common.IConfigOperator;
import com.welrivex.cm.util.CommonUtil;
import com.welrivex.cm.util.SafeText;
import com.welrivex.extern.cm.EcmCMException;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.quartz.QuartzJobBean;

public class AutoFormatDataJob extends QuartzJobBean {
    private static final Logger logger = Logger.getLogger(AutoFormatDataJob.class);

    private static final int   AUTO_FMT_BUSY = 1;
    private static final int   AUTO_FMT_IDLE = 0;

    /**
     * Static, so every instance of this job reads and writes the same busy state.
     */
    private static int autoFormatStatus = AUTO_FMT_IDLE;

    private IConfigOperator configOperator = null;

    @Autowired
    public void setConfigOperator(IConfigOperator configOperator) {
        this.configOperator = configOperator;
    }

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {

        if (AUTO_FMT_BUSY == autoFormatStatus) {
            logger.info("[websvrcm-i]: System is busy!");

            return;
        }

        autoFormatStatus = AUTO_FMT_BUSY;

        try {
            int appId = CommonUtil.getAppId();
            logger.error("[websvrcm-i]: AutoFormatDataJob to formatterAllDate , while app starting. appId = " + appId);

            configOperator.formatterAllData(appId, false);
        } catch (EcmCMException e) {
            logger.error("[websvrcm-i]:  run(): Data formatter is fail! : " + SafeText.safeExceptionLog(e));
            return;
        } finally {
            autoFormatStatus = AUTO_FMT_IDLE;
        }

    }

}

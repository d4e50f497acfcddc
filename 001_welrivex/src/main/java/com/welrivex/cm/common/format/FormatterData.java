/*
 * Formats all configuration data for the current application in a background thread when Spring
 * hands this bean its context. setApplicationContext starts a thread named "Formatter Data" that
 * runs run(), which reads the app id and passes it to the injected ConfigOperatorImpl. The
 * isExecuted flag makes later runs return at once after the first one ends.
 */
package com.welrivex.cm.common.format;

import com.welrivex.cm.common.ConfigOperatorImpl;
import com.welrivex.cm.util.CommonUtil;
import com.welrivex.cm.util.SafeText;
import com.welrivex.extern.cm.EcmCMException;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class FormatterData implements ApplicationContextAware , Runnable{

	    private static final Logger logger = Logger.getLogger(FormatterData.class);
	    
	    /**
	     * Set in run()'s finally block, so it becomes true after the first run whether formatting
	     * succeeded or failed.
	     */
	    private boolean isExecuted = false;
	    
	    private ConfigOperatorImpl configOperatorImpl = null;
	    
	    @Autowired
		public void setConfigOperatorImpl(ConfigOperatorImpl configOperatorImpl) {
			this.configOperatorImpl = configOperatorImpl;
		}
	    

		public void setApplicationContext(ApplicationContext applicationContext) {
	    	// The context itself is not used; it only serves as the startup hook, and the thread
	    	// runs this object's run().
	    	Thread thread = new Thread(this);
			thread.setName("Formatter Data");
			thread.start();
		}


		public void run() {
			try {
				if(isExecuted){
					return;
				}
				int appId = CommonUtil.getAppId();
				logger.info("[websvrcm-i]: Formating all data, while app starting." +
						" appId = " + appId);
				configOperatorImpl.formatterAllData(appId,false);
			}
			catch (EcmCMException e) {
				logger.error("[websvrcm-i]:  run(): Data formatter is fail! :"+SafeText.safeExceptionLog(e));
			}
			finally {
				isExecuted = true;
			}
		}
}

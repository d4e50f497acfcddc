package com.welrivex.cm.extern;

import com.welrivex.cm.comm.StartSocketServer;
import com.welrivex.extern.cm.ICMInitializer;

/**
 * cm提供的模块加载器接口实现类，amu调起cm用。
 * 
 */
public class CMInitializerImpl implements ICMInitializer {

    /**
     * 实    现：实现接口，启动Socket监听，接收CMessage数据。
     * 参数说明：无
     * 返 回 值：Socket服务启动结果
     * @see com.welrivex.extern.cm.ICMInitializer#initConfService()
     */
    public boolean initConfService() {
    	// The boolean from initSocketServer is passed through unchanged, so a failed listener
    	// start reaches the caller.
    	return StartSocketServer.getInstance().initSocketServer();
    }
}

package com.welrivex.cm.common.online;

/**
 * 线程池配置类. 
 * 核心线程、最大线程、空闲时间存活线程，任务队列.
 *
 */
public final class ThreadPoolConfig {


    /**
     * 核心线程.
     * 等于或小于核心线程数的任务直接被线程池分配
     */
	public static final int CORE_POOL_SIZE = 10;

	/**
     * 最大线程.
     */
	public static final int MAX_POOL_SIZE = 20;

	/**
     * 空闲时间存活线程 单位SECONDS.
     */
	public static final int KEEP_ALIVE_TIME = 60;

	/**
     * 任务队列.
     */
	public static final int MAX_QUEUE_SIZE = 250000;

	/**
     * constructor.
     */
    private ThreadPoolConfig() {
    };
}

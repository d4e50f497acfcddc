package com.welrivex.extern.cm;

/**
 * CM简单异常类，不提供类型
 */
public class EcmCMException extends Exception
{
    /**
     * 序列化ID
     */
    private static final long serialVersionUID = -2321030080734066130L;

    /**
     * Held only as a copy. Both setObj and getObj clone the array, so outside code cannot replace
     * elements in place. The elements themselves are shared.
     */
    private Object[] obj = null;

    public EcmCMException()
    {
        super();
    }

    /**
     * <构造函数> <br/>
     * 
     * @param message
     *            异常消息
     * @param cause
     *            原始异常
     */
    public EcmCMException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * <构造函数> <br/>
     * 
     * @param message
     *            异常消息
     */
    public EcmCMException(String message)
    {
        super(message);
    }

    /**
     * <构造函数> <br/>
     * 
     * @param message
     *            异常消息
     * @param args
     *            参数
     */
    public EcmCMException(String message, Object[] args)
    {
        // The arguments are kept beside the message, not formatted into it.
        super(message);
        this.setObj(args);
    }

    /**
     * <构造函数> <br/>
     * 
     * @param cause
     *            异常
     */
    public EcmCMException(Throwable cause)
    {
        super(cause);
    }

    /**
     * @return 获取参数
     */
    public Object[] getObj()
    {
        // Null stays null when no arguments were given.
        return obj == null ? null : obj.clone();
    }

    /**
     * @param obj
     *            设置参数
     */
    public void setObj(Object[] obj)
    {
        this.obj = obj == null ? null : obj.clone();
    }
}

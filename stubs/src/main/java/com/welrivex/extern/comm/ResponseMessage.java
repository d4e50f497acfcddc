package com.welrivex.extern.comm;

/**
 * Stand-in for the platform messaging's reply: the XML the host agent answered.
 */
public class ResponseMessage
{
    private String xmlMessage = null;

    public String getXmlMessage()
    {
        return xmlMessage;
    }

    public void setXmlMessage(String xmlMessage)
    {
        this.xmlMessage = xmlMessage;
    }
}

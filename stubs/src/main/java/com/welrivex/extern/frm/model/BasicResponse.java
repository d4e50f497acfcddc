package com.welrivex.extern.frm.model;

/**
 * Stand-in for the web framework's response model: a result code and its description, sent as JSON.
 */
public class BasicResponse
{
    private int result;

    private String resultDesc;

    public int getResult()
    {
        return result;
    }

    public void setResult(int result)
    {
        this.result = result;
    }

    public String getResultDesc()
    {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc)
    {
        this.resultDesc = resultDesc;
    }
}

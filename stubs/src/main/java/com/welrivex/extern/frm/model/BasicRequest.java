package com.welrivex.extern.frm.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the web framework's request model: named string parameters, sent as JSON
 * ({"params":{"0":"tbl_a"}}).
 */
public class BasicRequest
{
    private Map<String, String> params = new LinkedHashMap<String, String>();

    public Map<String, String> getParams()
    {
        return params;
    }

    public void setParams(Map<String, String> params)
    {
        this.params = params;
    }

    public void put(String key, String value)
    {
        params.put(key, value);
    }
}

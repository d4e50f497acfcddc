package com.welrivex.extern.frm.model;

import java.util.LinkedHashMap;

/**
 * Stand-in for the web framework's list item: string values by name.
 */
public class Item extends LinkedHashMap<String, String>
{
    private static final long serialVersionUID = 1L;

    public String get(String key)
    {
        return super.get(key);
    }

    public void putInt(String key, int value)
    {
        put(key, String.valueOf(value));
    }

    public int getInt(String key)
    {
        return Integer.parseInt(get(key));
    }
}

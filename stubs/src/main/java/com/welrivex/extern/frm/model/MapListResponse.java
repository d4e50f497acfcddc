package com.welrivex.extern.frm.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the web framework's list response: a result, named parameters and a list of items.
 */
public class MapListResponse extends BasicResponse
{
    private Map<String, String> params = new LinkedHashMap<String, String>();

    private List<Item> items = new ArrayList<Item>();

    public Map<String, String> getParams()
    {
        return params;
    }

    public void setParams(Map<String, String> params)
    {
        this.params = params;
    }

    public void put(String key, int value)
    {
        params.put(key, String.valueOf(value));
    }

    public List<Item> getItems()
    {
        return items;
    }

    public void setItems(List<Item> items)
    {
        this.items = items;
    }

    public void addItem(Item item)
    {
        items.add(item);
    }
}

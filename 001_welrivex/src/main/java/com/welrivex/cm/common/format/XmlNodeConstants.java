package com.welrivex.cm.common.format;

/**
 * XML builder node constant.
 * 
 */
public final class XmlNodeConstants {
    /**
     * The node root.
     */
    public static final String ROOT_NODE = "fmt";
    /**
     * Second node takes table information.
     */
    public static final String SECOND_NODE_TABLE = "table";
    /**
     * Second node takes table information.
     */
    public static final String SECOND_NODE_FIELD = "fieldlist";
    /**
     * Third node takes table column information.
     */
    public static final String THIRD_NODE_COL = "field";
    /**
     * Second node takes index information.
     */
    public static final String SECOND_NODE_INDEX_LIST = "indexlist";
    /**
     * Third node takes index information.
     */
    public static final String THIRD_NODE_INDEX = "index";
    /**
     * Fourth node takes index field information.
     */
    public static final String FOURTH_NODE_INDEX_FLD = "idxfld";
    /**
     * Second node takes table data information.
     */
    public static final String SECOND_NODE_ROW_LIST = "rowlist";
    /**
     * Third node takes table data per row information.
     */
    public static final String SECOND_NODE_ROW = "row";
    
    /**
     * private constructor.
     */
    private XmlNodeConstants() {
    }
}

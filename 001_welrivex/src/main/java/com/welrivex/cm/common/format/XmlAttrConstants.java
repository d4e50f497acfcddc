package com.welrivex.cm.common.format;

/**
 * XML builder attribute constant.
 * 
 */
public final class XmlAttrConstants {
    /**
     * root attr version.
     */
    public static final String ROOT_NODE_ATTR = "version";
    /**
     * root attr version value.
     */
    public static final String ROOT_NODE_ATTR_VAL = "V100R001C01";
    /**
     * Name attr of the Second node 'table'.
     */
    public static final String SECOND_NODE_TABLE_ATTR = "name";
    /**
     * field count attr of the Second node 'table'.
     */
    public static final String SECOND_NODE_FIELD_ATTR = "fldcount";
    /**
     * Name attr of the third node 'field'.
     */
    public static final String THIRD_NODE_COL_NAME = "name";
    /**
     * Type attr of the third node 'field'.
     */
    public static final String THIRD_NODE_COL_TYPE = "type";
    /**
     * Length attr of the third node 'field'.
     */
    public static final String THIRD_NODE_COL_LEN = "length";
    /**
     * idxcount attr of the second node 'indexlist'.
     */
    public static final String SECOND_NODE_INDEX_LIST_ATTR = "idxcount";
    /**
     * idxtype attr of the third node 'index'.
     */
    public static final String THIRD_NODE_INDEX_TYPE = "idxtype";
    /**
     * uniqueflag attr of the third node 'index'.
     */
    public static final String THIRD_NODE_INDEX_UNIQUE = "uniqueflag";
    /**
     * idxfldcount attr of the third node 'index'.
     */
    public static final String THIRD_NODE_INDEX_FLDCOUNT = "idxfldcount";
    /**
     * rowcount attr of the second node 'rowlist'.
     */
    public static final String SECOND_NODE_ROW_LIST_COUNT = "rowcount";

    /**
     * private constructor.
     */
    private XmlAttrConstants() {
    }
}

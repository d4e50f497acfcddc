/*
 * Streams one database table into an XML file. The root and row-list open and close tags are
 * written by hand through XMLWriterEx. The table, field and index descriptions are built as dom4j
 * subtrees and each is written whole. Table metadata and rows come from the IFormatDataDAO held by
 * DocFormatter. Every row goes through one reused row element whose child texts are overwritten,
 * so the DOM never holds more than one row of data. Tables larger than one block go to
 * SequenceFormatter, and once the XML file is closed a checksum file is created for it.
 */
package com.welrivex.cm.common.format.formatex;

import com.welrivex.cm.common.bean.db.TableFieldInfo;
import com.welrivex.cm.common.bean.db.TableIndexInfo;
import com.welrivex.cm.common.bean.oper.BaseOnlineInfo;
import com.welrivex.cm.common.format.CreateMD5File;
import com.welrivex.cm.common.format.IFormatDataDAO;
import com.welrivex.cm.common.format.XmlAttrConstants;
import com.welrivex.cm.common.format.XmlNodeConstants;
import com.welrivex.cm.util.CMConstantsDef;
import com.welrivex.cm.util.CommonUtil;
import com.welrivex.cm.util.Log4jUtil;
import com.welrivex.cm.util.SafeText;
import com.welrivex.extern.cm.EcmCMException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class DataXMLFormatter extends DocFormatter {

    private static final Log4jUtil logger = Log4jUtil.getLogger(DataXMLFormatter.class);

    public DataXMLFormatter(IFormatDataDAO formatDataDAO, BaseOnlineInfo baseOnlineInfo, String fmtPath) {
        super(formatDataDAO, baseOnlineInfo, fmtPath);
    }

    public DataXMLFormatter(IFormatDataDAO formatDataDAO, BaseOnlineInfo baseOnlineInfo) {
        super(formatDataDAO, baseOnlineInfo);
    }

    /**
     * The writer emits text as it goes, so the steps must keep this order: declaration, root open
     * tag, table element, field list, index list, row-list open tag, rows, then the two close
     * tags. Any IOException becomes EcmCMException. The checksum step after the try block is only
     * reached when no exception escaped it.
     */
    @Override
    public void format() throws EcmCMException {
        String tabName = tableName();
        String path = getFmtPath();

        FileOutputStream fout = null;
        XMLWriterEx writer = null;
        List<TableFieldInfo> tabFieldList = null;
        Map<Integer, List<TableIndexInfo>> tabIndexMap = null;
        try {
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding(getEncoding());
            // getFormatFile throws when no output path is set, so nothing is opened in that case.
            String fileName = getFormatFile();
            // commons-io openOutputStream creates missing parent directories and replaces an
            // existing file.
            fout = FileUtils.openOutputStream(FileUtils.getFile(fileName));
            writer = new XMLWriterEx(fout, format);
            // 生成fmt标签
            Document document = initDocument();
            // The root element exists only so children can be attached under it. Its subtree is
            // never written whole, only its open tag here and its close tag at the end.
            Element fmtNode = initElement(document, XmlNodeConstants.ROOT_NODE, XmlAttrConstants.ROOT_NODE_ATTR, XmlAttrConstants.ROOT_NODE_ATTR_VAL);

            // The declaration and root open tag go out before any child, and the root tag stays
            // unclosed while children are streamed after it.
            writer.writeDeclaration();
            writer.writeOpen(fmtNode);

            //生成table标签
            formatTableInfo(fmtNode, writer);

            //遍历表字段信息并输出
            tabFieldList = readTableField();
            formatAllFieldInfo(fmtNode, tabFieldList, writer);

            //读取字段名
            String[] arrFieldName = getNames(tabFieldList);

            //遍历表索引信息并输出
            tabIndexMap = readTableIndex();
            formatAllIndexInfo(fmtNode, tabIndexMap, writer);

            //获取表中数据总量
            int dataCnt = getFormatDao().count(tabName);
            //生成rowlist标签
            Element rowlistNode = fmtNode.addElement(XmlNodeConstants.SECOND_NODE_ROW_LIST);
            rowlistNode.addAttribute(XmlAttrConstants.SECOND_NODE_ROW_LIST_COUNT, String.valueOf(dataCnt));
            // Only the open tag is written, at indent 1, so rows can be streamed until the
            // matching close tag below.
            writer.writeOpen(rowlistNode, 1);

            //遍历表数据信息并输出
            if (dataCnt <= CMConstantsDef.BLOCK_SIZE) {
                List<Map<String, Object>> dataList = readTableData(tabFieldList, tabIndexMap);
                if (CollectionUtils.isNotEmpty(dataList)) {
                    Element ccNode = null;
                    Element node = null;

                    // One row element is created with one child per distinct field name. A
                    // repeated name reuses the first child, so that column appears once and holds
                    // the last value set for it.
                    Element rowNode = rowlistNode.addElement(XmlNodeConstants.SECOND_NODE_ROW);
                    Map<String, Element> elementMap = new HashMap<String, Element>();
                    for (String fieldName : arrFieldName) {
                        node = elementMap.get(fieldName);
                        if (null == node) {
                            ccNode = rowNode.addElement(fieldName, "");
                            elementMap.put(fieldName, ccNode);
                        }
                    }
                    node = null;
                    for (Map<String, Object> row : dataList) {
                        for (int i = 0; i < arrFieldName.length; i++) {
                            node = elementMap.get(arrFieldName[i]);
                            // ObjectUtils.toString turns a null column value into "", giving an
                            // empty element.
                            node.setText(ObjectUtils.toString(row.get(arrFieldName[i])));
                        }
                        // The same element is serialized again for each row with its current
                        // texts, at indent 2 inside rowlist.
                        writer.write(rowNode, 2);
                    }
                }
            } else {
                logger.error("[websvrcm-i]: format() table[" + tabName + "] begin: " + dataCnt);
                // The query selects every field of the table with the ordering from getIndexByMap.
                // SequenceFormatter pages through it by offset and limit and parses the table name
                // back out of it for its log lines.
                String queryDataSql = querySql(tabFieldList, tabIndexMap);
                new SequenceFormatter(getFormatDao(), queryDataSql, dataCnt, rowlistNode.addElement(XmlNodeConstants.SECOND_NODE_ROW), arrFieldName, writer)
                       .sequenceFormat();
            }
            writer.writeClose(rowlistNode, 1);

            writer.writeClose(fmtNode, 0);
            writer.writePrintln();
            // Flushed here so buffered output reaches the stream before the finally block closes
            // it.
            writer.flush();
        } catch (IOException e) {
            logger.error("[websvrcm-i]: " + tableName() + ": format() IOException: " + SafeText.safeExceptionLog(e));
            throw new EcmCMException("ecm.cm.format.error");
        } finally {
            // Each close helper logs and swallows its own IOException, so a failure closing one
            // does not skip the other.
            closeOutputStream(fout);
            closeWriter(writer);
        }

        // 生成校验文件
        CreateMD5File.instanceCheckSumFile(path, tableName() + "." + this.getExtension(), false);
        logger.debug("[websvrcm-i]: Create xml and md5 files success. ");

        logger.info("[websvrcm-i]:  XML format() end. table is " + tableName());
    }

    public List<TableFieldInfo> readTableField() throws EcmCMException {
        return getFormatDao().readField(getBaseOnlineInfo());
    }

    public Map<Integer, List<TableIndexInfo>> readTableIndex() throws EcmCMException {
        return getFormatDao().readIndex(getBaseOnlineInfo());
    }

    public List<Map<String, Object>> readTableData(List<TableFieldInfo> tabFieldList,
            Map<Integer, List<TableIndexInfo>> tabIndexMap) throws EcmCMException {
        // An empty HashMap is passed as the DAO's third argument.
        return getFormatDao().readData(tableName(), tabIndexMap, new HashMap(), tabFieldList);
    }

    /**
     * Description: 根据索引map构造sql中索引的部分 <br>
     * 
     * @param indexMap
     */
    private String getIndexByMap(Map<Integer, List<TableIndexInfo>> indexMap) {
        StringBuilder sql = new StringBuilder();

        // Only the index list stored under key 0 is used. For example, fields ID and NAME give "
        // ORDER by ID, NAME". A null or empty map, or no list at key 0, gives "", and the query
        // then has no ORDER BY clause.
        if (null != indexMap && !indexMap.isEmpty()) {
            List<TableIndexInfo> indexList = indexMap.get(0);
            if (null != indexList && !indexList.isEmpty()) {
                sql.append(" ORDER by ");
                int endIndex = indexList.size() - 1;
                int index = 0;
                // The loop stops one short so the last field is appended after it without a
                // trailing comma.
                for (; index < endIndex; index++) {
                    sql.append(indexList.get(index).getIndexField()).append(", ");
                }

                sql.append(indexList.get(index).getIndexField());
            }
        }
        return sql.toString();
    }

    /**
     * Example: fields A and B on table T, with key-0 index field A, give " SELECT A, B FROM T
     * ORDER by A". A blank table name is rejected; tableName() returns "" when there is no online
     * info. An empty field list is also rejected, which keeps the get after the loop from reading
     * index -1.
     */
    private String querySql(List<TableFieldInfo> fldList, Map<Integer, List<TableIndexInfo>> indexMap)
            throws EcmCMException {
        logger.debug("[websvrcm-i]: readData() enter");
        String tableName = tableName();
        if (StringUtils.isBlank(tableName)) {
            logger.error("[websvrcm-i]: Fetching table data failure, because the table name is null.");
            throw new EcmCMException("ecm.cm.format.error");
        }

        if (CollectionUtils.isEmpty(fldList)) {
            logger.error("[websvrcm-i]: Fetching table data failure, because the filed list is null.");
            throw new EcmCMException("ecm.cm.format.error");
        }

        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ");
        int size = fldList.size();
        int index = 0;
        for (; index < size - 1; index++) {
            sql.append(fldList.get(index).getFieldName()).append(", ");
        }
        sql.append(fldList.get(index).getFieldName());
        sql.append(" FROM ").append(tableName);

        sql.append(getIndexByMap(indexMap));
        return sql.toString();
    }

    private void closeOutputStream(FileOutputStream fout) {
        if (fout != null) {
            try {
                fout.close();
            } catch (IOException e) {
                logger.error("[websvrcm-i]: Close XMLFileOutputStream error!, IOException Error message:"
                        + SafeText.safeExceptionLog(e));
            }
        }
    }

    private void closeWriter(XMLWriter writer) {
        if (null != writer) {
            try {
                writer.close();
            } catch (IOException e) {
                logger.error("[websvrcm-i]: Close XMLWriter error! IOException Error message:"
                        + SafeText.safeExceptionLog(e));
            }
        }
    }

    private Document initDocument() {
        logger.debug("[websvrcm-i]: initial doc docment...");
        return DocumentHelper.createDocument();
    }

    /**
     * The parameter named version only carries the value of the single root attribute.
     */
    private Element initElement(Document doc, String rootNode, String attrName, String version) {
        logger.debug("[websvrcm-i]: initial root element...");
        Element root = doc.addElement(rootNode);
        root.addAttribute(attrName, version);
        return root;
    }

    /**
     * Writes a complete table element carrying the table name at indent 1.
     */
    private void formatTableInfo(Element rootNode, XMLWriterEx writer) throws IOException {
        logger.debug("[websvrcm-i]: initial head information begin...");
        Element element = rootNode.addElement(XmlNodeConstants.SECOND_NODE_TABLE);
        element.addAttribute(XmlAttrConstants.SECOND_NODE_TABLE_ATTR, tableName());
        writer.write(element, 1);

        logger.debug("[websvrcm-i]: initial head information end !");
    }

    /**
     * Description: 输出所有字段信息 <br> 
     * 
     * @param fmtNode
     * @param tabFieldList
     * @throws EcmCMException  
     */
    private void formatAllFieldInfo(Element fmtNode, List<TableFieldInfo> tabFieldList, XMLWriterEx writer)
            throws EcmCMException, IOException {
        logger.debug("[websvrcm-i]: Formating all field info begin ...");
        // A null list is an error. An empty list is accepted and gives a count of 0 with no column
        // children.
        if (null == tabFieldList) {
            logger.error("[websvrcm-i]: There is no field info in table " + tableName());
            throw new EcmCMException("ecm.cm.format.error");
        }

        logger.info("[websvrcm-i]: \nTable name: " + tableName() + ", Field info: \n" + CommonUtil
                .listToString(tabFieldList));

        Element childNode = null;
        // The element carries the field count and one col child per field with its name, type and
        // length. It is written whole at indent 1.
        Element element = fmtNode.addElement(XmlNodeConstants.SECOND_NODE_FIELD);
        element.addAttribute(XmlAttrConstants.SECOND_NODE_FIELD_ATTR, tabFieldList.size() + "");
        for (TableFieldInfo fieldInfo : tabFieldList) {
            childNode = element.addElement(XmlNodeConstants.THIRD_NODE_COL);
            childNode.addAttribute(XmlAttrConstants.THIRD_NODE_COL_NAME, fieldInfo.getFieldName());
            childNode.addAttribute(XmlAttrConstants.THIRD_NODE_COL_TYPE, fieldInfo.getDataType());
            childNode.addAttribute(XmlAttrConstants.THIRD_NODE_COL_LEN, fieldInfo.getDataLen() + "");
        }

        writer.write(element, 1);
        logger.debug("[websvrcm-i]: Formating all field info end !");
    }

    /**
     * Description: 输出所有索引信息 <br> 
     * 
     * @param fmtNode
     * @param tabIndexMap
     * @throws EcmCMException  
     */
    private void formatAllIndexInfo(Element fmtNode, Map<Integer, List<TableIndexInfo>> tabIndexMap, XMLWriterEx writer)
            throws EcmCMException, IOException {
        logger.debug("[websvrcm-i]: Formating all index info begin...");
        if (null == tabIndexMap) {
            logger.error("[websvrcm-i]: There is no index info in table " + tableName());
            throw new EcmCMException("ecm.cm.format.error");
        }
        Element element = fmtNode.addElement(XmlNodeConstants.SECOND_NODE_INDEX_LIST);
        // The count attribute is the number of map keys, one per index.
        element.addAttribute(XmlAttrConstants.SECOND_NODE_INDEX_LIST_ATTR, tabIndexMap.size() + "");

        Element childNode = null;
        Element ccNode = null;
        int key = 0;
        List<TableIndexInfo> indexInfolist = null;
        TableIndexInfo indexInfo = null;
        // Each key's list describes one index. Its first entry supplies type, uniqueness and field
        // count for a new index element, and every entry, the first included, adds one field child
        // holding the field name. Null or empty lists add nothing. Output order follows the key
        // order of whatever map the DAO returned.
        for (Iterator<?> iter = tabIndexMap.keySet().iterator(); iter.hasNext();) {
            key = (Integer) iter.next();
            indexInfolist = tabIndexMap.get(key);
            logger.info("[websvrcm-i]: \nTable name: " + tableName() + ", Index info: \n"
                    + CommonUtil.listToString(indexInfolist));
            if (null != indexInfolist) {
                for (int i = 0; i < indexInfolist.size(); i++) {
                    indexInfo = indexInfolist.get(i);
                    if (0 == i) {
                        childNode = element.addElement(XmlNodeConstants.THIRD_NODE_INDEX);
                        childNode.addAttribute(XmlAttrConstants.THIRD_NODE_INDEX_TYPE, indexInfo.getIndexType());
                        childNode.addAttribute(XmlAttrConstants.THIRD_NODE_INDEX_UNIQUE, indexInfo.isUnique() ? "true" : "false");
                        childNode.addAttribute(XmlAttrConstants.THIRD_NODE_INDEX_FLDCOUNT, indexInfo.getIndexFieldCount() + "");
                    }

                    if (null != childNode) {
                        ccNode = childNode.addElement(XmlNodeConstants.FOURTH_NODE_INDEX_FLD);
                    }
                    if (null != ccNode) {
                        ccNode.addText(indexInfo.getIndexField());
                    }
                }
            }
        }
        writer.write(element, 1);
        logger.debug("[websvrcm-i]: Formating all index info end !");
    }

    /**
     * Runs after formatAllFieldInfo has already rejected a null list.
     */
    private String[] getNames(List<TableFieldInfo> tabFieldList) {
        int length = tabFieldList.size();
        String[] fldNames = new String[length];
        for (int i = 0; i < length; i++) {
            fldNames[i] = tabFieldList.get(i).getFieldName();
        }
        return fldNames;
    }

    @Override
    public String getExtension() {
        return "xml";
    }
}

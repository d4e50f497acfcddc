/*
 * Writes a large table's rows into an XML stream that is already open, in fixed-size blocks. Each
 * block is a task on a three-thread pool that reads its rows by offset and limit in parallel with
 * other blocks. It then waits on a shared lock until every earlier block has been written, so the
 * output keeps the query's row order. The row element, its field children and the writer are
 * shared by all tasks but only used inside that lock. sequenceFormat is called once after
 * construction and shuts the pool down when it finishes.
 */
package com.welrivex.cm.common.format.formatex;

import com.welrivex.cm.common.format.IFormatDataDAO;
import com.welrivex.cm.util.CMConstantsDef;
import com.welrivex.cm.util.Log4jUtil;
import com.welrivex.cm.util.SafeText;
import com.welrivex.extern.cm.EcmCMException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.ObjectUtils;
import org.dom4j.Element;

class SequenceFormatter {

    private static final Log4jUtil logger = Log4jUtil.getLogger(SequenceFormatter.class);

    private static final int CORE_THREADS = 3;

    private static final int MAX_READ_THREADS = 3;

    private static final int KEEP_ALIVE_TIME = 2;

    /**
     * Matches the row indent of DataXMLFormatter's single-read path, one level inside rowlist.
     */
    private static final int ROW_INDENT_LEVEL = 2;

    /**
     * Maps each field name to its child of the reused row element; filled once in the constructor.
     */
    private Map<String, Element> elementMap = new HashMap<String, Element>();

    private final IFormatDataDAO readDao;

    private final String querySql;

    /**
     * Block allowed to write next; read and changed only while holding nextBlockIndexLock.
     */
    private int nextBlockIndex = 0;

    private Object nextBlockIndexLock = new Object();

    private final int indexUpperBound;

    private final String[] arrFldName;

    private ThreadPoolExecutor readThreadPoolExecutor = null;

    private Element rowNode;

    private XMLWriterEx xmlWriter;

    private final String tablename;

    public SequenceFormatter(IFormatDataDAO readDao, String querySql, int total, Element rowNode, String[] fldNames,
            XMLWriterEx writer) {
        this.readDao = readDao;
        this.querySql = querySql;

        this.rowNode = rowNode;
        this.arrFldName = fldNames;
        this.xmlWriter = writer;

        // Rounds up so a partial last block gets its own task. With a block size of 1000, total
        // 2500 gives 2 + 1 = 3 blocks, and total 2000 gives exactly 2.
        this.indexUpperBound = total % CMConstantsDef.BLOCK_SIZE == 0 ? total / CMConstantsDef.BLOCK_SIZE : total
                / CMConstantsDef.BLOCK_SIZE + 1;

        String fromKeyword = "FROM ";
        // For " SELECT A, B FROM T ORDER by A", the text between "FROM " and "ORDER" is "T ",
        // which trims to "T".
        int fromIndex = querySql.indexOf(fromKeyword);
        int orderIndex = querySql.indexOf("ORDER", fromIndex + fromKeyword.length());
        // 无排序子句时表名一直到语句末尾
        if (orderIndex < 0) {
            orderIndex = querySql.length();
        }

        this.tablename = querySql.substring(fromIndex + fromKeyword.length(), orderIndex).trim();

        // Tasks beyond the three threads wait in the unbounded queue and start in submission
        // order. Lower blocks therefore start first, and the block a task waits for is always
        // running or finished.
        readThreadPoolExecutor = new ThreadPoolExecutor(CORE_THREADS, MAX_READ_THREADS, KEEP_ALIVE_TIME,
                TimeUnit.SECONDS, new LinkedBlockingQueue());

        Element ccNode = null;
        Element node = null;
        for (String fldName : arrFldName) {
            node = elementMap.get(fldName);
            if (null == node) {
                ccNode = this.rowNode.addElement(fldName, "");
                elementMap.put(fldName, ccNode);
            }
        }
    }

    public void sequenceFormat() throws EcmCMException {

        try {
            List<FutureTask<Integer>> tasks = new ArrayList<FutureTask<Integer>>();
            // All blocks are submitted up front, so a task's position in the list equals its block
            // index.
            for (int i = 0; i < indexUpperBound; i++) { // 取指定数据块的数据并整理
                tasks.add(getFormatTask(querySql, CMConstantsDef.BLOCK_SIZE, i));
                readThreadPoolExecutor.execute(tasks.get(i));
            }

            try {
                // shutdown accepts no new tasks, but the blocks already queued still run.
                readThreadPoolExecutor.shutdown();
                for (FutureTask<Integer> task : tasks) { // 等每块写完，一块失败则整表失败
                    // Results are awaited in block order, and the first failing block's exception
                    // ends the wait.
                    task.get();
                }

            } catch (InterruptedException e) {
                logger.error("[websvrcm-i]: Format table[" + tablename + "] InterruptedException:"
                        + SafeText.safeExceptionLog(e));
                throw new EcmCMException("ecm.cm.format.error");
            } catch (ExecutionException e) {
                logger.error("[websvrcm-i]: Format table[" + tablename + "] ExecutionException:"
                        + SafeText.safeExceptionLog(e.getCause()));
                throw new EcmCMException("ecm.cm.format.error");
            } finally {
                readThreadPoolExecutor.shutdownNow(); // 唤醒仍在等待前一块的任务
            }
        } catch (SecurityException e) {
            logger.error("[websvrcm-i]: Format table[" + tablename + "] SecurityException: "
                    + SafeText.safeExceptionLog(e));
            throw new EcmCMException("ecm.cm.format.error");
        }
    }

    /**
     * Block index times BLOCK_SIZE is the read offset, and limit is BLOCK_SIZE. With size 1000,
     * block 2 reads from offset 2000, and the last block may return fewer rows.
     */
    private FutureTask<Integer> getFormatTask(final String sql, final int limit, final int index) {
        FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                logger.info("[websvrcm-i]: [" + tablename + "]Read data for block:" + index);
                List<Map<String, Object>> datas = readDao.readData(sql, index * CMConstantsDef.BLOCK_SIZE, limit);
                logger.info("[websvrcm-i]: [" + tablename + "]Finished read data for block:" + index);
                // Reads happen outside the lock so blocks load in parallel; only writing is
                // serialized. notifyAll wakes every waiter, so each one rechecks its turn in the
                // loop. An interrupt from shutdownNow ends the wait with InterruptedException.
                synchronized (nextBlockIndexLock) {
                    while (index != nextBlockIndex) {
                        logger.info("[websvrcm-i]: [" + tablename + "]Data not ready for block:" + index);
                        nextBlockIndexLock.wait();
                    }
                    logger.info("[websvrcm-i]: [" + tablename + "]Begin format for block:" + index);
                    formatData(datas);
                    logger.info("[websvrcm-i]: [" + tablename + "]Finish format for block:" + index);
                    // The counter advances only after formatData succeeds. If a block throws,
                    // later blocks keep waiting until shutdownNow interrupts them.
                    nextBlockIndex++;
                    nextBlockIndexLock.notifyAll();
                }
                return index;
            }
        });
        return task;
    }

    private void formatData(List<Map<String, Object>> rowList) throws IOException {
        Element node = null;
        for (Map<String, Object> row : rowList) {
            for (int i = 0; i < arrFldName.length; i++) {
                node = elementMap.get(arrFldName[i]);
                // A null value becomes "", and every field's text is replaced before the row is
                // written.
                node.setText(ObjectUtils.toString(row.get(arrFldName[i])));
            }
            xmlWriter.write(rowNode, ROW_INDENT_LEVEL);
        }
    }
}

/*
 * Runs against TBL_OPERATETABLEREG through the Spring-wired IRegOperateDAO and the jdbc template
 * inherited from CmTestSupport. Before each test the table is emptied and three tables are
 * registered under tasks -1, 777 and 33333. The assertions then read the rows back through
 * getOperateLog or registrations() as "table:field:field" strings.
 */
package com.welrivex.cm.common.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrivex.cm.CmTestSupport;
import com.welrivex.cm.common.bean.db.TblOperateTableReg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Which registrations the operate log selects, moves and removes by task id.
 */
public class RegOperateDAOImplTest extends CmTestSupport
{
    @Autowired
    private IRegOperateDAO regOperateDAO;

    @Before
    public void setUp()
    {
        // Emptying first keeps rows from other tests out of the counts and lists asserted below.
        jdbc.update("DELETE FROM TBL_OPERATETABLEREG");
        register("TBL_A", -1, null);
        register("TBL_B", 777, null);
        register("TBL_C", 33333, "2");
    }

    @SuppressWarnings("unchecked")
    private List<String> selected(int taskId, List<String> tables)
    {
        Map<String, List> log = regOperateDAO.getOperateLog(taskId, tables);
        List<String> selected = new ArrayList<String>();
        // LOG_TABLE_OBJECT holds the TblOperateTableReg records the DAO chose for the task; each
        // becomes "table:softwareType:usage".
        for (TblOperateTableReg reg : (List<TblOperateTableReg>) log.get(IRegOperateDAO.LOG_TABLE_OBJECT))
        {
            selected.add(reg.getSvtablename() + ":" + reg.getSoftwareType() + ":" + reg.getUsage());
        }
        // Sorting makes the comparison independent of the order the DAO returns rows in.
        java.util.Collections.sort(selected);
        return selected;
    }

    @SuppressWarnings("unchecked")
    private List<Integer> ids(int taskId)
    {
        // RECORD_IDS gives the ids of the records selected for the task with no table filter; the
        // move and delete tests feed these back to the DAO.
        return regOperateDAO.getOperateLog(taskId, null).get(IRegOperateDAO.RECORD_IDS);
    }

    @Test
    public void aRetryTaskSelectsOnlyItsOwnRecordsAndOtherTasksSelectAll()
    {
        // Task -1 selects all three registrations, while 777 and 33333 each select only the record
        // carrying their own id.
        assertEquals(Arrays.asList("TBL_A:APP:0", "TBL_B:APP:1", "TBL_C:APP:2"), selected(-1, null));
        assertEquals(Arrays.asList("TBL_B:APP:1"), selected(777, null));
        assertEquals(Arrays.asList("TBL_C:APP:2"), selected(33333, null));
        // The filter is expected to trim " TBL_C " and ignore the empty entry, leaving only TBL_C.
        assertEquals(Arrays.asList("TBL_C:APP:2"), selected(-1, Arrays.asList(" TBL_C ", "")));
    }

    @Test
    public void movingToATaskDropsARecordWhoseTableIsAlreadyThere()
    {
        register("TBL_C", -1, null);
        // Every id of task -1 moves to 33333 with "1". TBL_A and TBL_B follow, but the second
        // TBL_C is dropped because 33333 already has TBL_C, which keeps its "2".
        assertTrue(regOperateDAO.updateTaskIDRecords(ids(-1), -1, 33333, "1"));
        // the records move with the failed servers, the new TBL_C record goes
        assertEquals(Arrays.asList("TBL_A:33333:1", "TBL_B:33333:1", "TBL_C:33333:2"), registrations());
    }

    @Test
    public void deletingKeepsRecordsThatNoTaskTookYet()
    {
        assertTrue(regOperateDAO.deleteRecords(ids(-1)));
        // Only TBL_A, still on task -1, survives; the records already owned by tasks 777 and 33333
        // are the ones removed.
        assertEquals(Arrays.asList("TBL_A:-1:"), registrations());
    }

    @Test
    public void onlyRecordsOutsideTheRetryTasksAreNewWork()
    {
        assertTrue(regOperateDAO.isExistTask());
        jdbc.update("DELETE FROM TBL_OPERATETABLEREG WHERE I_TASKID = -1");
        // Records of tasks 777 and 33333 remain, yet isExistTask now answers false: only task -1
        // records count.
        assertFalse(regOperateDAO.isExistTask());
        assertTrue(regOperateDAO.isExistTaskID(777));
        assertFalse(regOperateDAO.isExistTaskID(55555));
        // "2" is the third value given to register for TBL_C.
        assertEquals(Arrays.asList("2"), regOperateDAO.getFailedServerList(33333));
    }
}

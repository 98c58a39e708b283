/*
 * Robolectric tests check how ConfigTaskGroupHelper turns the rows of a task db's tbtsk_group
 * table into tabs, ordered lists and single lookups. They also check how ConfigTaskInfo derives
 * its detail and template flags from that table. Each test builds its db with TaskDbFixture in a
 * temporary folder.
 */
package com.garralin.cloudquery_leader_chq.configtask.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garralin.cloudquery_leader_chq.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTaskGroupHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tabsListFieldsAndGroupLookupsOfOneTable() {
        // For tb, rows with group code 202 form tabs named by f_subgroupname, and rows with 100
        // form a list; g9 belongs to another table.
        File db = TaskDbFixture.create(new File(tmp.getRoot(), "tb.db"), "biz1", 1, TaskDbFixture.FIELDS,
                "CREATE TABLE tbtsk_group(f_id TEXT,f_tablename TEXT,f_groupcode TEXT,f_grouporder INTEGER,f_fieldorder INTEGER,f_subgroupname TEXT,f_subgroupcode TEXT)",
                "INSERT INTO tbtsk_group VALUES('g1','tb','202',2,1,'A','a'),('g2','tb','202',1,2,'B','b'),('g4','tb','202',3,3,'A','a'),"
                        + "('g3','tb','100',1,2,'','x'),('g5','tb','100',1,1,'',''),('g9','other','202',0,0,'Z','z')");
        ConfigTaskGroupHelper helper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(db.getAbsolutePath(), "tb");

        assertTrue(helper.checkGroupExist());
        assertFalse(helper.isHaveConnections());
        List<TabTaskInfo> tabs = helper.getTabInfos();
        // Tabs follow their lowest f_grouporder, so B (1) comes before A (2 and 3); A's rows g1
        // and g4 keep fieldorder 1, then 3.
        assertEquals(2, tabs.size());
        assertEquals("B", tabs.get(0).tabName);
        assertEquals("A", tabs.get(1).tabName);
        assertEquals(2, tabs.get(1).infos.size());
        assertEquals("g4", tabs.get(1).infos.get(1).f_id);
        // GroupCode.LIST returns the 100 rows; with equal grouporder, g5 with fieldorder 1 comes
        // before g3 with 2.
        List<TaskGroupInfo> list = helper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
        assertEquals("g5", list.get(0).f_id);
        assertEquals("g3", list.get(1).f_id);
        assertEquals("A", helper.getGroupInfoById("g1").f_subgroupname);
        // g9 is in another table, so the lookup gives an info with no subgroup name rather than
        // null.
        assertNull(helper.getGroupInfoById("g9").f_subgroupname);

        ConfigTaskInfo info = new ConfigTaskInfo();
        info.f_tablename = "tb";
        // isUseNewDetail finds the db through the static CONFIG_TASK_PATH, which is pointed at the
        // temporary folder here.
        com.garralin.cloudquery_leader_chq.app.SurveyApp.CONFIG_TASK_PATH = tmp.getRoot().getAbsolutePath();
        assertTrue(info.isUseNewDetail());
        // The REMARK_GDZLDJ remark turns the new detail off for the same table.
        info.f_remark = ConfigTaskInfo.REMARK_GDZLDJ;
        assertFalse(info.isUseNewDetail());
        // The factory gives null for a db file that does not exist.
        assertNull(ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(new File(tmp.getRoot(), "none.db").getAbsolutePath(), "tb"));
    }

    @Test
    public void tabRowWithoutSubGroupNameGetsATabOfItsOwn() {
        File db = TaskDbFixture.create(new File(tmp.getRoot(), "tb.db"), "biz1", 1, TaskDbFixture.FIELDS,
                "CREATE TABLE tbtsk_group(f_id TEXT,f_tablename TEXT,f_groupcode TEXT,f_grouporder INTEGER,f_subgroupname TEXT)",
                "INSERT INTO tbtsk_group VALUES('g1','tb','202',1,'A'),('g2','tb','202',2,null)");
        ConfigTaskGroupHelper helper = new ConfigTaskGroupHelper(db.getAbsolutePath(), "tb");
        // The row with a null subgroup name becomes a tab of its own, next to tab A.
        assertEquals(2, helper.getTabInfos().size());
        assertEquals("g1", helper.getTabInfo("A").infos.get(0).f_id);
    }

    @Test
    public void taskWithoutGroupTableHasNoGroupsAndConnectionsColumnMarksTemplate3() {
        File db = TaskDbFixture.create(new File(tmp.getRoot(), "tb.db"), "biz1", 1, TaskDbFixture.FIELDS);
        ConfigTaskGroupHelper helper = new ConfigTaskGroupHelper(db.getAbsolutePath(), "tb");
        assertFalse(helper.checkGroupExist());
        // Without tbtsk_group, the tab list is null, not empty.
        assertNull(helper.getTabInfos());

        // Adding the group table with an f_connections column is what makes isTaskTemplate3 true;
        // this manager only runs the SQL, so its context is null.
        new ConfigTaskDataManager(null, db.getAbsolutePath(), "tb").execSQL(
                "CREATE TABLE tbtsk_group(f_id TEXT,f_tablename TEXT,f_groupcode TEXT,f_connections TEXT)");
        com.garralin.cloudquery_leader_chq.app.SurveyApp.CONFIG_TASK_PATH = tmp.getRoot().getAbsolutePath();
        ConfigTaskInfo info = new ConfigTaskInfo();
        info.f_tablename = "tb";
        assertTrue(info.isTaskTemplate3());
    }
}

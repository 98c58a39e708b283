/*
 * Drives the task package import end to end against real SQLite files. Each test starts from a
 * version-1 package of task biz1 already imported into configtask/tb.db. It then feeds another
 * package to parserTask and inspects the registry and the local rows. The cases cover a first
 * import, a same-version re-import, a version upgrade that rebuilds the table structure, a child
 * table upgraded together with its parent, and a registry entry whose local file has gone.
 * SurveyApp.CONFIG_TASK_PATH is a static shared with the code under test, so it must point at the
 * temp folder before any parse.
 */
package com.garralin.cloudquery_leader_chq.configtask.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParserConfigTaskManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ParserConfigTaskManager parser = ParserConfigTaskManager.getInstance();
    private final StringBuffer err = new StringBuffer();
    private File localDb;

    @Before
    public void setUp() throws Exception {
        // The registry is cleared as well, so each test starts without the biz1 entry a previous
        // test imported.
        SurveyApp.CONFIG_TASK_PATH = tmp.newFolder("configtask").getAbsolutePath();
        AllConfigTaskInfoHelper.clear();
        // The local db is named after the data table, tb, as the assertion on info.locaDbpath
        // confirms.
        localDb = new File(SurveyApp.CONFIG_TASK_PATH, "tb.db");
        File pkg = TaskDbFixture.create(tmp.newFile("first.db"), "biz1", 1, TaskDbFixture.FIELDS,
                "INSERT INTO tb(f_id,f_status,f_ismy,f_tbbh,dcjg) VALUES('t1',2,0,'A','x')");
        parser.parserTask("biz1", false, 1, 1, pkg.getAbsolutePath());
    }

    /**
     * A fresh manager over the local db with the version-1 field list. It is enough for row counts
     * and media queries even after the structure has changed.
     */
    private ConfigTaskDataManager local() {
        return new ConfigTaskDataManager(RuntimeEnvironment.getApplication(), localDb.getAbsolutePath(), "tb",
                TaskDbFixture.template(TaskDbFixture.FIELDS));
    }

    @Test
    public void newTaskCreatesLocalDbWithMediaTableAndRegistryEntry() {
        LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask("biz1");
        assertNotNull(info);
        assertEquals(localDb.getAbsolutePath(), info.locaDbpath);
        assertEquals(1, info.tableVersion);
        assertEquals("Survey", info.configTaskName);
        assertEquals(1, local().selectDatasSize());
        // This succeeds because the import created the media table in the local db.
        assertTrue(local().insertMedia(new Media(), err));
    }

    @Test
    public void sameVersionInsertsNewRowsTouchesOwnFlagAndUpdatesInnerFieldsWhenEditing() throws Exception {
        File pkg = TaskDbFixture.create(tmp.newFile("same.db"), "biz1", 1, TaskDbFixture.FIELDS,
                "INSERT INTO tb(f_id,f_status,f_ismy,f_tbbh,dcjg) VALUES('t1',3,1,'B','server'),('t2',2,0,'C','y')");
        // With false, t2 is added and t1 takes the package's f_ismy of 1 but keeps its local
        // f_tbbh of A.
        parser.parserTask("biz1", false, 1, 1, pkg.getAbsolutePath());
        ConfigTaskTuban t1 = local().selectDatas("select * from tb where f_id = 't1'", err).get(0);
        assertEquals(1, TaskDbFixture.value(t1, "f_ismy"));
        assertEquals("A", TaskDbFixture.value(t1, "f_tbbh"));
        assertEquals(2, local().selectDatasSize());

        // With true, fields flagged 0 in FIELDS, such as f_tbbh, take the package value B. dcjg,
        // flagged 1, keeps the local x.
        parser.parserTask("biz1", true, 1, 1, pkg.getAbsolutePath());
        t1 = local().selectDatas("select * from tb where f_id = 't1'", err).get(0);
        assertEquals("B", TaskDbFixture.value(t1, "f_tbbh"));
        assertEquals("x", TaskDbFixture.value(t1, "dcjg"));
    }

    @Test
    public void higherVersionMigratesLocalRowsIntoNewStructureKeepsBackupAndMedia() throws Exception {
        Media media = new Media();
        media.setId("m1");
        media.setGalleryOrDailyTaskId("t1");
        local().insertMedia(media, err);
        // dcjg is dropped, the numeric field "area" (code type 3) is new
        String[][] fields = {{"f_id", "varchar", "0"}, {"f_status", "int", "0"}, {"f_ismy", "int", "0"},
                {"f_ismycreate", "int", "0"}, {"f_tbbh", "varchar", "0"}, {"f_xmid", "varchar", "0"}, {"area", "3", "0"}};
        // Version 2 lists a different field set, so the parser must rebuild tb, keep a copy under
        // backup/tb.db and carry the local rows across.
        File pkg = TaskDbFixture.create(tmp.newFile("v2.db"), "biz1", 2, fields,
                "INSERT INTO tb(f_id,f_status,area) VALUES('t9',2,5.5)");

        parser.parserTask("biz1", false, 1, 1, pkg.getAbsolutePath());

        assertEquals(2, AllConfigTaskInfoHelper.getHelper().getLowerConfigTask("biz1").tableVersion);
        assertTrue(new File(SurveyApp.CONFIG_TASK_PATH, "backup/tb.db").exists());
        // Reads through a manager built with the version-2 fields, since the local() template
        // still lists dcjg. Ordered by f_id, row 0 is the migrated t1 and row 1 is the package's
        // t9.
        List<ConfigTaskTuban> rows = ConfigTaskDataManagerFactory.getConfigTaskDataManager(RuntimeEnvironment.getApplication(),
                localDb.getAbsolutePath(), "tb", TaskDbFixture.template(fields)).selectDatas("select * from tb order by f_id", err);
        assertEquals(2, rows.size());
        assertEquals("A", TaskDbFixture.value(rows.get(0), "f_tbbh"));
        // The new numeric column of a migrated row reads 0.0, not null.
        assertEquals(0.0, (Double) TaskDbFixture.value(rows.get(0), "area"), 0);
        assertEquals(1, local().selectMediasByGalleryId("t1", err).size());
    }

    @Test
    public void higherVersionOfATaskWithAChildTableMigratesEachTableOnce() throws Exception {
        // The same child-table statements run on the local db and in the package, so both sides
        // hold tb2 before the upgrade.
        String[] child = {"CREATE TABLE tb2(f_id TEXT PRIMARY KEY,f_xmid TEXT)",
                "INSERT INTO task_fields(f_tablename,f_fieldname,f_fieldtype,f_order) VALUES('tb2','f_id','varchar',0),('tb2','f_xmid','varchar',1)"};
        for (String sql : child) {
            local().execSQL(sql);
        }
        local().execSQL("INSERT INTO tb2 VALUES('c1','x1')");
        // table_info gets tableid T1 on the tb row, plus a second row for tb2 whose f_childid
        // points at T1.
        File pkg = TaskDbFixture.create(tmp.newFile("v2child.db"), "biz1", 2, TaskDbFixture.FIELDS, child[0], child[1],
                "UPDATE table_info SET f_tableid = 'T1'",
                "INSERT INTO table_info(f_bizid,f_bizname,f_tablename,f_tableversion,f_mode,f_childid) VALUES('biz1','Child','tb2',1,1,'T1')");

        parser.parserTask("biz1", false, 1, 1, pkg.getAbsolutePath());

        assertEquals(2, AllConfigTaskInfoHelper.getHelper().getLowerConfigTask("biz1").tableVersion);
        // The package adds no tb rows. One tb row (t1) and one tb2 row (c1) therefore mean each
        // table was migrated once, with nothing duplicated.
        assertEquals(1, local().selectDatasSize());
        assertEquals(1, new ConfigTaskDataManager(null, localDb.getAbsolutePath(), "tb2").selectDatasSize());
    }

    @Test
    public void registryEntryWithoutLocalFileIsImportedAgain() throws Exception {
        // Only the file is removed; the registry still lists biz1, so the parser must import the
        // package afresh.
        localDb.delete();
        File pkg = TaskDbFixture.create(tmp.newFile("again.db"), "biz1", 1, TaskDbFixture.FIELDS,
                "INSERT INTO tb(f_id,f_status) VALUES('t5',2)");
        parser.parserTask("biz1", false, 1, 1, pkg.getAbsolutePath());
        // There is one registry entry, not a duplicate, and t5 from the package is the first row
        // read back.
        assertEquals(1, AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask().size());
        assertEquals("t5", local().selectDatas("select * from tb", err).get(0).getFid());
    }
}

/*
 * Robolectric tests exercise ConfigTaskDataManager on a task db that TaskDbFixture builds in a
 * temporary folder. They cover row upserts and the different select forms, status and ownership
 * counts, batch inserts that roll back, and merging server rows on assignment. They also cover
 * cascade deletes across related tables and the media rows kept for each task row. setUp builds a
 * fresh db for every test, with the task table tb plus a second table tb2 listed in table_info,
 * which the cascade test relies on.
 */
package com.garralin.cloudquery_leader_chq.configtask.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.MetaInfoBean;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTaskDataManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Collects error text from the calls; each test gets a fresh buffer because JUnit builds a new
     * instance for each test.
     */
    private final StringBuffer err = new StringBuffer();
    private ConfigTaskDataManager dm;

    @Before
    public void setUp() throws Exception {
        // The db holds biz1 at version 1 with the fixture's fields; tb2 is listed in table_info so
        // that deleting from tb can reach its rows.
        File db = TaskDbFixture.create(new File(tmp.getRoot(), "tb.db"), "biz1", 1, TaskDbFixture.FIELDS,
                "CREATE TABLE tb2(f_id TEXT, f_xmid TEXT)",
                "INSERT INTO table_info(f_tablename) VALUES('tb2')");
        dm = ConfigTaskDataManagerFactory.getConfigTaskDataManager(RuntimeEnvironment.getApplication(), db.getAbsolutePath(), "tb",
                TaskDbFixture.template(TaskDbFixture.FIELDS));
    }

    @Test
    public void insertDataUpsertsAndEachSelectFormReadsTheRow() {
        // Inserting the same id twice updates the row instead of adding one, so the second values,
        // status 3 and dcjg b, are the ones read back.
        assertTrue(dm.insertData(TaskDbFixture.row("t1", 2, 0, 0, "A", "x1", "a"), err));
        assertTrue(dm.insertData(TaskDbFixture.row("t1", 3, 0, 0, "A", "x1", "b"), err));
        assertEquals(1, dm.selectDatasSize());

        ConfigTaskTuban t1 = dm.selectDatas("f_id = ?", new String[]{"t1"}, "f_id", "limit 1", err).get(0);
        assertEquals("b", TaskDbFixture.value(t1, "dcjg"));
        assertEquals(3, TaskDbFixture.value(t1, "f_status"));
        // Raw SQL, a selection with arguments and the column form must all find the single row.
        assertEquals(1, dm.selectDatas("select * from tb", err).size());
        assertEquals(1, dm.selectDatas(null, "f_status = ?", new String[]{"3"}, null, null, err).size());

        assertTrue(dm.updateData(TaskDbFixture.row("t1", 4, 1, 0, "A", "x1", "c"), "f_id = ?", new String[]{"t1"}));
        assertEquals("c", TaskDbFixture.value(dm.selectDatas("select * from tb", err).get(0), "dcjg"));

        dm.deleteData("f_id = ?", new String[]{"t1"});
        assertEquals(0, dm.selectDatasSize());
    }

    @Test
    public void cascadeDeleteRemovesRelatedRowsOfOtherTablesAndTheirMedia() {
        dm.insertData(TaskDbFixture.row("t1", 2, 0, 0, "A", "x1", "a"), err);
        // tb2 rows link to tb through f_xmid: c1 shares t1's x1 and c2 does not; m1 belongs to t1
        // and m2 to the related row c1.
        dm.execSQL("INSERT INTO tb2 VALUES('c1','x1'),('c2','other')");
        dm.insertMedia(media("m1", "t1", 1, 1), err);
        dm.insertMedia(media("m2", "c1", 1, 1), err);

        // Both media rows must disappear, including m2 of the related row, while c2 in tb2 is
        // left.
        dm.deleteDataCascadeById("t1", true);

        assertEquals(0, dm.selectDatasSize());
        assertEquals(0, dm.getMediaNum(null, null, err));
        // A second manager over tb2 in the same file; a null context is enough for these reads.
        ConfigTaskDataManager tb2 = new ConfigTaskDataManager(null, new File(tmp.getRoot(), "tb.db").getAbsolutePath(), "tb2");
        assertEquals(0, tb2.selectDatasSize("f_xmid = ?", new String[]{"x1"}));
        assertEquals(1, tb2.selectDatasSize());
    }

    @Test
    public void countsAndFlagUpdatesFollowStatusAndOwnership() {
        dm.insertDatas(Arrays.asList(TaskDbFixture.row("a", 1, 0, 0), TaskDbFixture.row("b", 2, 0, 1),
                TaskDbFixture.row("c", 4, 1, 0), TaskDbFixture.row("d", 5, 0, 0)), err);
        // The four rows carry statuses 1, 2, 4 and 5, and each count below selects its own subset
        // of them.
        assertEquals(4, dm.selectDatasSize());
        assertEquals(2, dm.selectUpdatedDatasSize());
        assertEquals(1, dm.selectNotStartDatasSize());
        assertEquals(3, dm.selectXfDatasSize());
        assertEquals(2, dm.selectMyDatasSize());
        assertTrue(dm.checkIsMyCreate("b"));
        assertFalse(dm.checkIsMyCreate("a"));

        // updateLqStatus moves one more row into the not-started count.
        assertTrue(dm.updateLqStatus());
        assertEquals(2, dm.selectNotStartDatasSize());
        dm.updateIsmy(1, "f_id = ?", new String[]{"d"});
        assertEquals(3, dm.selectMyDatasSize());
        // Marking a by id adds it to the updated count.
        dm.updateStatusById(Arrays.asList("a"), "tb", err);
        assertEquals(3, dm.selectUpdatedDatasSize());
        assertEquals(3, dm.selectDatas(null, null, null, "f_status", null, err).size());
    }

    @Test
    public void failedBatchInsertsRollBackAndLeaveTheDbWritable() {
        // Unlike insertData, which replaces an existing id, a batch holding the same id twice is
        // refused; both failed batches must roll back completely and the later single insert must
        // still succeed, so only c is stored.
        assertFalse(dm.insertDatas(Arrays.asList(TaskDbFixture.row("a"), TaskDbFixture.row("a")), err));
        ConfigTaskTuban noId = TaskDbFixture.row("x");
        // Dropping the first field removes the id, as the error text in the id test shows.
        noId.getTaskFields().remove(0);
        assertFalse(dm.insertWithUpadateDatas(Arrays.asList(TaskDbFixture.row("b"), noId), err));
        assertTrue(dm.insertData(TaskDbFixture.row("c"), err));
        assertEquals(1, dm.selectDatasSize());
    }

    @Test
    public void existingRowWithoutOwnFlagDoesNotStopTheOtherFlagUpdates() {
        // a has no own flag and b starts at 0; the update must still raise b to 1, which gives one
        // own row.
        dm.insertDatas(Arrays.asList(TaskDbFixture.row("a", 2, null), TaskDbFixture.row("b", 2, 0)), err);
        assertTrue(dm.insertWithUpadateDatas(Arrays.asList(TaskDbFixture.row("a", 2, null), TaskDbFixture.row("b", 2, 1)), err));
        assertEquals(1, dm.selectMyDatasSize());
    }

    @Test
    public void metaInfoWithTriggersSerializes() throws Exception {
        MetaInfoBean meta = new MetaInfoBean();
        MetaInfoBean.TriggersBean trigger = new MetaInfoBean.TriggersBean();
        trigger.setCondition(new MetaInfoBean.TriggersBean.ConditionBean());
        trigger.setEffects(Arrays.asList(new MetaInfoBean.TriggersBean.EffectsBean()));
        meta.setTriggers(Arrays.asList(trigger));
        // No assertion: writeObject throws NotSerializableException if any nested bean is not
        // Serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(meta);
    }

    @Test
    public void insertDatasRefusesRowWithoutIdField() {
        ConfigTaskTuban noId = TaskDbFixture.row("x");
        noId.getTaskFields().remove(0);
        // A row without an id is refused before anything is written, and this message is left in
        // err.
        assertFalse(dm.insertDatas(Arrays.asList(noId), err));
        assertEquals("需要保存的数据id为空", err.toString());
        assertEquals(0, dm.selectDatasSize());
    }

    @Test
    public void updateDatasKeepsOuterWorkFieldsForcesOwnOnAssignAndInsertsOnlyWhenAssigning() {
        dm.insertData(TaskDbFixture.row("t1", 2, 0, 0, "A", "x1", "field"), err);
        int assign = PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue();
        // Assigning with the last flag false updates the existing t1 but does not add t3; t1 keeps
        // its field-entered dcjg, takes the server's f_tbbh B and has f_ismy forced to 1.
        assertTrue(dm.updateDatas(Arrays.asList(TaskDbFixture.row("t1", 3, 0, 0, "B", "x1", "server"),
                TaskDbFixture.row("t3", 2, 0, 0)), 2, assign, false, err));
        ConfigTaskTuban t1 = dm.selectDatas("select * from tb where f_id = 't1'", err).get(0);
        assertEquals("B", TaskDbFixture.value(t1, "f_tbbh"));
        assertEquals("field", TaskDbFixture.value(t1, "dcjg"));
        assertEquals(1, TaskDbFixture.value(t1, "f_ismy"));
        assertEquals(1, dm.selectDatasSize());

        // With the flag true, the unknown t3 is inserted.
        dm.updateDatas(Arrays.asList(TaskDbFixture.row("t3", 2, 0, 0)), 1, assign, true, err);
        assertEquals(2, dm.selectDatasSize());
    }

    @Test
    public void mediaRowsInsertSelectUpdateDeleteAndCompleteness() throws Exception {
        File photo = tmp.newFile("p.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // 4096 bytes, which the manager reports as a media size of 4.0, in units of 1024 bytes.
        out.write(new byte[4096]);
        out.close();
        Media m = media("m1", "t1", 1, 1);
        m.setLocalPath(photo.getAbsolutePath());
        assertTrue(dm.insertMedia(m, err));

        List<Media> read = dm.selectMediasByGalleryId("t1", err);
        assertEquals(1, read.size());
        assertEquals(4.0, read.get(0).getMediaSize(), 0);
        assertEquals(photo.getAbsolutePath(), read.get(0).getLocalPath());
        assertEquals(1, dm.getTypeMediaSizeByGalleryIdFromDb("t1", 1, err));

        m.setServerpath("media/p.jpg");
        dm.updateMedia(m, "f_id = ?", new String[]{"m1"});
        // The flag set by updateMediaStatus(true) is what isApplied reads back.
        dm.updateMediaStatus(true, "f_id = ?", new String[]{"m1"});
        read = dm.selectMedias("f_galleryid = ?", new String[]{"t1"}, "f_time", null, err);
        assertEquals("media/p.jpg", read.get(0).getServerpath());
        assertTrue(read.get(0).isApplied());

        // Media of typetypes 1 to 5 do not meet the limit, and adding typetype 6 does.
        for (int typetype = 2; typetype <= 5; typetype++) {
            dm.insertMedia(media("k" + typetype, "t1", 1, typetype), err);
        }
        assertFalse(dm.isMediaMeetLimitCondition("t1"));
        dm.insertMedia(media("k6", "t1", 1, 6), err);
        assertTrue(dm.isMediaMeetLimitCondition("t1"));

        dm.deleteMedia("f_galleryid = ?", new String[]{"t1"});
        assertEquals(0, dm.selectMediasByGalleryId("t1", err).size());
    }

    /**
     * Builds a media row for a gallery or task id; its time is the current milliseconds as a
     * string.
     */
    private static Media media(String id, String galleryId, int type, int typetype) {
        Media media = new Media();
        media.setId(id);
        media.setGalleryOrDailyTaskId(galleryId);
        media.setType(type);
        media.setTypeType(typetype);
        media.setTime(String.valueOf(System.currentTimeMillis()));
        return media;
    }
}

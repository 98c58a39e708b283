/*
 * Checks the enum dictionary lookups against a small SQLite file built in a temporary folder.
 * Before a db path is given, the lookup yields null. After init with the file, the same singleton
 * answers list, level, max-level, tree, code and id queries over dictionary 7.
 */
package com.garralin.cloudquery_leader_chq.configtask.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader_chq.configtask.db.enumtb.EnumDomain;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnumDataManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dictionaryLookupsByLevelCodeIdAndTree() {
        EnumDataManager enums = EnumDataManager.getInstance();
        EnumDataManager.init(RuntimeEnvironment.getApplication(), null);
        // With a null path no dictionary is loaded, so the lookup returns null rather than an
        // empty list.
        assertNull(enums.getEnumDomains(7));

        File file = new File(tmp.getRoot(), "EUMN.DB");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE tbdm_enumeratordomain(f_id INTEGER,f_dicno INTEGER,f_code TEXT,f_name TEXT,f_level INTEGER,f_pid INTEGER,f_corder INTEGER)");
        // Dictionary 7 has two level-1 roots (01 and 02, parent -1) and one level-2 child, 0101,
        // whose f_pid 1 is the f_id of 01. The dictionary 8 row must never show up in the
        // dictionary 7 results.
        db.execSQL("INSERT INTO tbdm_enumeratordomain VALUES(1,7,'01','耕地',1,-1,1),(2,7,'0101','水田',2,1,2),(3,7,'02','园地',1,-1,3),(4,8,'x','other',1,-1,1)");
        db.close();
        EnumDataManager.init(RuntimeEnvironment.getApplication(), file.getAbsolutePath());

        List<EnumDomain> all = enums.getEnumDomains(7);
        assertEquals(3, all.size());
        assertEquals("0101", all.get(1).f_code);
        assertEquals(2, enums.getEnumDomains(7, "1").size());
        // Of the three rows, two are level 1 and one is level 2. The "0" query expects all three.
        assertEquals(3, enums.getEnumDomains(7, "0").size());
        assertEquals(1, enums.getEnumDomains(7, 2).size());
        assertEquals(2, enums.getEnumMaxLevel(7));
        List<EnumDomain> tree = enums.getEnumDomainTrees(7);
        assertEquals("01", tree.get(0).f_code);
        assertEquals("水田", tree.get(0).getChildEnumDomains().get(0).f_name);
        assertEquals(0, tree.get(1).getChildEnumDomains().size());
        assertEquals("水田", enums.getEnumDomainByCodeAndDicno(7, "0101").f_name);
        assertEquals("园地", enums.getEnumDomainByFid(3).f_name);
    }
}

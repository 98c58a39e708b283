/*
 * Reads enumeration domain rows from a SQLite file whose path is supplied through init, and turns
 * each row into an EnumDomain by copying columns into the fields marked with TableField. Every
 * query opens the file read-only, runs one statement against the domain table, maps the rows, and
 * closes cursor and database in a finally block, so no connection is kept between calls. The flat
 * lookups filter by dictionary number, level, code or id. getEnumDomainTrees combines
 * getRootEnumDomains with the recursive getChildEnumDomains to attach descendants to each level-1
 * row. Until init has stored a non-empty path, list and single-row lookups return null and
 * getEnumMaxLevel returns 0.
 */
package com.garralin.cloudquery_leader_chq.configtask.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_leader_chq.configtask.db.annotation.TableField;
import com.garralin.cloudquery_leader_chq.configtask.db.dao.EnumDao;
import com.garralin.cloudquery_leader_chq.configtask.db.enumtb.EnumDomain;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Single shared instance with no per-instance state; configuration lives in the static fields set
 * by init, so every caller reads the same database file.
 */
public class EnumDataManager implements EnumDao {
    private static final EnumDataManager instance = new EnumDataManager();
    private static final String TABLE_ENUMDOMAIN = "tbdm_enumeratordomain";
    private static final String TABLE_VALUE = "tbdm_enumeratorvalue";
    /**
     * Filesystem path of the SQLite file; null until init runs, and each query checks it with
     * TextUtils.isEmpty before opening anything.
     */
    private static String path;
    private static Context mContext;

    private EnumDataManager() {

    }

    public static EnumDataManager getInstance() {
        return instance;
    }

    /**
     * Must run before any query. Calling it again replaces the path, and the next query opens the
     * new file because no connection or result is cached between calls.
     */
    public static void init(Context context, String dbPath) {
        mContext = context;
        path = dbPath;
    }

    /**
     * Builds a forest: level-1 rows of the dictionary become roots, and for each root
     * getChildEnumDomains fetches rows whose f_pid equals the root's f_id, recursing further down.
     * Returns null only when the root lookup yields null; a child lookup that returns null leaves
     * that root's children unset instead of aborting.
     */
    @Override
    public List<EnumDomain> getEnumDomainTrees(int dicno) {
        List<EnumDomain> roots = getRootEnumDomains(dicno);
        // An empty root list passes this check and is returned as is, so callers can tell no data
        // (empty list) from could not read (null).
        if (roots == null) {
            return null;
        }
        for (EnumDomain root : roots) {
            List<EnumDomain> childs = getChildEnumDomains(dicno, root.f_id);
            if (childs != null) {
                root.setChildEnumDomains(childs);
            }
        }
        return roots;
    }

    /**
     * Returns every row of the dictionary regardless of level. Null means the path is unset,
     * openDatabase returned null, or an exception was thrown; an empty list means the query
     * matched nothing.
     */
    @Override
    public List<EnumDomain> getEnumDomains(int dicno) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // NO_LOCALIZED_COLLATORS keeps SQLite from creating the LOCALIZED collator, so any
            // ordering here uses the default collation.
            int flags = SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
            db = SQLiteDatabase.openDatabase(path, null, flags);
            if (db != null) {
                db.enableWriteAheadLogging();
                List<EnumDomain> enumDomains = new ArrayList<>();
                // dicno is bound as a parameter; f_corder decides the order of the returned rows.
                String sql = "select * from " + TABLE_ENUMDOMAIN + " where f_dicno = ?  order by f_corder";
                String[] selectArgs = {String.valueOf(dicno)};
                cursor = db.rawQuery(sql, selectArgs);
                while (cursor.moveToNext()) {
                    EnumDomain enumDomain = new EnumDomain();
                    // Mapping is driven by the declared fields of EnumDomain: only fields carrying
                    // TableField are filled, each from the column named by fieldName(). Inherited
                    // fields are not visited, since getDeclaredFields covers only the class
                    // itself.
                    Field[] fields = enumDomain.getClass().getDeclaredFields();
                    if (fields.length != 0) {
                        for (Field field : fields) {
                            // Lets field.set write non-public fields; without it set throws
                            // IllegalAccessException, which the catch turns into a null result.
                            field.setAccessible(true);
                            TableField tableField = field.getAnnotation(TableField.class);
                            if (tableField != null) {
                                String columnName = tableField.fieldName();
                                Class<?> type = field.getType();
                                // Only int, double and String fields are copied; a field of any
                                // other type keeps its default value. A column missing from the
                                // result makes getColumnIndex return -1, reading at that index
                                // throws, and the whole call returns null.
                                if (type == int.class) {
                                    int value = cursor.getInt(cursor.getColumnIndex(columnName));
                                    field.set(enumDomain, value);
                                } else if (type == double.class) {
                                    double value = cursor.getDouble(cursor.getColumnIndex(columnName));
                                    field.set(enumDomain, value);
                                } else if (type == String.class) {
                                    String value = cursor.getString(cursor.getColumnIndex(columnName));
                                    field.set(enumDomain, value);
                                }
                            }
                        }
                    }
                    enumDomains.add(enumDomain);
                }
                return enumDomains;
            }
        } catch (Exception e) {
            // Any failure, including reflection errors, discards the partial list and yields null;
            // the finally block still closes cursor and database.
            e.printStackTrace();
            return null;
        } finally {
            // The cursor closes before the database that produced it, so nothing opened by this
            // call stays open after it returns.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        // Reached only when openDatabase returned null without throwing.
        return null;
    }

    /**
     * Same mapping as the single-argument overload, limited to rows whose f_level is at most
     * maxLevelString. An empty string or "0" means no limit and delegates to
     * getEnumDomains(dicno); for example "2" keeps rows of levels 1 and 2, ordered by f_corder.
     */
    @Override
    public List<EnumDomain> getEnumDomains(int dicno, String maxLevelString) {
        if (TextUtils.isEmpty(maxLevelString) || "0".equals(maxLevelString)) {
            return getEnumDomains(dicno);
        }
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            int flags = SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
            db = SQLiteDatabase.openDatabase(path, null, flags);
            if (db != null) {
                db.enableWriteAheadLogging();
                List<EnumDomain> enumDomains = new ArrayList<>();
                String sql = "select * from " + TABLE_ENUMDOMAIN + " where f_dicno = ? and f_level <= ? order by f_corder";
                // The level limit is passed on as the caller's string, bound as the second
                // parameter next to dicno.
                String[] selectArgs = {String.valueOf(dicno), maxLevelString};
                cursor = db.rawQuery(sql, selectArgs);
                while (cursor.moveToNext()) {
                    EnumDomain enumDomain = new EnumDomain();
                    Field[] fields = enumDomain.getClass().getDeclaredFields();
                    if (fields.length != 0) {
                        for (Field field : fields) {
                            field.setAccessible(true);
                            TableField tableField = field.getAnnotation(TableField.class);
                            if (tableField != null) {
                                String columnName = tableField.fieldName();
                                Class<?> type = field.getType();
                                if (type == int.class) {
                                    int value = cursor.getInt(cursor.getColumnIndex(columnName));
                                    field.set(enumDomain, value);
                                } else if (type == double.class) {
                                    double value = cursor.getDouble(cursor.getColumnIndex(columnName));
                                    field.set(enumDomain, value);
                                } else if (type == String.class) {
                                    String value = cursor.getString(cursor.getColumnIndex(columnName));
                                    field.set(enumDomain, value);
                                }
                            }
                        }
                    }
                    enumDomains.add(enumDomain);
                }
                return enumDomains;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return null;
    }

    /**
     * Exact-level variant: level 0 means every level and delegates to getEnumDomains(dicno); any
     * other value keeps only rows with that f_level.
     */
    @Override
    public List<EnumDomain> getEnumDomains(int dicno, int level) {
        if (level == 0) {
            return getEnumDomains(dicno);
        }
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            int flags = SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
            db = SQLiteDatabase.openDatabase(path, null, flags);
            if (db != null) {
                db.enableWriteAheadLogging();
                List<EnumDomain> enumDomains = new ArrayList<>();
                // The int level is written into the SQL text while dicno is bound; for level 3 the
                // condition reads f_dicno = ? and f_level = 3.
                String sql = "select * from " + TABLE_ENUMDOMAIN + " where f_dicno = ? and f_level = " + level + " order by f_corder";
                String[] selectArgs = {String.valueOf(dicno)};
                cursor = db.rawQuery(sql, selectArgs);
                while (cursor.moveToNext()) {
                    EnumDomain enumDomain = new EnumDomain();
                    Field[] fields = enumDomain.getClass().getDeclaredFields();
                    if (fields.length != 0) {
                        for (Field field : fields) {
                            field.setAccessible(true);
                            TableField tableField = field.getAnnotation(TableField.class);
                            if (tableField != null) {
                                String columnName = tableField.fieldName();
                                Class<?> type = field.getType();
                                if (type == int.class) {
                                    int value = cursor.getInt(cursor.getColumnIndex(columnName));
                                    field.set(enumDomain, value);
                                } else if (type == double.class) {
                                    double value = cursor.getDouble(cursor.getColumnIndex(columnName));
                                    field.set(enumDomain, value);
                                } else if (type == String.class) {
                                    String value = cursor.getString(cursor.getColumnIndex(columnName));
                                    field.set(enumDomain, value);
                                }
                            }
                        }
                    }
                    enumDomains.add(enumDomain);
                }
                return enumDomains;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return null;
    }

    /**
     * Top of the tree: rows at level 1 of the dictionary, ordered by f_code rather than by
     * f_corder as in the flat lookups. getEnumDomainTrees uses these as its roots.
     */
    @Override
    public List<EnumDomain> getRootEnumDomains(int dicno) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            int flags = SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
            db = SQLiteDatabase.openDatabase(path, null, flags);
            if (db != null) {
                db.enableWriteAheadLogging();
                List<EnumDomain> rootDomains = new ArrayList<>();
                String sql = "select * from " + TABLE_ENUMDOMAIN + " where f_dicno = ? and f_level = 1 order by f_code";
                String[] selectArgs = {String.valueOf(dicno)};
                cursor = db.rawQuery(sql, selectArgs);
                while (cursor.moveToNext()) {
                    EnumDomain enumDomain = new EnumDomain();
                    Field[] fields = enumDomain.getClass().getDeclaredFields();
                    if (fields.length != 0) {
                        for (Field field : fields) {
                            field.setAccessible(true);
                            TableField tableField = field.getAnnotation(TableField.class);
                            if (tableField != null) {
                                String columnName = tableField.fieldName();
                                Class<?> type = field.getType();
                                if (type == int.class) {
                                    int value = cursor.getInt(cursor.getColumnIndex(columnName));
                                    field.set(enumDomain, value);
                                } else if (type == double.class) {
                                    double value = cursor.getDouble(cursor.getColumnIndex(columnName));
                                    field.set(enumDomain, value);
                                } else if (type == String.class) {
                                    String value = cursor.getString(cursor.getColumnIndex(columnName));
                                    field.set(enumDomain, value);
                                }
                            }
                        }
                    }
                    rootDomains.add(enumDomain);
                }
                return rootDomains;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db != null && db.isOpen()) {
                db.close();
            }
        }
        return null;
    }

    /**
     * Returns the rows whose f_pid equals pid, ordered by f_code, each with its own descendants
     * attached. Not one of the EnumDao overrides. A leaf gets an empty list rather than null,
     * because the nested call finds no rows and returns its empty list.
     */
    public List<EnumDomain> getChildEnumDomains(int dicno, int pid) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            int flags = SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
            db = SQLiteDatabase.openDatabase(path, null, flags);
            if (db != null) {
                db.enableWriteAheadLogging();
                List<EnumDomain> childDomains = new ArrayList<>();
                String sql = "select * from " + TABLE_ENUMDOMAIN + " where f_dicno = ? and f_pid = ? order by f_code";
                String[] selectArgs = {String.valueOf(dicno), String.valueOf(pid)};
                cursor = db.rawQuery(sql, selectArgs);
                while (cursor.moveToNext()) {
                    EnumDomain enumDomain = new EnumDomain();
                    Field[] fields = enumDomain.getClass().getDeclaredFields();
                    if (fields.length != 0) {
                        for (Field field : fields) {
                            field.setAccessible(true);
                            TableField tableField = field.getAnnotation(TableField.class);
                            if (tableField != null) {
                                String columnName = tableField.fieldName();
                                Class<?> type = field.getType();
                                if (type == int.class) {
                                    int value = cursor.getInt(cursor.getColumnIndex(columnName));
                                    field.set(enumDomain, value);
                                } else if (type == double.class) {
                                    double value = cursor.getDouble(cursor.getColumnIndex(columnName));
                                    field.set(enumDomain, value);
                                } else if (type == String.class) {
                                    String value = cursor.getString(cursor.getColumnIndex(columnName));
                                    field.set(enumDomain, value);
                                }
                            }
                        }
                        // The nested call opens its own connection while this call's cursor and
                        // database are still open, one more for each level of depth. Recursion
                        // stops at rows with no children. If a nested call fails it returns null,
                        // and that null is stored as this row's children.
                        List<EnumDomain> enumDomainChildren = getChildEnumDomains(dicno, enumDomain.f_id);
                        enumDomain.setChildEnumDomains(enumDomainChildren);
                    }
                    childDomains.add(enumDomain);
                }
                return childDomains;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return null;
    }

    /**
     * Highest f_level in the dictionary: rows are sorted descending and only the first is read, so
     * levels 1, 2 and 3 give 3. Returns 0 when the path is unset, the dictionary has no rows, or
     * the query throws, so those cases look the same as a real level 0.
     */
    @Override
    public int getEnumMaxLevel(int dicno) {
        int result = 0;
        if (TextUtils.isEmpty(path)) {
            return result;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            int flags = SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
            db = SQLiteDatabase.openDatabase(path, null, flags);
            if (db != null) {
                db.enableWriteAheadLogging();
                String sql = "select f_level from " + TABLE_ENUMDOMAIN + " where f_dicno = ? order by f_level desc";
                String[] selectArgs = {String.valueOf(dicno)};
                cursor = db.rawQuery(sql, selectArgs);
                while (cursor.moveToNext()) {
                    // Column 0 is f_level because the select lists only that column; the break
                    // stops after the first row, which holds the maximum.
                    result = cursor.getInt(0);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Finds the dictionary entry with the given code; if several rows share it, the first row
     * SQLite returns is used, since the statement sets no order. Returns null when nothing
     * matches, the path is unset or reading fails.
     */
    @Override
    public EnumDomain getEnumDomainByCodeAndDicno(int dicno, String code) {
        EnumDomain enumDomain = null;
        if (TextUtils.isEmpty(path)) {
            return enumDomain;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            int flags = SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
            db = SQLiteDatabase.openDatabase(path, null, flags);
            if (db != null) {
                db.enableWriteAheadLogging();
                String sql = "select * from " + TABLE_ENUMDOMAIN + " where f_code  = ? and f_dicno = ?";
                // String.valueOf on a null code yields the text "null", so a null code is matched
                // against that literal rather than rejected.
                String[] selectArgs = {String.valueOf(code), String.valueOf(dicno)};
                cursor = db.rawQuery(sql, selectArgs);
                while (cursor.moveToNext()) {
                    enumDomain = new EnumDomain();
                    Field[] fields = enumDomain.getClass().getDeclaredFields();
                    if (fields.length != 0) {
                        for (Field field : fields) {
                            field.setAccessible(true);
                            TableField tableField = field.getAnnotation(TableField.class);
                            if (tableField != null) {
                                String columnName = tableField.fieldName();
                                Class<?> type = field.getType();
                                if (type == int.class) {
                                    int value = cursor.getInt(cursor.getColumnIndex(columnName));
                                    field.set(enumDomain, value);
                                } else if (type == double.class) {
                                    double value = cursor.getDouble(cursor.getColumnIndex(columnName));
                                    field.set(enumDomain, value);
                                } else if (type == String.class) {
                                    String value = cursor.getString(cursor.getColumnIndex(columnName));
                                    field.set(enumDomain, value);
                                }
                            }
                        }
                    }
                    // Stop after the first mapped row; later matches are ignored.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return enumDomain;
    }

    /**
     * Looks up one row by f_id with the same reflective mapping; returns null when the id is
     * absent, the path is unset or reading fails. f_id is the value that child rows carry in
     * f_pid, as getEnumDomainTrees and getChildEnumDomains use it.
     */
    @Override
    public EnumDomain getEnumDomainByFid(int f_id) {
        EnumDomain enumDomain = null;
        if (TextUtils.isEmpty(path)) {
            return enumDomain;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            int flags = SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
            db = SQLiteDatabase.openDatabase(path, null, flags);
            if (db != null) {
                db.enableWriteAheadLogging();
                String sql = "select * from " + TABLE_ENUMDOMAIN + " where f_id = ?";
                String[] selectArgs = {String.valueOf(f_id)};
                cursor = db.rawQuery(sql, selectArgs);
                while (cursor.moveToNext()) {
                    enumDomain = new EnumDomain();
                    Field[] fields = enumDomain.getClass().getDeclaredFields();
                    if (fields.length != 0) {
                        for (Field field : fields) {
                            field.setAccessible(true);
                            TableField tableField = field.getAnnotation(TableField.class);
                            if (tableField != null) {
                                String columnName = tableField.fieldName();
                                Class<?> type = field.getType();
                                if (type == int.class) {
                                    int value = cursor.getInt(cursor.getColumnIndex(columnName));
                                    field.set(enumDomain, value);
                                } else if (type == double.class) {
                                    double value = cursor.getDouble(cursor.getColumnIndex(columnName));
                                    field.set(enumDomain, value);
                                } else if (type == String.class) {
                                    String value = cursor.getString(cursor.getColumnIndex(columnName));
                                    field.set(enumDomain, value);
                                }
                            }
                        }
                    }
                    // Only the first row is mapped; the loop exits after it.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return enumDomain;
    }

}

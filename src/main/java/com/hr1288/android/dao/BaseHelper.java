/*
 * Opens one SQLite database through Android's SQLiteOpenHelper and defines the search-record table
 * that subclasses use. It also offers generic select, insert, update, delete and count helpers
 * over any table name. Creating the table saves the table's schema version in preferences through
 * PreferencesUtil. On a database upgrade, checkVersion compares that saved value with the version
 * in code and drops and rebuilds the table only when the code's version is higher. Each data
 * method opens the readable or writable database when it is called, so callers need nothing but
 * the constructor.
 */
package com.hr1288.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.hr1288.android.util.PreferencesUtil;

public abstract class BaseHelper extends SQLiteOpenHelper {

    private final static String DATABASE_NAME = "hr1288_db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade the next time the database opens, and
     * that is the only path into checkVersion.
     */
    private final static int    DATABASE_VERSION = 2;

   //----------- SearchRecord ------------
    public static final String  search_record_tab_name   = "apply_record_tab_name";//:表名
    public static final String  record_id                = "record_id";
    public static final String  record_keyword           = "record_keyword";
    public static final String  record_area              = "record_area";
    public static final String  record_trade             = "record_trade";
    public static final String  record_function          = "record_function";
    public static final String  record_pubdate           = "record_pubdate";
    public static final String  record_count             = "record_count";
    public static final String  record_tip_type          = "record_tip_type";
    public static final String  record_gap0              = "gap0";
    public static final String  record_gap1              = "gap1";
    public static final String  record_gap2              = "gap2";
    public static final String  record_gap3              = "gap3";
    public static final String  record_gap4              = "gap4";
    /**
     * Compared with the version saved in preferences; raise it whenever this table's schema
     * changes so that an upgrade rebuilds the table.
     */
    public static final  int     search_record_tab_name_version            = 2;//:新版本号

    /**
     * Kept only for the PreferencesUtil calls that store and read the table version.
     */
    Context context;

    public BaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * 创建表的时调用
     * 该表必须是当前版本环境下的最新
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(getClass().getName(), "创建表开始");
        createSearchRecordTab(db);//:搜索记录
        Log.d(getClass().getName(), "创建表结束");
    }

    /**
     * 更新表的时调用
     * 通过检测表所对应的新旧版本,来决定是否去创建表
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(getClass().getName(), "更新表开始");
        checkVersion(db);
        Log.d(getClass().getName(), "更新表结束");
    }

    /**
     * 检测版本变化
     * 如果当前表对应的版本高于数据存储的版本,则删除当前表,并重新创建
     * @param db 数据库对象
     */
    private void checkVersion(SQLiteDatabase db){
        // Reads the version saved by the last createSearchRecordTab; for example, a saved 1
        // against the code's 2 drops and recreates the table, while a saved 2 leaves it untouched.
        int user_version = PreferencesUtil.readInt(this.context,search_record_tab_name);
        if(search_record_tab_name_version > user_version){
            // Dropping the table discards every stored search record, and the new table starts
            // empty.
            String sql = " DROP TABLE IF EXISTS "+search_record_tab_name;
            db.execSQL(sql);
            createSearchRecordTab(db);
        }
    }

    /**
     * 增量更新,新增该表
     * @param db 数据库对象
     */
    private void createSearchRecordTab(SQLiteDatabase db){
        // The version is saved before the CREATE runs, so if execSQL throws, preferences already
        // hold the new version.
        PreferencesUtil.addInt(this.context,search_record_tab_name,search_record_tab_name_version);
        String sql =
              "Create table "+search_record_tab_name+"("
            + record_id         +" integer primary key autoincrement,"
            + record_keyword    +" text,"
            + record_area       +" text,"
            + record_trade      +" text,"
            + record_function   +" text,"
            + record_pubdate    +" text,"
            + record_count      +" integer,"
            + record_tip_type   +" text,"
            + record_gap0       +" text,"
            + record_gap1       +" text,"
            + record_gap2       +" text,"
            + record_gap3       +" text,"
            + record_gap4       +" text)";
        db.execSQL(sql);
    }

    /**
     * 查询操作
     * @param tableName 表名
     * @param column_names 列名
     * @param whereClause Sql语句
     * @param selectionArgs 条件,如"?"
     * @param orderBy 排序
     */
    public Cursor select(String tableName, String[] column_names,
                         String whereClause, String[] selectionArgs, String orderBy){
        // Group-by and having are passed as null; selectionArgs fill the "?" placeholders in
        // whereClause in order.
        return this.getReadableDatabase().query(
                tableName,
                column_names,
                whereClause,
                selectionArgs,
                null,
                null,
                orderBy);
    }

    /**
     * 新增操作
     * @param tableName 表名
     * @param colNames  列名
     * @param values    列名对应的数值
     */
    public long insert(String tableName, String[] colNames, String[] values){
        ContentValues cv = new ContentValues();
        // colNames[i] is paired with values[i] by index. A values array longer than colNames
        // throws ArrayIndexOutOfBoundsException, and a shorter one leaves the remaining columns at
        // their defaults. Every value is put as a string.
        int len = values.length;//:该值必须不能大于列名的长度
        for(int i=0; i<len; i++){
            cv.put(colNames[i],values[i]);
        }
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return this.getWritableDatabase().insert(tableName,null,cv);
    }

    /**
     * 删除操作
     * @param tableName   表名
     * @param whereClause Sql语句
     * @param whereArgs   条件,如"?"
     */
    public int delete(String tableName, String whereClause, String[] whereArgs){
        // A null whereClause deletes every row; the result is the number of rows removed.
        return this.getWritableDatabase().delete(tableName, whereClause,whereArgs);
    }

    /**
     * 更新操作
     * @param tableName   表名
     * @param colNames    列名
     * @param values      列名对应的数值
     * @param whereClause Sql语句
     * @param whereArgs   条件,如"?"
     */
    public int update(String tableName, String[] colNames, String[] values, String whereClause, String[] whereArgs){
        ContentValues cv= new ContentValues();
        // Uses the same index pairing as insert; only the listed columns change, in rows that
        // match whereClause.
        int len = values.length;//:该值必须不能大于列名的长度
        for(int i=0; i<len; i++){
            cv.put(colNames[i],values[i]);
        }
        return this.getWritableDatabase().update(tableName, cv, whereClause, whereArgs);
    }

    /**
     * 获得查询查询记录数
     * @param tName 表名
     * @return 条数
     */
    public int getCount(String tName){
        // Counts all rows in the named table; the count stays 0 if the cursor has no first row,
        // and the cursor is closed before returning.
        Cursor cs =  this.getReadableDatabase().rawQuery("select count(*) from "+tName,null);
        int count = 0;
        if (cs.moveToFirst()) {
            count = cs.getInt(0);
        }
        cs.close();
        return count;
    }
}

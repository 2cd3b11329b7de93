/*
 * Stores and reads saved job searches in the search-record table that BaseHelper creates. Inserts
 * take a positional string array, and reads turn each row into a map. Callers can add a record,
 * list all records newest first, change one record's count by id, or clear the table.
 */
package com.hr1288.android.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchRecordHelper extends BaseHelper {

    public SearchRecordHelper(Context context) {
        super(context);
    }

    /**
     * Values map in order to keyword, area, trade, function, pubdate, count, tip type and gap0
     * through gap4. record_id is left out so that autoincrement assigns it, and more than twelve
     * values throws.
     */
    public long insert(String[] values){
        return super.insert(search_record_tab_name,
                new String[]{record_keyword,record_area,record_trade,record_function,
                        record_pubdate,record_count,record_tip_type,
                        record_gap0,record_gap1,record_gap2,record_gap3,record_gap4},
                values);
    }

    /**
     * 查询
     * @return 全部搜索记录,按编号倒序
     */
    public ArrayList<HashMap<String,Object>> findAll(){
        ArrayList<HashMap<String,Object>> datas = new ArrayList<HashMap<String,Object>>();
        // Sorting by id in descending order puts the most recently inserted record first.
        String sql = "select * from "+search_record_tab_name+" order by "+record_id+" desc";
        Cursor cs = this.getReadableDatabase().rawQuery(sql,null);
        // Columns are read by index, which relies on select * returning them in CREATE TABLE
        // order: 0 is the id, 1 to 7 are the named fields, and 8 to 12 are gap0 to gap4, stored
        // under their own map keys.
        while(cs.moveToNext()) {
            HashMap<String,Object> data = new HashMap<String,Object>();
            data.put(record_id,cs.getInt(0));                 //:编号
            data.put(record_keyword,cs.getString(1));         //:关键词
            data.put(record_area,cs.getString(2));            //:地区
            data.put(record_trade,cs.getString(3));           //:行业
            data.put(record_function,cs.getString(4));        //:职能
            data.put(record_pubdate,cs.getString(5));         //:发布时间
            data.put(record_count,cs.getInt(6));              //:查询条数
            data.put(record_tip_type,cs.getString(7));        //:查询类型
            data.put("keytype",cs.getString(8));              //:关键词 code
            data.put("area_code",cs.getString(9));            //:地区 code
            data.put("trade_code",cs.getString(10));          //:行业 code
            data.put("function_code",cs.getString(11));       //:职能 code
            data.put("time_code",cs.getString(12));           //:发布时间 code
            datas.add(data);
        }
        cs.close();
        return datas;
    }

    /**
     * 更新条数
     *
     * @param reId     记录 编号
     * @param newCount 新的记录条数
     * @return int 影响记录数
     */
    public long updateCountById(int reId,int newCount){
        // Both values go in as strings, and the integer column affinity stores "5" as 5; for
        // example, reId 3 and newCount 5 bind "3" to record_id=?.
        return super.update(search_record_tab_name,
                new String[]{record_count},
                new String[]{newCount+""},
                record_id+"=?",new String[]{reId+""});
    }

    /**
     * 删除全部搜索记录
     *
     * @return int 影响记录数
     */
    public long deleteAll(){
        // A null where clause removes every row; because the table uses AUTOINCREMENT, new ids
        // continue upward rather than restarting.
        return super.delete(search_record_tab_name, null, null);
    }
}

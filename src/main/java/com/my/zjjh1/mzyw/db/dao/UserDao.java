/*
 * Reads and writes rows of the user table through a DatabaseHelper. Each method opens the
 * database, runs one parameterised SQL statement, and closes it before returning, so no connection
 * or cursor outlives a call.
 */
package com.my.zjjh1.mzyw.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.my.zjjh1.mzyw.bean.User;
import com.my.zjjh1.mzyw.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Access Object
 * 执行数据库的CRUD操作
 */
public class UserDao {
    /**
     * Helper obtained once in the constructor and reused by every method of this instance.
     */
    private DatabaseHelper DbHelper;

    public UserDao(Context context) {
        DbHelper = DatabaseHelper.getInstance(context);
    }

    // 增
    public void insertAUser(User user){
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        // The uid is bound as an argument rather than concatenated into the SQL text.
        db.execSQL("INSERT INTO user(uid) VALUES(?)", new Object[]{user.getUid()});
        db.close();
    }

    // 删
    public void deleteAUser(Integer uid){
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        db.execSQL("DELETE FROM user WHERE uid=?", new Object[]{uid});
        db.close();
    }

    // 查
    public User readAUser(String uid){
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        // A null uid throws NullPointerException at toString before any query runs.
        Cursor cursor = db.rawQuery("SELECT * FROM user WHERE uid=?", new String[]{uid.toString()});
        User user = null;
        // Only the first matching row is read; with no match the method returns null, and both
        // branches close the cursor and database.
        if(cursor.moveToFirst()){
            user = new User();
            user.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            cursor.close();
            db.close();
        }
        else {
            cursor.close();
            db.close();
            user = null;
        }
        return user;
    }
    public List<User> readAllUser(){
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM user", new String[]{});
        List<User> users = new ArrayList<User>();
        // An empty table leaves the loop at once and yields an empty list, never null.
        while (cursor.moveToNext()){
            User user = new User();
            user.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            users.add(user);
        }
        cursor.close();
        db.close();
        return users;
    }

    // 改
    public void updateAUser(User user){
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        db.execSQL("UPDATE user SET name=?, age=? WHERE id=?", new Object[]{user.getName(), user.getAge(), user.getId()});
        db.close();
    }
}

/*
 * Writes complaint and enquiry form submissions as rows into the SQLite database defined by
 * MyOpenHelper. The constructor opens one writable connection and keeps it in a field, and both
 * insert methods reuse it.
 */
package com.example.shreemaat.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataHelp {
    Context context;
    SQLiteDatabase db;
    public DataHelp(Context con){
        context=con;
        SQLiteOpenHelper myHelper=new MyOpenHelper(context);
        // Opening the database here makes Android run MyOpenHelper's onCreate or onUpgrade if
        // needed, so the tables exist before any insert.
        db=myHelper.getWritableDatabase();
    }

    public void complaintInsert(String name,String address,String email,String mobile,String complaint){
        ContentValues conV=new ContentValues();
        conV.put("name",name);
        conV.put("address",address);
        conV.put("email",email);
        conV.put("mobile",mobile);
        conV.put("complaint",complaint);
        // Keys must match the columns created in MyOpenHelper, or insert fails and returns -1.
        db.insert("Complaint",null,conV);
    }

    public void enquiryInsert(String name,String address,String email,String mobile,String message){
        ContentValues conV=new ContentValues();
        conV.put("name",name);
        conV.put("address",address);
        conV.put("email",email);
        conV.put("mobile",mobile);
        conV.put("message",message);
        db.insert("Enquiry",null,conV);
    }


    public void dbClose(SQLiteDatabase db){
        db.close();
    }

}

/*
 * Defines the schema of the database named "Shree": two tables of text columns, Complaint and
 * Enquiry. Both share name, address, email and mobile, and differ only in their last column.
 * Android calls onCreate when the database does not exist yet, and onUpgrade when the stored
 * version is lower than DATABASE_VERSION.
 */
package com.example.shreemaat.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME="Shree";
    /**
     * Raising this number makes Android call onUpgrade on devices that already have the database.
     */
    private static final int DATABASE_VERSION=2;
    public static final String TABLE_COMPLAINT="Complaint";
    public static final String COLUMN_NAME="name";
    public static final String COLUMN_ADDRESS="address";
    public static final String COLUMN_EMAIL="email";
    public static final String COLUMN_MOBILE="mobile";
    public static final String COLUMN_COMPLAINT="complaint";
    public static final String TABLE_ENQUIRY="Enquiry";
    public static final String COLUMN_MESSAGE="message";


    public MyOpenHelper(Context context) {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE "+TABLE_COMPLAINT+"("+COLUMN_NAME+" TEXT,"+COLUMN_ADDRESS+" TEXT,"+COLUMN_EMAIL+" TEXT,"+COLUMN_MOBILE+" TEXT,"+COLUMN_COMPLAINT+" TEXT"+")");
        db.execSQL("CREATE TABLE "+TABLE_ENQUIRY+"("+COLUMN_NAME+" TEXT,"+COLUMN_ADDRESS+" TEXT,"+COLUMN_EMAIL+" TEXT,"+COLUMN_MOBILE+" TEXT,"+COLUMN_MESSAGE+" TEXT"+")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped and rebuilt whatever the old version was, so every stored row is
        // lost.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_COMPLAINT);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_ENQUIRY);
        onCreate(db);
        System.out.println("On Upgrade call");
    }
}

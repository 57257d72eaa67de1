/*
 * Wraps one lazily opened writable SQLite connection to the "apps" table and forwards update,
 * delete, insert and query calls to it. Each operation opens the connection on first use through
 * AppDbHelper and keeps it in a field for later calls, so callers need no separate open step. When
 * opening fails, the operations return -1, or null for query, instead of throwing. close releases
 * the connection and clears the field, so the next operation opens a fresh one.
 */
package org.sytenia.android.apps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Controls a SQLite app database.
 */
final class AppDatabase {
	
	private SQLiteDatabase database;
	private final Context context;
	
    AppDatabase(Context context) {
    	this.context = context;
    }
    
    private SQLiteDatabase openDatabase() {
    	SQLiteOpenHelper helper = new AppDbHelper(context);
    	SQLiteDatabase db = null;
    	
    	try {
			// A SQLiteException while opening is printed and turned into a null result, which the
			// callers check for.
			db = helper.getWritableDatabase();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
    	
    	return db;
    }
    
    int update(ContentValues values, String where, String[] args) {
    	if (database == null) {
    		database = openDatabase();
    	}
    	
    	if (database == null) return -1;
    	
    	return database.update("apps", values, where, args);
    }
    
    int delete(String where, String[] args) {
    	if (database == null) {
    		database = openDatabase();
    	}
    	
    	if (database == null)
    		return -1;
    	
    	return database.delete("apps", where, args);
    }
    
    long insert(ContentValues values) {
    	if (database == null) {
    		database = openDatabase();
    	}
    	
    	if (database == null)
    		return -1;
    	
    	return database.insert("apps", null, values);
    }
    
    Cursor query(String[] columns, String selection,
    		String[] selectionArgs, String sortOrder) {
    	if (database == null) {
    		database = openDatabase();
    	}
    	
    	if (database == null)
    		return null;
    	
    	return database.query("apps", columns, selection,
    			selectionArgs, null, null, sortOrder);
    }
    
    void close() {
    	if (database != null)
    	    database.close();
    	
    	database = null;
    }
}

/*
 * Names the apps.db file at schema version 1 and builds the single "apps" table when the database
 * file is first created. onCreate assembles the CREATE TABLE statement piece by piece, and
 * onUpgrade leaves existing data as it is when the version changes.
 */
package org.sytenia.android.apps;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class AppDbHelper extends SQLiteOpenHelper {

    AppDbHelper(Context context) {
        super(context, "apps.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 152 is only the starting capacity; the builder grows if the statement is longer.
        StringBuilder sb = new StringBuilder(152);
        sb.append("CREATE TABLE ");
        sb.append("apps");
        sb.append(" (");
        sb.append("_id");
        sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("_type");
        sb.append(" INTEGER, ");
        sb.append("_title");
        sb.append(" TEXT, ");
        sb.append("_container");
        sb.append(" INTEGER, ");
        sb.append("_intent");
        sb.append(" TEXT, ");
        sb.append("_folder_id");
        sb.append(" TEXT);");
        
        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Do nothing.
    }
}

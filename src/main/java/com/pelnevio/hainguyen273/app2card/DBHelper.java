package com.pelnevio.hainguyen273.app2card;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens app2card.db. The tables are made by DBUtils, so the helper itself creates nothing.
 */
public class DBHelper extends SQLiteOpenHelper {
	public static final int DATABASE_VERSION = 1;

	/**
	 * A version below 1 opens the database at DATABASE_VERSION.
	 */
	public DBHelper(Context context, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DBUtils.DATABASE_NAME, factory, version < 1 ? DATABASE_VERSION : version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

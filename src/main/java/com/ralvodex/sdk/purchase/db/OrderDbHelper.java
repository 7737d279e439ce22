/*
 * Provides one SQLiteOpenHelper for the order database, version 1, which defines verorder_table.
 * getInstance records the application context before the holder class builds the helper with it on
 * first use. Raising the version makes onUpgrade drop and recreate the table, which discards every
 * stored order.
 */
package com.ralvodex.sdk.purchase.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class OrderDbHelper extends SQLiteOpenHelper {
	/**
	 * INSTANCE is built when first read, and it reads appContext at that moment, so getInstance
	 * must set appContext first.
	 */
	public static class OrderDbHelperHolder{
		private static final OrderDbHelper INSTANCE=new OrderDbHelper(appContext);
	}
	// Database Name
	private static final String DB_NAME = "yifan_gp_ver";
	// Database version
	private static final int version = 1;

	
	private static Context appContext;
	public static OrderDbHelper getInstance(Context context) {
		// Only the first context's application context is kept, and later contexts are ignored.
		if (appContext==null){
			appContext=context.getApplicationContext();
		}
		return OrderDbHelperHolder.INSTANCE;
	}
	private OrderDbHelper(Context context) {
		super(context, DB_NAME, null, version);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// __creattime, __ver_status, __state and __purchaseState are NOT NULL, so every insert
			// must supply them. If this throws SQLException, the exception is swallowed and no
			// table is created.
			db.execSQL("CREATE TABLE verorder_table ("
					+ "__id INTEGER PRIMARY KEY AUTOINCREMENT," + "__orderid TEXT, "
					+ "__purchasetoken TEXT, "
					+ "__creattime INTEGER NOT NULL, "
					+ "__ver_status INTEGER NOT NULL, "
					+ " __state INTEGER NOT NULL, "
					+ " __purchaseState INTEGER NOT NULL, "
					+ " __skutype TEXT, "
					+ " __purchase TEXT "
					+ ")");

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change deletes all rows before rebuilding the same schema.
		db.execSQL("DROP TABLE IF EXISTS verorder_table");
		db.execSQL("CREATE TABLE verorder_table ("
				+ "__id INTEGER PRIMARY KEY AUTOINCREMENT," + "__orderid TEXT, "
				+ "__purchasetoken TEXT, "
				+ "__creattime INTEGER NOT NULL, "
				+ "__ver_status INTEGER NOT NULL, "
				+ " __state INTEGER NOT NULL, "
				+ " __purchaseState INTEGER NOT NULL, "
				+ " __skutype TEXT, "
				+ " __purchase TEXT "
				+ ")");
	}

}

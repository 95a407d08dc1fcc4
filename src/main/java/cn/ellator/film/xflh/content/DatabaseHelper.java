/*
 * Opens the app's SQLite database file at schema version 1 through one lazily created helper per
 * process. On both creation and upgrade it rebuilds the province and city tables and fills them
 * with seed rows from Inserts. The whole rebuild runs in one transaction, and CreateTableListener
 * logs its begin, commit and rollback when Constants.DEBUG is on.
 */
package cn.ellator.film.xflh.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;
import android.util.Log;

import cn.ellator.film.xflh.Constants;

/**
 * sqlite 助手类
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	public static final String TAG = DatabaseHelper.class.getName();

	private DatabaseHelper(Context context)
	{
		super(context, "EllatorFilm_xfk.db", null, 1);
	}
	private static volatile DatabaseHelper instance;
	
	/**
	 * Double-checked locking on the volatile field creates the helper only once, and only the
	 * first non-null context is used. A null context before any helper exists returns null.
	 */
	public static DatabaseHelper getInstance(Context context){

		if (instance == null && context != null) {
			synchronized (DatabaseHelper.class) {
				if (instance == null) {
					instance = new DatabaseHelper(context);
				}
			}
		}
		
		return instance;
	}


	@Override
	public void onCreate(SQLiteDatabase db)
	{
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any version change drops the stored area rows and reloads them from Inserts.
		createTables(db);
	}

	private void createTables(SQLiteDatabase sqlDb)
	{

		SQLiteTransactionListener listener = new CreateTableListener();
		sqlDb.beginTransactionWithListener(listener);

		try
		{
			sqlDb.execSQL(Tables.TB_Areas.dropSQL);// 删除地区表【省级】
			sqlDb.execSQL( Tables.TB_AreasCitys.dropSQL);// 删除地区表【市级】

			sqlDb.execSQL(Tables.TB_Areas.createSQL);//省份表
			sqlDb.execSQL(Tables.TB_AreasCitys.createSQL);//市级别表

			// 初始化地区表
			for (String insertSQL : Inserts.insertSQLs)
			{
				sqlDb.execSQL(insertSQL);// 省份数据
			}
			// 初始化城市表
			for (String insertSQL : Inserts.insertSQLsCity)
			{
				sqlDb.execSQL(insertSQL);// 城市数据
			}

			// This is reached only if every statement succeeded. An exception skips it, so
			// endTransaction rolls back and the error is only printed.
			sqlDb.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			sqlDb.endTransaction();
		}
	}

	class CreateTableListener implements SQLiteTransactionListener
	{
		@Override
		public void onBegin()
		{
			if (Constants.DEBUG)
			{
				Log.i(TAG, "create tables..onBegin()");
			}
		}

		@Override
		public void onCommit()
		{
			if (Constants.DEBUG)
			{
				Log.i(TAG, "create tables..onCommit()");
			}
		}

		@Override
		public void onRollback()
		{
			if (Constants.DEBUG)
			{
				Log.e(TAG, "fail to create tables！");
			}
		}
	}

}

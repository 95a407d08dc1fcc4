/*
 * Looks up area codes by name in the seeded tables: a province code from TB_Areas and a city code
 * from TB_AreasCity, each through a parameterised query that binds the name.
 */
package cn.ellator.film.xflh.content.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ellator.film.xflh.content.Tables.TB_Areas;
import cn.ellator.film.xflh.content.Tables.TB_AreasCitys;
import cn.ellator.film.xflh.utils.LogUtil;

public class AreaVisitor {

	public final static String SELECT_PROVINCE_BY_AREANAME = "SELECT " + TB_Areas.pAreaNo + " FROM " + TB_Areas.NAME
			+ " WHERE " + TB_Areas.areaLevel + " = 2 AND " + TB_Areas.pAreaName + " = ? ";

	/**
	 * Only cities stored with areaLevel 2 match, while the city table's areaLevel defaults to 1.
	 */
	public final static String SELECT_CITYNO_BY_AREANAME = "SELECT " + TB_AreasCitys.areaNo + " FROM "
			+ TB_AreasCitys.NAME + " WHERE " + TB_AreasCitys.areaLevel + " = 2 AND " + TB_AreasCitys.areaName
			+ " = ? ";

	/**
	 * Returns the code only when exactly one level-2 province has this name; no match or several
	 * matches give null. Both lookups are synchronized on the class, so they never overlap.
	 */
	public synchronized static String queryPAreaNo(SQLiteDatabase db, String pAreaName) {

		LogUtil.i("testLocation", "queryPAreaNo start");
		String result = null;
		Cursor cursor = db.rawQuery(SELECT_PROVINCE_BY_AREANAME, new String[] {//
				pAreaName });
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			result = cursor.getString(cursor.getColumnIndex(TB_Areas.pAreaNo));
		}
		// The cursor is closed on both the found and not-found paths before returning.
		cursor.close();

		LogUtil.i("testLocation", "queryPAreaNo end");
		return result;
	}

	public synchronized static String queryAreaNo(SQLiteDatabase db, String cityName) {

		LogUtil.i("testLocation", "queryAreaNo start");
		String result = null;
		Cursor cursor = db.rawQuery(SELECT_CITYNO_BY_AREANAME, new String[] {//
				cityName });
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			result = cursor.getString(cursor.getColumnIndex(TB_AreasCitys.areaNo));
		}
		cursor.close();

		LogUtil.i("testLocation", "queryAreaNo end");
		return result;
	}

}

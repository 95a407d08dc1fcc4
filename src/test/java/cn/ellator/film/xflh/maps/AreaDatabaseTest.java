package cn.ellator.film.xflh.maps;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.content.DatabaseHelper;
import cn.ellator.film.xflh.content.Inserts;
import cn.ellator.film.xflh.content.dao.AreaVisitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The area database the location layer looks cities and provinces up in. */
@RunWith(RobolectricTestRunner.class)
public class AreaDatabaseTest {

    @Test
    public void seededTablesGiveTheCodesOfTheNamesALocationReports() {
        Kit.reset();
        SQLiteDatabase db = DatabaseHelper.getInstance(Kit.app()).getWritableDatabase();
        assertFalse(db.inTransaction()); // the seeding committed
        assertEquals(Constants.defaultAreaNo, AreaVisitor.queryAreaNo(db, "南京市"));
        assertEquals("320000", AreaVisitor.queryPAreaNo(db, "江苏省"));
        assertEquals("110100 110000", AreaVisitor.queryAreaNo(db, "北京市") + " " + AreaVisitor.queryPAreaNo(db, "北京市"));
        assertEquals(Inserts.insertSQLs.length + " " + Inserts.insertSQLsCity.length,
                count(db, "SELECT COUNT(*) FROM TB_Areas") + " " + count(db, "SELECT COUNT(*) FROM TB_AreasCity"));
        // every city is found by its name (exactly one row of it) and sits in a seeded province
        assertEquals(0, count(db, "SELECT COUNT(*) FROM (SELECT areaName FROM TB_AreasCity GROUP BY areaName HAVING COUNT(*) > 1)"));
        assertEquals(0, count(db, "SELECT COUNT(*) FROM TB_AreasCity WHERE areaLevel <> 2 OR pAreaNo NOT IN (SELECT pAreaNo FROM TB_Areas)"));
        // names the tables lack: a city outside them, a province asked as a city, a name with a space
        assertNull(AreaVisitor.queryAreaNo(db, "雄安新区"));
        assertNull(AreaVisitor.queryAreaNo(db, "江苏省"));
        assertNull(AreaVisitor.queryPAreaNo(db, "江苏省 "));
    }

    private static int count(SQLiteDatabase db, String sql) {
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}

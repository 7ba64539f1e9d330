package com.drabebex.logisticscar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabebex.logisticscar.bean.City;
import com.drabebex.logisticscar.bean.RegisterBean;

import java.util.ArrayList;

/**
 * 本地数据库 (单例). Table userInfo holds the signed-in user, one row, none when logged out.
 * Table province holds every row of assets/gbt.xls: provinces (codes xx0000), cities (PPxx00)
 * and areas (PPCCxx), by their GB/T 2260 codes.
 */
public class LogisticsDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "logistics.db";
	private static final int DB_VERSION = 1;
	private static LogisticsDBHelper instance;

	private LogisticsDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * 初始化, called once from the Application
	 */
	public static synchronized void Init(Context context) {
		if (instance == null) {
			instance = new LogisticsDBHelper(context.getApplicationContext());
		}
	}

	public static synchronized LogisticsDBHelper getInstance(Context context) {
		Init(context);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE userInfo (userId INTEGER, name TEXT, phone TEXT, status INTEGER, point INTEGER)");
		db.execSQL("CREATE TABLE province (cityCode INTEGER, city TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS userInfo");
		db.execSQL("DROP TABLE IF EXISTS province");
		onCreate(db);
	}

	/**
	 * @param table userInfo or province
	 * @return true when the table has no rows
	 */
	public boolean isTableNull(String table) {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), table) == 0;
	}

	/**
	 * 删除表中所有数据
	 */
	public void delectTable(String table) {
		getWritableDatabase().delete(table, null, null);
	}

	/**
	 * Stores the regions read from gbt.xls, all in one transaction.
	 */
	public void insertProvince(ArrayList<City> list) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (City city : list) {
				ContentValues values = new ContentValues();
				values.put("cityCode", city.getCityCode());
				values.put("city", city.getCity());
				db.insert("province", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 所有省 (codes xx0000)
	 */
	public ArrayList<City> selectProvince() {
		return selectRegions("cityCode % 10000 = 0", null);
	}

	/**
	 * 某省的市 (codes PPxx00 other than PP0000)
	 * @param provinceCode the first two digits of the province code
	 */
	public ArrayList<City> selectCity(String provinceCode) {
		return selectRegions("substr(cityCode, 1, 2) = ? AND cityCode % 100 = 0 AND cityCode % 10000 != 0",
				new String[] { provinceCode });
	}

	/**
	 * 某市的区县 (codes sharing the city's first four digits, not ending in 00)
	 * @param cityCode the full city code
	 */
	public ArrayList<City> selectArea(String cityCode) {
		return selectRegions("substr(cityCode, 1, 4) = ? AND cityCode % 100 != 0",
				new String[] { cityCode.substring(0, 4) });
	}

	private ArrayList<City> selectRegions(String selection, String[] selectionArgs) {
		ArrayList<City> list = new ArrayList<City>();
		Cursor cursor = getReadableDatabase().query("province",
				new String[] { "cityCode", "city" }, selection, selectionArgs,
				null, null, "cityCode");
		try {
			while (cursor.moveToNext()) {
				City city = new City();
				city.setCityCode(cursor.getInt(0));
				city.setCity(cursor.getString(1));
				list.add(city);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Stores the signed-in user in place of any earlier one.
	 */
	public void insertUserInfo(RegisterBean bean) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userId", bean.getUserId());
		values.put("name", bean.getName());
		values.put("phone", bean.getPhone());
		values.put("status", bean.getStatus());
		values.put("point", bean.getPoint());
		db.beginTransaction();
		try {
			db.delete("userInfo", null, null);
			db.insert("userInfo", null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * @return the signed-in user, or null when nobody is logged in
	 */
	public RegisterBean selectUserInfo() {
		Cursor cursor = getReadableDatabase().query("userInfo",
				new String[] { "userId", "name", "phone", "status", "point" }, null, null,
				null, null, null, "1");
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			RegisterBean bean = new RegisterBean();
			bean.setUserId(cursor.getInt(0));
			bean.setName(cursor.getString(1));
			bean.setPhone(cursor.getString(2));
			bean.setStatus(cursor.getInt(3));
			bean.setPoint(cursor.getInt(4));
			return bean;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 更新认证状态
	 */
	public void updateStatus(int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		updateUser(values);
	}

	/**
	 * 更新手机号
	 */
	public void updateMobile(String phone) {
		ContentValues values = new ContentValues();
		values.put("phone", phone);
		updateUser(values);
	}

	/**
	 * 更新姓名
	 */
	public void updateUserName(String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		updateUser(values);
	}

	/**
	 * 更新积分
	 */
	public void updatePoint(int point) {
		ContentValues values = new ContentValues();
		values.put("point", point);
		updateUser(values);
	}

	/** Changes the stored user's row; nothing happens when nobody is logged in. */
	private void updateUser(ContentValues values) {
		getWritableDatabase().update("userInfo", values, null, null);
	}
}

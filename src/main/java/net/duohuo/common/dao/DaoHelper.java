/*
 * Opens the framework's SQLite file through ORMLite at schema version 1 and manages one table,
 * NetCache. onCreate creates the table if it is absent. onUpgrade drops it and reruns onCreate, so
 * any version change empties the cache. SQL failures are logged and rethrown as RuntimeException,
 * because the overridden callbacks do not declare SQLException.
 */
package net.duohuo.common.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import net.duohuo.common.net.cache.NetCache;
import net.duohuo.common.util.LogUtil;

/**
 * 框架的 ORMLite 数据库帮助类, 管理网络缓存表 NetCache。由 OpenHelperManager 通过
 * (Context) 构造函数创建。
 */
public class DaoHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "duohuo.db";
	/**
	 * Raising this number makes existing installs run onUpgrade, which discards every cached row.
	 */
	private static final int DATABASE_VERSION = 1;

	public DaoHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, NetCache.class);
		} catch (SQLException e) {
			LogUtil.e(DaoHelper.class, "NetCache 表创建失败");
			throw new RuntimeException(e);
		}
	}

	/**
	 * 缓存内容可随时重新获取, 升级时直接重建缓存表。
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// The true flag ignores errors, such as the table not existing, so the rebuild still
			// goes ahead.
			TableUtils.dropTable(connectionSource, NetCache.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			LogUtil.e(DaoHelper.class, "NetCache 表升级失败");
			throw new RuntimeException(e);
		}
	}
}

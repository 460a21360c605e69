package net.duohuo.common;

import android.app.Application;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import net.duohuo.common.dao.DaoHelper;
import net.duohuo.common.dialog.DialogImpl;
import net.duohuo.common.dialog.IDialog;
import net.duohuo.common.net.CacheUrlSetting;

/**
 * Application subclass holding a static instance and lazily created shared helpers.
 */
public class DhApplication extends Application {

	private static DhApplication application;
	private int notifyIconId;
	private DaoHelper daoHelper;
	private IDialog dialog;
	private ValueFix vf;
	private CacheUrlSetting cacheUrlSetting;

	/**
	 * application入口点
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before initServeSet so the instance is available from there; getInstance returns
		// null before onCreate.
		application = this;
		initServeSet();
	}

	/**
	 * 获得应用的实例
	 * 
	 * @return
	 */
	public static DhApplication getInstance() {
		return application;
	}
/**
 * 初始化服务器配置设置
 */
	public void initServeSet() {
		Config.initConst();
	}

	public OrmLiteSqliteOpenHelper getDaoHelper() {
		if (daoHelper == null) {
			// Obtained via OpenHelperManager, so each call must be paired with releaseDaoHelper to
			// balance its reference count.
			daoHelper = OpenHelperManager.getHelper(application.getApplicationContext(),
					DaoHelper.class);
		}
		return daoHelper;
	}

	public void releaseDaoHelper() {
		if (daoHelper != null) {
			// Field is cleared afterwards so the next getDaoHelper asks OpenHelperManager for a
			// fresh helper.
			daoHelper.close();
			OpenHelperManager.releaseHelper();
			daoHelper = null;
		}
	}

	public IDialog getDialog() {
		if (dialog == null) {
			dialog = new DialogImpl();
		}
		return dialog;
	}

	/**
	 * Never assigned here, so it returns null unless set elsewhere; getCacheUrlSetting behaves the
	 * same.
	 */
	public ValueFix getVf() {
		return vf;
	}

	public CacheUrlSetting getCacheUrlSetting() {
		return cacheUrlSetting;
	}

	/**
	 * Zero unless assigned elsewhere.
	 */
	public int getNotifyIconId() {
		return notifyIconId;
	}

}

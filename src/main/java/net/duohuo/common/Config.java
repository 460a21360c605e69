/*
 * Loads DHConfig.properties from the classpath assets folder and copies its entries into the
 * static fields of DHConst, each with a fallback default. Only IOException is caught; when loading
 * fails or the file is empty, DHConst keeps its own initial values.
 */
package net.duohuo.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Config {

	private static Properties pro = null;

	public static void initConst() {
		pro = new Properties();
		try {
			InputStream in = Config.class.getResourceAsStream("/assets/DHConfig.properties");
			pro.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (pro != null && !pro.isEmpty()) {
			DHConst.NetTestFile = pro.getProperty("NetTestFile", "testNet.txt");
			DHConst.NetTest = Boolean.valueOf(pro.getProperty("NetTest", "false"));
			// The key read is POORSIZE; a non-numeric value throws NumberFormatException out of
			// initConst, as with every Integer.valueOf here.
			DHConst.POOLSIZE = Integer.valueOf(pro.getProperty("POORSIZE", "4"));
			// Once any entry loads, a missing PageNo becomes "page" rather than DHConst's "p", and
			// limitDefault becomes 20 rather than 10.
			DHConst.PageNo = pro.getProperty("PageNo", "page");
			DHConst.Limit = pro.getProperty("Limit", "step");
			DHConst.limitDefault = Integer.valueOf(pro.getProperty("limitDefault", "20"));
			DHConst.timeline = pro.getProperty("timeline", "timeline");
			DHConst.createtime = pro.getProperty("createTime", "createTime");
			DHConst.SUCCESS = pro.getProperty("success", "success");
			DHConst.MSG = pro.getProperty("msg", "msg");
			DHConst.TOTAL = pro.getProperty("total", "total");
			DHConst.DATA = pro.getProperty("data", "data");
			DHConst.CODE = pro.getProperty("code", "code");
			DHConst.CODE_NOTHING = Integer.valueOf(pro.getProperty("code_nothing", "0"));
			DHConst.CODE_SHOWMSG_DIALOG = Integer.valueOf(pro.getProperty("code_showmsg_dialog",
					"1"));
			DHConst.CODE_SHOWMSG_TOAST = Integer.valueOf(pro.getProperty("code_showmsg_toast", "2"));
			DHConst.CODE_TO_LOGIN = Integer.valueOf(pro.getProperty("code_to_login", "10"));
			DHConst.useContentCache = Boolean.valueOf(pro
					.getProperty("useContentCache", "false"));
		}
	}
}

/*
 * Holds the mutable static settings for paging, response field keys and result codes, set to
 * defaults here and overwritten by Config.initConst when its properties file has entries.
 */
package net.duohuo.common;

public class DHConst {
	/**
	 * Config parses this with Boolean.valueOf, so any text other than true, in any case, becomes
	 * false.
	 */
	public static boolean NetTest = false;
	public static String NetTestFile = "testNet.txt";

	/** 响应成功码 */
	public static Integer resultCodeSuccess = 1;
	/** 响应失败码 */
	public static Integer resultCodeFail = 0;
	/**
	 * Config fills this from the properties key POORSIZE.
	 */
	public static Integer POOLSIZE = 4;
	/** 分页参数名 */
	public static String PageNo = "p";
	/** 每页显示项的参数名 */
	public static String Limit = "step";
	/** 每页显示项的个数 */
	public static Integer limitDefault = 10;
	/** 下一页参数键 */
	public static String timeline = "timeline";
	/**
	 * Config reads this from the key createTime, with the same default.
	 */
	public static String createtime = "createTime";
	// 如果服务器端有数据返回 success的值为true或1 ，如果是登陆的话返回true和false
	public static String SUCCESS = "success";
	/** msg的参数键 */
	public static String MSG = "msg";
	/** 总条数的参数键 */
	public static String TOTAL = "total";
	/** 数据内容参数 */
	public static String DATA = "data";
	/** 返回码的参数键 */
	public static String CODE = "code";
	/** 1、无需处理 */
	public static Integer CODE_NOTHING = 0;
	// 如果收到此审核码，弹出一个对话框显示出错误信息，而且所有的操作都停止，客户端必须关闭
	/** 2、消息已经弹出出错框---弹出一个对话框显示出错误信息，而且所有的操作都停止，客户端必须关闭 */
	public static Integer CODE_SHOWMSG_DIALOG = 1;// 如果收到此审核码，弹出一个对话框显示出错误信息，而且所有的操作都停止，客户端必须关闭
	/** 3、消息已经用toast弹出---弹出一个toast显示一个通知，但客户端可正常工作 */
	public static Integer CODE_SHOWMSG_TOAST = 2;
	/** 4、需要登录---在弹出一个Toast显示出错误信息的同时，并执行登录界面，登录成功后，还需要再次请求访问刚才的界面数据 */
	public static Integer CODE_TO_LOGIN = 10;
	//是否使用应用缓存url内容
	public static boolean useContentCache = false;

}

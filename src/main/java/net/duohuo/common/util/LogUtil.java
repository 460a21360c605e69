/*
 * Wraps android.util.Log and derives every tag from a class, e.g. e(CacheService.class, m) logs
 * under "duohuo_CacheService".
 */
package net.duohuo.common.util;

import android.util.Log;

public class LogUtil {

    public static String makeLogTag(Class<?> cls) {
        return "duohuo_" + cls.getSimpleName();
    }

    public static void v(Class<?> cls,String msg) {
    	 Log.v(makeLogTag(cls), msg);
    }
    
    public static void i(Class<?> cls,String msg) {
   	 Log.i(makeLogTag(cls), msg);
    }
    
    public static void e(Class<?> cls,String msg) {
      	 Log.e(makeLogTag(cls), msg);
    }
    
    public static void d(Class<?> cls,String msg) {
      	 Log.d(makeLogTag(cls), msg);
    }
    
    public static void w(Class<?> cls,String msg) {
      	 Log.w(makeLogTag(cls), msg);
    }
    /**
     * Logs the full stack trace text at error level as the message.
     */
    public static void tr(Class<?> cls,Throwable tr) {
    	Log.e(makeLogTag(cls), Log.getStackTraceString(tr));
    }
}

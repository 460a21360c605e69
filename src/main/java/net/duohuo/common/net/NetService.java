/*
 * Builds an HTTP request with chained setters that fill the url, params and method fields, then
 * runs it off the calling thread and passes the resulting RetModel to a ServiceCallBack, which
 * posts it on to its Handler. The entry points differ in whether they show a progress dialog
 * first, go through the content cache, or upload files. Each runnable reads the fields when it
 * runs, not when it is queued, and resets them afterwards, so the same instance can build the next
 * request. The static cookie helpers all work on the cookie store of the HTTP client from NetUtil.
 */
package net.duohuo.common.net;

import android.app.Dialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.duohuo.common.DHConst;
import net.duohuo.common.DhApplication;
import net.duohuo.common.util.LogUtil;
import net.duohuo.common.util.NetUtil;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class NetService{
	public static final String METHOD_GET="GET";
	public static final String METHOD_POST="POST";
	private String url=null;
	/**
	 * Starts as an empty map, but the two-argument constructor stores whatever map it is given;
	 * after a null map, addparam and addparams throw until clean() or a finished request puts a
	 * new map in.
	 */
	private Map<String,Object> params=new HashMap<String,Object>();
	private String method=METHOD_GET;
	/**
	 * Created on the first request that uses the pool, then shared by every NetService instance.
	 */
	static  ExecutorService executorService;
	/**
	 * A value above 1 sends requests to a fixed pool of that size; 1 or less starts a new thread
	 * for each request.
	 */
	static final int POOL_SIZE=DHConst.POOLSIZE;
	public NetService() {
		super();
	}
	
	public NetService(String url,Map<String,Object> params) {
		super();
		if(url!=null){
			// Only this constructor trims; setUrl stores the url exactly as given.
			this.url=url.trim();
		}
		this.params=params;
	}

	/**
	 * Resets url and params but leaves method as it was.
	 */
	public void clean(){
		this.url=null;
		this.params=new HashMap<String,Object>();
	}
	
	
	//创建一个线程 并执行
	private final static void executeRunnable(Runnable runnable){
		// With POOL_SIZE 4, up to four requests run at once and later ones wait in the pool's
		// queue.
		if(POOL_SIZE>1){
			if(executorService==null){
				executorService=Executors.newFixedThreadPool(POOL_SIZE);
			}
			executorService.submit(runnable);
		}else{
			Thread t=new Thread(runnable);
			t.start();
		}
	}
	
	public NetService setUrl(String url) {
		this.url = url;
		return this;
	}
	
	/**
	 * 用propertyName 将url中的修改成propertyValue
	 * @param propertyName
	 * @param propertyValue
	 * @return
	 */
	public NetService fixUrl(String propertyName,Object propertyValue){
		if(propertyValue!=null){
			// Replaces every "<name>" placeholder, e.g. fixUrl("id", 5) turns "/user/<id>" into
			// "/user/5". The name is used inside a regex, so metacharacters in it change what
			// matches. A null value leaves the placeholder in place, and a null url throws.
			this.url=url.replaceAll("<"+propertyName+">", propertyValue.toString());
		}
		return this;
	}
	
	public NetService addparam(String propertyName,Object propertyValue){
		 params.put(propertyName, propertyValue);
		 return this;
	}
	
	/**
	 * Copies the entries into the current map; a null argument throws.
	 */
	public NetService addparams(Map<String,Object>params){
		this.params.putAll(params);
		return this;
	}
	
	public NetService setMethod(String method){
		this.method=method;
		return this;
	}

	public void open(final ServiceCallBack callBack){
			executeRunnable(new Runnable() {
				
				@Override
				public void run() {
					// Read here, on the worker thread, so any setter called before this point
					// still changes this request.
					String url=NetService.this.url;
					Map<String,Object>params=NetService.this.params;
					RetModel retModel=new RetModel();
					try {
						// On success only the raw text is set; code, msg and the JSON fields stay
						// unset for doInBg to fill.
						retModel.setSimpleRes(NetUtil.openUrl(url, method, params));
						retModel.setSuccess(true);
					} catch (IOException e) {
						e.printStackTrace();
						retModel.setSuccess(false);
						retModel.setCode(DHConst.CODE_SHOWMSG_TOAST);
						retModel.setMsg("网络连接失败");
						LogUtil.e(NetProxy.class, "网络连接失败");
					}
					// doInBg runs on the worker thread, before callBack hands the model to the
					// Handler.
					callBack.callBack(callBack.doInBg(retModel));
					// After each request, method goes back to the initial GET, as url and params
					// go back to their initial values.
					method =NetService.METHOD_GET;
					NetService.this.url=null;
					NetService.this.params=new HashMap<String, Object>();
				}
			});
		
	}
	
	public void execute(final ServiceCallBack callBack){
			executeRunnable(new Runnable() {
				
				@Override
				public void run() {
					String url=NetService.this.url;
					Map<String,Object>params=NetService.this.params;
					RetModel retModel=null;
					// The cache is tried only when caching is on globally and the CacheUrlSetting
					// accepts this url and params.
					if(DHConst.useContentCache){
						CacheUrlSetting cacheUrlSetting=DhApplication.getInstance().getCacheUrlSetting();
						if(cacheUrlSetting!=null){
							if(cacheUrlSetting.isToCache(url, params)){
								retModel=NetProxy.openWithCache(url, method, params);	
							}
						}
					}
					// Covers both "cache not used" and a cache path that returned null, so a
					// network request is made in either case.
					if(retModel==null){
						retModel=NetProxy.opennet(callBack.getmContext(), url, method, params);
					}
					callBack.callBack(retModel);
					method =NetService.METHOD_GET;
					NetService.this.url=null;
					NetService.this.params=new HashMap<String, Object>();
					
				}
			});
		
	}
	
	public void executeInDialog(final ServiceCallBack callBack){
		
		 // Shown on the calling thread before the work is queued; ServiceCallBack's handler
		 // dismisses it once the result is posted.
		 Dialog dialog=DhApplication.getInstance().getDialog().showProgressDialog(callBack.getmContext(), "努力为您加载中...");
		 callBack.setDialog(dialog);
		executeRunnable(new Runnable() {
			
			@Override
			public void run() {
				String url=NetService.this.url;
				Map<String,Object>params=NetService.this.params;
				RetModel retModel=null;
				if(DHConst.useContentCache){
					CacheUrlSetting cacheUrlSetting=DhApplication.getInstance().getCacheUrlSetting();
					if(cacheUrlSetting!=null){
					   if(cacheUrlSetting.isToCache(url, params)){
						   retModel=NetProxy.openWithCache(url, method, params);	
					   	}
					}
				}
				if(retModel==null){
					retModel=NetProxy.opennet(callBack.getmContext(), url, method, params);
				}
				callBack.callBack(retModel);
				method =NetService.METHOD_GET;
				NetService.this.url=null;
				NetService.this.params=new HashMap<String, Object>();
			}
		});
	}
	
	/**
	 * 从缓存中获取数据优先
	 * @param callBack
	 */
	public void executeWithCache(final ServiceCallBack callBack){
		  executeRunnable(new Runnable() {
				@Override
				public void run() {
					String url=NetService.this.url;
					Map<String,Object>params=NetService.this.params;
					// When content caching is enabled, the cache path is used without consulting
					// CacheUrlSetting, unlike execute().
					if(DHConst.useContentCache){
						// Unlike execute(), this path skips the CacheUrlSetting check when caching
						// is on.
						callBack.callBack(NetProxy.openWithCache(url, method, params));
					}else{
						callBack.callBack(NetProxy.opennet(callBack.getmContext(), url, method, params));
					}
				   method =NetService.METHOD_GET;
				   NetService.this.url=null;
				   NetService.this.params=new HashMap<String, Object>();
				}
			});
		
	}
	
	/**
	 * 从缓存中获取数据优先
	 * @param callBack
	 */
	public void executeWithCacheInDialog(final ServiceCallBack callBack){
		Dialog dialog=DhApplication.getInstance().getDialog().showProgressDialog(callBack.getmContext(), "努力为您加载中...");
		callBack.setDialog(dialog);
		  executeRunnable(new Runnable() {
				@Override
				public void run() {
					String url=NetService.this.url;
					Map<String,Object>params=NetService.this.params;
					if(DHConst.useContentCache){
						callBack.callBack(NetProxy.openWithCache(url, method, params));
					}else{
						callBack.callBack(NetProxy.opennet(callBack.getmContext(), url, method, params));
					}
					method =NetService.METHOD_GET;
					NetService.this.url=null;
					NetService.this.params=new HashMap<String, Object>();
				}
			});
		
	}

	public void upload(final FileInfo f,final ServiceCallBack callBack){
		executeRunnable(new Runnable() {
			@Override
			public void run() {
				Map<String,Object> mparams=NetService.this.params;
				// Uploads the single file as a one-element array, reading url and params when the
				// runnable runs.
				callBack.callBack(NetProxy.upload(url, mparams, new FileInfo[]{f} ));
				 // Unlike the other requests, uploads reset url and params but not method.
				 url=null;
				 params=new HashMap<String, Object>();
			}
		});
	}
	
	public void upload(final FileInfo[] f,final ServiceCallBack callBack){
		executeRunnable(new Runnable() {
			@Override
			public void run() {
				Map<String,Object> mparams=NetService.this.params;
				callBack.callBack(NetProxy.upload(url, mparams, f));
				 url=null;
				 params=new HashMap<String, Object>();
			}
		});
	}
	
	public static void addCookie(String name, String value){  
		    // The new cookie takes its comment, domain, path and version from the first stored
		    // cookie, so nothing is added while the store is empty.
		    List<Cookie> cookies = getCookies();
			Cookie cookie = null; 
			  if(cookies !=null && cookies.size() > 0){  
				  cookie = cookies.get(0);  
			  }else{  
				  return;  
			  } 
			  BasicClientCookie cookie_pc = new BasicClientCookie(name, value);  
			  cookie_pc.setComment(cookie.getComment());  
			  cookie_pc.setDomain(cookie.getDomain());  
			  cookie_pc.setPath(cookie.getPath());  
	          cookie_pc.setVersion(cookie.getVersion());  
			  NetUtil.getHttpClient().getCookieStore().addCookie(cookie_pc); 
	  }  
  
  public static List<Cookie> getCookies(){  
	   return NetUtil.getHttpClient().getCookieStore().getCookies();  
  }  
  
  /**
   * Returns the value of the first cookie with that name, or null when none matches.
   */
  public static String getCookieValue(String key){
	  List<Cookie> cookies =getCookies();
	  for(Cookie cookie : cookies){
	   if(cookie.getName().equals(key)){
	    return cookie.getValue();
	   }
	  }
	  return null;
	 }
  
  public static void deleteCookies(){
   NetUtil.getHttpClient().getCookieStore().clear();
  }
  
  /**
   * Adds an empty-valued cookie under the same name, carrying the first stored cookie's domain and
   * path, and stops after the first match; if no cookie has that name, nothing changes.
   */
  public static void deleteCookie(String key){
	  List<Cookie> cookies = getCookies();
	  for(Cookie cookie : cookies){
	   if(cookie.getName().equals(key)){
	    addCookie(key, "");
	    break;
	   }
	  }
 }
	
}

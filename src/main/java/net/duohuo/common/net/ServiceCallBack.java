/*
 * Worker threads call callBack, which stores the RetModel on this object and posts the object to a
 * static Handler. The handler dismisses any dialog, calls handle, and passes the model to
 * NetCodeHandlerImpl when handle returns true. The handler uses the looper of the thread that
 * first loads this class.
 */
package net.duohuo.common.net;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 *
 * 启动线程，请求数据的时候 的回调
 *
 */
public abstract class ServiceCallBack {
	/**
	 * 创建一个全局的Handler 让方法都在主线程中调用
	 */
	static Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ServiceCallBack callBack=(ServiceCallBack)msg.obj;
			Dialog dialog=callBack.getDialog();
			if(dialog!=null){
				dialog.dismiss();
			}
			RetModel retModel=callBack.getRetModel();
			// Returning false skips the shared code handling.
			if (callBack.handle(retModel)) {
				new NetCodeHandlerImpl().handlerCode(retModel);
			}
		}
		
	};
	
	protected ServiceCallBack(Context mContext){
		this.mContext=mContext;
	}
	
	/**
	 * Holds one result at a time; a second callBack before the handler runs replaces the first.
	 */
	private RetModel retModel;
	
	
	
	/**
	 * 在请求结果已经返回 并处理完成后的
	 * @return
	 */
	public abstract boolean handle(RetModel res);
	
	private Dialog dialog;
	
	Context mContext;
	
	public void setRetModel(RetModel retModel){
		this.retModel=retModel;
	}
	
	public RetModel getRetModel(){
		return retModel;
	}
	
	
	
	public void callBack(RetModel retModel){
		//设置返回值
		setRetModel(retModel);
		//回到主线程 调用handle
		Message msg= handler.obtainMessage();
		msg.obj=this;
		handler.sendMessage(msg);
	}

	/**
	 * 如果需要后台做一些通用处理 可以在这里进行
	 */
	public RetModel doInBg(RetModel model){
		return model;
	}
	
	
	
	public Dialog getDialog() {
		return dialog;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

}

package net.duohuo.common.net;

import android.app.Activity;
import android.content.Context;

import com.syromex.xweitv.XweiApplication;

import net.duohuo.common.ActivityTack;
import net.duohuo.common.DHConst;
import net.duohuo.common.DhApplication;
import net.duohuo.common.dialog.Dialoger;

/**
 * 网络返回值处理默认实现
 * 
 */
public class NetCodeHandlerImpl implements NetCodeHandler {

	@Override
	public void handlerCode(RetModel retModel) {	
		// The branches match the DHConst codes that NetProxy writes into RetModel, e.g.
		// CODE_SHOWMSG_TOAST on a network failure.
		// A reply without a code (most successful ones) has nothing to handle.
		int code = retModel.getCode() == null ? DHConst.CODE_NOTHING : retModel.getCode();
		Context context = DhApplication.getInstance();
		Activity top = ActivityTack.getInstance().getTopActivity();
		//弹出消息并点击返回指定页面
		if(code == DHConst.CODE_SHOWMSG_DIALOG){
			Dialoger.showDialog(top, null, retModel.getMsg(), null);
			//Toast消息
		}else if(code == DHConst.CODE_SHOWMSG_TOAST){
			Dialoger.showToastShort(context, retModel.getMsg());
		//转向到登录界面
		}else if(code == DHConst.CODE_TO_LOGIN){
			Dialoger.showToastShort(context, retModel.getMsg());
			XweiApplication.isLogin(top != null ? top : context);
		//直接封装数据不处理
		}else if(code == DHConst.CODE_NOTHING){
			
		}else{
		}
		
	}

}

package net.duohuo.common.net;

import net.duohuo.common.DHConst;

/**
 * 网络返回值处理默认实现
 * 
 */
public class NetCodeHandlerImpl implements NetCodeHandler {

	@Override
	public void handlerCode(RetModel retModel) {	
		// The branches match the DHConst codes that NetProxy writes into RetModel, e.g.
		// CODE_SHOWMSG_TOAST on a network failure.
		int code = retModel.getCode();
		//弹出消息并点击返回指定页面
		if(code == DHConst.CODE_SHOWMSG_DIALOG){
			
			//Toast消息
		}else if(code == DHConst.CODE_SHOWMSG_TOAST){
			
		//转向到登录界面
		}else if(code == DHConst.CODE_TO_LOGIN){
		
		//直接封装数据不处理
		}else if(code == DHConst.CODE_NOTHING){
			
		}else{
		}
		
	}

}

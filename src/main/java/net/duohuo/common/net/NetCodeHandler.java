/*
 * Takes a RetModel and reacts to the code it carries.
 */
package net.duohuo.common.net;

/**
 * 网络返回值处理
 * 
 */
public interface NetCodeHandler {

	void handlerCode(RetModel model);
	
}

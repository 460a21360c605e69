/*
 * Contract for list adapters that load pages from the network: refresh restarts from the first
 * page, showNext fetches the following one, and callbacks receive each response.
 */
package net.duohuo.common.adapter;

import net.duohuo.common.net.RetModel;

public interface INetAdapter {

	public abstract Boolean hasMore();

	public abstract void setOnLoadSuccess(
			LoadSuccessCallBack loadSuccessCallBack);

	public abstract void setTempOnLoadSuccess(
			LoadSuccessCallBack loadSuccessCallBack);

	public abstract void refresh();

	public abstract void showNext();

	public abstract void showNextInDialog();

	public static interface LoadSuccessCallBack {
		public void callBack(RetModel retModel);
	}

}

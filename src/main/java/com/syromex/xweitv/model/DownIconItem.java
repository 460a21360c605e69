/*
 * Fetches a loading-screen description from the server, picks one icon URL out of its XML, and
 * downloads that icon when it differs from the one already known. sendDownIconRequest starts a GET
 * whose reply reaches the handler, and the handler passes the body to downLoadingImg. That method
 * parses the body and queues a DownloadTask with this object as its listener. The listener
 * callbacks then track progress and, on success, store the new icon id in shared preferences.
 */
package com.syromex.xweitv.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.syromex.common.manager.ConnectionTask;
import com.syromex.common.manager.GetRequest;
import com.syromex.common.manager.IHttpListener;
import com.syromex.xweitv.XweiApplication;
import com.syromex.xweitv.manager.DownIconLogic;
import com.syromex.xweitv.manager.DownloadTask;
import com.syromex.xweitv.net.Api;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.duohuo.common.util.SaxDefaultHandler;
import net.duohuo.common.util.SaxMapHandler;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@SuppressLint("HandlerLeak")
public class DownIconItem implements IHttpListener {

	private ConnectionTask downTask;

	private String iconId;

	private String iconUrl;

	private int downPercent;

	private long fileSize;

	/**
	 * Tags the GET request so the handler parses only replies that carry this value in arg1.
	 */
	private final int REQUEST_LOAD = 0x23;

	public DownIconItem() {

	}

	/**
	 * With no task, the cancel callback runs at once, so callers get the same notification either
	 * way.
	 */
	public void cancelTask() {
		if (downTask != null) {
			downTask.cancelTask();
		} else {
			canceledCallback();
		}
	}

	public void onError(int errorCode, String errorMsg) {
		this.downPercent = 0;
	}

	/**
	 * Keeps the highest percent seen, so a late or repeated report never moves progress backwards.
	 */
	public void onProgressChanged(long getLength, long totalLength) {
		int percent = 0;
		if (getLength >= totalLength) {
			percent = 100;
		} else {
			// Adding one to the divisor keeps the result below 100 in this branch; for example, 50
			// of 99 bytes gives 5000 / 100 = 50.
			percent = (int) (getLength * 100 / (totalLength + 1));
		}
		if (fileSize != totalLength) {
			this.fileSize = totalLength;
		}
		if (this.downPercent < percent) {
			this.downPercent = percent;
		}
	}

	public void taskStartCallback() {

	}

	public void taskSuccessCallback(Object receiveData) {
		SharedPreferences sharedata = XweiApplication.context
				.getSharedPreferences("load", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedataEdit = sharedata.edit();
		sharedataEdit.putString("iconId", this.iconId);
		// commit writes synchronously, so the id is on disk before this callback returns.
		sharedataEdit.commit();
	}

	public void canceledCallback() {

	}

	public void pausedCallback() {

	}

	@SuppressWarnings({ "unchecked" })
	private void downLoadingImg(String res) {
		SaxDefaultHandler handlerStep = new SaxMapHandler("pic");
		SAXParserFactory factStep = SAXParserFactory.newInstance();
		factStep.setNamespaceAware(true);
		try {
			SAXParser parserStep;
			parserStep = factStep.newSAXParser();

			XMLReader readerStep = parserStep.getXMLReader();
			readerStep.setContentHandler(handlerStep);
			// A parse failure is caught and ignored, and the code goes on to read whatever data
			// the handler holds.
			readerStep.parse(new InputSource(new StringReader(res)));
		} catch (Exception e) {

		}
		List<Map<String, Object>> list = (List<Map<String, Object>>) handlerStep
				.getData();
		if (list != null && list.size() > 0) {
			Map<String, Object> map = list.get(0);
			// Only the first "pic" entry is used, and its value under Macro.loadTag serves as both
			// the download URL and the icon id.
			this.iconUrl = (String) map.get(Macro.loadTag);
			this.iconId = this.iconUrl;
		}
		if (iconId != null) {

			// Downloads only when the URL differs from Macro.loadIconId, so an icon already in
			// place is not fetched again.
			if (!this.iconId.equals(Macro.loadIconId)) {
				DownloadTask dt = new DownloadTask(this, this.iconUrl,
						Macro.LOAD_ICON_NAME);
				DownIconLogic.getInstance().addRequest(dt);
			}
		}
	}

	public void sendDownIconRequest() {
		GetRequest request = new GetRequest(handler, Api.LOADING_SERVER,
				REQUEST_LOAD);
		request.sendRequest();
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			int status = msg.what;
			// Replies with any other status or request type skip parsing and go straight to the
			// default handling.
			if (status == IHttpListener.HTTP_XML_SUCCESS) {
				int requestType = msg.arg1;
				if (requestType == REQUEST_LOAD) {
					String cont = (String) msg.obj;
					downLoadingImg(cont);
				}
			}
			super.handleMessage(msg);
		}

	};

}

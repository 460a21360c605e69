/*
 * Parses a video list XML page into one VideoListItem that wraps a list of VideoItem plus paging
 * numbers. Inside videos, each video or item element starts a new VideoItem, sets its leaf fields
 * as they close, and adds it on its own close. Outside videos, totalpage and curpage set the page
 * counters. Text is buffered between an opening tag and the next closing tag.
 */
package com.syromex.xweitv.parser;

import com.syromex.xweitv.model.VideoItem;
import com.syromex.xweitv.model.VideoListItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VideoListHandler extends net.duohuo.common.util.SaxDefaultHandler {

	private List<VideoItem> list;
	private VideoListItem listItem;
	private VideoItem item;
	private boolean isVideo = false;

	private StringBuilder sb;

	/**
	 * The wrapper holds the same list object that parsing appends to, so getData reflects the
	 * items parsed so far.
	 */
	public VideoListHandler() {
		this.list = new ArrayList<VideoItem>();
		this.listItem = new VideoListItem();
		listItem.setVideoList(list);
		
		this.sb = new StringBuilder();
	}

	/**
	 * Uses the caller's list, so parsed videos are appended to whatever it already holds.
	 */
	public VideoListHandler(List<VideoItem> list) {
		this.list = list;
		this.listItem = new VideoListItem();
		listItem.setVideoList(list);
		
		this.sb = new StringBuilder();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		sb.setLength(0);

		if ("videos".equals(localName)) {
			isVideo = true;
		}

		if (isVideo) {
			if ("video".equals(localName) || "item".equals(localName)) {
				item = new VideoItem();
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		String value = sb.toString().trim();

		if (isVideo) {
			if ("id".equals(localName)) {
				item.setId(value);
			} else if ("title".equals(localName)) {
				item.setTitle(value);
			} else if ("summary".equals(localName)) {
				item.setSummary(value);
			} else if ("releasetime".equals(localName)) {
				item.setReleasetime(value);
			} else if ("thumbnailurl".equals(localName)) {
				item.setThumbnailurl(value);
			} else if ("videourl".equals(localName)) {
				item.setVideourl(value);
			} else if ("detailurl".equals(localName)) {
				item.setDetailurl(value);
			} else if ("duration".equals(localName)) {
				item.setDuration(value);
			} else if ("creator".equals(localName)) {
				item.setCreator(value);
			}

			if ("video".equals(localName) || "item".equals(localName)) {
				list.add(item);
			}

		}else{
			// These counters are read only outside videos; parseInt throws NumberFormatException
			// if the text is empty or not an integer.
			if ("totalpage".equals(localName)) {
				listItem.setTotalpage(Integer.parseInt(value));
			}else if ("curpage".equals(localName)) {
				listItem.setCurpage(Integer.parseInt(value));
			}
		}

		// This is checked after the isVideo branch, so the closing videos tag is first seen in
		// video mode, where it matches no field, and only then ends it.
		if ("videos".equals(localName)) {
			isVideo = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		sb.append(ch, start, length);
	}

	@Override
	public VideoListItem getData() {
		return listItem;
	}

	@Override
	public void plus(Object obj) {
	}

}

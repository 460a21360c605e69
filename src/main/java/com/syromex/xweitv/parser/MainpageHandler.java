/*
 * Parses the main page XML into MainpageItem entries, each pairing one CategoryItem with its list
 * of VideoItem. Two flags route each closed leaf element: isCategory sends fields to the current
 * category and isVideo to the current video. A cat element opens a new entry, and a nested videos
 * element switches from category fields to video fields. The entry joins the list when cat closes.
 */
package com.syromex.xweitv.parser;

import com.syromex.xweitv.model.CategoryItem;
import com.syromex.xweitv.model.MainpageItem;
import com.syromex.xweitv.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MainpageHandler extends net.duohuo.common.util.SaxDefaultHandler {

	private List<MainpageItem> list;
	private MainpageItem item;
	private VideoItem videoItem;
	private CategoryItem categoryItem;
	private List<VideoItem> videoList;
	private boolean isCategory = false;
	private boolean isVideo = false;

	private StringBuilder sb;

	public MainpageHandler() {
		this.list = new ArrayList<MainpageItem>();
		this.sb = new StringBuilder();
	}

	public MainpageHandler(List<MainpageItem> list) {
		this.list = list;
		this.sb = new StringBuilder();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		sb.setLength(0);

		// The category and video list are attached to the entry at once, so later setters and
		// additions show up in it without further linking.
		if ("cat".equals(localName)) {
			isCategory = true;
			isVideo = false;

			categoryItem = new CategoryItem();
			videoList = new ArrayList<VideoItem>();

			item = new MainpageItem();
			item.setCategory(categoryItem);
			item.setVideoList(videoList);
		}
		// Entering videos turns category mode off and nothing turns it back on, so category fields
		// placed after videos inside the same cat are ignored.
		if ("videos".equals(localName)) {
			isCategory = false;
			isVideo = true;
		}
		// A video joins the list when it opens, before its fields arrive, so it is kept even if it
		// has no child fields.
		if (isVideo && "item".equals(localName)) {
			videoItem = new VideoItem();
			videoList.add(videoItem);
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

		if (isCategory) {
			if ("id".equals(localName)) {
				categoryItem.setId(value);
			} else if ("name".equals(localName)) {
				categoryItem.setName(value);
			} else if ("detailurl".equals(localName)) {
				categoryItem.setDetailurl(value);
			} else if ("detailtype".equals(localName)) {
				// Empty text gives 1; otherwise the text goes to parseInt, which throws
				// NumberFormatException on non-numeric content.
				categoryItem.setDetailtype((value.trim().length() >= 1) ? Integer.parseInt(value) : 1);
			} else if ("galleryurl".equals(localName)) {
				categoryItem.setGalleryurl(value);
			}
		}

		if (isVideo) {
			if ("id".equals(localName)) {
				videoItem.setId(value);
			} else if ("title".equals(localName)) {
				videoItem.setTitle(value);
			} else if ("thumbnailurl".equals(localName)) {
				videoItem.setThumbnailurl(value);
			} else if ("detailurl".equals(localName)) {
				videoItem.setDetailurl(value);
            } else if ("videoid".equals(localName)){
            	videoItem.setVideoid(value);
            }
		}

		if ("videos".equals(localName)) {
			isVideo = false;
		}

		// Closing cat is the only point where an entry reaches the list.
		if ("cat".equals(localName)) {
			isCategory = false;
			list.add(item);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		sb.append(ch, start, length);
	}

	@Override
	public Object getData() {
		return list;
	}

	@Override
	public void plus(Object obj) {
	}

}

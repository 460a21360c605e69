/*
 * Builds gallery items from SAX events. characters adds text to sb, startElement clears sb and,
 * inside gallery, opens a fresh item, and endElement trims the text and stores it on the open item
 * by element name. When an item element closes, the item is appended to list. isGallery gates item
 * creation and field setting, so item elements outside gallery are ignored. getData returns the
 * same live list that plus appends to.
 */
package com.syromex.xweitv.parser;

import com.syromex.xweitv.model.GalleryItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a gallery feed
 * {@code <gallery><item><id/><title/><thumbnailurl/><detailurl/><detailtype/></item>...</gallery>}
 * into GalleryItems; an empty or missing detailtype stays null.
 */
public class GalleryHandler extends net.duohuo.common.util.SaxDefaultHandler {

	private ArrayList<GalleryItem> list;
	private GalleryItem item;
	private boolean isGallery = false;

	private StringBuilder sb;

	public GalleryHandler() {
		this.list = new ArrayList<GalleryItem>();
		this.sb = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// Clearing at every start keeps only the text after the last opening tag, so only leaf
		// elements carry usable values.
		sb.setLength(0);

		if ("gallery".equals(localName)) {
			isGallery = true;
		}

		if (isGallery && "item".equals(localName)) {
			item = new GalleryItem();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// Trimming drops the line breaks and indentation of pretty-printed XML; for example "\n
		// 42 " becomes "42".
		String value = sb.toString().trim();

		// Leaf elements seen before any item opens have no target, so they are dropped.
		if (isGallery && item != null) {
			if ("id".equals(localName)) {
				item.setId(value);
			} else if ("title".equals(localName)) {
				item.setTitle(value);
			} else if ("thumbnailurl".equals(localName)) {
				item.setThumbnailurl(value);
			} else if ("detailurl".equals(localName)) {
				item.setDetailurl(value);
			} else if ("detailtype".equals(localName)) {
				item.setDetailtype(parseType(value));
			} else if ("item".equals(localName)) {
				list.add(item);
				// Resetting item stops stray leaf elements after an item from overwriting the one
				// already added.
				item = null;
			}
		}

		if ("gallery".equals(localName)) {
			isGallery = false;
		}
	}

	/** The number in the text, or null when it is empty or not a number. */
	private Integer parseType(String value) {
		try {
			// For example, "3" gives 3, "" gives null, and "abc" reaches the catch and also gives
			// null.
			return value.length() > 0 ? Integer.valueOf(value) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		sb.append(ch, start, length);
	}

	@Override
	public ArrayList<GalleryItem> getData() {
		return list;
	}

	/**
	 * Adds a GalleryItem to the parsed list; other objects (XmlUtil passes null) are ignored.
	 */
	@Override
	public void plus(Object obj) {
		if (obj instanceof GalleryItem) {
			list.add((GalleryItem) obj);
		}
	}

}

/*
 * Turns the channel XML feed into CategoryItem objects using SAX. characters collects text into a
 * buffer that each element start clears, and endElement reads the trimmed text of the element just
 * closed. Fields are set only while inside a category element. Each item start creates a fresh
 * CategoryItem, which is added to the list when that item closes.
 */
package com.syromex.xweitv.parser;

import com.syromex.xweitv.model.CategoryItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CategoryHandler extends net.duohuo.common.util.SaxDefaultHandler {

	private List<CategoryItem> category;
	private CategoryItem item;
	private boolean isCategory = false;

	private StringBuilder sb;

	public CategoryHandler() {
		this.category = new ArrayList<CategoryItem>();
		this.sb = new StringBuilder();
	}

	/**
	 * Appends into the caller's list, so results are visible there as well as through getData.
	 */
	public CategoryHandler(List<CategoryItem> category) {
		this.category = category;
		this.sb = new StringBuilder();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// Clearing here means the buffer holds only the text since the last opening tag, which for
		// a leaf element is its own content.
		sb.setLength(0);

		if ("category".equals(localName)) {
			isCategory = true;
		}

		if ("item".equals(localName)) {
			item = new CategoryItem();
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
				item.setId(value);
			} else if ("name".equals(localName)) {
				item.setName(value);
			} else if ("thumbnailurl".equals(localName)) {
				item.setThumbnailurl(value);
			} else if ("detailurl".equals(localName)) {
				item.setDetailurl(value);
			} else if ("detailtype".equals(localName)) {
				// Empty text defaults to 1; otherwise the text must be an integer. For example ' 3
				// ' trims to 3, while non-numeric text makes parseInt throw NumberFormatException.
				item.setDetailtype((value.trim().length() >= 1) ? Integer.parseInt(value) : 1);
			} else if ("galleryurl".equals(localName)) {
				item.setGalleryurl(value);
			}

			if ("item".equals(localName)) {
				category.add(item);
			}

			if ("category".equals(localName)) {
				isCategory = false;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		sb.append(ch, start, length);
	}

	@Override
	public List<CategoryItem> getData() {
		return category;
	}

	@Override
	public void plus(Object obj) {
	}

}

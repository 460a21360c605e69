package com.syromex.xweitv.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses the hot search keywords feed {@code <tags><tag>keyword</tag>...</tags>} into a list of
 * keywords in document order; empty tags are skipped.
 */
public class HotTagsHandler extends net.duohuo.common.util.SaxDefaultHandler {

	private ArrayList<String> tags;
	private boolean isTags = false;

	private StringBuilder sb;

	public HotTagsHandler() {
		this.tags = new ArrayList<String>();
		this.sb = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		sb.setLength(0);

		if ("tags".equals(localName)) {
			isTags = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		String value = sb.toString().trim();

		// Empty or whitespace-only tags are skipped. Duplicates are kept, in document order.
		if (isTags && "tag".equals(localName) && value.length() > 0) {
			tags.add(value);
		}

		if ("tags".equals(localName)) {
			isTags = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// One text node may arrive in several chunks, so the text is appended.
		sb.append(ch, start, length);
	}

	@Override
	public ArrayList<String> getData() {
		return tags;
	}

	/**
	 * Adds a keyword to the list; other objects (XmlUtil passes null) are ignored.
	 */
	@Override
	public void plus(Object obj) {
		// Unlike parsed tags, a string passed in here is added even when it is empty.
		if (obj instanceof String) {
			tags.add((String) obj);
		}
	}

}

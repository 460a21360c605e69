/*
 * Flattens XML into a list of maps from child element name to trimmed text, choosing the record
 * element from the names given at construction. With no names, each leaf element becomes its own
 * one-entry map. With one name, each element of that name is a record. With several names, they
 * form a path of ancestors ending in the record element. startElement opens records and tracks
 * ancestors in parTags, and endElement fills and closes them.
 */
package com.syromex.xweitv.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 解析自定义xml，将内容保存到Map中
 * */
public class SaxMapHandler extends SaxDefaultHandler {

	private List<Map<String, Object>> mapList;
	private Map<String, Object> map;
	private StringBuilder sb;

	private List<String> parTags;

	private String[] nodes;
	private int nodeLength = 0;
	private boolean isBegin = false;

	/**
	 * A null or empty names argument selects the no-name mode.
	 */
	public SaxMapHandler(String... nodes) {
		mapList = new ArrayList<Map<String, Object>>();
		sb = new StringBuilder();

		this.nodes = nodes;
		if (nodes != null) {
			nodeLength = nodes.length;
		}
		parTags = new ArrayList<String>();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		sb.setLength(0);

		// Example with no names: <r><x>1</x><y>2</y></r> yields [{x=1}, {y=2}], because r ends
		// after y has already cleared isBegin.
		if (nodeLength == 0) {
			isBegin = true;
		} else if (nodeLength == 1) {
			if (nodes[0].equals(localName)) {
				isBegin = true;
				map = new HashMap<String, Object>();
			}
		} else {
			// Path example with names channel and item: channel is pushed onto parTags, and item
			// starts a record only if parTags then equals [channel] in order.
			for (int i = 0; i < nodeLength; i++) {
				if (nodes[i].equals(localName)) {
					if (i == nodeLength - 1) {
						if (parTags.size() == nodeLength - 1) {
							for (int j = 0; j < parTags.size(); j++) {
								if (parTags.get(j).equals(nodes[j])) {
									isBegin = true;
								} else {
									isBegin = false;
									break;
								}
							}
							if (isBegin) {
								map = new HashMap<String, Object>();
							}
						}
					} else {
						parTags.add(localName);
					}
					break;
				}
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

		if (nodeLength == 0) {

			if (isBegin) {
				map = new HashMap<String, Object>();
				map.put(localName, value);
				mapList.add(map);
				isBegin = false;
			}
		} else if (nodeLength == 1) {

			if (isBegin) {
				if (nodes[0].equals(localName)) {
					mapList.add(map);
					isBegin = false;
				} else {
					// Children with the same name overwrite earlier values in the record.
					map.put(localName, value);
				}
			}

		} else {
			if (isBegin) {
				if (nodes[nodeLength - 1].equals(localName)) {
					mapList.add(map);
					isBegin = false;
				} else {
					map.put(localName, value);
				}
			} else {
				// Ancestors are popped only outside a record, when the closing name matches the
				// most recently pushed one.
				if (parTags.size() > 0) {
					if (parTags.get(parTags.size() - 1).equals(localName)) {
						parTags.remove(parTags.size() - 1);
					}
				}
			}

		}

	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		sb.append(ch, start, length);
	}

	@Override
	public Object getData() {
		return mapList;
	}
}

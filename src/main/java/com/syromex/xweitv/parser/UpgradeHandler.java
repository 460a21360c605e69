package com.syromex.xweitv.parser;

import com.syromex.xweitv.model.Upgrade;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses the upgrade feed
 * {@code <upgrade><versionCode/><upgradeTips/><downloadUrl/><mustUpgrade>true|false</mustUpgrade></upgrade>}
 * into an Upgrade; without a versionCode element the version stays null, and mustUpgrade is
 * false unless the feed says "true" (or "1").
 */
public class UpgradeHandler extends net.duohuo.common.util.SaxDefaultHandler {

	private Upgrade upgrade;
	private boolean isUpgrade = false;

	private StringBuilder sb;

	public UpgradeHandler() {
		this.upgrade = new Upgrade();
		// Set first, so a feed without a mustUpgrade element still gives false.
		this.upgrade.setMustUpgrade(false);
		this.sb = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		sb.setLength(0);

		if ("upgrade".equals(localName)) {
			isUpgrade = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		String value = sb.toString().trim();

		if (isUpgrade) {
			// Elements outside an upgrade element are ignored. A repeated element overwrites the
			// earlier value.
			if ("versionCode".equals(localName)) {
				upgrade.setVersionCode(value);
			} else if ("upgradeTips".equals(localName)) {
				upgrade.setUpgradeTips(value);
			} else if ("downloadUrl".equals(localName)) {
				upgrade.setDownloadUrl(value);
			} else if ("mustUpgrade".equals(localName)) {
				// After trimming, "True" and "1" give true; "yes", "0" and "" give false.
				upgrade.setMustUpgrade("true".equalsIgnoreCase(value) || "1".equals(value));
			}
		}

		if ("upgrade".equals(localName)) {
			isUpgrade = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		sb.append(ch, start, length);
	}

	@Override
	public Upgrade getData() {
		return upgrade;
	}

	/**
	 * Takes an Upgrade as the result; other objects (XmlUtil passes null) are ignored.
	 */
	@Override
	public void plus(Object obj) {
		if (obj instanceof Upgrade) {
			// Replaces the whole result, including the mustUpgrade default set in the constructor.
			upgrade = (Upgrade) obj;
		}
	}

}

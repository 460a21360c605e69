/*
 * Base for SAX handlers that hand out their parsed result via getData.
 */
package com.syromex.xweitv.parser;

import org.xml.sax.helpers.DefaultHandler;

public abstract class SaxDefaultHandler extends DefaultHandler {

	public abstract Object getData();
}

/*
 * XmlUtil calls plus after parsing, then returns getData as the result.
 */
package net.duohuo.common.util;

import org.xml.sax.helpers.DefaultHandler;

public abstract class SaxDefaultHandler extends DefaultHandler{
    
    public abstract Object getData();
    public abstract void plus(Object object);
}

/*
 * Parses an XML string with a SAX reader, feeds its events to the given handler and returns the
 * handler's getData. External general and parameter entity loading is switched off where the
 * parser supports those features. Any setup or parse error is printed and swallowed, and plus is
 * then skipped. The returned data can therefore hold only what was collected before the failure.
 */
package net.duohuo.common.util;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlUtil {

    /**
     * 解析xml协议
     */
    public static Object parserXmlBySax(String xmlStr, SaxDefaultHandler saxHandler) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes the reader fill in localName, which SaxMapHandler matches
            // on.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            // 不加载外部实体
            try {
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // 解析器不支持时按默认方式解析
            }
            reader.setContentHandler(saxHandler);
            // 解析  
            reader.parse(new InputSource(new StringReader(xmlStr)));
            saxHandler.plus(null);  
        } catch (Exception e) {
                e.printStackTrace();
        }  
        return saxHandler.getData();
    }
}

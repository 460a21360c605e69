/*
 * Collects XML records into a list of maps during SAX parsing. The constructor's node names choose
 * what a record is. With no names, each leaf element becomes a one-entry map of its name to its
 * text. With one name, each element of that name is a record whose descendant elements become
 * keys. With several names, the last is the record tag and the earlier ones must be the currently
 * open ancestors, tracked in parTags. Text accumulates in sb, which every start tag clears.
 */
package net.duohuo.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SaxMapHandler extends SaxDefaultHandler{
	
	private Map<String, Object> map;
	
	private String[] nodes;
	
	private int nodeLength = 0;
	
	private boolean isBegin = false;
	
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
	
	private List<String> parTags;
	
	private StringBuilder sb = new StringBuilder();
	
	public SaxMapHandler(String...strings){
		super();
		nodes = strings;
		if(nodes!=null){
			nodeLength=nodes.length;
		}
		parTags = new ArrayList<String>();
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Because each start tag clears the buffer, an element with children ends with only the
		// text after its last child.
		sb.setLength(0);
		if(nodeLength==0){
			isBegin = true;
		}else if(nodeLength==1){
			if(nodes[0].equals(localName)){
				isBegin = true;
				map = new HashMap<String, Object>();
			}
		}else{
			//锁定
			for(int i = 0; i < nodeLength; i++){
				if(nodes[i].equals(localName)){
					//表示开始,开始两种,一种父节点,一种孩子节点
					if(i==nodeLength-1){//孩子节点,验证父节点
						// Example with nodes ("list","item"): <list> pushes "list", so a later
						// <item> sees parTags [list] and starts a record; an <item> outside <list>
						// sees an empty parTags and is ignored.
						if(parTags.size()==nodeLength-1){
							for(int j = 0;j < parTags.size();j++){
								if(parTags.get(j).equals(nodes[j])){
									isBegin=true;
								}else{
									isBegin=false;
									break;
								}
							}
							if(isBegin){
								map = new HashMap<String, Object>();
							}
						}
					}else{	//父节点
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
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		String value = sb.toString().trim();
		//值结尾,如果isBegin==true,并且 nodeLength > 1 那么表示和name是孩子节点标记,list必须有子节点表示,
		//，localName相当于key
		//如果是取父节点操作,但 无数据
		if(nodeLength==0){
			// isBegin is reset at each end and set again only by a start tag, so only leaves are
			// recorded: <a><b>x</b></a> yields [{b=x}].
			if(isBegin){
				map = new HashMap<String, Object>();
				map.put(localName, value);
				mapList.add(map);
				isBegin=false;
			}
		}else if(nodeLength==1){
			if(isBegin){
				if(nodes[0].equals(localName)){
					mapList.add(map);
					isBegin = false;
				}else{
					// Nested grandchildren are stored flat beside children, and a repeated child
					// name overwrites the earlier value.
					map.put(localName, value);
				}
			}
		}else{
			if(isBegin){//开始标记, 标记在子节点
				if(nodes[nodeLength-1].equals(localName)){//子节点标识标签
					mapList.add(map);
					isBegin = false;
				}else{
					map.put(localName, value);
				}
			}else{//没开始指标记开始点,只要判断size是否够数.如果够数,需清理
				// Outside a record, closing the innermost tracked ancestor pops it, so parTags
				// mirrors which path ancestors are still open.
				if(parTags.size()>0){
					if(parTags.get(parTags.size()-1).equals(localName)){
						parTags.remove(parTags.size()-1);
					}
				}
			}
		}
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		sb.append(ch, start, length);
	}
	@Override
	public Object getData() {
		return mapList;
	}

	@Override
	public void plus(Object object) {
		
	}

}

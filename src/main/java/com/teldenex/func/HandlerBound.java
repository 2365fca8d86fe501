/*
 * Collects each <item> element of an XML document into an InfoBound and adds it to the list that
 * getParsedData returns after a SAX parse. startDocument starts a fresh list and startElement
 * creates the object when an item opens. characters fills one shared buffer while inside an item,
 * and endElement turns that text into the matching field and then empties the buffer. Relative
 * picture paths are joined to the base from setWebBase, so it must be set before parsing.
 */
package com.teldenex.func;

import com.teldenex.data.InfoBound;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HandlerBound extends DefaultHandler{
	// ===========================================================
	// Fields
	// ===========================================================
	private boolean mainTitle = false;
	/**
	 * True between <item> and </item>. It gates text collection and every child branch, so child
	 * tags outside an item are ignored.
	 */
	private boolean item = false;
	private boolean id = false;
	private boolean iduser = false;
	private boolean type = false;
	private boolean idbound = false;
	private boolean token = false;
	private boolean expires = false;
	private boolean name = false;
	private boolean signature = false;
	private boolean pic = false;
	private boolean picbig = false;
	private boolean sex = false;
	private boolean verified = false;
	private boolean time = false;
	private boolean status = false;
	
	private String title = "";

	private ArrayList<InfoBound> li;
	private InfoBound bound;
	/**
	 * Holds the text of the current child. Whitespace between child tags is also appended while
	 * inside an item and is removed only by trim() when the next field is read; for example "\n
	 * " followed by "7184115" for expires trims to 7184115.
	 */
	private StringBuffer buf = new StringBuffer();
	private String myWebBase;
	
	/**
	 * Null until a parse has begun, since the list is created in startDocument; parsing again with
	 * the same handler replaces it.
	 */
	public ArrayList<InfoBound> getParsedData() {return li;}
	public String getRssTitle() {return title;}
	public void setWebBase(String webBase){myWebBase = webBase;}

	// ===========================================================
	// Methods
	// ===========================================================
	@Override
	public void startDocument() throws SAXException
	{
		li = new ArrayList<InfoBound>();
	}

	@Override
	public void endDocument() throws SAXException
	{

	}

	/** Gets be called on opening tags like:
	 * <tag>
	 * Can provide attribute(s), when xml was like:
	 * <tag attribute="attributeValue">*/
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException
	{
		/*
		<item>
		    <id>1</id>
		    <iduser>1</iduser>
		    <type>1</type>
		    <idbound></idbound>
		    <token></token>
		    <expires>7184115</expires>
		    <name></name>
		    <signature></signature>
		    <pic></pic>
		    <picbig></picbig>
		    <sex>2</sex>
		    <verified>1</verified>
		    <time>1397302492</time>
		    <status>1</status>
		 </item>
		 */
		if (localName.equals("item"))
		{
			this.item = true;
			// A new object for every item, so no field carries over from the previous record; a
			// child left empty keeps the value the object was created with.
			bound = new InfoBound();
		}else if(item && localName.equals("id")){
			this.id = true;
		}else if(item && localName.equals("iduser")){
			this.iduser = true;
		}else if(item && localName.equals("type")){
			this.type = true;
		}else if(item && localName.equals("idbound")){
			this.idbound = true;
		}else if(item && localName.equals("token")){
			this.token = true;
		}else if(item && localName.equals("expires")){
			this.expires = true;
		}else if(item && localName.equals("name")){
			this.name = true;
		}else if(item && localName.equals("signature")){
			this.signature = true;
		}else if(item && localName.equals("pic")){
			this.pic = true;
		}else if(item && localName.equals("picbig")){
			this.picbig = true;
		}else if(item && localName.equals("sex")){
			this.sex = true;
		}else if(item && localName.equals("verified")){
			this.verified = true;
		}else if(item && localName.equals("time")){
			this.time = true;
		}else if(item && localName.equals("status")){
			this.status = true;
		}
	}

	/** Gets be called on closing tags like:
	 * </tag> */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
	throws SAXException
	{
		if (localName.equals("item"))
		{
			this.item = false;
			// The buffer is not cleared here. Whitespace after the last child stays in it and is
			// trimmed away together with the first field of the next item.
			li.add(bound);
		}else if(item && localName.equals("id")){
			// The length check skips blank text, but any other non-digit text, or a number beyond
			// the int range, makes parseInt throw NumberFormatException, which ends the parse;
			// 1397302492 for time still fits below 2147483647.
			if(null != buf && buf.toString().trim().length() > 0){
				bound.id = Integer.parseInt(buf.toString().trim());
			}
			buf.setLength(0);
			this.id = false;
		}else if(item && localName.equals("iduser")){
			if(null != buf && buf.toString().trim().length() > 0){
				bound.iduser = Integer.parseInt(buf.toString().trim());
			}
			buf.setLength(0);
			this.iduser = false;
		}else if(item && localName.equals("type")){
			if(null != buf && buf.toString().trim().length() > 0){
				bound.type = Integer.parseInt(buf.toString().trim());
			}
			buf.setLength(0);
			this.type = false;
		}else if(item && localName.equals("idbound")){
			// String fields are assigned in every case, so an empty tag such as <token></token>
			// stores an empty string instead of leaving the field as it was.
			bound.idbound = buf.toString().trim();
			buf.setLength(0);
			this.idbound = false;
		}else if(item && localName.equals("token")){
			bound.token = buf.toString().trim();
			buf.setLength(0);
			this.token = false;
		}else if(item && localName.equals("expires")){
			if(null != buf && buf.toString().trim().length() > 0){
				bound.expires = Integer.parseInt(buf.toString().trim());
			}
			buf.setLength(0);
			this.expires = false;
		}else if(item && localName.equals("name")){
			bound.name = buf.toString().trim();
			buf.setLength(0);
			this.name = false;
		}else if(item && localName.equals("signature")){
			bound.signature = buf.toString().trim();
			buf.setLength(0);
			this.signature = false;
		}else if(item && localName.equals("pic")){
			String str = buf.toString().trim();
			// Text of four characters or fewer is not stored, and the field keeps its initial
			// value. Longer text that does not begin with "http" gets the web base put in front,
			// so "a.jpg" becomes the base followed by a.jpg.
			if(str.length() > 4){
				if(str.startsWith("http", 0)){
				}else{
					str = myWebBase + str;
				}
				bound.pic = str;
			}
			buf.setLength(0);
			this.pic = false;
		}else if(item && localName.equals("picbig")){
			String str = buf.toString().trim();
			if(str.length() > 4){
				if(str.startsWith("http", 0)){
				}else{
					str = myWebBase + str;
				}
				bound.picbig = str;
			}
			buf.setLength(0);
			this.picbig = false;
		}else if(item && localName.equals("sex")){
			if(null != buf && buf.toString().trim().length() > 0){
				bound.sex = Integer.parseInt(buf.toString().trim());
			}
			buf.setLength(0);
			this.sex = false;
		}else if(item && localName.equals("verified")){
			if(null != buf && buf.toString().trim().length() > 0){
				bound.verified = Integer.parseInt(buf.toString().trim());
			}
			buf.setLength(0);
			this.verified = false;
		}else if(item && localName.equals("time")){
			if(null != buf && buf.toString().trim().length() > 0){
				bound.time = Integer.parseInt(buf.toString().trim());
			}
			buf.setLength(0);
			this.time = false;
		}else if(item && localName.equals("status")){
			if(null != buf && buf.toString().trim().length() > 0){
				bound.status = Integer.parseInt(buf.toString().trim());
			}
			buf.setLength(0);
			this.status = false;
		}else if(item){
			// A child this handler does not read is dropped with its text.
			buf.setLength(0);
		}
	}

	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public void characters(char[] ch, int start, int length)
	{
		if(this.item || this.mainTitle)
			buf.append(ch, start, length);
	}
}

/*
 * Parses an XML list of <item> records into InfoItem objects for getParsedData, with up to five
 * pairs of small and big pictures per record. SAX calls drive it: startDocument makes an empty
 * list, and startElement opens a record or marks a child. characters appends text to the shared
 * buffer while a record is open. endElement turns that text into an int, a trimmed string or a
 * full picture URL, then clears the buffer. setWebBase supplies the prefix for picture paths that
 * do not already begin with "http".
 */
package com.teldenex.func;

import com.teldenex.data.InfoItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HandlerItem extends DefaultHandler{
	// ===========================================================
	// Fields
	// ===========================================================
	private boolean mainTitle = false;
	/**
	 * Open-record flag. Set by <item> and cleared by </item>, it gates both buffering in
	 * characters() and every child branch in endElement.
	 */
	private boolean item = false;
	private boolean id = false;
	private boolean idshow = false;
	private boolean nameshow = false;
	private boolean number = false;
	private boolean time = false;
	private boolean reply = false;
	private boolean abstr = false;
	private boolean pic1 = false;
	private boolean pic1big = false;
	private boolean pic2 = false;
	private boolean pic2big = false;
	private boolean pic3 = false;
	private boolean pic3big = false;
	private boolean pic4 = false;
	private boolean pic4big = false;
	private boolean pic5 = false;
	private boolean pic5big = false;
	private boolean status = false;

	private String title = "";

	private ArrayList<InfoItem> li;
	private InfoItem newitem;
	/**
	 * One buffer serves all fields. It is emptied after each child that endElement handles, but
	 * whitespace between tags still gets in, which is why every read goes through trim(): "\n  "
	 * followed by "0" for reply reads as 0.
	 */
	private StringBuffer buf = new StringBuffer();

	private String myWebBase;
	
	/**
	 * Null before the first parse, because startDocument creates the list; every new parse starts
	 * an empty one.
	 */
	public ArrayList<InfoItem> getParsedData() {return li;}
	public String getRssTitle() {return title;}
	public void setWebBase(String webBase){myWebBase = webBase;}

	// ===========================================================
	// Methods
	// ===========================================================
	@Override
	public void startDocument() throws SAXException
	{
		li = new ArrayList<InfoItem>();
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
		//<item>
		//<id>1</id>
		//<idshow>0</idshow>
		//<nameshow>新美大巴工人罢工</nameshow>
		//<number>0</number>
		//<time>1397550789</time>
		//<reply>0</reply>
		//<abstr></abstr>
		//</item>
		if (localName.equals("item"))
		{
			this.item = true;
			// Fresh per record, so pictures or numbers missing from one item never inherit values
			// from the item before it.
			newitem = new InfoItem();
		}else if(item && localName.equals("id")){
			this.id = true;
		}else if(item && localName.equals("idshow")){
			this.idshow = true;
		}else if(item && localName.equals("nameshow")){
			this.nameshow = true;
		}else if(item && localName.equals("number")){
			this.number = true;
		}else if(item && localName.equals("time")){
			this.time = true;
		}else if(item && localName.equals("reply")){
			this.reply = true;
		}else if(item && localName.equals("abstr")){
			this.abstr = true;
		}else if(item && localName.equals("pic1")){
			this.pic1 = true;
		}else if(item && localName.equals("pic1big")){
			this.pic1big = true;
		}else if(item && localName.equals("pic2")){
			this.pic2 = true;
		}else if(item && localName.equals("pic2big")){
			this.pic2big = true;
		}else if(item && localName.equals("pic3")){
			this.pic3 = true;
		}else if(item && localName.equals("pic3big")){
			this.pic3big = true;
		}else if(item && localName.equals("pic4")){
			this.pic4 = true;
		}else if(item && localName.equals("pic4big")){
			this.pic4big = true;
		}else if(item && localName.equals("pic5")){
			this.pic5 = true;
		}else if(item && localName.equals("pic5big")){
			this.pic5big = true;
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
			// Whitespace after the record's last child stays in the buffer past this point and is
			// trimmed off with the next record's first field.
			li.add(newitem);
		}else if(item && localName.equals("id")){
			// Blank text leaves the default value. Text such as "12a", or a value above
			// 2147483647, makes parseInt throw NumberFormatException, which aborts the whole
			// parse.
			if(null != buf && buf.toString().trim().length() > 0){
				newitem.id = Integer.parseInt(buf.toString().trim());
			}
			buf.setLength(0);
			this.id = false;
		}else if(item && localName.equals("idshow")){
			if(null != buf && buf.toString().trim().length() > 0){
				newitem.idshow = Integer.parseInt(buf.toString().trim());
			}
			buf.setLength(0);
			this.idshow = false;
		}else if(item && localName.equals("nameshow")){
			// Assigned even when the tag is empty, so nameshow becomes "" instead of staying at
			// its initial value.
			newitem.nameshow = buf.toString().trim();
			buf.setLength(0);
			this.nameshow = false;
		}else if(item && localName.equals("number")){
			if(null != buf && buf.toString().trim().length() > 0){
				newitem.number = Integer.parseInt(buf.toString().trim());
			}
			buf.setLength(0);
			this.number = false;
		}else if(item && localName.equals("time")){
			if(null != buf && buf.toString().trim().length() > 0){
				newitem.time = Integer.parseInt(buf.toString().trim());
			}
			buf.setLength(0);
			this.time = false;
		}else if(item && localName.equals("reply")){
			if(null != buf && buf.toString().trim().length() > 0){
				newitem.reply = Integer.parseInt(buf.toString().trim());
			}
			buf.setLength(0);
			this.reply = false;
		}else if(item && localName.equals("abstr")){
			// An empty <abstr></abstr> stores an empty string here.
			newitem.abstr = buf.toString().trim();
			buf.setLength(0);
			this.abstr = false;
		}else if(item && localName.equals("pic1")){
			// Example: "p/1.jpg" is 7 long and not http-prefixed, so pic1 becomes the web base
			// plus p/1.jpg. Text of 4 characters or fewer, such as "none", leaves pic1 unset.
			String str = buf.toString().trim();
			if(str.length() > 4){
				if(str.startsWith("http", 0)){
				}else{
					str = myWebBase + str;
				}
				newitem.pic1 = str;
			}
			buf.setLength(0);
			this.pic1 = false;
		}else if(item && localName.equals("pic1big")){
			// Each small picture and its big counterpart are checked independently, so a record
			// may end with pic1 set and pic1big unset.
			String str = buf.toString().trim();
			if(str.length() > 4){
				if(str.startsWith("http", 0)){
				}else{
					str = myWebBase + str;
				}
				newitem.pic1big = str;
			}
			buf.setLength(0);
			this.pic1big = false;
		}else if(item && localName.equals("pic2")){
			String str = buf.toString().trim();
			if(str.length() > 4){
				if(str.startsWith("http", 0)){
				}else{
					str = myWebBase + str;
				}
				newitem.pic2 = str;
			}
			buf.setLength(0);
			this.pic2 = false;
		}else if(item && localName.equals("pic2big")){
			String str = buf.toString().trim();
			if(str.length() > 4){
				if(str.startsWith("http", 0)){
				}else{
					str = myWebBase + str;
				}
				newitem.pic2big = str;
			}
			buf.setLength(0);
			this.pic2big = false;
		}else if(item && localName.equals("pic3")){
			String str = buf.toString().trim();
			if(str.length() > 4){
				if(str.startsWith("http", 0)){
				}else{
					str = myWebBase + str;
				}
				newitem.pic3 = str;
			}
			buf.setLength(0);
			this.pic3 = false;
		}else if(item && localName.equals("pic3big")){
			String str = buf.toString().trim();
			if(str.length() > 4){
				if(str.startsWith("http", 0)){
				}else{
					str = myWebBase + str;
				}
				newitem.pic3big = str;
			}
			buf.setLength(0);
			this.pic3big = false;
		}else if(item && localName.equals("pic4")){
			String str = buf.toString().trim();
			if(str.length() > 4){
				if(str.startsWith("http", 0)){
				}else{
					str = myWebBase + str;
				}
				newitem.pic4 = str;
			}
			buf.setLength(0);
			this.pic4 = false;
		}else if(item && localName.equals("pic4big")){
			String str = buf.toString().trim();
			if(str.length() > 4){
				if(str.startsWith("http", 0)){
				}else{
					str = myWebBase + str;
				}
				newitem.pic4big = str;
			}
			buf.setLength(0);
			this.pic4big = false;
		}else if(item && localName.equals("pic5")){
			String str = buf.toString().trim();
			if(str.length() > 4){
				if(str.startsWith("http", 0)){
				}else{
					str = myWebBase + str;
				}
				newitem.pic5 = str;
			}
			buf.setLength(0);
			this.pic5 = false;
		}else if(item && localName.equals("pic5big")){
			// A tag such as pic6 has no branch and falls to the final else, which discards its
			// text.
			String str = buf.toString().trim();
			if(str.length() > 4){
				if(str.startsWith("http", 0)){
				}else{
					str = myWebBase + str;
				}
				newitem.pic5big = str;
			}
			buf.setLength(0);
			this.pic5big = false;
		}else if(item && localName.equals("status")){
			// Same rule as the other numeric children: blank text is skipped, and anything else
			// must parse as an int.
			if(null != buf && buf.toString().trim().length() > 0){
				newitem.status = Integer.parseInt(buf.toString().trim());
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

/*
 * Builds a list of InfoFans objects from the SAX events of an XML document, one per <item>. Each
 * record pairs idol fields with fan fields, plus an id, type, time and status. Text is gathered in
 * one buffer while inside an item and converted when each child closes, after which the buffer is
 * emptied. startDocument creates the list anew, and getParsedData hands it out once parsing has
 * ended.
 */
package com.teldenex.func;

import com.teldenex.data.InfoFans;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HandlerFans extends DefaultHandler{
	// ===========================================================
	// Fields
	// ===========================================================
	private boolean in_mainTitle = false;
	/**
	 * Set by <item> and cleared by </item>. While it is false, child tags are ignored and no text
	 * is buffered.
	 */
	private boolean in_item = false;
	private boolean in_id = false;
	private boolean in_type = false;
	private boolean in_ididol = false;
	private boolean in_nameidol = false;
	private boolean in_picidol = false;
	private boolean in_picidolbig = false;
	private boolean in_idfans = false;
	private boolean in_namefans = false;
	private boolean in_picfans = false;
	private boolean in_picfansbig = false;
	private boolean in_time = false;
	private boolean in_status = false;
	
	private String title = "";

	private ArrayList<InfoFans> li;
	private InfoFans fans;
	/**
	 * Shared by every field. endElement empties it after each child it handles, so a field reads
	 * only its own text plus surrounding whitespace, which trim() then removes.
	 */
	private StringBuffer buf = new StringBuffer();
	private String myWebBase;
	
	public ArrayList<InfoFans> getParsedData() {return li;}
	public String getRssTitle() {return title;}
	/**
	 * Needed before parsing whenever items carry picture paths that do not begin with "http".
	 */
	public void setWebBase(String webBase){myWebBase = webBase;}

	// ===========================================================
	// Methods
	// ===========================================================
	@Override
	public void startDocument() throws SAXException
	{
		li = new ArrayList<InfoFans>();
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
		if (localName.equals("item"))
		{
			this.in_item = true;
			// Created when an item opens and added to the list only at its closing tag, so a
			// record whose closing tag never arrives is not stored.
			fans = new InfoFans();
		}else if(in_item && localName.equals("id")){
			this.in_id = true;
		}else if(in_item && localName.equals("type")){
			this.in_type = true;
		}else if(in_item && localName.equals("ididol")){
			this.in_ididol = true;
		}else if(in_item && localName.equals("nameidol")){
			this.in_nameidol = true;
		}else if(in_item && localName.equals("picidol")){
			this.in_picidol = true;
		}else if(in_item && localName.equals("picidolbig")){
			this.in_picidolbig = true;
		}else if(in_item && localName.equals("idfans")){
			this.in_idfans = true;
		}else if(in_item && localName.equals("namefans")){
			this.in_namefans = true;
		}else if(in_item && localName.equals("picfans")){
			this.in_picfans = true;
		}else if(in_item && localName.equals("picfansbig")){
			this.in_picfansbig = true;
		}else if(in_item && localName.equals("time")){
			this.in_time = true;
		}else if(in_item && localName.equals("status")){
			this.in_status = true;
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
			this.in_item = false;
			// startElement replaces fans with a new object for the next item, so each list entry
			// is a distinct object.
			li.add(fans);
		}else if(in_item && localName.equals("id")){
			if(null != buf && buf.toString().trim().length() > 0){
				fans.id = Integer.parseInt(buf.toString().trim());
			}
			buf.setLength(0);
			this.in_id = false;
		}else if(in_item && localName.equals("type")){
			if(null != buf && buf.toString().trim().length() > 0){
				fans.type = Integer.parseInt(buf.toString().trim());
			}
			buf.setLength(0);
			this.in_type = false;
		}else if(in_item && localName.equals("ididol")){
			// Blank numeric text keeps the default: <ididol> </ididol> trims to length 0 and is
			// skipped, while "12" is stored as 12; non-numeric text throws NumberFormatException
			// out of the parse.
			if(null != buf && buf.toString().trim().length() > 0){
				fans.ididol = Integer.parseInt(buf.toString().trim());
			}
			buf.setLength(0);
			this.in_ididol = false;
		}else if(in_item && localName.equals("nameidol")){
			// Names are stored even when empty, unlike the picture branches, which skip short
			// text.
			fans.nameidol = buf.toString().trim();
			buf.setLength(0);
			this.in_nameidol = false;
		}else if(in_item && localName.equals("picidol")){
			String str = buf.toString().trim();
			// Example: "up/p.png" is 8 long and does not begin with "http", so picidol becomes the
			// web base plus up/p.png. A value beginning with "http" is stored unchanged, and one
			// of 4 characters or fewer is not stored at all.
			if(str.length() > 4){
				if(str.startsWith("http", 0)){
				}else{
					str = myWebBase + str;
				}
				fans.picidol = str;
			}
			buf.setLength(0);
			this.in_picidol = false;
		}else if(in_item && localName.equals("picidolbig")){
			String str = buf.toString().trim();
			if(str.length() > 4){
				if(str.startsWith("http", 0)){
				}else{
					str = myWebBase + str;
				}
				fans.picidolbig = str;
			}
			buf.setLength(0);
			this.in_picidolbig = false;
		}else if(in_item && localName.equals("idfans")){
			if(null != buf && buf.toString().trim().length() > 0){
				fans.idfans = Integer.parseInt(buf.toString().trim());
			}
			buf.setLength(0);
			this.in_idfans = false;
		}else if(in_item && localName.equals("namefans")){
			fans.namefans = buf.toString().trim();
			buf.setLength(0);
			this.in_namefans = false;
		}else if(in_item && localName.equals("picfans")){
			String str = buf.toString().trim();
			if(str.length() > 4){
				if(str.startsWith("http", 0)){
				}else{
					str = myWebBase + str;
				}
				fans.picfans = str;
			}
			buf.setLength(0);
			this.in_picfans = false;
		}else if(in_item && localName.equals("picfansbig")){
			// The large fan picture follows the same rule independently, so picfans may be set
			// while picfansbig is not.
			String str = buf.toString().trim();
			if(str.length() > 4){
				if(str.startsWith("http", 0)){
				}else{
					str = myWebBase + str;
				}
				fans.picfansbig = str;
			}
			buf.setLength(0);
			this.in_picfansbig = false;
		}else if(in_item && localName.equals("time")){
			if(null != buf && buf.toString().trim().length() > 0){
				fans.time = Integer.parseInt(buf.toString().trim());
			}
			buf.setLength(0);
			this.in_time = false;
		}else if(in_item && localName.equals("status")){
			if(null != buf && buf.toString().trim().length() > 0){
				fans.status = Integer.parseInt(buf.toString().trim());
			}
			buf.setLength(0);
			this.in_status = false;
		}else if(in_item){
			// A child this handler does not read is dropped with its text.
			buf.setLength(0);
		}
	}

	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public void characters(char[] ch, int start, int length)
	{
		if(this.in_item || this.in_mainTitle)
			buf.append(ch, start, length);
	}
}

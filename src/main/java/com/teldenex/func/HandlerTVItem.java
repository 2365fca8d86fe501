package com.teldenex.func;

import com.teldenex.data.InfoTVItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one InfoTVItem for each <item> element from the text of its known child elements. Element
 * names are matched against localName, so the parser must report local names (be namespace-aware),
 * or none of them will match.
 */
public class HandlerTVItem extends DefaultHandler {
	/** Sometimes, you need to keep track of where in the XML document you are.*/
	private boolean mainTitle = false;
	private boolean item = false;
	private boolean id = false;
	private boolean name = false;
	private boolean time = false;
	private boolean number = false;
	private boolean abstr = false;
	private boolean idtv = false;
	private boolean idshow = false;
	private boolean iditem = false;
	private boolean status = false;
	
	private ArrayList<InfoTVItem> li;
	private InfoTVItem newitem;
	private String title = "";

	/**
	 * Holds the text of the child element being read. It is cleared after each child closes,
	 * so each field sees only its own text plus the whitespace around it, which trim removes.
	 */
	private StringBuffer buf = new StringBuffer();
    
	/**
	 * Null until startDocument has run. After that, it is the same list the handler keeps adding
	 * to.
	 */
	public ArrayList<InfoTVItem> getParsedData() {
	    return li;
	}
	
	public String getRssTitle() {
	    return title;
	}
	
	private String myWebBase;
	public void setWebBase(String webBase) {
		myWebBase = webBase;
	}

	/**
	 * Creates a new list for each document, so reusing the handler does not carry items over. The
	 * buffer and flags are not reset here.
	 */
	@Override
	public void startDocument() throws SAXException {
		// Do your initialization here
	    li = new ArrayList<InfoTVItem>();
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, 
                                 Attributes atts) throws SAXException {
		// If the current element is an <item>, time to create a
		// new object
		if (localName.equals("item")) { 
			// Each <item> gets a new object, so a field missing from one item keeps InfoTVItem's
			// own default rather than the previous item's value.
			item = true;
			newitem = new InfoTVItem();
		} else if (item && localName.equals("id")) {
			id = true;
		} else if (item && localName.equals("name")) {
			name = true;
		} else if (item && localName.equals("time")) {
			time = true;
		} else if (item && localName.equals("number")) {
			number = true;
		} else if (item && localName.equals("abstr")) {
			abstr = true;
		} else if (item && localName.equals("idtv")) {
			idtv = true;
		} else if (item && localName.equals("idshow")) {
			idshow = true;
		} else if (item && localName.equals("iditem")) {
			iditem = true;
		} else if (item && localName.equals("status")) {
			status = true;
		}
	}

	@Override
	public void endElement(String namespaceURI, 
	                        String localName, 
	                        String qName) throws SAXException {
		// If we're at the end of an <item> we've got a whole item
		// so let's add it to our list
		if (localName.equals("item")) {
			item = false;
			// The item is added only on its closing tag. If parsing stops partway through an item,
			// that item is not in the list.
			li.add(newitem);
		} else if (item && localName.equals("id")) {
	        // Empty or whitespace-only text leaves the field unchanged. Text that is not a decimal
	        // int, or lies outside int range, throws NumberFormatException out of endElement. The
	        // same rule applies to every int field below.
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	newitem.id = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	                
	        id = false;
		} else if (item && localName.equals("name")) {
			// Text fields are always assigned, so an empty element stores an empty string.
			newitem.name = buf.toString().trim();
			buf.setLength(0);
			name = false;
		} else if (item && localName.equals("time")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	newitem.time = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	                
	        time = false;
		} else if (item && localName.equals("number")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	newitem.number = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	                
	        number = false;
		} else if (item && localName.equals("abstr")) {
			newitem.abstr = buf.toString().trim();
			buf.setLength(0);
			abstr = false;
		} else if (item && localName.equals("idtv")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	newitem.idtv = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	                
	        idtv = false;
		} else if (item && localName.equals("idshow")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	newitem.idshow = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	                
	        idshow = false;
		} else if (item && localName.equals("iditem")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	newitem.iditem = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	                
	        iditem = false;
		} else if (item && localName.equals("status")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	newitem.status = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	                
	        status = false;
		} else if (item) {
	        // A child this handler does not read is dropped with its text.
	        buf.setLength(0);
		}
	}

	@Override
	public void characters(char[] ch, 
	                        int start, 
	                        int length) {
		// The SAX parser doesn't guarantee that all of the character data
		// inside an element will be sent as a single call to this method,
		// so the data is collected in a buffer.
		if (item || mainTitle) {
			// Text outside an <item> is dropped, so whitespace between items never reaches the
			// buffer.
			buf.append(ch, start, length);
		}
	}

}

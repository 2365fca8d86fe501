/*
 * Builds a list of InfoTV objects from a SAX-parsed XML document, one for each <item> element.
 * Text inside an item is collected in a shared buffer and, at each child's closing tag, is turned
 * into one field. id, disporder and status are parsed as ints, name, link and abstr are stored as
 * trimmed strings, and logo becomes an address using the base from setWebBase. Call setWebBase
 * before parsing and getParsedData afterwards.
 */
package com.teldenex.func;

import com.teldenex.data.InfoTV;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HandlerTV extends DefaultHandler {
	  // ===========================================================
	  // Fields
	  // ===========================================================

	  private boolean mainTitle = false;
	  /**
	   * Controls both text capture in characters and field assignment in endElement. It is true
	   * only between <item> and </item>.
	   */
	  private boolean item = false;
	  private boolean id = false;
	  private boolean name = false;
	  private boolean logo = false;
	  private boolean link = false;
	  private boolean abstr = false;
	  private boolean disporder = false;
	  private boolean status = false;


	  /**
	   * Created in startDocument, so it is null before any parse and fresh for each one.
	   */
	  private ArrayList<InfoTV> li;
	  private InfoTV newitem;
	  private String title = "";
	  private StringBuffer buf = new StringBuffer();
	  /**
	   * Added in front of a relative logo path by plain concatenation, with no separator inserted.
	   */
	  private String myWebBase;

	  // ===========================================================
	  // Getter & Setter
	  // ===========================================================

	  public ArrayList<InfoTV> getParsedData() {
	    return li;
	  }

	  public String getRssTitle(){
	    return title;
	  }
	  
	  public void setWebBase(String web) {
		myWebBase = web;
  	  }

	  // ===========================================================
	  // Methods
	  // ===========================================================
	  @Override
	  public void startDocument() throws SAXException {
	    this.li = new ArrayList<InfoTV>();

	  }

	  @Override
	  public void endDocument() throws SAXException {
	    // Nothing to do
	  }

	  /** Gets be called on opening tags like:
	   * <tag>
	   * Can provide attribute(s), when xml was like:
	   * <tag attribute="attributeValue">*/
	  @Override
	  public void startElement(String namespaceURI, String localName,
	              String qName, Attributes atts) throws SAXException {
		  if (localName.equals("item")) {
		      this.item = true;
		      // The previous InfoTV has already been added when its </item> closed, so replacing
		      // it here loses nothing for well-formed flat items.
		      newitem = new InfoTV();
		    }else if (this.item && localName.equals("id")) {
		      this.id = true;
		    }else if (this.item && localName.equals("name")) {
		      this.name = true;
		    }else if (this.item && localName.equals("logo")) {
		      this.logo = true;
		    }else if (this.item && localName.equals("link")) {
		      this.link = true;
		    }else if (this.item && localName.equals("abstr")) {
		      this.abstr = true;
		    }else if (this.item && localName.equals("disporder")) {
		      this.disporder = true;
		    }else if (this.item && localName.equals("status")) {
		      this.status = true;
		    }
	  } // end of startElement method

	  @Override
	  public void endElement(String namespaceURI, String localName, String qName)
	                                                  throws SAXException {

		  if (localName.equals("item")) {
			  item = false;
			  li.add(newitem);
		  }else if (item && localName.equals("id")) {
			  if (null != buf && buf.toString().trim().length() > 0) {
				  newitem.id = Integer.parseInt(buf.toString().trim());
			  }
			  buf.setLength(0);
			  id = false;
		  }else if (item && localName.equals("name")) {
			  	newitem.name = buf.toString().trim();
			  	buf.setLength(0);
			  	name = false;
		  }else if (item && localName.equals("logo")) {
			  // A logo of four characters or fewer leaves the field unset. A longer relative path
			  // such as "/l/a.png" becomes myWebBase + "/l/a.png", while one starting with "http"
			  // is kept as is.
			  String u = buf.toString().trim();
				if (u.length() > 4) {
					if (!u.startsWith("http", 0))
						u = myWebBase + u;
					newitem.logo = u;
				}
			  buf.setLength(0);
			  logo = false;
		  }else if (item && localName.equals("link")) {
			  	// link is stored as written after trimming, with no base added, unlike logo.
			  	newitem.link = buf.toString().trim();
			  	buf.setLength(0);
			  	link = false;
		  }else if (item && localName.equals("abstr")) {
			  	newitem.abstr = buf.toString().trim();
			  	buf.setLength(0);
			  	abstr = false;
		  }else if (item && localName.equals("disporder")) {
			  if (null != buf && buf.toString().trim().length() > 0) {
				  // Blank text keeps the prior value. Non-integer text throws
				  // NumberFormatException and ends the parse.
				  newitem.disporder = Integer.parseInt(buf.toString().trim());
			  }
			  buf.setLength(0);
			  disporder = false;
		  }else if (item && localName.equals("status")) {
			  if (null != buf && buf.toString().trim().length() > 0) {
				  newitem.status = Integer.parseInt(buf.toString().trim());
			  }
			  buf.setLength(0);
			  status = false;
		  }else if (item) {
			  // A child this handler does not read is dropped with its text.
			  buf.setLength(0);
		  }

	  }

	  /** Gets be called on the following structure:
	   * <tag>characters</tag> */
	    @Override
	    public void characters(char ch[], int start, int length) {
	      // Only text inside an item, or under the mainTitle flag, is gathered; whitespace between
	      // children is later removed by trim.
	      if (this.item || this.mainTitle) {
        buf.append(ch, start, length);
      }
    }
}

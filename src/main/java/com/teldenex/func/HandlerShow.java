/*
 * Builds a list of InfoShow objects from the <item> elements of an XML document that a SAX parser
 * feeds to this handler. Each <item> start creates a new InfoShow, and characters collects the
 * item's text into a shared buffer. At each child's closing tag, endElement converts that text
 * into one field and empties the buffer. Integer children go through Integer.parseInt and idsina
 * through Double.parseDouble, descriptive fields such as name, year and abstr stay as trimmed
 * strings, and the poster and five picture pairs become full addresses using the base from
 * setWebBase. The list is created at startDocument and read afterwards through getParsedData.
 */
package com.teldenex.func;

import com.teldenex.data.InfoShow;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HandlerShow extends DefaultHandler {
	  // ===========================================================
	  // Fields
	  // ===========================================================

	  private boolean mainTitle = false;
	  /**
	   * Marks that the parser is inside an <item>. It lets characters keep text and lets
	   * endElement match child names, so children outside an item are ignored.
	   */
	  private boolean item = false;
	  private boolean id = false;
	  private boolean idsina = false;
	  private boolean idqqweibo = false;
	  private boolean name = false;
	  private boolean guide = false;
	  private boolean role = false;
	  private boolean type = false;
	  private boolean typecode = false;
	  private boolean numberfans = false;
	  private boolean year = false;
	  private boolean abstr = false;
	  private boolean poster = false;
	  private boolean posterbig = false;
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


	  /**
	   * Replaced by startDocument on every parse, so it is null until a document starts and never
	   * mixes items from two documents.
	   */
	  private ArrayList<InfoShow> li;
	  /**
	   * The item being filled, replaced at each <item> start and appended to li at its end.
	   */
	  private InfoShow show;
	  private String title = "";
	  /**
	   * One buffer serves every child, so each child's branch in endElement must empty it, or its
	   * text would be glued to the next value.
	   */
	  private StringBuffer buf = new StringBuffer();
	  /**
	   * No separator is added between base and path: a base of "img/" with "a.jpg" gives
	   * "img/a.jpg", while a base of "img" gives "imga.jpg".
	   */
	  private String myWebBase;


	  // ===========================================================
	  // Getter & Setter
	  // ===========================================================

	  public ArrayList<InfoShow> getParsedData() {
	    return li;
	  }

	  public String getRssTitle(){
	    return title;
	  }
	  
	  /**
	   * Call this before parsing. Otherwise relative paths are prefixed with the text null.
	   */
	  public void setWebBase(String web) {
		myWebBase = web;
	  }


	  // ===========================================================
	  // Methods
	  // ===========================================================
	  @Override
	  public void startDocument() throws SAXException {
	    this.li = new ArrayList<InfoShow>();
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
		  // Any <item>, however deeply nested, starts a new InfoShow, and an unfinished one is
		  // dropped without being added.
		  if (localName.equals("item")) {
		      this.item = true;
		      show = new InfoShow();
		    }else if (this.item && localName.equals("id")) {
		      this.id = true;
		    }else if (this.item && localName.equals("idsina")) {
		      this.idsina = true;
		    }else if (this.item && localName.equals("idqqweibo")) {
		      this.idqqweibo = true;
		    }else if (this.item && localName.equals("name")) {
		      this.name = true;
		    }else if (this.item && localName.equals("guide")) {
		      this.guide = true;
		    }else if (this.item && localName.equals("role")) {
		      this.role = true;
		    }else if (this.item && localName.equals("type")) {
		      this.type = true;
		    }else if (this.item && localName.equals("typecode")) {
		      this.typecode = true;
		    }else if (this.item && localName.equals("numberfans")) {
		      this.numberfans = true;
		    }else if (this.item && localName.equals("year")) {
		      this.year = true;
		    }else if (this.item && localName.equals("abstr")) {
		      this.abstr = true;
		    }else if (this.item && localName.equals("poster")) {
		      this.poster = true;
		    }else if (this.item && localName.equals("posterbig")) {
		      this.posterbig = true;
		    }else if (this.item && localName.equals("pic1")) {
		      this.pic1 = true;
		    }else if (this.item && localName.equals("pic1big")) {
		      this.pic1big = true;
		    }else if (this.item && localName.equals("pic2")) {
		      this.pic2 = true;
		    }else if (this.item && localName.equals("pic2big")) {
		      this.pic2big = true;
		    }else if (this.item && localName.equals("pic3")) {
		      this.pic3 = true;
		    }else if (this.item && localName.equals("pic3big")) {
		      this.pic3big = true;
		    }else if (this.item && localName.equals("pic4")) {
		      this.pic4 = true;
		    }else if (this.item && localName.equals("pic4big")) {
		      this.pic4big = true;
		    }else if (this.item && localName.equals("pic5")) {
		      this.pic5 = true;
		    }else if (this.item && localName.equals("pic5big")) {
		      this.pic5big = true;
		    }else if (this.item && localName.equals("status")) {
		      this.status = true;
		    }
	  } // end of startElement method

	  @Override
	  public void endElement(String namespaceURI, String localName, String qName)
	                                                  throws SAXException {

		  if (localName.equals("item")) {
			  item = false;
			  // Items are appended in document order, so list positions follow the order of the
			  // <item> elements.
			  li.add(show);
		  }else if (item && localName.equals("id")) {
			  // Blank text leaves id as InfoShow set it. Non-integer text throws
			  // NumberFormatException, which ends the whole parse.
			  if (null != buf && buf.toString().trim().length() > 0) {
				  show.id = Integer.parseInt(buf.toString().trim());
			  }
			  buf.setLength(0);
			  id = false;
		  }else if (item && localName.equals("idsina")) {
			  if (null != buf && buf.toString().trim().length() > 0) {
				  // Parsed as a double, so values too large for an int, such as "12345678901", are
				  // accepted, and so is a form like "1e3", which gives 1000.0.
				  show.idsina = Double.parseDouble(buf.toString().trim());
			  }
			  buf.setLength(0);
			  idsina = false;
		  }else if (item && localName.equals("idqqweibo")) {
			  	// Kept as raw trimmed text with no parsing, so any characters are accepted and an
			  	// empty element stores an empty string.
			  	show.idqqweibo = buf.toString().trim();
			  	buf.setLength(0);
			  	idqqweibo = false;
		  }else if (item && localName.equals("name")) {
			  	show.name = buf.toString().trim();
			  	buf.setLength(0);
			  	name = false;
		  }else if (item && localName.equals("guide")) {
			  	show.guide = buf.toString().trim();
			  	buf.setLength(0);
			  	guide = false;
		  }else if (item && localName.equals("role")) {
			  	show.role = buf.toString().trim();
			  	buf.setLength(0);
			  	role = false;
		  }else if (item && localName.equals("type")) {
			  	show.type = buf.toString().trim();
			  	buf.setLength(0);
			  	type = false;
		  }else if (item && localName.equals("typecode")) {
			  if (null != buf && buf.toString().trim().length() > 0) {
				  show.typecode = Integer.parseInt(buf.toString().trim());
			  }
			  buf.setLength(0);
			  typecode = false;
		  }else if (item && localName.equals("numberfans")) {
			  if (null != buf && buf.toString().trim().length() > 0) {
				  // Must fit in an int. A count above 2147483647 or with a decimal point throws
				  // NumberFormatException.
				  show.numberfans = Integer.parseInt(buf.toString().trim());
			  }
			  buf.setLength(0);
			  numberfans = false;
		  }else if (item && localName.equals("year")) {
			  	// year is stored as a string, so a value like "2010-2012" is kept unchanged rather
			  	// than rejected.
			  	show.year = buf.toString().trim();
			  	buf.setLength(0);
			  	year = false;
		  }else if (item && localName.equals("abstr")) {
			  	show.abstr = buf.toString().trim();
			  	buf.setLength(0);
			  	abstr = false;
		  }else if (item && localName.equals("poster")) {
			  String p = buf.toString().trim();
				// Four characters or fewer means no poster: "a.jp" leaves poster unset, while
				// "/p/a.jpg" becomes myWebBase + "/p/a.jpg".
				if (p.length() > 4) {
					// Only a lowercase "http" start counts as absolute, which covers https as
					// well. Any other value gets the base in front.
					if (!p.startsWith("http", 0))
						p = myWebBase + p;
				  show.poster = p;
				}
			  buf.setLength(0);
			  poster = false;
		  }else if (item && localName.equals("posterbig")) {
			  String pb = buf.toString().trim();
				if (pb.length() > 4) {
				  if (!pb.startsWith("http", 0))
					  pb = myWebBase + pb;
				  show.posterbig = pb;
				}
			  buf.setLength(0);
			  posterbig = false;
		  }else if (item && localName.equals("pic1")) {
			  // pic1 through pic5 and their big versions each follow these rules on their own, so
			  // a missing big image leaves only that one field unset.
			  String p = buf.toString().trim();
				if (p.length() > 4) {
					if (!p.startsWith("http", 0))
						p = myWebBase + p;
				  show.pic1 = p;
				}
			  buf.setLength(0);
			  pic1 = false;
		  }else if (item && localName.equals("pic1big")) {
			  String b = buf.toString().trim();
				if (b.length() > 4) {
				  if (!b.startsWith("http", 0))
					  b = myWebBase + b;
				  show.pic1big = b;
				}	
			  buf.setLength(0);
			  pic1big = false;
		  }else if (item && localName.equals("pic2")) {
			  String p = buf.toString().trim();
				if (p.length() > 4) {
				  if (!p.startsWith("http", 0))
					  p = myWebBase + p;
				  show.pic2 = p;
				}
			  buf.setLength(0);
			  pic2 = false;
		  }else if (item && localName.equals("pic2big")) {
			  String b = buf.toString().trim();
				if (b.length() > 4) {
				  if (!b.startsWith("http", 0))
					  b = myWebBase + b;
				  show.pic2big = b;
				}
			  buf.setLength(0);
			  pic2big = false;
		  }else if (item && localName.equals("pic3")) {
			  String p = buf.toString().trim();
				if (p.length() > 4) {
				  if (!p.startsWith("http", 0))
					  p = myWebBase + p;
				  show.pic3 = p;
				}
			  buf.setLength(0);
			  pic3 = false;
		  }else if (item && localName.equals("pic3big")) {
			  String b = buf.toString().trim();
				if (b.length() > 4) {
				  if (!b.startsWith("http", 0))
					  b = myWebBase + b;
				  show.pic3big = b;
				}
			  buf.setLength(0);
			  pic3big = false;
		  }else if (item && localName.equals("pic4")) {
			  String p = buf.toString().trim();
				if (p.length() > 4) {
				  if (!p.startsWith("http", 0))
					  p = myWebBase + p;
				  show.pic4 = p;
				}
			  buf.setLength(0);
			  pic4 = false;
		  }else if (item && localName.equals("pic4big")) {
			  String b = buf.toString().trim();
				if (b.length() > 4) {
				  if (!b.startsWith("http", 0))
					  b = myWebBase + b;
				  show.pic4big = b;
				}
			  buf.setLength(0);
			  pic4big = false;
		  }else if (item && localName.equals("pic5")) {
			  String p = buf.toString().trim();
				if (p.length() > 4) {
				  if (!p.startsWith("http", 0))
					  p = myWebBase + p;
				  show.pic5 = p;
				}
			  buf.setLength(0);
			  pic5 = false;
		  }else if (item && localName.equals("pic5big")) {
			  String b = buf.toString().trim();
				if (b.length() > 4) {
				  if (!b.startsWith("http", 0))
					  b = myWebBase + b;
				  show.pic5big = b;
				}
			  buf.setLength(0);
			  pic5big = false;
		  }else if (item && localName.equals("status")) {
			  if (null != buf && buf.toString().trim().length() > 0) {
				  // Same rule as id: blank leaves the prior value, and non-numeric text throws.
				  show.status = Integer.parseInt(buf.toString().trim());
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
      // Text outside an item (and outside the mainTitle flag) is discarded before it can reach
      // buf.
      if (this.item || this.mainTitle) {
        buf.append(ch, start, length);
      }
    }
}

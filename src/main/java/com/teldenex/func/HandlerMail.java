/*
 * Collects every <item> element of an XML document into an InfoMail, one object per item, as a SAX
 * parser runs the document through this handler. startDocument makes a new list and startElement
 * opens a new InfoMail for each <item>. While inside an item, characters gathers text into the
 * shared buffer, and endElement turns that text into one field and empties the buffer. Numeric
 * children are parsed as int, names and message text are kept as trimmed strings, and picture and
 * voice paths that are not absolute get the base from setWebBase in front. Call setWebBase before
 * parsing and getParsedData after it.
 */
package com.teldenex.func;

import com.teldenex.data.InfoMail;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HandlerMail extends DefaultHandler {
	  // ===========================================================
	  // Fields
	  // ===========================================================

	  private boolean in_mainTitle = false;
	  /**
	   * Set at <item> and cleared at </item>. While it is true, characters keeps text and
	   * endElement matches child names, so children outside any item change nothing.
	   */
	  private boolean in_item = false;
	  private boolean in_id = false;
	  private boolean in_idrec = false;
	  private boolean in_namerec = false;
	  private boolean in_picrec = false;
	  private boolean in_picbigrec = false;
	  private boolean in_idsend = false;
	  private boolean in_namesend = false;
	  private boolean in_picsend = false;
	  private boolean in_picbigsend = false;
	  private boolean in_time = false;

	  private boolean in_voicelength = false;
	  private boolean in_voicepath = false;

	  private boolean in_pic = false;
	  private boolean in_picbig = false;
	  private boolean in_text = false;
	  private boolean in_checked = false;
	  private boolean in_status = false;


	  /**
	   * Made anew in startDocument, so it is null before the first parse, and a reused handler
	   * returns a separate list for each parse.
	   */
	  private ArrayList<InfoMail> li;
	  /**
	   * The item being filled. It is replaced at each <item> and added to li when that item
	   * closes.
	   */
	  private InfoMail mail;
	  private String title = "";
	  /**
	   * SAX may split one element's text across several characters calls, so the text is collected
	   * here and read only at the closing tag. Whitespace between tags also lands here, but the
	   * trim in endElement removes it.
	   */
	  private StringBuffer buf = new StringBuffer();
	  /**
	   * Placed in front of relative media paths with plain concatenation, so a null base would
	   * become the text null at the start of the path.
	   */
	  private String myWebBase;

	  // ===========================================================
	  // Getter & Setter
	  // ===========================================================

	  public ArrayList<InfoMail> getParsedData() {
	    return li;
	  }

	  public String getRssTitle(){
	    return title;
	  }
	  
	  /**
	   * Must run before parsing, because endElement reads the base while it builds each path.
	   */
	  public void setWebBase(String web) {
		myWebBase = web;
  	  }

	  // ===========================================================
	  // Methods
	  // ===========================================================
	  @Override
	  public void startDocument() throws SAXException {
	    this.li = new ArrayList<InfoMail>();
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
	    // There is no in_item test on this branch, so an <item> at any depth starts a fresh
	    // InfoMail and the one being filled is dropped.
	    if (localName.equals("item")) {
	      this.in_item = true;
	      mail = new InfoMail();
	    }else if (this.in_item && localName.equals("id")) {
	      this.in_id = true;
	    }else if (this.in_item && localName.equals("idrec")) {
	      this.in_idrec = true;
	    }else if (this.in_item && localName.equals("namerec")) {
	      this.in_namerec = true;
	    }else if (this.in_item && localName.equals("picrec")) {
	      this.in_picrec = true;
	    }else if (this.in_item && localName.equals("picbigrec")) {
	      this.in_picbigrec = true;
	    }else if (this.in_item && localName.equals("idsend")) {
	      this.in_idsend = true;
	    }else if (this.in_item && localName.equals("namesend")) {
	      this.in_namesend = true;
	    }else if (this.in_item && localName.equals("picsend")) {
	      this.in_picsend = true;
	    }else if (this.in_item && localName.equals("picbigsend")) {
	      this.in_picbigsend = true;
	    }else if (this.in_item && localName.equals("time")) {
	      this.in_time = true;
	    }else if (this.in_item && localName.equals("voicelength")) {
	      this.in_voicelength = true;
	    }else if (this.in_item && localName.equals("voicepath")) {
	      this.in_voicepath = true;
	    }else if (this.in_item && localName.equals("pic")) {
	      this.in_pic = true;
	    }else if (this.in_item && localName.equals("picbig")) {
	      this.in_picbig = true;
	    }else if (this.in_item && localName.equals("text")) {
	      this.in_text = true;
	    }else if (this.in_item && localName.equals("checked")) {
	      this.in_checked = true;
	    }else if (this.in_item && localName.equals("status")) {
	      this.in_status = true;
	    }
	  } // end of startElement method

	  @Override
	  public void endElement(String namespaceURI, String localName, String qName)
	                                                  throws SAXException {

		  if (localName.equals("item")) {
			  in_item = false;
			  // Whitespace left in buf after the last child is not cleared here, but the next
			  // item's first child trims it away.
			  li.add(mail);
		  }else if (in_item && localName.equals("id")) {
			  // Blank text leaves id as InfoMail set it. Text that is not a whole number makes
			  // Integer.parseInt throw NumberFormatException, which stops the parse.
			  if (null != buf && buf.toString().trim().length() > 0) {
				  mail.id = Integer.parseInt(buf.toString().trim());
			  }
			  // Emptying the buffer here keeps this child's text from running into the next
			  // child's value.
			  buf.setLength(0);
			  in_id = false;
		  }else if (in_item && localName.equals("idrec")) {
			  if (null != buf && buf.toString().trim().length() > 0) {
				  mail.idrec = Integer.parseInt(buf.toString().trim());
			  }
			  buf.setLength(0);
			  in_idrec = false;
		  }else if (in_item && localName.equals("namerec")) {
			  	// Text fields are assigned even when empty, while numeric and path fields are left
			  	// untouched in that case.
			  	mail.namerec = buf.toString().trim();
			  	buf.setLength(0);
			  	in_namerec = false;
		  }else if (in_item && localName.equals("picrec")) {
			  String u = buf.toString().trim();
				// A path of four characters or fewer counts as absent and leaves picrec unset. For
				// example, "x.pn" is skipped, while "/a/x.png" becomes myWebBase + "/a/x.png".
				if (u.length() > 4) {
					// The test is case-sensitive. Both http and https addresses are kept as they
					// are, but one starting with "HTTP" still gets the base added.
					if (!u.startsWith("http", 0))
						u = myWebBase + u;
					mail.picrec = u;
				}
			  buf.setLength(0);
			  in_picrec = false;
		  }else if (in_item && localName.equals("picbigrec")) {
			  String b = buf.toString().trim();
				if (b.length() > 4) {
					if (!b.startsWith("http", 0))
						b = myWebBase + b;
					mail.picbigrec = b;
				}
			  buf.setLength(0);
			  in_picbigrec = false;
		  }else if (in_item && localName.equals("idsend")) {
			  if (null != buf && buf.toString().trim().length() > 0) {
				  mail.idsend = Integer.parseInt(buf.toString().trim());
			  }
			  buf.setLength(0);
			  in_idsend = false;
		  }else if (in_item && localName.equals("namesend")) {
			  	mail.namesend = buf.toString().trim();
			  	buf.setLength(0);
			  	in_namesend = false;
		  }else if (in_item && localName.equals("picsend")) {
			  String p = buf.toString().trim();
				if (p.length() > 4) {
					if (!p.startsWith("http", 0))
						p = myWebBase + p;
					mail.picsend = p;
				}
			  buf.setLength(0);
			  in_picsend = false;
		  }else if (in_item && localName.equals("picbigsend")) {
			  String b = buf.toString().trim();
				if (b.length() > 4) {
					if (!b.startsWith("http", 0))
						b = myWebBase + b;
					mail.picbigsend = b;
				}
			  buf.setLength(0);
			  in_picbigsend = false;
		  }else if (in_item && localName.equals("time")) {
			  if (null != buf && buf.toString().trim().length() > 0) {
				  mail.time = Integer.parseInt(buf.toString().trim());
			  }
			  buf.setLength(0);
			  in_time = false;
		  }else if (in_item && localName.equals("voicelength")) {
			  if (null != buf && buf.toString().trim().length() > 0) {
				  // A voice length over 2147483647 does not fit in an int and throws, just as
				  // non-numeric text does.
				  mail.voicelength = Integer.parseInt(buf.toString().trim());
			  }
			  buf.setLength(0);
			  in_voicelength = false;
		  }else if (in_item && localName.equals("voicepath")) {
			  // The voice file path follows the same length and prefix rules as the picture paths.
			  String vp = buf.toString().trim();
				if (vp.length() > 4) {
					if (!vp.startsWith("http", 0))
						vp = myWebBase + vp;
					mail.voicepath = vp;
				}
			  buf.setLength(0);
			  in_voicepath = false;
		  }else if (in_item && localName.equals("pic")) {
			  String p = buf.toString().trim();
				if (p.length() > 4) {
					if (!p.startsWith("http", 0))
						p = myWebBase + p;
					mail.pic = p;
				}
			  buf.setLength(0);
			  in_pic = false;
		  }else if (in_item && localName.equals("picbig")) {
			  String b = buf.toString().trim();
				if (b.length() > 4) {
					if (!b.startsWith("http", 0))
						b = myWebBase + b;
					mail.picbig = b;
				}
			  buf.setLength(0);
			  in_picbig = false;
		  }else if (in_item && localName.equals("text")) {
			  	mail.text = buf.toString().trim();
			  	buf.setLength(0);
			  	in_text = false;
		  }else if (in_item && localName.equals("checked")) {
			  if (null != buf && buf.toString().trim().length() > 0) {
				  mail.checked = Integer.parseInt(buf.toString().trim());
			  }
			  buf.setLength(0);
			  in_checked = false;
		  }else if (in_item && localName.equals("status")) {
			  if (null != buf && buf.toString().trim().length() > 0) {
				  mail.status = Integer.parseInt(buf.toString().trim());
			  }
			  buf.setLength(0);
			  in_status = false;
		  }else if (in_item) {
			  // A child this handler does not read is dropped with its text.
			  buf.setLength(0);
		  }

	  }

	  /** Gets be called on the following structure:
	   * <tag>characters</tag> */
	    @Override
	    public void characters(char ch[], int start, int length) {
	      // Text that is neither in an item nor under the flag in_mainTitle is dropped, so stray
	      // text outside items never reaches buf.
	      if (in_item || in_mainTitle) {
        buf.append(ch, start, length);
      }
    }
}

/*
 * Turns an XML feed into a list of InfoTopic objects by reacting to SAX callbacks. An item element
 * starts a new topic, the text of each known child is collected in buf by characters, and
 * endElement parses that text and stores it on the topic. Each field is filled by one of three
 * rules: integers or decimals parsed from non-blank text, plain strings stored as trimmed, or
 * media paths kept only when longer than four characters and prefixed with the web base unless
 * they start with http. The parser must call startDocument first, setWebBase should be called
 * before parsing, and getParsedData is read once parsing ends.
 */
package com.teldenex.func;

import com.teldenex.data.InfoTopic;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * All parse state lives in instance fields, so one instance can serve only one parse at a time.
 */
public class HandlerTopic extends DefaultHandler {
	/** Sometimes, you need to keep track of where in the XML document you are.*/
	private boolean in_mainTitle = false;
	
	/**
	 * True from an item's start tag to its end tag. Child element names are matched in
	 * startElement and endElement only while it is set, so same-named elements outside an item are
	 * ignored.
	 */
	private boolean in_item = false;
	/**
	 * Each flag below is set when its child opens and cleared when it closes. endElement picks the
	 * field to fill from the element name, not from these flags.
	 */
	private boolean in_id = false;
	private boolean in_idsina = false;
	private boolean in_idqqweibo = false;
	private boolean in_idshow = false;
	private boolean in_nameshow = false;
	private boolean in_picshow = false;
	private boolean in_picshowbig = false;
	private boolean in_iditem = false;
	private boolean in_numberitem = false;
	private boolean in_idtopic = false;
	private boolean in_idpub = false;
	private boolean in_namepub = false;
	private boolean in_titlepub = false;
	private boolean in_picpub = false;
	private boolean in_picpubbig = false;
	private boolean in_typetopic = false;
	private boolean in_text = false;
	private boolean in_time = false;
	private boolean in_pic = false;
	private boolean in_picbig = false;
	private boolean in_voicelength = false;
	private boolean in_voicepath = false;
	private boolean in_reply = false;
	private boolean in_timeupdate = false;
	private boolean in_longi = false;
	private boolean in_lati = false;
	private boolean in_initial = false;
	private boolean in_idreplytopic = false;
	private boolean in_idreplyuser = false;
	private boolean in_replyread = false;
	private boolean in_calculate = false;
	private boolean in_status = false;
	private boolean in_replyuser = false;
	private boolean in_replytext = false;
	private boolean in_replyvoicelength = false;
	private boolean in_replyvoicepath = false;
	private boolean in_replypic = false;
	private boolean in_replypicbig = false;
	private boolean in_recommend = false;
    
	
	/**
	 * Created in startDocument, so it is null until a parse begins. Topics are appended in the
	 * order their items close.
	 */
	private ArrayList<InfoTopic> li;
	/**
	 * The topic being filled. It is replaced at every item start tag, so each item gets its own
	 * object.
	 */
	private InfoTopic topic;
	private String title = "";

	/**
	 * Holds the text of the child element being read. It is cleared after each child closes,
	 * so each field sees only its own text plus the indentation around it, which trim removes.
	 */
	private StringBuffer buf = new StringBuffer();
    
	/**
	 * Returns the list itself, not a copy. A later parse with this handler builds a new list and
	 * leaves the one already returned unchanged.
	 */
	public ArrayList<InfoTopic> getParsedData() {
	    return li;
	}
	
	public String getRssTitle() {
	    return title;
	}
	
	/**
	 * Prefix for media paths that do not start with http. It must be set before parsing for
	 * relative paths to be resolved.
	 */
	private String myWebBase;
	public void setWebBase(String webBase) {
		myWebBase = webBase;
	}

	/**
	 * A fresh list per parse keeps the topics of one document separate from those of the next.
	 */
	@Override
	public void startDocument() throws SAXException {
		// Do your initialization here
	    li = new ArrayList<InfoTopic>();
	}

	@Override
	public void endDocument() throws SAXException {
	}

	/**
	 * Only the local name is compared and attributes are ignored, so a namespace prefix on an
	 * element does not change how it is handled.
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName, 
                                 Attributes atts) throws SAXException {
		// If the current element is an <item>, time to create a
		// new object
		if (localName.equals("item")) { 
			in_item = true;
			// Fields whose child element is absent keep whatever value a new InfoTopic starts
			// with.
			topic = new InfoTopic();
		} else if (in_item && localName.equals("id")) {
			in_id = true;
		} else if (in_item && localName.equals("idsina")) {
			in_idsina = true;
		} else if (in_item && localName.equals("idqqweibo")) {
			in_idqqweibo = true;
		} else if (in_item && localName.equals("idshow")) {
			in_idshow = true;
		} else if (in_item && localName.equals("nameshow")) {
			in_nameshow = true;
		} else if (in_item && localName.equals("picshow")) {
			in_picshow = true;
		} else if (in_item && localName.equals("picshowbig")) {
			in_picshowbig = true;
		} else if (in_item && localName.equals("iditem")) {
			in_iditem = true;
		} else if (in_item && localName.equals("numberitem")) {
			in_numberitem = true;
		} else if (in_item && localName.equals("idtopic")) {
			in_idtopic = true;
		} else if (in_item && localName.equals("idpub")) {
			in_idpub = true;
		} else if (in_item && localName.equals("namepub")) {
			in_namepub = true;
		} else if (in_item && localName.equals("titlepub")) {
			in_titlepub = true;
		} else if (in_item && localName.equals("picpub")) {
			in_picpub = true;
		} else if (in_item && localName.equals("picpubbig")) {
			in_picpubbig = true;
		} else if (in_item && localName.equals("typetopic")) {
			in_typetopic = true;
		} else if (in_item && localName.equals("text")) {
			in_text = true;
		} else if (in_item && localName.equals("time")) {
			in_time = true;
		} else if (in_item && localName.equals("pic")) {
			in_pic = true;
		} else if (in_item && localName.equals("picbig")) {
			in_picbig = true;
		} else if (in_item && localName.equals("voicelength")) {
			in_voicelength = true;
		} else if (in_item && localName.equals("voicepath")) {
			in_voicepath = true;
		} else if (in_item && localName.equals("reply")) {
			in_reply = true;
		} else if (in_item && localName.equals("timeupdate")) {
			in_timeupdate = true;
		} else if (in_item && localName.equals("longi")) {
			in_longi = true;
		} else if (in_item && localName.equals("lati")) {
			in_lati = true;
		} else if (in_item && localName.equals("initial")) {
			in_initial = true;
		} else if (in_item && localName.equals("idreplytopic")) {
			in_idreplytopic = true;
		} else if (in_item && localName.equals("idreplyuser")) {
			in_idreplyuser = true;
		} else if (in_item && localName.equals("replyread")) {
			in_replyread = true;
		} else if (in_item && localName.equals("calculate")) {
			in_calculate = true;
		} else if (in_item && localName.equals("status")) {
			in_status = true;
		} else if (in_item && localName.equals("replyuser")) {
			in_replyuser = true;
		} else if (in_item && localName.equals("replytext")) {
			in_replytext = true;
		} else if (in_item && localName.equals("replyvoicelength")) {
			in_replyvoicelength = true;
		} else if (in_item && localName.equals("replyvoicepath")) {
			in_replyvoicepath = true;
		} else if (in_item && localName.equals("replypic")) {
			in_replypic = true;
		} else if (in_item && localName.equals("replypicbig")) {
			in_replypicbig = true;
		} else if (in_item && localName.equals("recommend")) {
			in_recommend = true;
		}
	}

	/**
	 * Matches the closing element by name and writes the collected text to the matching field on
	 * topic, then empties buf for the next child.
	 */
	@Override
	public void endElement(String namespaceURI, 
	                        String localName, 
	                        String qName) throws SAXException {
		// If we're at the end of an <item> we've got a whole topic
		// so let's add it to our list
		if (localName.equals("item")) {
			// buf is not cleared here, so the whitespace after the last child stays and is joined
			// to the front of the next item's first child, where trim removes it.
			in_item = false;
			// The topic is added even when the item had no recognized children.
			li.add(topic);
		} else if (in_item && localName.equals("id")) {
	        // Blank text leaves the field unchanged. Other text must be a plain integer: "  42\n"
	        // trims to "42" and stores 42, while "4.2" makes parseInt throw NumberFormatException,
	        // which is unchecked and ends the parse.
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	topic.id = Integer.parseInt(buf.toString().trim());
	        }
	        // Clearing here keeps this child's text out of the next child's value.
	        buf.setLength(0);
	        in_id = false;
		} else if (in_item && localName.equals("idsina")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	// Parsed as a double, so forms such as "3.5" or "1e3" are accepted. Text that is
	        	// not a number throws and ends the parse.
	        	topic.idsina = Double.parseDouble(buf.toString().trim());
	        }
	        buf.setLength(0);
	        in_idsina = false;
		} else if (in_item && localName.equals("idqqweibo")) {
			// String fields have no blank check: an empty element stores an empty string and
			// replaces any earlier value.
			topic.idqqweibo = buf.toString().trim();
			buf.setLength(0);
			in_idqqweibo = false;
		} else if (in_item && localName.equals("idshow")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	topic.idshow = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	        in_idshow = false;
		} else if (in_item && localName.equals("nameshow")) {
			topic.nameshow = buf.toString().trim();
			buf.setLength(0);
			in_nameshow = false;
		} else if (in_item && localName.equals("picshow")) {
			// Media path rule. With a base B, "pics/a.jpg" becomes B followed by "pics/a.jpg", a
			// value that starts with http is kept as is, and "a.jp" (four characters) leaves the
			// field unchanged.
			String tmp_str = buf.toString().trim();
			if (tmp_str.length() > 4) {
				// Relative paths are resolved against the web base
				if (!tmp_str.startsWith("http", 0)) {
					tmp_str = myWebBase + tmp_str;
				}
				
				topic.picshow = tmp_str;
			}
			buf.setLength(0);
			in_picshow = false;
		} else if (in_item && localName.equals("picshowbig")) {
			String tmp_str = buf.toString().trim();
			if (tmp_str.length() > 4) {
				if (!tmp_str.startsWith("http", 0)) {
					tmp_str = myWebBase + tmp_str;
				}
				topic.picshowbig = tmp_str;
			}
			buf.setLength(0);
			in_picshowbig = false;
		} else if (in_item && localName.equals("iditem")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	topic.iditem = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	        in_iditem = false;
		} else if (in_item && localName.equals("numberitem")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	topic.numberitem = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	        in_numberitem = false;
		} else if (in_item && localName.equals("idtopic")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	topic.idtopic = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	        in_idtopic = false;
		} else if (in_item && localName.equals("idpub")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	topic.idpub = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	        in_idpub = false;
		} else if (in_item && localName.equals("namepub")) {
			topic.namepub = buf.toString().trim();
			buf.setLength(0);
			in_namepub = false;
		} else if (in_item && localName.equals("titlepub")) {
			topic.titlepub = buf.toString().trim();
			buf.setLength(0);
			in_titlepub = false;
		} else if (in_item && localName.equals("picpub")) {
			String tmp_str = buf.toString().trim();
			if (tmp_str.length() > 4) {
				if (!tmp_str.startsWith("http", 0)) {
					tmp_str = myWebBase + tmp_str;
				}
				topic.picpub = tmp_str;
			}
			buf.setLength(0);
			in_picpub = false;
		} else if (in_item && localName.equals("picpubbig")) {
			String tmp_str = buf.toString().trim();
			if (tmp_str.length() > 4) {
				if (!tmp_str.startsWith("http", 0)) {
					tmp_str = myWebBase + tmp_str;
				}
				topic.picpubbig = tmp_str;
			}
			buf.setLength(0);
			in_picpubbig = false;
		} else if (in_item && localName.equals("typetopic")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	topic.typetopic = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	        in_typetopic = false;
		} else if (in_item && localName.equals("text")) {
			topic.text = buf.toString().trim();
			buf.setLength(0);
			in_text = false;
		} else if (in_item && localName.equals("time")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	topic.time = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	        in_time = false;
		} else if (in_item && localName.equals("pic")) {
			String tmp_str = buf.toString().trim();
			if (tmp_str.length() > 4) {
				if (!tmp_str.startsWith("http", 0)) {
					tmp_str = myWebBase + tmp_str;
				}
				topic.pic = tmp_str;
			}
			buf.setLength(0);
			in_pic = false;
		} else if (in_item && localName.equals("picbig")) {
			String tmp_str = buf.toString().trim();
			if (tmp_str.length() > 4) {
				if (!tmp_str.startsWith("http", 0)) {
					tmp_str = myWebBase + tmp_str;
				}
				topic.picbig = tmp_str;
			}
			buf.setLength(0);
			in_picbig = false;
		} else if (in_item && localName.equals("voicelength")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	topic.voicelength = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	        in_voicelength = false;
		} else if (in_item && localName.equals("voicepath")) {
			// Voice file paths follow the same rule as images, including the base prefix for
			// relative paths.
			String tmp_str = buf.toString().trim();
			if (tmp_str.length() > 4) {
				if (!tmp_str.startsWith("http", 0)) {
					tmp_str = myWebBase + tmp_str;
				}
				topic.voicepath = tmp_str;
			}
			buf.setLength(0);
			in_voicepath = false;
		} else if (in_item && localName.equals("reply")) {
	        // Counts and times are whole numbers, so decimal text here throws in the same way as
	        // for id.
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	topic.reply = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	        in_reply = false;
		} else if (in_item && localName.equals("timeupdate")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	topic.timeupdate = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	        in_timeupdate = false;
		} else if (in_item && localName.equals("longi")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	// Read as a double and then narrowed to float, which keeps about seven significant
	        	// digits: "116.4073963" is stored as roughly 116.40739.
	        	topic.longi = (float)Double.parseDouble(buf.toString().trim());
	        }
	        buf.setLength(0);
	        in_longi = false;
		} else if (in_item && localName.equals("lati")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	// Narrowed to float in the same way as longi.
	        	topic.lati = (float)Double.parseDouble(buf.toString().trim());
	        }
	        buf.setLength(0);
	        in_lati = false;
		} else if (in_item && localName.equals("initial")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	topic.initial = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	        in_initial = false;
		} else if (in_item && localName.equals("idreplytopic")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	topic.idreplytopic = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	        in_idreplytopic = false;
		} else if (in_item && localName.equals("idreplyuser")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	topic.idreplyuser = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	        in_idreplyuser = false;
		} else if (in_item && localName.equals("replyread")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	topic.replyread = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	        in_replyread = false;
		} else if (in_item && localName.equals("calculate")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	topic.calculate = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	        in_calculate = false;
		} else if (in_item && localName.equals("status")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	topic.status = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	        in_status = false;
		} else if (in_item && localName.equals("replyuser")) {
			// Stored trimmed even when empty, like the other string fields.
			topic.replyuser = buf.toString().trim();
			buf.setLength(0);
			in_replyuser = false;
		} else if (in_item && localName.equals("replytext")) {
			topic.replytext = buf.toString().trim();
			buf.setLength(0);
			in_replytext = false;
		} else if (in_item && localName.equals("replyvoicelength")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	topic.replyvoicelength = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	        in_replyvoicelength = false;
		} else if (in_item && localName.equals("replyvoicepath")) {
			// Reply voice paths use the same length check and base prefix as the topic's own voice
			// path.
			String tmp_str = buf.toString().trim();
			if (tmp_str.length() > 4) {
				if (!tmp_str.startsWith("http", 0)) {
					tmp_str = myWebBase + tmp_str;
				}
				topic.replyvoicepath = tmp_str;
			}
			buf.setLength(0);
			in_replyvoicepath = false;
		} else if (in_item && localName.equals("replypic")) {
			String tmp_str = buf.toString().trim();
			if (tmp_str.length() > 4) {
				if (!tmp_str.startsWith("http", 0)) {
					tmp_str = myWebBase + tmp_str;
				}
				topic.replypic = tmp_str;
			}
			buf.setLength(0);
			in_replypic = false;
		} else if (in_item && localName.equals("replypicbig")) {
			String tmp_str = buf.toString().trim();
			if (tmp_str.length() > 4) {
				if (!tmp_str.startsWith("http", 0)) {
					tmp_str = myWebBase + tmp_str;
				}
				topic.replypicbig = tmp_str;
			}
			buf.setLength(0);
			in_replypicbig = false;
		} else if (in_item && localName.equals("recommend")) {
	        if ((buf != null) && (buf.toString().trim().length() > 0)) {
	        	// Last recognized child. Any other child of an item falls through to the branch
	        	// below and only clears buf.
	        	topic.recommend = Integer.parseInt(buf.toString().trim());
	        }
	        buf.setLength(0);
	        in_recommend = false;
		} else if (in_item) {
			// A child this handler does not read is dropped with its text.
			buf.setLength(0);
		}

	}

	/**
	 * Text is kept only inside an item or while in_mainTitle is set. Whitespace between children
	 * is collected as well, and trim removes it when a field is read. Text placed directly inside
	 * an item, between children, is joined to the next child's value.
	 */
	@Override
	public void characters(char[] ch, 
	                        int start, 
	                        int length) {
		// The SAX parser doesn't guarantee that all of the character data
		// inside an element will be sent as a single call to this method,
		// so the data is collected in a buffer.
		if (in_item || in_mainTitle) {
			// Appends only the given slice of ch. The parser may reuse that array after the call
			// returns, so its contents must be copied here rather than kept.
			buf.append(ch, start, length);
		}
	}

}

/*
 * Turns an XML document of item elements into a list of InfoUser records through SAX callbacks.
 * The parser calls startDocument to create the list, and startElement to open a record or mark a
 * child field. It calls characters to collect text into a shared buffer, and endElement to convert
 * that text into the matching field and clear the buffer. Each closing item appends the record.
 * Because the buffer and the current record are instance state, one handler serves one parse at a
 * time, and getParsedData is read after parsing ends.
 */
package com.teldenex.func;

import com.teldenex.data.InfoUser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HandlerUser extends DefaultHandler
{

	/**
	 * Filled only by startDocument and endElement; null until a parse begins, and replaced by a
	 * fresh list each time the same handler parses again.
	 */
	private ArrayList<InfoUser> users;
    /**
     * Each flag marks an open element: startElement sets it and endElement clears it. item gates
     * every child case and the text collection in characters, so children outside an item are not
     * read.
     */
    private boolean mainTitle = false;
	private boolean item = false;
	private boolean id = false;
	private boolean name = false;
	private boolean pwd = false;
	private boolean type = false;
	private boolean nickname = false;
	private boolean sex = false;
	private boolean age = false;
    private boolean signature = false;
    private boolean pichead = false;
    private boolean picheadbig = false;
    private boolean picbg = false;
    private boolean picbgbig = false;
    private boolean numberidol = false;
    private boolean numberfans = false;
    private boolean timereg = false;
    private boolean timelogin = false;
    private boolean longi = false;
    private boolean lati = false;
    private boolean email = false;
    private boolean phone = false;
    private boolean writer = false;
    private boolean director = false;
    private boolean dabber = false;
    private boolean detector = false;
    private boolean critic = false;
    private boolean status = false;
	private String title = "";
    /**
     * Prefix put in front of image paths that do not begin with http; it must be set through
     * setWebBase before parsing.
     */
    private String myWebBase;
    /**
     * Record being filled between the start and end of an item; each item start replaces it with a
     * new InfoUser.
     */
    private InfoUser user;
	/**
	 * Text gathered by characters; each handled child end reads it and clears it with
	 * setLength(0), so one element's text never reaches the next field. It also gathers whitespace
	 * between tags, which the trim calls remove: after an item start, a line break, spaces and an
	 * id holding 42, it holds the break, the spaces and 42, and still parses as 42.
	 */
	private StringBuffer buf = new StringBuffer();
	
	/**
	 * Returns the list object the handler appends to, so it is complete only after endDocument;
	 * null if no document was started.
	 */
	public ArrayList<InfoUser> getParsedData()
	{
		return this.users;
	}
	public String getRssTitle() 
	{
		return this.title;
	}
	public void setWebBase(String webBase)
	{
		this.myWebBase = webBase;
	}

	/**
	 * Runs once per parse before any element, so every parse starts from an empty list.
	 */
	@Override
	public void startDocument() throws SAXException
	{
		this.users = new ArrayList<InfoUser>();
	}
	@Override
	public void endDocument() throws SAXException
    {
	}
	@Override
	public void startElement(String namespaceURI, String localName,	String qName, Attributes atts) throws SAXException 
	{
        // Elements are matched by localName, not qName. An item start begins a new record; a child
        // name is recognised only while item is true, and names not listed here set no flag.
        if (localName.equals("item"))
		{
            item = true;
            user = new InfoUser();
        }
        else if (item && localName.equals("id"))
        {
            id = true;
        }
        else if (item && localName.equals("name"))
        {
            name = true;
        }
        else if (item && localName.equals("pwd"))
        {
            pwd = true;
        }
        else if (item && localName.equals("type"))
        {
            type = true;
        }
        else if (item && localName.equals("nickname"))
        {
            nickname = true;
        }
        else if (item && localName.equals("sex"))
        {
            sex = true;
        }
        else if (item && localName.equals("age"))
        {
            age = true;
        }
        else if (item && localName.equals("signature"))
        {
            signature = true;
        }
        else if (item && localName.equals("pichead"))
        {
            pichead = true;
        }
        else if (item && localName.equals("picheadbig"))
        {
            picheadbig = true;
        }
        else if (item && localName.equals("picbg"))
        {
            picbg = true;
        }
        else if (item && localName.equals("picbgbig"))
        {
            picbgbig = true;
        }
        else if (item && localName.equals("numberidol"))
        {
            numberidol = true;
        }
        else if (item && localName.equals("numberfans"))
        {
            numberfans = true;
        }
        else if (item && localName.equals("timereg"))
        {
            timereg = true;
        }
        else if (item && localName.equals("timelogin"))
        {
            timelogin = true;
        }
        else if (item && localName.equals("longi"))
        {
            longi = true;
        }
        else if (item && localName.equals("lati"))
        {
            lati = true;
        }
        else if (item && localName.equals("email"))
        {
            email = true;
        }
        else if (item && localName.equals("phone"))
        {
            phone = true;
        }
        else if (item && localName.equals("writer"))
        {
            writer = true;
        }
        else if (item && localName.equals("director"))
        {
            director = true;
        }
        else if (item && localName.equals("dabber"))
        {
            dabber = true;
        }
        else if (item && localName.equals("detector"))
        {
            detector = true;
        }
        else if (item && localName.equals("critic"))
        {
            critic = true;
        }
        else if (item && localName.equals("status"))
        {
            status = true;
        }
	}
	
	@Override
	public void endElement(String namespaceURI, String localName,	String qName) throws SAXException 
	{
        // Closing an item appends the current record even if its children were empty or absent;
        // such fields keep the values a new InfoUser starts with.
        if (localName.equals("item"))
        {
        	item = false;
            users.add(user);
        }
        else if (item && localName.equals("id"))
        {
            // Numeric fields are written only when the trimmed text is non-empty, so an empty id
            // or one holding only whitespace leaves the field unchanged. Text that is not an
            // integer makes parseInt throw NumberFormatException, which leaves endElement and ends
            // the parse.
            if(buf != null && buf.toString().trim().length() > 0)
            {
                user.id = Integer.parseInt(buf.toString().trim());
            }
            buf.setLength(0);
            id = false;
        }
        else if (item && localName.equals("name"))
        {
            // Text fields take the trimmed text as is, so an empty element stores an empty string
            // rather than leaving the field unset.
            user.name = buf.toString().trim();
            buf.setLength(0);
            name = false;
        }
        else if (item && localName.equals("pwd"))
        {
            user.pwd = buf.toString().trim();
            buf.setLength(0);
            pwd = false;
        }
        else if (item && localName.equals("type"))
        {
            if(buf != null && buf.toString().trim().length() > 0)
            {
                user.type = Integer.parseInt(buf.toString().trim());
            }
            buf.setLength(0);
            type = false;
        }
        else if (item && localName.equals("nickname"))
        {
            user.nickname = buf.toString().trim();
            buf.setLength(0);
            nickname = false;
        }
        else if (item && localName.equals("sex"))
        {
            if(buf != null && buf.toString().trim().length() > 0)
            {
                user.sex = Integer.parseInt(buf.toString().trim());
            }
            buf.setLength(0);
            sex = false;
        }
        else if (item && localName.equals("age"))
        {
            if(buf != null && buf.toString().trim().length() > 0)
            {
                user.age = Integer.parseInt(buf.toString().trim());
            }
            buf.setLength(0);
            age = false;
        }
        else if (item && localName.equals("signature"))
        {
            user.signature = buf.toString().trim();
            buf.setLength(0);
            signature = false;
        }
        else if (item && localName.equals("pichead"))
        {
            // Only paths of five or more characters are stored; shorter text leaves the field
            // unchanged. A path not beginning with http gets myWebBase in front, so img/a.png
            // becomes the base followed by img/a.png, while one beginning with https passes the
            // check and is stored as given.
            String path = buf.toString().trim();
            if(path.length() > 4)
            {
                if(!path.startsWith("http", 0)) {
                    path = myWebBase + path;
                }

                user.pichead = path;
            }
            buf.setLength(0);
            pichead = false;
        }
        else if (item && localName.equals("picheadbig"))
        {
            // Same length check and prefix rule as pichead, stored in picheadbig.
            String path = buf.toString().trim();
            if(path.length() > 4)
            {
                if(!path.startsWith("http", 0)) {
                    path = myWebBase + path;
                }

                user.picheadbig = path;
            }
            buf.setLength(0);
            picheadbig = false;
        }
        else if (item && localName.equals("picbg"))
        {
            // Same length check and prefix rule as pichead, stored in picbg.
            String path = buf.toString().trim();
            if(path.length() > 4)
            {
                if(!path.startsWith("http", 0)) {
                    path = myWebBase + path;
                }

                user.picbg = path;
            }
            buf.setLength(0);
            picbg = false;
        }
        else if (item && localName.equals("picbgbig"))
        {
            // Same length check and prefix rule as pichead, stored in picbgbig.
            String path = buf.toString().trim();
            if(path.length() > 4)
            {
                if(!path.startsWith("http", 0)) {
                    path = myWebBase + path;
                }

                user.picbgbig = path;
            }
            buf.setLength(0);
            picbgbig = false;
        }
        else if (item && localName.equals("numberidol"))
        {
            if(buf != null && buf.toString().trim().length() > 0)
            {
                user.numberidol = Integer.parseInt(buf.toString().trim());
            }
            buf.setLength(0);
            numberidol = false;
        }
        else if (item && localName.equals("numberfans"))
        {
            if(buf != null && buf.toString().trim().length() > 0)
            {
                user.numberfans = Integer.parseInt(buf.toString().trim());
            }
            buf.setLength(0);
            numberfans = false;
        }
        else if (item && localName.equals("timereg"))
        {
            if(buf != null && buf.toString().trim().length() > 0)
            {
                user.timereg = Integer.parseInt(buf.toString().trim());
            }
            buf.setLength(0);
            timereg = false;
        }
        else if (item && localName.equals("timelogin"))
        {
            if(buf != null && buf.toString().trim().length() > 0)
            {
                user.timelogin = Integer.parseInt(buf.toString().trim());
            }
            buf.setLength(0);
            timelogin = false;
        }
        else if (item && localName.equals("longi"))
        {
            if(buf != null && buf.toString().trim().length() > 0)
            {
                // Parsed as double and narrowed to float, which keeps about seven significant
                // digits, so 116.3974123 is stored as roughly 116.39741.
                user.longi = (float)Double.parseDouble(buf.toString().trim());
            }
            buf.setLength(0);
            longi = false;
        }
        else if (item && localName.equals("lati"))
        {
            if(buf != null && buf.toString().trim().length() > 0)
            {
                // Same double-to-float narrowing as longi.
                user.lati = (float)Double.parseDouble(buf.toString().trim());
            }
            buf.setLength(0);
            lati = false;
        }
        else if (item && localName.equals("email"))
        {
            user.email = buf.toString().trim();
            buf.setLength(0);
            email = false;
        }
        else if (item && localName.equals("phone"))
        {
            user.phone = buf.toString().trim();
            buf.setLength(0);
            phone = false;
        }
        else if (item && localName.equals("writer"))
        {
            if(buf != null && buf.toString().trim().length() > 0)
            {
                user.writer = Integer.parseInt(buf.toString().trim());
            }
            buf.setLength(0);
            writer = false;
        }
        else if (item && localName.equals("director"))
        {
            if(buf != null && buf.toString().trim().length() > 0)
            {
                user.director = Integer.parseInt(buf.toString().trim());
            }
            buf.setLength(0);
            director = false;
        }
        else if (item && localName.equals("dabber"))
        {
            if(buf != null && buf.toString().trim().length() > 0)
            {
                user.dabber = Integer.parseInt(buf.toString().trim());
            }
            buf.setLength(0);
            dabber = false;
        }
        else if (item && localName.equals("detector"))
        {
            if(buf != null && buf.toString().trim().length() > 0)
            {
                user.detector = Integer.parseInt(buf.toString().trim());
            }
            buf.setLength(0);
            detector = false;
        }
        else if (item && localName.equals("critic"))
        {
            if(buf != null && buf.toString().trim().length() > 0)
            {
                user.critic = Integer.parseInt(buf.toString().trim());
            }
            buf.setLength(0);
            critic = false;
        }
        else if (item && localName.equals("status"))
        {
            if(buf != null && buf.toString().trim().length() > 0)
            {
                user.status = Integer.parseInt(buf.toString().trim());
            }
            buf.setLength(0);
            status = false;
        }
        else if (item)
        {
            // A child this handler does not read is dropped with its text.
            buf.setLength(0);
        }
	}
		
	@Override
	public void characters(char ch[], int start, int length) 
	{ 
		// SAX may hand over one element's text in several calls; they append in order and are
		// joined when endElement reads the buffer.
		if (item || mainTitle) 
		{
			buf.append(ch, start, length);
		}
	}
}

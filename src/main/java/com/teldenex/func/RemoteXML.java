/*
 * Builds query URLs for a set of server scripts and downloads and parses the XML each one returns.
 * Every endpoint has a pair of fields: a fixed base address set in the constructor, and a full
 * request URL that a set…SelectPath method rebuilds from its arguments. The matching Get…Info
 * method then opens that URL, streams the response through a SAX parser with an endpoint-specific
 * content handler, and returns the handler's list, or null on any failure. The path fields are the
 * only state shared between the two calls. A set call must therefore come before its Get call, and
 * no other set call for the same endpoint may run in between.
 */
package com.teldenex.func;

import android.util.Log;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RemoteXML {
	/**
	 * Server root captured once in the constructor; every base address below and every handler's
	 * setWebBase call use this copy.
	 */
	public String myWebBase;
	public String myFirstPage; 
	public String myUploadFile; 

	/**
	 * Each …PathBase is one script address fixed at construction. Its …Path partner starts empty
	 * and is replaced whole by the matching set method, then read by the matching Get method.
	 */
	public String myTopicPathBase; 
	public String myTopicPath; 

	public String myMailPathBase;
	public String myMailPath;

	public String myFansPathBase;
	public String myFansPath;

	public String myUserPathBase;
	public String myUserPath;

	public String myShowPathBase;
	public String myShowPath;

	public String myItemPathBase;
	public String myItemPath;

	public String myBoundPathBase;
	public String myBoundPath;

	public String myFeedbackPathBase;
	public String myFeedbackPath;

	public String myReportPathBase;
	public String myReportPath;

	public String myTVPathBase;
	public String myTVPath;

	public String myTVItemPathBase;
	public String myTVItemPath;


	public RemoteXML(){
		myWebBase = Func.myServerPath;

		myFirstPage = myWebBase + "index.php";
		myUploadFile = myWebBase + "UploadFile.php";

		myTopicPathBase = myWebBase + "OperTopic.php";
		// Empty until setTopicSelectPath runs; new URL("") throws MalformedURLException, so
		// GetTopicInfo called first just logs and returns null.
		myTopicPath = "";

		myMailPathBase = myWebBase + "OperMail.php";
		myMailPath = "";

		myFansPathBase = myWebBase + "OperFans.php";
		myFansPath = "";

		myUserPathBase = myWebBase + "OperUser.php";
		myUserPath = "";

		myShowPathBase = myWebBase + "OperShow.php";
		myShowPath = "";

		myItemPathBase = myWebBase + "OperItem.php";
		myItemPath = "";

		myBoundPathBase = myWebBase + "OperBound.php";
		myBoundPath = "";

		myFeedbackPathBase = myWebBase + "OperFeedback.php";
		myFeedbackPath = "";

		myReportPathBase = myWebBase + "OperReport.php";
		myReportPath = "";

		myTVPathBase = myWebBase + "OperTV.php";
		myTVPath = "";

		myTVItemPathBase = myWebBase + "OperTVItem.php";
		myTVItemPath = "";
	}//constructor 

	/**
	 * Parameters are appended in a fixed order that differs from the argument order (curpage comes
	 * before userid). For example, ("select", 2, 5, 0, 0, 0, 0, 1700, "t") gives base +
	 * "?action=select&type=2&curpage=0&userid=5&topicid=0&itemid=0&showid=0&timeupdate=1700&mytoken=t".
	 * The int values are not escaped; action and myToken are inserted as given.
	 */
	public void setTopicSelectPath(String action, int type, int userID, int topicID, int itemID, int showID, int curPage, int timeupdate, String myToken ){
		myTopicPath = 
			myTopicPathBase+
			"?action="+action+
			"&type="+type+
			"&curpage="+curPage+
			"&userid="+userID+
			"&topicid="+topicID+
			"&itemid="+itemID+
			"&showid="+showID+
			"&timeupdate="+timeupdate+
			"&mytoken="+myToken;
			
	}//setTopicSelectPath

	/**
	 * time is the newest timestamp the caller already holds; ServiceDynamic passes 0 when it has
	 * no local mail.
	 */
	public void setMailSelectPath(String action, int recID, int sendID, int curPage, int time, String myToken ){
		myMailPath = 
			myMailPathBase+
			"?action="+action+
			"&recid="+recID+
			"&sendid="+sendID+
			"&curpage="+curPage+
			"&time="+time+
			"&mytoken="+myToken;
	}//setMailSelectPath

	/**
	 * All arguments except action and myToken are numbers, so only those two strings go into the
	 * URL unescaped.
	 */
	public void setFansSelectPath(String action, int idolID, int fansID, int type, int curPage, int time, String myToken ){
		myFansPath = 
			myFansPathBase+
			"?action="+action+
			"&idolid="+idolID+
			"&fansid="+fansID+
			"&type="+type+
			"&curpage="+curPage+
			"&time="+time+
			"&mytoken="+myToken;
	}//setFansSelectPath

	/**
	 * Only keyword, name and nickname pass through URLEncoder, which uses the platform default
	 * charset. pwd, boundID and myToken are appended as they are, so they must not contain
	 * characters that need escaping. A null keyword, name or nickname makes URLEncoder.encode
	 * throw before the path is built, leaving the previous myUserPath in place.
	 */
	public void setUserSelectPath(String action, int userID, String keyword,String name,String pwd, String nickname, int time, int curPage, int type, String boundID, String myToken ){
		myUserPath = 
			myUserPathBase+
			"?action="+action +
			"&userid="+userID +
			"&keyword="+URLEncoder.encode(keyword) +  //android net transfer needs URLEncoder
			"&name="+URLEncoder.encode(name)+
			"&pwd="+pwd +
			"&nickname="+URLEncoder.encode(nickname) +  //android net transfer needs URLEncoder
			"&time="+time +
			"&curpage="+curPage +
			"&type="+type+
			"&boundid="+boundID+ 
			"&mytoken="+myToken;
	}//setUserSelectPath

	/**
	 * keyword is URL-encoded; for example "a b" becomes "a+b".
	 */
	public void setShowSelectPath(String action, int idShow, int numberfans, String keyword, int curPage, String myToken ){
		myShowPath = 
			myShowPathBase+
			"?action="+action+
			"&showid="+idShow+
			"&numberfans="+numberfans+
			"&keyword="+URLEncoder.encode(keyword)+  //android net transfer needs URLEncoder
			"&curpage="+curPage+
			"&mytoken="+myToken;
	}//setShowSelectPath

	/**
	 * Same pattern as the other setters: replaces myItemPath entirely, so the previous request's
	 * parameters never carry over.
	 */
	public void setItemSelectPath(String action, int showID, int itemID, int curPage, String myToken ){
		myItemPath = 
			myItemPathBase+
			"?action="+action+
			"&showid="+showID+
			"&itemid="+itemID+
			"&curpage="+curPage+
			"&mytoken="+myToken;
	}//setItemSelectPath

	/**
	 * boundID is a String and is appended without encoding, unlike the int parameters.
	 */
	public void setBoundSelectPath(String action, int type, int userID, String boundID, String myToken ){
		myBoundPath = 
			myBoundPathBase+
			"?action="+action+
			"&type="+type+
			"&userid="+userID+
			"&boundid="+boundID+ 
			"&mytoken="+myToken;
	}//setBoundSelectPath

	/**
	 * Rebuilds myTVPath from action, id and disporder plus the token.
	 */
	public void setTVSelectPath(String action, int id, int disporder, String myToken ){
		myTVPath = 
			myTVPathBase+
			"?action="+action+
			"&id="+id+
			"&disporder="+disporder+
			"&mytoken="+myToken;
	}//setTVSelectPath

	/**
	 * start and end are longs, so values beyond the int range appear in full decimal form in the
	 * query.
	 */
	public void setTVItemSelectPath(String action, int id, long start,long end, String myToken ){
		myTVItemPath = 
			myTVItemPathBase+
			"?action="+action+
			"&id="+id+
			"&start="+start+
			"&end="+end+
			"&mytoken="+myToken;
	}//setTVItemSelectPath

	// turn off external entity resolution where the parser supports it; unsupported features are ignored
	private static void disableExternalEntities(XMLReader xr){
		// Each feature is set in its own try, so a parser that rejects the first feature still
		// gets the second one applied.
		try{
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		}
		catch (Exception e) {
		}
		try{
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e) {
		}
	}//disableExternalEntities

	/**
	 * Runs the fetch-and-parse pipeline for topics. It builds a fresh parser on every call, reads
	 * myTopicPath, and returns whatever list HandlerTopic collected. Every Get…Info method below
	 * follows this same sequence with its own path field and handler.
	 */
	public  ArrayList GetTopicInfo(){
		ArrayList myRetTopic = new ArrayList();
		String myErr = "GetTopicInfo";
		try{
			// Reads the path as it stands at this moment, so it must already hold the URL built by
			// setTopicSelectPath.
			URL url = new URL(myTopicPath);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			// With namespace awareness on, SAX reports element local names to the handler's
			// callbacks.
			spf.setNamespaceAware(true);
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        // Must run before parse; features cannot be changed once parsing has started.
	        disableExternalEntities(xr);

	        HandlerTopic myHandler = new HandlerTopic();
	        // The handler receives the server root before any element arrives.
	        myHandler.setWebBase(myWebBase);
	        xr.setContentHandler(myHandler);
	        
	        // Opens the connection and parses on the calling thread, blocking until the whole
	        // response is read. ServiceDynamic calls this from a worker thread.
	        xr.parse(new InputSource(url.openStream()));			
	 
	        // Reached only when parse completes without an exception.
	        myRetTopic = myHandler.getParsedData(); 
		}
		catch (Exception e) {
			// Any failure, whether a bad URL, a network error or malformed XML, is logged here.
			// The method then returns null, not an empty list, so callers must check for null.
			Log.e(myErr, "fail to get record:"+e.getMessage());
			myRetTopic = null;
		}
		return myRetTopic;
	}//GetTopicInfo

	/**
	 * Same sequence as GetTopicInfo, using myMailPath and HandlerMail.
	 */
	public  ArrayList GetMailInfo(){
		ArrayList myRetMail = new ArrayList();
		String myErr = "GetMailInfo";
		try{
			URL url = new URL(myMailPath);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        disableExternalEntities(xr);

	        HandlerMail myHandler = new HandlerMail();
	        myHandler.setWebBase(myWebBase);
	        xr.setContentHandler(myHandler);

	        xr.parse(new InputSource(url.openStream()));			

	        myRetMail = myHandler.getParsedData(); 

		}
		catch (Exception e) {
			Log.e(myErr, "fail to get record:"+e.getMessage());
			myRetMail = null;
		}
		return myRetMail;
	}//GetMailInfo

	/**
	 * Same sequence, using myFansPath and HandlerFans.
	 */
	public  ArrayList GetFansInfo(){
		ArrayList myRetFans = new ArrayList();
		String myErr = "GetFansInfo";
		try{
			URL url = new URL(myFansPath);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        disableExternalEntities(xr);

	        HandlerFans myHandler = new HandlerFans();
	        myHandler.setWebBase(myWebBase);
	        xr.setContentHandler(myHandler);
	        // 开始解析
	        xr.parse(new InputSource(url.openStream()));			
	 
	        myRetFans = myHandler.getParsedData(); 

		}
		catch (Exception e) {
			Log.e(myErr, "fail to get record:"+e.getMessage());
			myRetFans = null;
		}
		return myRetFans;

	}//GetFansInfo

	/**
	 * Same sequence, using myUserPath and HandlerUser. A failed URLEncoder call in
	 * setUserSelectPath leaves the previous user URL, which is the one fetched here.
	 */
	public  ArrayList GetUserInfo(){
		ArrayList myRetUser = new ArrayList();
		String myErr = "GetUserInfo";
		try{
			URL url = new URL(myUserPath);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        disableExternalEntities(xr);

	        HandlerUser myHandler = new HandlerUser();
	        myHandler.setWebBase(myWebBase);
	        xr.setContentHandler(myHandler);
	        // 开始解析
	        xr.parse(new InputSource(url.openStream()));			
	 
	        myRetUser = myHandler.getParsedData(); 

		}
		catch (Exception e) {
			Log.e(myErr, "fail to get record:"+e.getMessage());
			myRetUser = null;
		}
		return myRetUser;

	}//GetUserInfo

	/**
	 * Same sequence, using myShowPath and HandlerShow.
	 */
	public  ArrayList GetShowInfo(){
		ArrayList myRetShow = new ArrayList();
		String myErr = "GetShowInfo";
		try{
			URL url = new URL(myShowPath);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        disableExternalEntities(xr);

	        HandlerShow myHandler = new HandlerShow();
	        myHandler.setWebBase(myWebBase);
	        xr.setContentHandler(myHandler);
	        // 开始解析
	        xr.parse(new InputSource(url.openStream()));			
	 
	        myRetShow = myHandler.getParsedData(); 
		}
		catch (Exception e) {
			Log.e(myErr, "fail to get record:"+e.getMessage());
			myRetShow = null;
		}
		return myRetShow;
	}//GetShowInfo

	/**
	 * Same sequence, using myItemPath and HandlerItem.
	 */
	public  ArrayList GetItemInfo(){
		ArrayList myRetItem = new ArrayList();
		String myErr = "GetItemInfo";
		try{
			URL url = new URL(myItemPath);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        disableExternalEntities(xr);

	        HandlerItem myHandler = new HandlerItem();
	        myHandler.setWebBase(myWebBase);
	        xr.setContentHandler(myHandler);
	        // 开始解析
	        xr.parse(new InputSource(url.openStream()));			
	 
	        myRetItem = myHandler.getParsedData(); 
		}
		catch (Exception e) {
			Log.e(myErr, "fail to get record:"+e.getMessage());
			myRetItem = null;
		}
		return myRetItem;
	}	//GetItemInfo

	/**
	 * Same sequence, using myBoundPath and HandlerBound.
	 */
	public  ArrayList GetBoundInfo(){
		ArrayList myRetBound= new ArrayList();
		String myErr = "GetBoundInfo";
		try{
			URL url = new URL(myBoundPath);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        disableExternalEntities(xr);

	        HandlerBound myHandler = new HandlerBound();
	        myHandler.setWebBase(myWebBase);
	        xr.setContentHandler(myHandler);

	        xr.parse(new InputSource(url.openStream()));			
	 
	        myRetBound = myHandler.getParsedData(); 
		}
		catch (Exception e) {
			Log.e(myErr, "fail to get record:"+e.getMessage());
			myRetBound = null;
		}
		return myRetBound;
	}	//GetBoundInfo

	/**
	 * Same sequence, using myTVPath and HandlerTV.
	 */
	public ArrayList GetTVInfo(){
		ArrayList myRetTV= new ArrayList();
		String myErr = "GetTVInfo";
		try{
			URL url = new URL(myTVPath);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        disableExternalEntities(xr);

	        HandlerTV myHandler = new HandlerTV();
	        myHandler.setWebBase(myWebBase);
	        xr.setContentHandler(myHandler);

	        xr.parse(new InputSource(url.openStream()));			
	 
	        myRetTV = myHandler.getParsedData(); 
		}
		catch (Exception e) {
			Log.e(myErr, "fail to get record:"+e.getMessage());
			myRetTV = null;
		}
		return myRetTV;
	}	//GetTVInfo

	/**
	 * Same sequence, using myTVItemPath and HandlerTVItem; returns null on any failure.
	 */
	public  ArrayList GetTVItemInfo(){
		ArrayList myRetTVItem= new ArrayList();
		String myErr = "GetTVItemInfo";
		try{
			URL url = new URL(myTVItemPath);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        disableExternalEntities(xr);

	        HandlerTVItem myHandler = new HandlerTVItem();
	        myHandler.setWebBase(myWebBase);
	        xr.setContentHandler(myHandler);

	        xr.parse(new InputSource(url.openStream()));			
	 
	        myRetTVItem = myHandler.getParsedData(); 
		}
		catch (Exception e) {
			Log.e(myErr, "fail to get record:"+e.getMessage());
			myRetTVItem = null;
		}
		return myRetTVItem;
	}	//GetTVItemInfo

}//RemoteXML

/*
 * Holds the process-wide state that screens, loader threads and the service share through plain
 * static fields, plus the helpers they call. The helpers turn database cursors into lists of Info
 * rows and build topic filters from the local fans table. They find local bindings, draw
 * new-content markers on the tab bars, and format times and titles. They also restore weibo and QQ
 * sign-ins from saved preferences into WeiboVar. The marker and tab-color methods draw on
 * myTitleLayout and mySubLayout, so those must be set first. InitTestPic needs InitFunc to have
 * stored a context.
 */
package com.teldenex.func;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldenex.R;
import com.teldenex.data.Const;
import com.teldenex.data.InfoFans;
import com.teldenex.data.InfoItem;
import com.teldenex.data.InfoMail;
import com.teldenex.data.InfoShow;
import com.teldenex.data.InfoTV;
import com.teldenex.data.InfoTVItem;
import com.teldenex.data.InfoTopic;
import com.teldenex.data.InfoUser;
import com.teldenex.data.WeiboVar;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * State shared by all screens, threads and the service, plus the helpers they call.
 */
public class Func {
	private static final String TAG = "Func";
	/**
	 * Channel under which AddNotification posts on Android 8 and later. Creating it again with the
	 * same id leaves the existing channel in place.
	 */
	private static final String CHANNEL_ID = "teldenex_msg";
	/**
	 * Every notification uses this id, so a new one replaces the previous one instead of stacking.
	 */
	private static final int NOTIFY_ID = 1;

	// current page, see Const.TAB_*
	public static int curTab = 0;
	// session token, appended to every request as mytoken
	public static String myToken = "";
	// server base url ending with "/"; the system property teldenex.server replaces the default
	public static String myServerPath = System.getProperty("teldenex.server", Const.SERVERPATHS[0]);
	// text shared on the weibo accounts
	public static String mySlogan = Const.HINT_FIRST_TIME;
	// text read by the QR scanner
	public static String myQRCode = null;
	// current user id, kept for the log upload
	public static int myUserID = 0;
	// the large picture is shown
	public static boolean myWinPicDisp = false;
	// loginupdate was done in this process
	public static boolean bUpdateUser = false;

	// new content flags drawn by InitNewHint
	public static boolean bNewTVConcern = false;
	/**
	 * Second TV sub marker. Together with bNewTVConcern it turns on the TV tab marker.
	 */
	public static boolean bNewTVRec = false;
	public static boolean bNewFriendFans = false;
	public static boolean bNewDynConcern = false;
	public static boolean bNewDynReply = false;
	public static boolean bNewDynMail = false;

	// the one loader thread of the pages
	public static Thread myThread = null;
	// the one voice being played
	public static Voice myVoice = null;

	// Home's bottom tab bar and the sub tab bar now shown
	public static LinearLayout myTitleLayout = null;
	/**
	 * InitNewHint draws on whichever sub bar is stored here, so a page must store its own bar when
	 * it is shown.
	 */
	public static LinearLayout mySubLayout = null;

	// where conditions over topic, built by GetShowCons / GetFansCons
	public static String myShowCons = "";
	/**
	 * Both conditions are an empty string, never null, when nothing is followed, so callers can
	 * test them by length.
	 */
	public static String myFansCons = "";

	// location
	public static boolean resetLoc = false;
	public static String self_LocaStr = null;
	public static double self_Longi = 0;
	public static double self_Lati = 0;

	/**
	 * Set by InitFunc. Only InitTestPic reads it.
	 */
	private Context myContext;

	public Func() {

	}

	/**
	 * Must run before InitTestPic. The other instance methods do not use the context.
	 */
	public void InitFunc(Context con) {
		myContext = con;
	}

	/**
	 * Copy of a list of serializable rows, made through serialization.
	 */
	public static ArrayList deepCopy(ArrayList src) throws IOException, ClassNotFoundException {
		// Every element must be Serializable or writeObject throws. The result shares no objects
		// with src.
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteOut);
		out.writeObject(src);
		out.close();

		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(byteOut.toByteArray()));
		// The stream holds exactly the list just written, so the cast always matches.
		ArrayList dest = (ArrayList) in.readObject();
		in.close();
		return dest;
	}

	/**
	 * Interrupts the loader thread before a new one takes its place. The workers do not check the
	 * flag, so an old worker may still run to its end.
	 */
	public static void KillThread() {
		// Only a live thread is interrupted; a finished one is just dropped.
		if (myThread != null && myThread.isAlive())
		{
			myThread.interrupt();
		}
		// The field is cleared even while the old thread still runs, so the next loader can be
		// stored at once.
		myThread = null;
	}

	/**
	 * MD5 of the text as 32 lower case hex digits.
	 */
	public static String md5s(String plainText) {
		String str = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The text is hashed as UTF-8 bytes, so the digest of non-ASCII text depends on that
			// encoding.
			byte[] b = md.digest(plainText.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < b.length; i++)
			{
				// Masking with 0xff makes the signed byte non-negative, and %02x keeps a leading
				// zero. For example, byte -1 gives "ff" and byte 10 gives "0a".
				sb.append(String.format("%02x", b[i] & 0xff));
			}
			str = sb.toString();
		} catch (Exception e) {
			Log.e(TAG, "md5s:" + e.getMessage());
		}
		// Null when hashing failed. A null plainText also ends here, because its
		// NullPointerException is caught above.
		return str;
	}

	public static boolean checkEmail(String email) {
		return Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$", email);
	}

	/**
	 * Deletes the files under a folder, or the file itself. Folders are kept, so the pictures and
	 * voices downloaded later still find their folders.
	 */
	public static void deleteFile(File file) {
		if (file.isDirectory())
		{
			File[] files = file.listFiles();
			// listFiles gives null when the folder cannot be listed, and that case is skipped.
			if (files != null)
			{
				for (int i = 0; i < files.length; i++)
				{
					// The recursion also empties subfolders while leaving each folder in place.
					deleteFile(files[i]);
				}
			}
		}
		else
		{
			file.delete();
		}
	}

	/**
	 * Shows the new content markers of Home's tab bar and of the sub tab bar from the flags. The
	 * sub markers follow the page in curTab: 1/2 TV, 3/13/14 dynamic, none on other pages.
	 */
	public static void InitNewHint() {
		if (myTitleLayout != null)
		{
			// The TV tab marker is on while either TV sub page has new content.
			SetHint(myTitleLayout, R.id.imageView_newtv_home, bNewTVConcern || bNewTVRec);
			SetHint(myTitleLayout, R.id.ImageView_newfriend_home, bNewFriendFans);
			SetHint(myTitleLayout, R.id.ImageView_newdyn_home, bNewDynConcern || bNewDynReply || bNewDynMail);
			// The my-page marker is always hidden.
			SetHint(myTitleLayout, R.id.ImageView_newmy_home, false);
		}

		if (mySubLayout != null)
		{
			boolean b1 = false, b2 = false, b3 = false;
			if (curTab == Const.TAB_TV_CONCERN || curTab == Const.TAB_TV_RECOMMEND)
			{
				b1 = bNewTVConcern;
				b2 = bNewTVRec;
			}
			else if (curTab == Const.TAB_DYN_CONCERN || curTab == Const.TAB_DYN_REPLY || curTab == Const.TAB_DYN_MAIL)
			{
				b1 = bNewDynConcern;
				b2 = bNewDynReply;
				b3 = bNewDynMail;
			}
			// Called even when all three are false, so markers left from the previous page get
			// hidden.
			InitNewItemTopicHint(mySubLayout, b1, b2, b3);
		}
	}

	/**
	 * Shows or hides the markers of the first three entries of a sub tab bar.
	 */
	public static void InitNewItemTopicHint(LinearLayout subLayout, boolean b1, boolean b2, boolean b3) {
		SetHint(subLayout, R.id.imageView_new1_sub, b1);
		SetHint(subLayout, R.id.ImageView_new2_sub, b2);
		SetHint(subLayout, R.id.ImageView_new3_sub, b3);
		// The fourth marker is always hidden.
		SetHint(subLayout, R.id.ImageView_new4_sub, false);
	}

	/**
	 * INVISIBLE keeps the marker's space, so the bar does not shift when a marker toggles. A bar
	 * without the id is ignored.
	 */
	private static void SetHint(View layout, int id, boolean bShow) {
		View v = layout.findViewById(id);
		if (v != null)
			v.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Marks the bottom tab of the page shown: 1 TV, 2 dynamic, 3 shows (guide), 4 my page.
	 */
	public void InitPageTurnColor(int page) {
		// Index i in this array is page i+1, so the order must match the page numbers.
		int[] ids = { R.id.TextView_tv_home, R.id.TextView_dyn_home, R.id.TextView_concern_home, R.id.textView_my_home };
		int colorOn = myTitleLayout.getContext().getResources().getColor(R.color.red);
		int colorOff = myTitleLayout.getContext().getResources().getColor(R.color.gray6);
		for (int i = 0; i < ids.length; i++)
		{
			TextView tv = (TextView) myTitleLayout.findViewById(ids[i]);
			if (tv != null)
				tv.setTextColor(i + 1 == page ? colorOn : colorOff);
		}
	}

	/**
	 * Writes the sample pictures named by OperDB's sample rows (1.jpg to 4.jpg in the app's data
	 * folder) when they are missing. Home calls it when the tables were just created.
	 */
	public void InitTestPic() {
		try {
			// dataDir has no trailing separator, so "/" is added before the file names.
			String dir = myContext.getApplicationInfo().dataDir + "/";
			Bitmap bmp = null;
			for (int i = 1; i <= 4; i++)
			{
				File file = new File(dir + i + ".jpg");
				if (file.exists())
					continue;
				// The resource is decoded at most once, and only if some file is missing.
				if (bmp == null)
					bmp = BitmapFactory.decodeResource(myContext.getResources(), R.drawable.default_img);
				// If the resource cannot be decoded, nothing is written.
				if (bmp == null)
					return;
				FileOutputStream out = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.JPEG, Const.COMPRESSRATE, out);
				out.close();
			}
		} catch (Exception e) {
			// A failure ends the loop. Files already written stay, and a later call writes only
			// the rest because existing files are skipped.
			Log.e(TAG, "InitTestPic:" + e.getMessage());
		}
	}

	/**
	 * Builds myShowCons, the condition for topics of the shows the user follows (local fans rows
	 * of type 10). Without such rows it is cleared and false is returned.
	 */
	public boolean GetShowCons(OperDB db, int userID) {
		// For example, followed shows 7 and 9 give "(idshow in (7,9))".
		myShowCons = IdolCons(db, userID, Const.TYPE_USER_SHOW, "idshow");
		return myShowCons.length() > 0;
	}

	/**
	 * Builds myFansCons, the condition for topics of the users the user follows (local fans rows
	 * of type 40). Without such rows it is cleared and false is returned.
	 */
	public boolean GetFansCons(OperDB db, int userID) {
		// For example, followed users 12 and 30 give "(idpub in (12,30))".
		myFansCons = IdolCons(db, userID, Const.TYPE_USER_USER, "idpub");
		return myFansCons.length() > 0;
	}

	// "column in (idol ids)" over the fans rows of userID with the given type, or ""
	private String IdolCons(OperDB db, int userID, int type, String column) {
		// OperDB.Select takes no arguments, so the rows are matched here
		Cursor cur = db.Select("select * from fans order by time desc");
		// Every user's rows are read and filtered in memory. The time order puts the newest idol
		// first in the list.
		ArrayList alFans = FmtArrayList_Fans(cur);
		if (cur != null)
			cur.close();

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < alFans.size(); i++)
		{
			InfoFans fans = (InfoFans) alFans.get(i);
			// A row counts only when userID is the follower and the type matches.
			if (fans.idfans != userID || fans.type != type)
				continue;
			if (sb.length() > 0)
				sb.append(",");
			sb.append(fans.ididol);
		}
		if (sb.length() == 0)
			return "";
		// The parentheses let the result be joined with other conditions by and/or.
		return "(" + column + " in (" + sb.toString() + "))";
	}

	/**
	 * User id of the newest local binding of the given type (1 sina, 2 qq weibo, 5 qq), 0 if
	 * there is none.
	 */
	public int CheckBound(OperDB db, int type) {
		int idUser = 0;
		// Newest first, with ties broken by the higher id, so the first match is the latest
		// binding.
		Cursor cur = db.Select("select * from bound order by time desc, id desc");
		if (cur != null)
		{
			if (cur.moveToFirst())
			{
				do
				{
					if (GetInt(cur, "type") == type)
					{
						idUser = GetInt(cur, "iduser");
						// Stops at the first match, so older bindings of the same type are
						// ignored.
						break;
					}
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return idUser;
	}

	/**
	 * The local user of the newest binding of the given type, or null.
	 */
	public InfoUser CheckLoginBound(OperDB db, int type) {
		int idUser = CheckBound(db, type);
		// CheckBound gives 0 when there is no binding; a negative id is treated the same way.
		if (idUser <= 0)
			return null;

		// The whole user table is scanned for the id. The result is also null when the bound user
		// has no local row.
		Cursor cur = db.Select("select * from user");
		ArrayList alUser = FmtArrayList_User(cur);
		if (cur != null)
			cur.close();
		for (int i = 0; i < alUser.size(); i++)
		{
			InfoUser user = (InfoUser) alUser.get(i);
			if (user.id == idUser)
				return user;
		}
		return null;
	}

	/**
	 * Account name and md5 password saved by Login / Register.
	 */
	public InfoUser RetUserSetting(Map map) {
		InfoUser user = new InfoUser();
		// Missing keys leave the fields at InfoUser's defaults. A value of any type is turned into
		// text.
		if (map.get(Const.MAP_USER_NAME) != null)
			user.name = map.get(Const.MAP_USER_NAME).toString();
		if (map.get(Const.MAP_USER_PWD) != null)
			user.pwd = map.get(Const.MAP_USER_PWD).toString();
		return user;
	}

	/**
	 * Notification that opens the app.
	 */
	public static void AddNotification(Context con, String title, String text) {
		NotificationManager nm = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Notification channels exist from Android 8 (O). Before that, the builder takes no
		// channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, Const.APP_NAME, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(con, CHANNEL_ID);
		}
		else
		{
			builder = new Notification.Builder(con);
		}

		// The launch intent of this app, so tapping the notification opens its entry activity.
		Intent it = con.getPackageManager().getLaunchIntentForPackage(con.getPackageName());
		// FLAG_IMMUTABLE is required from Android 12. FLAG_UPDATE_CURRENT reuses the PendingIntent
		// with request code 0 and refreshes its extras.
		PendingIntent pi = PendingIntent.getActivity(con, 0, it, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.logo_tv_notify)
			.setContentTitle(title)
			.setContentText(text)
			.setContentIntent(pi)
			.setAutoCancel(true);
		nm.notify(NOTIFY_ID, builder.build());
	}

	/**
	 * Display text of a time in seconds: relative while it is within a day, else the date.
	 */
	public String FmtTime(int timeSec) {
		// The current time is taken in seconds, the unit of timeSec.
		long now = new Date().getTime() / 1000;
		// A time in the future gives a negative diff, so it shows as "刚刚" (just now).
		long diff = now - timeSec;
		if (diff < 60)
			return "刚刚";
		// For example, a diff of 150 gives "2分钟前" (2 minutes ago), and 7200 gives "2小时前".
		if (diff < 3600)
			return (diff / 60) + "分钟前";
		if (diff < 86400)
			return (diff / 3600) + "小时前";

		Calendar calNow = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		// The 1000L keeps the product a long; an int product of current seconds and 1000 would
		// overflow.
		cal.setTimeInMillis(timeSec * 1000L);
		// An entry older than a day in the current year shows month, day and time, for example
		// "03-05 14:20". Entries from other years show only the date.
		if (cal.get(Calendar.YEAR) == calNow.get(Calendar.YEAR))
			return new SimpleDateFormat("MM-dd HH:mm").format(cal.getTime());
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}

	/**
	 * Title of a user: the role with the highest score, "" while all scores are 0.
	 */
	public String FmtTitle(int writer, int director, int dabber, int critic) {
		int[] scores = { writer, director, dabber, critic };
		String[] titles = { "编剧", "导演", "配音", "评论家" };
		int best = -1;
		for (int i = 0; i < scores.length; i++)
		{
			// Only positive scores count, and the strict > keeps the earlier role on a tie. For
			// example, writer 5 and critic 5 give "编剧" (writer).
			if (scores[i] > 0 && (best < 0 || scores[i] > scores[best]))
				best = i;
		}
		if (best < 0)
			return "";
		return titles[best];
	}

	//...... cursor rows to lists; a null cursor gives an empty list

	public ArrayList FmtArrayList_Topic(Cursor cur) {
		ArrayList al = new ArrayList();
		// False from moveToFirst means no rows. The cursor is never closed here; closing it stays
		// with the caller.
		if (cur == null || !cur.moveToFirst())
			return al;
		do
		{
			InfoTopic info = new InfoTopic();
			info.id = GetInt(cur, "id");
			info.idsina = GetDouble(cur, "idsina");
			info.idqqweibo = GetString(cur, "idqqweibo");
			info.idshow = GetInt(cur, "idshow");
			info.nameshow = GetString(cur, "nameshow");
			info.picshow = GetString(cur, "picshow");
			info.picshowbig = GetString(cur, "picshowbig");
			info.iditem = GetInt(cur, "iditem");
			info.numberitem = GetInt(cur, "numberitem");
			info.idtopic = GetInt(cur, "idtopic");
			info.idpub = GetInt(cur, "idpub");
			info.namepub = GetString(cur, "namepub");
			info.titlepub = GetString(cur, "titlepub");
			info.picpub = GetString(cur, "picpub");
			info.picpubbig = GetString(cur, "picpubbig");
			info.typetopic = GetInt(cur, "typetopic");
			info.text = GetString(cur, "text");
			info.time = GetInt(cur, "time");
			info.pic = GetString(cur, "pic");
			info.picbig = GetString(cur, "picbig");
			info.voicelength = GetInt(cur, "voicelength");
			info.voicepath = GetString(cur, "voicepath");
			info.reply = GetInt(cur, "reply");
			info.timeupdate = GetInt(cur, "timeupdate");
			// The coordinates are kept as float, so they hold about seven significant digits.
			info.longi = GetFloat(cur, "longi");
			info.lati = GetFloat(cur, "lati");
			info.initial = GetInt(cur, "initial");
			info.idreplytopic = GetInt(cur, "idreplytopic");
			info.idreplyuser = GetInt(cur, "idreplyuser");
			info.replyread = GetInt(cur, "replyread");
			info.calculate = GetInt(cur, "calculate");
			info.replyuser = GetString(cur, "replyuser");
			info.replytext = GetString(cur, "replytext");
			info.replyvoicelength = GetInt(cur, "replyvoicelength");
			info.replyvoicepath = GetString(cur, "replyvoicepath");
			info.replypic = GetString(cur, "replypic");
			info.replypicbig = GetString(cur, "replypicbig");
			info.status = GetInt(cur, "status");
			info.recommend = GetInt(cur, "recommend");
			al.add(info);
		} while (cur.moveToNext());
		return al;
	}

	public ArrayList FmtArrayList_Mail(Cursor cur) {
		ArrayList al = new ArrayList();
		if (cur == null || !cur.moveToFirst())
			return al;
		do
		{
			InfoMail info = new InfoMail();
			info.id = GetInt(cur, "id");
			info.idrec = GetInt(cur, "idrec");
			info.namerec = GetString(cur, "namerec");
			info.picrec = GetString(cur, "picrec");
			info.picbigrec = GetString(cur, "picbigrec");
			info.idsend = GetInt(cur, "idsend");
			info.namesend = GetString(cur, "namesend");
			info.picsend = GetString(cur, "picsend");
			info.picbigsend = GetString(cur, "picbigsend");
			info.time = GetInt(cur, "time");
			info.voicelength = GetInt(cur, "voicelength");
			info.voicepath = GetString(cur, "voicepath");
			info.pic = GetString(cur, "pic");
			info.picbig = GetString(cur, "picbig");
			info.text = GetString(cur, "text");
			info.checked = GetInt(cur, "checked");
			info.status = GetInt(cur, "status");
			al.add(info);
		} while (cur.moveToNext());
		return al;
	}

	public ArrayList FmtArrayList_Fans(Cursor cur) {
		ArrayList al = new ArrayList();
		if (cur == null || !cur.moveToFirst())
			return al;
		do
		{
			InfoFans info = new InfoFans();
			info.id = GetInt(cur, "id");
			info.type = GetInt(cur, "type");
			info.ididol = GetInt(cur, "ididol");
			info.nameidol = GetString(cur, "nameidol");
			info.picidol = GetString(cur, "picidol");
			info.picidolbig = GetString(cur, "picidolbig");
			// idfans is the follower and ididol the one followed. IdolCons matches rows on these
			// two fields.
			info.idfans = GetInt(cur, "idfans");
			info.namefans = GetString(cur, "namefans");
			info.picfans = GetString(cur, "picfans");
			info.picfansbig = GetString(cur, "picfansbig");
			info.time = GetInt(cur, "time");
			info.status = GetInt(cur, "status");
			al.add(info);
		} while (cur.moveToNext());
		return al;
	}

	public ArrayList FmtArrayList_User(Cursor cur) {
		ArrayList al = new ArrayList();
		if (cur == null || !cur.moveToFirst())
			return al;
		do
		{
			InfoUser info = new InfoUser();
			info.id = GetInt(cur, "id");
			info.name = GetString(cur, "name");
			info.pwd = GetString(cur, "pwd");
			info.type = GetInt(cur, "type");
			info.nickname = GetString(cur, "nickname");
			info.sex = GetInt(cur, "sex");
			info.age = GetInt(cur, "age");
			info.signature = GetString(cur, "signature");
			info.pichead = GetString(cur, "pichead");
			info.picheadbig = GetString(cur, "picheadbig");
			info.picbg = GetString(cur, "picbg");
			info.picbgbig = GetString(cur, "picbgbig");
			info.numberidol = GetInt(cur, "numberidol");
			info.numberfans = GetInt(cur, "numberfans");
			info.timereg = GetInt(cur, "timereg");
			info.timelogin = GetInt(cur, "timelogin");
			info.longi = GetFloat(cur, "longi");
			info.lati = GetFloat(cur, "lati");
			info.email = GetString(cur, "email");
			info.phone = GetString(cur, "phone");
			info.writer = GetInt(cur, "writer");
			info.director = GetInt(cur, "director");
			info.dabber = GetInt(cur, "dabber");
			// detector is read here, but FmtTitle takes no detector score.
			info.detector = GetInt(cur, "detector");
			info.critic = GetInt(cur, "critic");
			info.status = GetInt(cur, "status");
			al.add(info);
		} while (cur.moveToNext());
		return al;
	}

	public ArrayList FmtArrayList_Show(Cursor cur) {
		ArrayList al = new ArrayList();
		if (cur == null || !cur.moveToFirst())
			return al;
		do
		{
			InfoShow info = new InfoShow();
			info.id = GetInt(cur, "id");
			info.idsina = GetDouble(cur, "idsina");
			info.idqqweibo = GetString(cur, "idqqweibo");
			info.name = GetString(cur, "name");
			info.guide = GetString(cur, "guide");
			info.role = GetString(cur, "role");
			info.type = GetString(cur, "type");
			info.typecode = GetInt(cur, "typecode");
			info.numberfans = GetInt(cur, "numberfans");
			info.year = GetString(cur, "year");
			info.abstr = GetString(cur, "abstr");
			info.poster = GetString(cur, "poster");
			info.posterbig = GetString(cur, "posterbig");
			info.pic1 = GetString(cur, "pic1");
			info.pic1big = GetString(cur, "pic1big");
			info.pic2 = GetString(cur, "pic2");
			// the column is spelled pic2Big
			info.pic2big = GetString(cur, "pic2Big");
			info.pic3 = GetString(cur, "pic3");
			info.pic3big = GetString(cur, "pic3big");
			info.pic4 = GetString(cur, "pic4");
			info.pic4big = GetString(cur, "pic4big");
			info.pic5 = GetString(cur, "pic5");
			info.pic5big = GetString(cur, "pic5big");
			info.status = GetInt(cur, "status");
			al.add(info);
		} while (cur.moveToNext());
		return al;
	}

	public ArrayList FmtArrayList_Item(Cursor cur) {
		ArrayList al = new ArrayList();
		if (cur == null || !cur.moveToFirst())
			return al;
		do
		{
			InfoItem info = new InfoItem();
			info.id = GetInt(cur, "id");
			info.idshow = GetInt(cur, "idshow");
			info.nameshow = GetString(cur, "nameshow");
			info.number = GetInt(cur, "number");
			info.time = GetInt(cur, "time");
			info.reply = GetInt(cur, "reply");
			info.abstr = GetString(cur, "abstr");
			info.pic1 = GetString(cur, "pic1");
			info.pic1big = GetString(cur, "pic1big");
			info.pic2 = GetString(cur, "pic2");
			// This table uses the same pic2Big column spelling as the show table.
			info.pic2big = GetString(cur, "pic2Big");
			info.pic3 = GetString(cur, "pic3");
			info.pic3big = GetString(cur, "pic3big");
			info.pic4 = GetString(cur, "pic4");
			info.pic4big = GetString(cur, "pic4big");
			info.pic5 = GetString(cur, "pic5");
			info.pic5big = GetString(cur, "pic5big");
			info.status = GetInt(cur, "status");
			al.add(info);
		} while (cur.moveToNext());
		return al;
	}

	public ArrayList FmtArrayList_TV(Cursor cur) {
		ArrayList al = new ArrayList();
		if (cur == null || !cur.moveToFirst())
			return al;
		do
		{
			InfoTV info = new InfoTV();
			info.id = GetInt(cur, "id");
			info.name = GetString(cur, "name");
			info.logo = GetString(cur, "logo");
			info.link = GetString(cur, "link");
			info.abstr = GetString(cur, "abstr");
			// disporder is read, but the list keeps the cursor's order, so any sorting must happen
			// in the query.
			info.disporder = GetInt(cur, "disporder");
			info.status = GetInt(cur, "status");
			al.add(info);
		} while (cur.moveToNext());
		return al;
	}

	public ArrayList FmtArrayList_TVItem(Cursor cur) {
		ArrayList al = new ArrayList();
		if (cur == null || !cur.moveToFirst())
			return al;
		do
		{
			InfoTVItem info = new InfoTVItem();
			info.id = GetInt(cur, "id");
			info.name = GetString(cur, "name");
			info.time = GetInt(cur, "time");
			info.number = GetInt(cur, "number");
			info.abstr = GetString(cur, "abstr");
			info.idtv = GetInt(cur, "idtv");
			info.idshow = GetInt(cur, "idshow");
			info.iditem = GetInt(cur, "iditem");
			info.status = GetInt(cur, "status");
			al.add(info);
		} while (cur.moveToNext());
		return al;
	}

	/**
	 * getColumnIndex gives -1 for a column the query did not return. Every Fmt method therefore
	 * needs a select that includes all the columns it reads, such as select *.
	 */
	private static int GetInt(Cursor cur, String column) {
		return cur.getInt(cur.getColumnIndex(column));
	}

	private static String GetString(Cursor cur, String column) {
		return cur.getString(cur.getColumnIndex(column));
	}

	private static double GetDouble(Cursor cur, String column) {
		return cur.getDouble(cur.getColumnIndex(column));
	}

	private static float GetFloat(Cursor cur, String column) {
		return cur.getFloat(cur.getColumnIndex(column));
	}

	/**
	 * Restores the Sina sign-in that LoginSinaWeibo kept in Home's preferences into WeiboVar;
	 * true when its token is there and still valid. The editor is not used.
	 */
	public boolean CheckSinaAuthorize(Context con, Map map, SharedPreferences.Editor editor) {
		String token = GetMapString(map, WeiboVar.SINA_ACCESS_TOKEN);
		String expiresIn = GetMapString(map, WeiboVar.SINA_EXPIRES_IN);
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(expiresIn))
			return false;
		// Validity is judged by the SDK token built from the stored text. That stored value is the
		// number of seconds that were left when AccessTokenKeeper saved it.
		if (!new Oauth2AccessToken(token, expiresIn).isSessionValid())
			return false;
		// WeiboVar is filled only after the checks pass, so a failed check leaves earlier values
		// untouched.
		WeiboVar.sinaAccessToken = token;
		WeiboVar.sinaExpiresIn = expiresIn;
		WeiboVar.sinaUID = GetMapString(map, WeiboVar.SINA_USER_ID);
		WeiboVar.sinaName = GetMapString(map, WeiboVar.SINA_USER_NAME);
		return true;
	}

	/**
	 * Restores the Tencent Weibo sign-in that LoginQQWeibo kept in Home's preferences into
	 * WeiboVar; true when its token is there and, if the time it was given is known, has not run
	 * out. The editor is not used.
	 */
	public boolean CheckQQWeiboAuthorize(Context con, Map map, SharedPreferences.Editor editor) {
		String token = GetMapString(map, WeiboVar.QQ_ACCESS_TOKEN);
		String expiresIn = GetMapString(map, WeiboVar.QQ_EXPIRES_IN);
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(expiresIn))
			return false;
		// Both in seconds
		String authorizeTime = GetMapString(map, WeiboVar.QQ_AUTHORIZETIME);
		// Without an authorize time the token is accepted. For example, authorized at 1000 with
		// 7200 is valid until 8200 and rejected from then on. Text that is not a number throws
		// NumberFormatException out of this method.
		if (!TextUtils.isEmpty(authorizeTime)
				&& Long.parseLong(authorizeTime) + Long.parseLong(expiresIn) <= System.currentTimeMillis() / 1000)
			return false;
		WeiboVar.qqAccessToken = token;
		WeiboVar.qqExpiresIn = expiresIn;
		WeiboVar.qqAuthorizetime = authorizeTime;
		WeiboVar.qqUID = GetMapString(map, WeiboVar.QQ_USER_ID);
		WeiboVar.qqOpenID = GetMapString(map, WeiboVar.QQ_OPEN_ID);
		WeiboVar.qqOpenKey = GetMapString(map, WeiboVar.QQ_OPEN_KEY);
		WeiboVar.qqClientID = GetMapString(map, WeiboVar.QQ_CLIENT_ID);
		WeiboVar.qqName = GetMapString(map, WeiboVar.QQ_NAME);
		WeiboVar.qqNick = GetMapString(map, WeiboVar.QQ_NICK);
		WeiboVar.qqRefreshToken = GetMapString(map, WeiboVar.QQ_REFRESH_TOKEN);
		return true;
	}

	/**
	 * Restores the QQ sign-in that LoginTencent kept in Home's preferences into WeiboVar and into
	 * LoginTencent.mTencent (made just before by LoginTencent.InitTencent), so that sharing works;
	 * true when its token and open id are there. The editor is not used.
	 */
	public boolean CheckTencentAuthorize(Context con, Map map, SharedPreferences.Editor editor) {
		String token = GetMapString(map, WeiboVar.TENCENT_ACCESS_TOKEN);
		String openID = GetMapString(map, WeiboVar.TENCENT_OPEN_ID);
		// Kept as a long, not a string
		String expiresIn = GetMapString(map, WeiboVar.TENCENT_EXPIRES_IN);
		// Unlike the two weibo checks, no expiry is tested here; having all three values is
		// enough.
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openID) || TextUtils.isEmpty(expiresIn))
			return false;
		WeiboVar.tencentAccessToken = token;
		WeiboVar.tencentOpenID = openID;
		WeiboVar.tencentUID = GetMapString(map, WeiboVar.TENCENT_USER_ID);
		WeiboVar.tencentExpiresIn = expiresIn;
		WeiboVar.tencentOpenKey = GetMapString(map, WeiboVar.TENCENT_APP_KEY);
		WeiboVar.tencentName = GetMapString(map, WeiboVar.TENCENT_NAME);
		LoginTencent.mTencent.setOpenId(openID);
		LoginTencent.mTencent.setAccessToken(token, expiresIn);
		return true;
	}

	// Text of a preference value of any type, null when it is not there
	private static String GetMapString(Map map, String key) {
		Object value = map.get(key);
		if (value == null)
			return null;
		return value.toString();
	}
}

/*
 * Runs the app's network layer end to end against the replacement server. RemoteXML builds each
 * query URL through a set...SelectPath method, and the matching Get...Info handler parses the XML
 * reply into Info objects. TestServer.post sends form writes through HttpGetPost, and NetUtil
 * covers plain gets, multipart uploads and file downloads. Before every test, setUp puts the
 * server back to its seed and makes a fresh RemoteXML, so the seeded shows, stations, episodes and
 * update package are a fixed starting point and rows made in one test never reach another.
 */
package com.teldenex.func;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.teldenex.TestServer;
import com.teldenex.data.InfoBound;
import com.teldenex.data.InfoFans;
import com.teldenex.data.InfoItem;
import com.teldenex.data.InfoMail;
import com.teldenex.data.InfoShow;
import com.teldenex.data.InfoTV;
import com.teldenex.data.InfoTVItem;
import com.teldenex.data.InfoTopic;
import com.teldenex.data.InfoUser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own RemoteXML, handlers, HttpGetPost and NetUtil against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
	/**
	 * Holds the hand-written XML files and the downloaded files; JUnit deletes them after each
	 * test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String base;
	private RemoteXML remote;

	@Before
	public void setUp() {
		TestServer.reset();
		base = TestServer.base();
		remote = new RemoteXML();
	}

	// registers name with password "secret" and answers the new user
	private InfoUser register(String name) {
		assertEquals("success", TestServer.post("OperUser.php", "action", "insert", "mytoken", "", "name", name, "pwd", Func.md5s("secret"),
				"nickname", name.split("@")[0], "timereg", "1000", "timelogin", "1000"));
		// Looks the new user up by name and md5s("secret"), with the other arguments empty or 0.
		// Index 0 of the reply is taken as the registered user.
		remote.setUserSelectPath("select", 0, "", name, Func.md5s("secret"), "", 0, 0, 0, "", "");
		return (InfoUser) remote.GetUserInfo().get(0);
	}

	@Test
	public void usersRegisterLogInAndTakeASession() {
		InfoUser me = register("ming@example.com");
		// The stored hash comes back as sent. An empty signature stays empty, while the pichead
		// the insert never set parses to null.
		assertEquals(Func.md5s("secret"), me.pwd);
		assertEquals("ming", me.nickname);
		assertEquals("", me.signature);
		assertNull(me.pichead);
		// Inserting the same name a second time must not answer success.
		assertFalse(TestServer.post("OperUser.php", "action", "insert", "name", "ming@example.com", "pwd", "x", "nickname", "m").startsWith("success"));

		// the password is compared without regard to case; a wrong one finds nobody
		remote.setUserSelectPath("select", 0, "", "ming@example.com", Func.md5s("secret").toUpperCase(), "", 0, 0, 0, "", "");
		assertEquals(1, remote.GetUserInfo().size());
		remote.setUserSelectPath("select", 0, "", "ming@example.com", Func.md5s("wrong"), "", 0, 0, 0, "", "");
		assertEquals(0, remote.GetUserInfo().size());
		// a plus sign in an address reaches the server as typed
		assertEquals("ming+tv@example.com", register("ming+tv@example.com").name);

		// loginupdate with the name and hash answers success>> followed by a 32-character
		// lowercase hex token. The split limit of 2 keeps everything after the first >> as the
		// token.
		String ret = TestServer.post("OperUser.php", "action", "loginupdate", "mytoken", "", "version", "90", "id", "" + me.id,
				"name", me.name, "pwd", me.pwd, "timelogin", "2000");
		assertTrue(ret, ret.matches("success>>[0-9a-f]{32}"));
		String token = ret.split(">>", 2)[1];
		// the session token alone is enough to change the profile
		assertEquals("success", TestServer.post("OperUser.php", "action", "update", "mytoken", token, "id", "" + me.id, "name", "", "pwd", "",
				"nickname", "小明", "pichead", "upload/pic/a_s.jpg", "picbg", "none"));
		// A token the server never issued answers fail, and nothing changes.
		assertEquals("fail", TestServer.post("OperUser.php", "action", "update", "mytoken", "bad", "id", "" + me.id, "nickname", "x"));

		// Selecting by id with the session token returns the new nickname and timelogin 2000 from
		// the loginupdate, with pwd blanked. The stored relative pichead arrives as base plus that
		// path.
		remote.setUserSelectPath("select", me.id, "", "", "", "", 0, 0, 0, "", token);
		InfoUser byId = (InfoUser) remote.GetUserInfo().get(0);
		assertEquals("小明", byId.nickname);
		assertEquals(base + "upload/pic/a_s.jpg", byId.pichead);
		// a path the handler would not keep comes empty, so it cannot spill into the next field
		assertNull(byId.picbg);
		assertEquals(2000, byId.timelogin);
		assertEquals("", byId.pwd);
		// A search on the nickname's first character finds the one user.
		remote.setUserSelectPath("select", 0, "小", "", "", "", 0, 0, 0, "", token);
		assertEquals(1, remote.GetUserInfo().size());
	}

	// a file holding one item: a child the app does not read, then each path given holding a
	// short value, each followed by a status
	private String item(String... paths) throws Exception {
		// The unread extra child carries status 1, and each path element holding none is followed
		// by status 3. A handler that ends with status 3 read every status after those path
		// elements into its own field. With no paths, the only status is 1.
		StringBuilder xml = new StringBuilder("<root><item><extra>x</extra><status>1</status>");
		for (String path : paths)
			xml.append("<" + path + ">none</" + path + "><status>3</status>");
		File file = tmp.newFile();
		Files.write(file.toPath(), xml.append("</item></root>").toString().getBytes("UTF-8"));
		// Answered as a file: URI and assigned to the handler's path field in place of a server
		// URL.
		return file.toURI().toString();
	}

	@Test
	public void everyHandlerKeepsEachFieldToItsOwnText() throws Exception {
		// Each handler gets the names of the path elements it parses; mail gets six, and the
		// station handler gets logo alone.
		remote.myBoundPath = item("pic", "picbig");
		assertEquals(3, ((InfoBound) remote.GetBoundInfo().get(0)).status);
		remote.myFansPath = item("picidol", "picfans");
		assertEquals(3, ((InfoFans) remote.GetFansInfo().get(0)).status);
		remote.myItemPath = item("pic1", "pic1big");
		assertEquals(3, ((InfoItem) remote.GetItemInfo().get(0)).status);
		remote.myMailPath = item("picrec", "picbigrec", "picsend", "picbigsend", "voicepath", "pic");
		assertEquals(3, ((InfoMail) remote.GetMailInfo().get(0)).status);
		remote.myShowPath = item("poster", "pic1");
		assertEquals(3, ((InfoShow) remote.GetShowInfo().get(0)).status);
		remote.myTVPath = item("logo");
		assertEquals(3, ((InfoTV) remote.GetTVInfo().get(0)).status);
		// The TV item and topic handlers are given only the extra child, so 1 is the status they
		// must keep.
		remote.myTVItemPath = item();
		assertEquals(1, ((InfoTVItem) remote.GetTVItemInfo().get(0)).status);
		remote.myTopicPath = item();
		assertEquals(1, ((InfoTopic) remote.GetTopicInfo().get(0)).status);
		remote.myUserPath = item("pichead", "picbg");
		assertEquals(3, ((InfoUser) remote.GetUserInfo().get(0)).status);
	}

	/**
	 * The fixed pairs post a topic on show 1 from publisher 1 with typetopic 26. The extra pairs
	 * are appended after them, so the reply below sends idpub twice.
	 */
	private String topic(String... extra) {
		List<String> pairs = new ArrayList<String>(Arrays.asList("action", "insert", "mytoken", "", "idsina", "0.0", "idshow", "1",
				"nameshow", "山城往事", "idpub", "1", "namepub", "ming", "typetopic", "26", "voicelength", "0", "longi", "0.0", "lati", "0.0"));
		pairs.addAll(Arrays.asList(extra));
		return TestServer.post("OperTopic.php", pairs.toArray(new String[0]));
	}

	@Test
	public void topicsThreadRepliesAndTimeBounds() {
		// The text holds & and < so the reply must escape and unescape it. The empty voicepath
		// comes back null, and pic comes back as base plus the stored path.
		assertEquals("success", topic("idtopic", "0", "initial", "1", "text", "a & b <c>", "time", "100", "timeupdate", "100",
				"pic", "upload/pic/t_s.jpg", "picbig", "upload/pic/t_b.jpg", "voicepath", ""));
		remote.setTopicSelectPath("select", 8, 1, 0, 0, 0, 0, 0, "");
		InfoTopic root = (InfoTopic) remote.GetTopicInfo().get(0);
		assertEquals("a & b <c>", root.text);
		assertEquals(base + "upload/pic/t_s.jpg", root.pic);
		assertNull(root.voicepath);
		assertEquals("山城往事", root.nameshow);

		// A reply with initial 0 that points idtopic and idreplytopic at the root. It is sent from
		// user 2 to user 1 at time 200.
		assertEquals("success", topic("idtopic", "" + root.id, "initial", "0", "idreplytopic", "" + root.id, "idreplyuser", "1",
				"idpub", "2", "text", "同意", "time", "200", "timeupdate", "200"));
		// the thread: the reply brought its opening post up to its own time
		remote.setTopicSelectPath("select", 0, 0, root.id, 0, 0, 0, 0, "");
		ArrayList thread = remote.GetTopicInfo();
		assertEquals(2, thread.size());
		for (Object o : thread) {
			InfoTopic t = (InfoTopic) o;
			assertEquals(200, t.timeupdate);
			if (t.id == root.id)
				assertEquals(1, t.reply);
		}
		// a thread's newest page is its opening post and newest replies whatever the time; its
		// older pages are replies strictly older
		remote.setTopicSelectPath("select", 0, 0, root.id, 0, 0, 0, 200, "");
		assertEquals(2, remote.GetTopicInfo().size());
		// Page 1 with time 200 finds nothing, because the only reply is at 200, which is not
		// strictly older. With 201 it finds exactly that reply.
		remote.setTopicSelectPath("select", 0, 0, root.id, 0, 0, 1, 200, "");
		assertEquals(0, remote.GetTopicInfo().size());
		remote.setTopicSelectPath("select", 0, 0, root.id, 0, 0, 1, 201, "");
		ArrayList older = remote.GetTopicInfo();
		assertEquals(1, older.size());
		assertEquals("同意", ((InfoTopic) older.get(0)).text);
		// older than a time: the opening posts of a show
		remote.setTopicSelectPath("select", 11, 0, 0, 0, 1, 1, 201, "");
		assertEquals(1, remote.GetTopicInfo().size());
		remote.setTopicSelectPath("select", 11, 0, 0, 0, 1, 1, 200, "");
		assertEquals(0, remote.GetTopicInfo().size());
		// replies to user 1
		remote.setTopicSelectPath("select", 13, 1, 0, 0, 0, 0, 0, "");
		assertEquals("同意", ((InfoTopic) remote.GetTopicInfo().get(0)).text);
	}

	/**
	 * The text is "hi " plus the time, so each row can be told apart by either field.
	 */
	private String mail(int from, int to, int time) {
		return TestServer.post("OperMail.php", "action", "insert", "mytoken", "", "idrec", "" + to, "namerec", "r", "picrec", "", "picbigrec", "",
				"idsend", "" + from, "namesend", "s", "picsend", "", "picbigsend", "", "time", "" + time, "voicelength", "0",
				"voicepath", "", "pic", "", "picbig", "", "text", "hi " + time, "checked", "0", "status", "0");
	}

	@Test
	public void mailInboxAndConversationBothWays() {
		assertEquals("success", mail(1, 2, 100));
		assertEquals("success", mail(2, 1, 200));
		assertEquals("success", mail(3, 2, 300));

		// User 2's inbox holds the two mails sent to it: from 1 at 100 and from 3 at 300.
		remote.setMailSelectPath("select", 2, 0, 0, 0, "");
		assertEquals(2, remote.GetMailInfo().size());
		// The talk between users 2 and 1 takes mail in both directions, newest first: 200 from
		// user 2, then 100 from user 1.
		remote.setMailSelectPath("select", 2, 1, 0, 0, "");
		ArrayList talk = remote.GetMailInfo();
		assertEquals(2, talk.size());
		assertEquals(200, ((InfoMail) talk.get(0)).time);
		assertEquals("hi 100", ((InfoMail) talk.get(1)).text);
		// With time 100, one row comes back. With 1 and 200, the first row is the mail at 100.
		remote.setMailSelectPath("select", 2, 1, 0, 100, "");
		assertEquals(1, remote.GetMailInfo().size());
		remote.setMailSelectPath("select", 2, 1, 1, 200, "");
		assertEquals(100, ((InfoMail) remote.GetMailInfo().get(0)).time);
	}

	@Test
	public void followsCountAndRecommend() {
		InfoUser me = register("ming@example.com");
		String[] follow = {"action", "insert", "mytoken", "", "type", "10", "ididol", "1", "nameidol", "山城往事",
				"picidol", "http://example.invalid/p.jpg", "picidolbig", "", "idfans", "" + me.id, "namefans", "ming", "picfans", "",
				"picfansbig", "", "time", "100", "status", "0"};
		// The same type 10 follow of show 1, posted again, must not answer success, so a user
		// follows a show once.
		assertEquals("success", TestServer.post("OperFans.php", follow));
		assertFalse(TestServer.post("OperFans.php", follow).startsWith("success"));
		remote.setShowSelectPath("select", 1, 0, "", 0, "");
		// The show select reads back show 1's fan count after the follow.
		assertEquals(121, ((InfoShow) remote.GetShowInfo().get(0)).numberfans);

		// the two other hot shows
		String ret = TestServer.post("OperFans.php", "action", "recfans", "mytoken", "", "id", "" + me.id, "type", "local");
		// recfans answers a reply whose number after << is the count of follows it added: 2, since
		// show 1 is already followed. That leaves the user with 3 fans rows.
		assertEquals(2, Integer.valueOf(ret.split("<<")[1]).intValue());
		remote.setFansSelectPath("select", 0, me.id, 0, 0, 0, "");
		assertEquals(3, remote.GetFansInfo().size());
		// The follow recfans made to show 3 carries the show's name and a picture given as base
		// plus its stored path.
		remote.setFansSelectPath("select", 3, 0, 10, 0, 0, "");
		InfoFans fans = (InfoFans) remote.GetFansInfo().get(0);
		assertEquals("晚间新闻", fans.nameidol);
		assertEquals(base + "upload/show/show3_s.jpg", fans.picidol);
		// The follow posted by hand keeps the absolute picidol URL it was given, with no base
		// added.
		remote.setFansSelectPath("select", 1, me.id, 10, 0, 0, "");
		assertEquals("http://example.invalid/p.jpg", ((InfoFans) remote.GetFansInfo().get(0)).picidol);

		// Unfollowing sends the user's name and hash along with the show and type. Afterwards the
		// show 1 row is gone and numberidol counts the 2 follows that remain.
		assertEquals("success", TestServer.post("OperFans.php", "action", "delete", "mytoken", "", "ididol", "1", "idfans", "" + me.id,
				"type", "10", "name", me.name, "pwd", me.pwd));
		remote.setFansSelectPath("select", 1, me.id, 10, 0, 0, "");
		assertEquals(0, remote.GetFansInfo().size());
		remote.setUserSelectPath("select", me.id, "", "", "", "", 0, 0, 0, "", "");
		assertEquals(2, ((InfoUser) remote.GetUserInfo().get(0)).numberidol);
	}

	@Test
	public void showsHotListSearchAndEpisodes() {
		// The hot list holds the three seeded shows in strictly falling numberfans. Each has
		// status 2, both posters given as base plus a path, and no null text field.
		remote.setShowSelectPath("hotshow", 0, 0, "", 0, "");
		ArrayList hot = remote.GetShowInfo();
		assertEquals(3, hot.size());
		int last = Integer.MAX_VALUE;
		for (Object o : hot) {
			InfoShow s = (InfoShow) o;
			assertEquals(2, s.status);
			assertTrue(s.numberfans < last);
			last = s.numberfans;
			assertTrue(s.poster.startsWith(base));
			assertTrue(s.posterbig.startsWith(base));
			for (String text : new String[] {s.name, s.guide, s.role, s.type, s.year, s.abstr})
				assertNotNull(text);
		}
		// With 80 and 1 the first show is 晚间新闻; with 120 and 0 the list is empty.
		remote.setShowSelectPath("hotshow", 0, 80, "", 1, "");
		assertEquals("晚间新闻", ((InfoShow) remote.GetShowInfo().get(0)).name);
		remote.setShowSelectPath("hotshow", 0, 120, "", 0, "");
		assertEquals(0, remote.GetShowInfo().size());
		// A name search answers the show with status 0, not the hot list's 2.
		remote.setShowSelectPath("select", 0, 0, "乡村", 0, "");
		assertEquals(0, ((InfoShow) remote.GetShowInfo().get(0)).status);

		// Show 1 has 7 episodes, and the first one parsed has number 7, so the newest comes first.
		remote.setItemSelectPath("select", 1, 0, 0, "");
		ArrayList items = remote.GetItemInfo();
		assertEquals(7, items.size());
		InfoItem first = (InfoItem) items.get(0);
		assertEquals(7, first.number);
		assertEquals("山城往事", first.nameshow);
		assertTrue(first.abstr.length() >= 3);
		assertEquals(0, first.status);
		remote.setItemSelectPath("select", 0, 0, 0, "");
		assertEquals(0, remote.GetItemInfo().size());
	}

	private String bind(int user, String token) {
		// Binds social id 1234567890 of type 1 to the user, with the given access token. The
		// expires value 7184115 is checked when the binding is read back.
		return TestServer.post("OperBound.php", "type", "1", "idbound", "1234567890", "token", token, "expires", "7184115", "name", "微博",
				"signature", "", "sex", "1", "verified", "0", "time", "5000", "status", "0", "action", "insert", "mytoken", "",
				"iduser", "" + user);
	}

	@Test
	public void bindingsOfASocialAccount() {
		// a weibo account makes its user, finds it by nickname and time, then binds it
		assertEquals("success", TestServer.post("OperUser.php", "action", "insert", "mytoken", "", "name", "", "pwd", "", "nickname", "微博",
				"signature", "", "sex", "1", "type", "0", "timereg", "5000", "timelogin", "5000"));
		remote.setUserSelectPath("select", 0, "", "", "", "微博", 5000, 0, 0, "", "");
		InfoUser user = (InfoUser) remote.GetUserInfo().get(0);
		assertEquals("", user.name);
		// Binding the same social id twice succeeds both times and leaves one row holding the
		// later token, new.
		assertEquals("success", bind(user.id, "old"));
		assertEquals("success", bind(user.id, "new"));

		remote.setBoundSelectPath("select", 1, 0, "1234567890", "");
		ArrayList bound = remote.GetBoundInfo();
		assertEquals(1, bound.size());
		InfoBound b = (InfoBound) bound.get(0);
		assertEquals(user.id, b.iduser);
		assertEquals("new", b.token);
		assertEquals(7184115, b.expires);

		// the access token stands for the user
		assertTrue(TestServer.post("OperUser.php", "action", "loginupdate", "id", "" + user.id, "name", "", "pwd", "", "token", "new")
				.startsWith("success>>"));
		// The replaced token old no longer logs the user in.
		assertEquals("fail", TestServer.post("OperUser.php", "action", "loginupdate", "id", "" + user.id, "name", "", "pwd", "", "token", "old"));
		// Deleting by user, type and token removes the binding, so the select by user id finds
		// none.
		assertEquals("success", TestServer.post("OperBound.php", "action", "delete", "mytoken", "", "iduser", "" + user.id, "type", "1",
				"token", "new"));
		remote.setBoundSelectPath("select", 1, user.id, "", "");
		assertEquals(0, remote.GetBoundInfo().size());
	}

	@Test
	public void stationsAndEveryDayOfTheWeeksGuide() {
		// The four seeded stations come back in disporder 1 to 4, all with status 0.
		remote.setTVSelectPath("select", 0, 0, "");
		ArrayList tv = remote.GetTVInfo();
		assertEquals(4, tv.size());
		for (int i = 0; i < tv.size(); i++) {
			assertEquals(i + 1, ((InfoTV) tv.get(i)).disporder);
			assertEquals(0, ((InfoTV) tv.get(i)).status);
		}
		// With 2 as the second argument, the list starts at disporder 3, past the first two
		// stations.
		remote.setTVSelectPath("select", 0, 2, "");
		assertEquals(3, ((InfoTV) remote.GetTVInfo().get(0)).disporder);

		// the guide asks day by day, local midnight to 23:59:59
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
		for (int d = 0; d < 7; d++) {
			long start = monday.plusDays(d).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
			remote.setTVItemSelectPath("select", 1, start, start + 86399, "");
			ArrayList guide = remote.GetTVItemInfo();
			assertEquals(3, guide.size());
			int time = 0;
			int shows = 0;
			for (Object o : guide) {
				InfoTVItem row = (InfoTVItem) o;
				assertTrue(row.time > time && row.time >= start && row.time < start + 86400);
				time = row.time;
				if (row.idshow > 0)
					shows++;
			}
			// Each day holds 3 guide rows, 2 of them tied to a show by an idshow above 0.
			assertEquals(2, shows);
		}
	}

	// downloads url with the app's NetUtil into dir and answers the file
	private File download(String url, File dir) throws Exception {
		// The file is named after the last path segment of the URL, so base + "upload/pic/a_s.jpg"
		// lands as a_s.jpg in dir.
		new NetUtil().CheckOrDownload(url, dir.getPath() + "/", new Handler(Looper.getMainLooper()), 1);
		File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
		// The file may appear only after the call returns, so this polls up to 100 times at 50 ms,
		// which is 5 seconds in all, before giving up.
		for (int i = 0; i < 100 && !file.exists(); i++)
			Thread.sleep(50);
		return file;
	}

	@Test
	public void uploadsAndTheUpdatePackageDownload() throws Exception {
		// index.php answers fields joined by >>. Part 0 is success, part 1 is 20131101, part 2 is
		// the package path, part 4 is a text longer than 5 characters, and part 5 is version 90.
		String first = new NetUtil().doGet(base + "index.php");
		String[] parts = first.split(">>", 20);
		assertEquals("success", parts[0]);
		assertEquals(20131101, Integer.parseInt(parts[1]));
		assertEquals(90, Integer.parseInt(parts[5]));
		assertTrue(parts[4].length() > 5);
		File dir = tmp.newFolder();
		assertTrue(download(base + parts[2], dir).getName().endsWith(".apk"));

		// A seeded show picture is uploaded as an image and downloaded again from its first
		// returned path. It must match byte for byte.
		Path picture = Path.of("stubs/server/www/upload/show/show1_b.jpg");
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "image");
		params.put("mytoken", "");
		// The reply is success>> followed by two paths. The first serves the same bytes back, and
		// the second serves a non-empty file.
		String ret = new NetUtil().doPost(base + "UploadFile.php", params, picture.toFile());
		String[] paths = ret.split(">>", 3);
		assertEquals("success", paths[0]);
		assertArrayEquals(Files.readAllBytes(picture), Files.readAllBytes(download(base + paths[1], dir).toPath()));
		assertTrue(download(base + paths[2], dir).length() > 0);

		// The voice file keeps its bytes and its .3gp suffix but is stored under a new name, not
		// the uploaded file name.
		File voice = tmp.newFile("1383276790000.3gp");
		Files.write(voice.toPath(), "#!AMR\n".getBytes("UTF-8"));
		params.put("type", "voice");
		ret = new NetUtil().doPost(base + "UploadFile.php", params, voice);
		String path = ret.split(">>", 2)[1];
		assertTrue(path.endsWith(".3gp") && !path.endsWith(voice.getName()));
		assertEquals("#!AMR\n", new String(Files.readAllBytes(download(base + path, dir).toPath()), "UTF-8"));
	}
}

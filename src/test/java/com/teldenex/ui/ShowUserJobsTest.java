/*
 * Runs the app's channel, program guide, show, episode, user and My-page screens end to end under
 * Robolectric, starting from the Home activity. Each test seeds rows on the test server through
 * TestServer, logs in through AppRun, taps real views and checks what comes back: the intents the
 * app starts, the texts shown, toasts, and rows read from the server through RemoteXML or from the
 * local database through AppRun.local. Loading is asynchronous, so nearly every check waits in
 * until, which keeps the app running until a condition holds and reports the visible texts on
 * timeout. The helpers find a view by its exact shown text or find the first RTPullListView, and
 * turn list indexes into positions that count past the header views.
 */
package com.teldenex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldenex.AppRun;
import com.teldenex.R;
import com.teldenex.TestServer;
import com.teldenex.data.InfoTopic;
import com.teldenex.data.InfoUser;
import com.teldenex.func.RTPullListView;
import com.teldenex.func.RemoteXML;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The 节目 tab (TV channels, hot shows, search), the program guide, the show and episode pages,
 * user pages, fans lists and My page, run from Home against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowUserJobsTest {
	/**
	 * Set only by logIn, so a test must call logIn before it touches this activity.
	 */
	private Home home;
	/**
	 * The logged-in user's id, used as the fan id in every server follow check.
	 */
	private int me;

	@Before
	public void setUp() {
		// Runs before every test, so each test starts from AppRun's reset state and not from what
		// an earlier test left behind.
		AppRun.reset();
	}

	private void logIn() {
		home = AppRun.login("ming@example.com", "secret");
		// The application's user info is read right after login, which is when it is known to be
		// filled.
		me = ((LocationBaidu) AppRun.app()).myUserInfo.id;
	}

	@Test
	public void tvChannelsOpenADaysGuideTheShowPageAndTheEpisodeList() {
		logIn();
		home.findViewById(R.id.RelativeLayout_concern_home).performClick();
		// Waits for the channel row before tapping it, because the channel list loads
		// asynchronously.
		until(home, () -> text(home, "综合频道") != null);
		text(home, "综合频道").performClick();
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		// The day dialog has eight items, and index 7 is the last of them, which matches
		// openGuide's mapping of 0 to today through 7 to Sunday.
		assertEquals("星期日", days.getListView().getAdapter().getItem(7));
		shadowOf(days).clickOnItem(0);
		// Choosing a day only starts an intent, so the test takes that intent from AppRun and
		// launches the guide itself.
		Intent intent = AppRun.nextStarted();
		assertEquals(1, intent.getIntExtra("id", 0));
		Activity guide = AppRun.launch(intent);
		until(guide, () -> text(guide, "山城往事") != null);
		assertEquals("综合频道(今天)", title(guide));
		// The pattern treats the shown texts as joined by " | ". It pins the order of the time and
		// program rows and allows any single-digit episode number.
		assertTrue(AppRun.texts(guide), AppRun.texts(guide).matches(".*07:00 \\| 早间新闻 \\| .*19:00 \\| 晚间新闻 \\| .*20:00 \\| 山城往事 \\| 第\\d集 .*"));
		assertEquals(guide.getResources().getColor(R.color.red), text(guide, "山城往事").getCurrentTextColor());

		// A tap on the program's text opens Item with a showid. A tap on the whole row goes
		// through the list's item listener and opens Show instead.
		text(guide, "山城往事").performClick();
		intent = AppRun.nextStarted();
		assertEquals(Item.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("showid", 0));

		// clickRow adds the header count to the index and calls performItemClick, so the list's
		// item listener receives the tap.
		clickRow(list(guide), 1); // 晚间新闻, linked to show 3
		intent = AppRun.nextStarted();
		assertEquals(Show.class.getName(), intent.getComponent().getClassName());
		assertEquals(3, intent.getIntExtra("id", 0));
	}

	// more stations than a page: after a refresh that found the next page's, a tap on 电视台
	// refreshes again and its header closes
	@Test
	public void tvChannelsRefreshAgainAfterARefreshFoundMore() {
		// Adds 41 stations, ids 5 through 45, each with a display order equal to its id, so the
		// list runs past one page.
		for (int i = 5; i <= 45; i++)
			TestServer.update("INSERT INTO tv (id, name, logo, link, abstr, disporder, status) VALUES (?, ?, '', '', '', ?, 0)", i, "频道" + i, i);
		logIn();
		home.findViewById(R.id.RelativeLayout_concern_home).performClick();
		until(home, () -> text(home, "综合频道") != null);
		// Lets the first load and its follow-up refresh finish before the second tap.
		AppRun.settle();
		home.findViewById(R.id.LinearLayout_1_sub).performClick();
		AppRun.settle();
		// A hidden progress bar in the pull header means the second refresh has finished and the
		// header has closed.
		assertEquals(View.GONE, list(home).findViewById(R.id.head_progressBar).getVisibility());
	}

	@Test
	public void hotShowsAndSearchOpenShowsOrUsersAndTheAddIconFollows() {
		// Creates a second account whose id is the target of the user search and the follow.
		int lily = AppRun.account("lily@example.com", "pw", false).id;
		logIn();
		openHotShows();
		// The last hot show appearing means the list has filled. The pattern below then fixes the
		// order, and the show checked after it must be absent.
		until(home, () -> text(home, "(剧) 周末大家唱") != null);
		String hot = AppRun.texts(home);
		assertTrue(hot, hot.matches(".*热门节目: \\| \\(剧\\) 山城往事 \\| \\(剧\\) 周末大家唱 \\| \\(剧\\) 晚间新闻 .*"));
		assertNull(text(home, "(剧) 乡村医生"));

		// Kind 0 searches shows.
		search("山城", 0);
		// Waits both for a non-matching hot show to leave and for the match to appear, so what
		// remains is the search result and not the old list.
		until(home, () -> text(home, "(剧) 周末大家唱") == null && text(home, "(剧) 山城往事") != null);
		assertNotNull(text(home, "搜索结果:"));
		text(home, "(剧) 山城往事").performClick();
		Intent intent = AppRun.nextStarted();
		assertEquals(Item.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("showid", 0));

		// Kind 1 searches users. The keyword is only part of the nickname.
		search("li", 1);
		until(home, () -> text(home, "lily") != null);
		text(home, "lily").performClick();
		intent = AppRun.nextStarted();
		assertEquals(UserPage.class.getName(), intent.getComponent().getClassName());
		assertEquals(lily, intent.getIntExtra("id", 0));
		((View) text(home, "lily").getParent()).findViewById(R.id.imageView_add_favlist).performClick();
		// The success toast confirms the server answered before the test counts its rows.
		AppRun.until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// Type 40 is a user follow, as the follow helper's comment records.
		assertEquals(1, fans(lily, me, 40).size());
	}

	@Test
	public void showPageListsHotTopicsDescribesFollowsListsFansAndPublishes() {
		int lily = AppRun.account("lily@example.com", "pw", false).id;
		// Two topics on show 1, at items 101 and 102, the second one 100 newer.
		topic(lily, "lily", 1, 101, "第一集真好看", AppRun.now() - 200);
		topic(lily, "lily", 1, 102, "老街拍得不错", AppRun.now() - 100);
		logIn();
		Activity item = openShowPage("山城往事");
		// The title check makes sure the show details arrived and not only the topics.
		until(item, () -> text(item, "老街拍得不错") != null && text(item, "第一集真好看") != null && title(item).equals("山城往事"));

		// The second subtitle shows the description block with the follow and fans buttons.
		item.findViewById(R.id.LinearLayout_2_sub).performClick();
		TextView detail = (TextView) item.findViewById(R.id.textView_detail_show);
		// The description starts with the newest episode and contains episode 1 with its text
		// after a CRLF.
		AppRun.until(() -> detail.getText().toString().startsWith("第7集"));
		assertTrue(detail.getText().toString().contains("第1集\r\n第1集：老街上的新邻居。"));
		assertEquals("李明", ((TextView) item.findViewById(R.id.TextView_guide_show)).getText().toString());
		TextView fav = (TextView) item.findViewById(R.id.button_addfav_show);
		TextView fans = (TextView) item.findViewById(R.id.button_fans_show);
		// 120 is the fan count the server already holds for show 1, before this follow.
		AppRun.until(() -> "粉丝：120".equals(fans.getText().toString()));
		assertTrue(fav.isShown() && fans.isShown());
		assertEquals("添加关注", fav.getText().toString());
		fav.performClick();
		// The label and the count change on the tap itself. The until below waits for both the
		// server row and the local type-10 row.
		assertEquals("取消关注", fav.getText().toString());
		assertEquals("粉丝：121", fans.getText().toString());
		AppRun.until(() -> fans(1, me, 10).size() == 1 && AppRun.local("select count(*) from fans where type=10 and idfans=?", me) == 1);
		// Keeps the app running a while longer so the follow's work is done before the unfollow
		// tap.
		AppRun.run(300);
		fav.performClick();
		assertEquals("添加关注", fav.getText().toString());
		assertEquals("粉丝：120", fans.getText().toString());
		// Unfollowing removes the server row again, and the count drops back to 120.
		AppRun.until(() -> fans(1, me, 10).isEmpty());

		fans.performClick();
		Intent intent = AppRun.nextStarted();
		assertEquals(UserFans.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("id", 0));
		// The fans list is opened with these type and usertype extras, the same values the user
		// page's fans button uses.
		assertEquals(27, intent.getIntExtra("type", 0));
		assertEquals(10, intent.getIntExtra("usertype", 0));

		// Opens a dialog of topic kinds. Item 1 leads to NewTopic with the show id, type, typenew
		// and a backtype of "item".
		item.findViewById(R.id.textView_confirm_home2).performClick();
		AlertDialog kinds = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择话题类型", shadowOf(kinds).getTitle().toString());
		shadowOf(kinds).clickOnItem(1);
		intent = AppRun.nextStarted();
		assertEquals(NewTopic.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("idshow", 0));
		assertEquals(15, intent.getIntExtra("type", 0));
		assertEquals(22, intent.getIntExtra("typenew", 0));
		assertEquals("item", intent.getStringExtra("backtype"));
		// Item finishes itself when it hands over to NewTopic.
		assertTrue(item.isFinishing());
	}

	@Test
	public void episodeListFromTheGuideLabelsEpisodesFollowsAndDescribesTheShow() {
		logIn();
		Activity guide = openGuide("综合频道", 0);
		// Index 2 comes after the two news rows.
		clickRow(list(guide), 2); // 20:00 山城往事
		Activity show = AppRun.launch(AppRun.nextStarted());
		until(show, () -> text(show, "第7集") != null && text(show, "李明") != null);
		assertEquals("山城往事", title(show));
		// Each episode row shows a topic count, and it is 0 here because no topics were seeded.
		assertTrue(AppRun.texts(show), AppRun.texts(show).matches(".*精彩剧集 \\| 节目简介 \\| 第7集 \\| 0 个话题 \\| 第6集 \\| 0 个话题.*"));

		text(show, "第7集").performClick();
		Intent intent = AppRun.nextStarted();
		assertEquals(Item.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("showid", 0));
		// The newest episode's row carries item id 107 together with show 1.
		assertEquals(107, intent.getIntExtra("itemid", 0));

		// Follows the show as a type-10 row.
		text(show, "关注").performClick();
		AppRun.until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, fans(1, me, 10).size());

		// On Show, the second subtitle shows only the description.
		show.findViewById(R.id.LinearLayout_2_sub).performClick();
		until(show, () -> text(show, "一座山城里三代人的悲欢离合。") != null);
		// only Show's own header and the description: none of Item's unfilled block
		assertNull(text(show, "添加关注"));
		assertNull(text(show, "粉丝：0"));
	}

	@Test
	public void userPageShowsTheProfileFollowsMailsListsAndActsOnTopics() {
		// Three topics 100 apart, so the newest one, posted last, becomes row 0.
		int lily = AppRun.account("lily@example.com", "pw", false).id;
		topic(lily, "lily", 1, 101, "第一条", AppRun.now() - 300);
		topic(lily, "lily", 1, 102, "第二条", AppRun.now() - 200);
		topic(lily, "lily", 1, 103, "第三条", AppRun.now() - 100);
		logIn();
		Activity page = openUserPage("lily", lily);
		// Waits until the list holds exactly three topic rows besides its headers and footers.
		RTPullListView l = rows(page, 3);
		until(page, () -> text(page, "粉丝：0") != null);
		assertEquals("lily", title(page));
		assertNotNull(text(page, "关注：0"));

		// After the toast the page's own fan count reads 1, with no reload.
		page.findViewById(R.id.button_fav_author).performClick();
		AppRun.until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(text(page, "粉丝：1"));
		assertEquals(1, fans(lily, me, 40).size());

		page.findViewById(R.id.Button_mail_author).performClick();
		Intent intent = AppRun.nextStarted();
		assertEquals(SendMail.class.getName(), intent.getComponent().getClassName());
		// The mail intent carries the logged-in user as id and the page's owner as friendid and
		// friendname.
		assertEquals(me, intent.getIntExtra("id", 0));
		assertEquals(lily, intent.getIntExtra("friendid", 0));
		assertEquals("lily", intent.getStringExtra("friendname"));
		page.findViewById(R.id.Button_fans_author).performClick();
		// The fans and following lists differ only in the type extra, 27 against 28, and both use
		// usertype 40.
		assertFansList(AppRun.nextStarted(), lily, 27, 40);
		page.findViewById(R.id.Button_concern_author).performClick();
		assertFansList(AppRun.nextStarted(), lily, 28, 40);

		// The server returns topics newest first, so the index into ts matches the row index.
		ArrayList<InfoTopic> ts = topics(lily);
		assertEquals("第三条", ((TextView) row(l, 0).findViewById(R.id.textView_text_topic)).getText().toString());
		// The show label in a topic row opens that topic's item, 103 for the newest topic.
		row(l, 0).findViewById(R.id.textView_show_topic).performClick();
		intent = AppRun.nextStarted();
		assertEquals(Item.class.getName(), intent.getComponent().getClassName());
		assertEquals(103, intent.getIntExtra("itemid", 0));
		// The reply area opens NewTopic with type 16 and the topicid of that row's topic.
		row(l, 1).findViewById(R.id.LinearLayout_reply_topic).performClick();
		intent = AppRun.nextStarted();
		assertEquals(NewTopic.class.getName(), intent.getComponent().getClassName());
		assertEquals(16, intent.getIntExtra("type", 0));
		assertEquals(ts.get(1).id, intent.getIntExtra("topicid", 0));
		row(l, 2).findViewById(R.id.textView_text_topic).performClick();
		assertTopic(AppRun.nextStarted(), ts.get(2).id);
	}

	@Test
	public void myFollowsAndFansOpenEntriesUnfollowFollowAndUpdateMyPage() {
		int lily = AppRun.account("lily@example.com", "pw", false).id;
		int bob = AppRun.account("bob@example.com", "pw", false).id;
		logIn();
		// The logged-in user follows show 1 and one account, and the other account follows them
		// back, so My page should read 2 following and 1 fan.
		follow(10, 1, "山城往事", me, "ming", AppRun.now() - 100);
		follow(40, bob, "bob", me, "ming", AppRun.now() - 50);
		follow(40, me, "ming", lily, "lily", AppRun.now() - 10);
		home.findViewById(R.id.RelativeLayout_my_home).performClick();
		until(home, () -> text(home, "关注：2") != null && text(home, "粉丝：1") != null);

		home.findViewById(R.id.Button_concern_author).performClick();
		Activity idols = AppRun.launch(AppRun.nextStarted());
		// Waits for both kinds of row, since a show row and a user row are labelled differently.
		until(idols, () -> text(idols, "bob") != null && text(idols, "(剧) 山城往事") != null);
		assertEquals("ming的关注", title(idols));
		text(idols, "(剧) 山城往事").performClick();
		Intent intent = AppRun.nextStarted();
		assertEquals(Item.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("showid", 0));
		((View) text(idols, "bob").getParent()).findViewById(R.id.imageView_delete_favlist).performClick();
		until(idols, () -> text(idols, "bob") == null);
		assertTrue(fans(bob, me, 40).isEmpty());
		idols.findViewById(R.id.imageView_back_home2).performClick();
		// Home's count drops to 1 after going back, so Home reloads its counts when it returns.
		until(home, () -> text(home, "关注：1") != null);

		home.findViewById(R.id.Button_fans_author).performClick();
		Activity fans = AppRun.launch(AppRun.nextStarted());
		until(fans, () -> text(fans, "lily") != null);
		assertEquals("ming的粉丝", title(fans));
		text(fans, "lily").performClick();
		intent = AppRun.nextStarted();
		assertEquals(UserPage.class.getName(), intent.getComponent().getClassName());
		assertEquals(lily, intent.getIntExtra("id", 0));
		((View) text(fans, "lily").getParent()).findViewById(R.id.imageView_add_favlist).performClick();
		AppRun.until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, fans(lily, me, 40).size());
	}

	@Test
	public void myPageListsViewsAndDeletesMyTopicsEditsTheProfileAndTakesAHeadPicture() throws Exception {
		logIn();
		// Topics are posted after login and 100 apart, so the second one is newest and comes
		// first.
		topic(me, "ming", 1, 101, "我的第一条", AppRun.now() - 200);
		topic(me, "ming", 1, 102, "我的第二条", AppRun.now() - 100);
		ArrayList<InfoTopic> ts = topics(me);
		home.findViewById(R.id.RelativeLayout_my_home).performClick();
		RTPullListView l = rows(home, 2);
		assertNotNull(text(home, "ming"));
		assertEquals("我的第二条", ((TextView) row(l, 0).findViewById(R.id.textView_text_topic)).getText().toString());

		// A tap on one of your own topics opens a dialog where item 0 views the topic and item 1
		// deletes it.
		clickRow(l, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除", d.getListView().getAdapter().getItem(1));
		shadowOf(d).clickOnItem(0);
		assertTopic(AppRun.nextStarted(), ts.get(0).id);
		clickRow(l, 0);
		// Deletes the newest topic. Then the list shrinks to one row, the local row is gone and
		// the server is left with one topic.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		rows(home, 1);
		assertEquals(0, AppRun.local("select count(*) from topic where id=?", ts.get(0).id));
		AppRun.until(() -> topics(me).size() == 1);

		// Each pair is a profile view and the type extra SetUserInfo must receive when that view
		// is tapped.
		int[][] edits = { { R.id.TextView_name_author, 17 }, { R.id.textView_desc_author, 18 }, { R.id.TextView_sex_author, 19 } };
		for (int[] e : edits) {
			home.findViewById(e[0]).performClick();
			Intent intent = AppRun.nextStarted();
			assertEquals(SetUserInfo.class.getName(), intent.getComponent().getClassName());
			assertEquals(e[1], intent.getIntExtra("type", 0));
		}

		home.findViewById(R.id.imageView_headpic_author).performClick();
		AlertDialog from = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择头像", shadowOf(from).getTitle().toString());
		// Item 1 of the head-picture dialog takes a photo.
		shadowOf(from).clickOnItem(1);
		Intent camera = AppRun.nextStarted();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Plays the camera: writes a 60×40 JPEG to the file the app named in EXTRA_OUTPUT, then
		// returns RESULT_OK to Home.
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// A head picture is cropped to 500×500.
		cropAndUpload(500, 500);
		AppRun.until(() -> user(me).picheadbig.contains("upload/pic/"));
		// Both the big and the small head picture on the server point under upload/pic/.
		assertTrue(user(me).pichead.contains("upload/pic/"));
	}

	@Test
	public void myBackgroundComesFromTheGalleryCroppedTwoToOne() throws Exception {
		File picture = new File(AppRun.app().getCacheDir(), "gallery.jpg");
		// An 80×40 JPEG in the cache directory serves as the gallery's only picture.
		ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		// Gallery.query reads this static path, so it must be set before the app queries the
		// provider.
		Gallery.path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		logIn();
		home.findViewById(R.id.RelativeLayout_my_home).performClick();
		home.findViewById(R.id.imageView_bg_author).performClick();
		AlertDialog from = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择背景", shadowOf(from).getTitle().toString());
		shadowOf(from).clickOnItem(0);
		Intent pick = AppRun.nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Any URI under the media authority works, because Gallery ignores the URI and always
		// returns the same file.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// A background is cropped to 600×300, two to one.
		cropAndUpload(600, 300);
		AppRun.until(() -> user(me).picbgbig.contains("upload/pic/"));
		// Setting a background leaves the head picture untouched, still unset.
		assertNull(user(me).picheadbig);
	}

	@Test
	public void rowTapsActOnTheRowTapped() {
		int lily = AppRun.account("lily@example.com", "pw", false).id;
		for (int i = 1; i <= 3; i++)
			topic(lily, "lily", 1, 100 + i, "lily的第" + i + "条", AppRun.now() - 100 * i);
		logIn();
		for (int i = 1; i <= 3; i++)
			topic(me, "ming", 1, 100 + i, "我的第" + i + "条", AppRun.now() - 100 * i);
		ArrayList<InfoTopic> hers = topics(lily);
		ArrayList<InfoTopic> mine = topics(me);

		Activity page = openUserPage("lily", lily);
		RTPullListView pl = rows(page, 3);
		// On another user's page a row tap opens the topic directly.
		clickRow(pl, 1);
		assertTopic(AppRun.nextStarted(), hers.get(1).id);

		home.findViewById(R.id.RelativeLayout_my_home).performClick();
		RTPullListView ml = rows(home, 3);
		// On My page the same tap opens the dialog first, and item 0 then opens the topic of the
		// row tapped.
		clickRow(ml, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTopic(AppRun.nextStarted(), mine.get(1).id);
		// A tap on the row's text takes the same dialog path as a tap on the row.
		row(ml, 1).findViewById(R.id.textView_text_topic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTopic(AppRun.nextStarted(), mine.get(1).id);
	}

	@Test
	public void olderRowsComeAtTheFooterForTheWholeShowAndTheWholeFansList() {
		int lily = AppRun.account("lily@example.com", "pw", false).id;
		for (int i = 0; i < 45; i++)
			topic(lily, "lily", 1, 101 + i % 2, "话题" + i, AppRun.now() - 1000 + i);
		logIn();
		for (int i = 0; i < 45; i++)
			follow(40, me, "ming", 5000 + i, "fan" + i, AppRun.now() - 1000 + i);

		Activity item = openShowPage("山城往事");
		// The first page holds 40 rows.
		rows(item, 40);
		// After the first footer tap the test waits until the local database holds all 45 topics
		// of show 1. Only after the second tap does the list show 45 rows.
		item.findViewById(R.id.list_footview).performClick();
		AppRun.until(() -> AppRun.local("select count(*) from topic where idshow=1") == 45);
		item.findViewById(R.id.list_footview).performClick();
		rows(item, 45);

		home.findViewById(R.id.RelativeLayout_my_home).performClick();
		home.findViewById(R.id.Button_fans_author).performClick();
		Activity fans = AppRun.launch(AppRun.nextStarted());
		rows(fans, 40);
		// The fans list pages the same way, two footer taps from 40 to 45.
		fans.findViewById(R.id.list_footview).performClick();
		AppRun.until(() -> AppRun.local("select count(*) from fans where ididol=?", me) == 45);
		fans.findViewById(R.id.list_footview).performClick();
		rows(fans, 45);
	}

	@Test
	public void aShowsFansListFollowsAFanAsAUserButNeverMyself() {
		int lily = AppRun.account("lily@example.com", "pw", false).id;
		logIn();
		// Both users follow show 1, so the seeded 120 fans become 122.
		follow(10, 1, "山城往事", me, "ming", AppRun.now() - 50);
		follow(10, 1, "山城往事", lily, "lily", AppRun.now() - 10);
		Activity item = openShowPage("山城往事");
		item.findViewById(R.id.LinearLayout_2_sub).performClick();
		until(item, () -> text(item, "粉丝：122") != null);
		item.findViewById(R.id.button_fans_show).performClick();
		Activity fans = AppRun.launch(AppRun.nextStarted());
		until(fans, () -> text(fans, "lily") != null && text(fans, "ming") != null);
		assertEquals("山城往事的粉丝", title(fans));

		// Tapping follow on your own row must produce no toast at all, so the toast count is
		// recorded first.
		int toasts = ShadowToast.shownToastCount();
		((View) text(fans, "ming").getParent()).findViewById(R.id.imageView_add_favlist).performClick();
		AppRun.run(300);
		assertEquals(toasts, ShadowToast.shownToastCount());

		((View) text(fans, "lily").getParent()).findViewById(R.id.imageView_add_favlist).performClick();
		AppRun.until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, fans(lily, me, 40).size());
	}

	@Test
	public void aSaturdayGuideListsThatDaysProgramsAndDatedEpisodes() {
		logIn();
		Activity guide = openGuide("文艺频道", 6);
		until(guide, () -> text(guide, "周末大家唱") != null);
		assertEquals("文艺频道(星期六)", title(guide));
		// A program shown in this channel's other guide is missing from Saturday's.
		assertNull(text(guide, "文艺晚会"));
		View row = (View) text(guide, "周末大家唱").getParent();
		// Rows of this Saturday program hide the number view.
		assertEquals(View.GONE, row.findViewById(R.id.TextView_number_guidelist).getVisibility());
		// This program is drawn gray8, not the red the today guide uses.
		assertEquals(guide.getResources().getColor(R.color.gray8), text(guide, "戏曲天地").getCurrentTextColor());

		clickRow(list(guide), 1);
		Activity show = AppRun.launch(AppRun.nextStarted());
		// with(SATURDAY) picks the Saturday of the current Monday-to-Sunday week, so a Wednesday
		// gives the next Saturday and a Sunday gives the one before. Dated episodes are titled by
		// that date.
		String saturday = LocalDate.now().with(DayOfWeek.SATURDAY).toString();
		until(show, () -> text(show, saturday + "期") != null && text(show, "频道：") != null);
	}

	@Test
	public void searchSaysWhenNothingMatchesAndAFollowIsSentOnce() {
		logIn();
		openHotShows();
		until(home, () -> text(home, "(剧) 山城往事") != null);
		search("没有这个节目", 0);
		// A keyword with no match leaves only the no-results toast.
		AppRun.until(() -> "没有更多搜索结果".equals(ShadowToast.getTextOfLatestToast()));

		search("山城", 0);
		until(home, () -> text(home, "(剧) 山城往事") != null && text(home, "(剧) 周末大家唱") == null);
		// the search's second pass (new rows from the server) empties and refills the list
		AppRun.settle();
		// The row is looked up only after settling, so the icon belongs to the refilled list.
		View add = ((View) text(home, "(剧) 山城往事").getParent()).findViewById(R.id.imageView_add_favlist);
		add.performClick();
		AppRun.until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// A second tap on the same icon is refused by the server with the already-followed toast,
		// and the server still holds one row.
		add.performClick();
		AppRun.until(() -> "已经添加关注，无需重复操作".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, fans(1, me, 10).size());
	}

	@Test
	public void mistakeAnEmptyKeywordDoesNothing() {
		logIn();
		openHotShows();
		until(home, () -> text(home, "(剧) 山城往事") != null);
		// An empty keyword opens no kind dialog and leaves the hot list as it was.
		home.findViewById(R.id.imageView_search_search).performClick();
		AppRun.run(300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(text(home, "热门节目:"));
		assertNotNull(text(home, "(剧) 山城往事"));
	}

	// ---- helpers ----

	/** Tab 节目, then its second subtitle: hot shows and search. */
	private void openHotShows() {
		home.findViewById(R.id.RelativeLayout_concern_home).performClick();
		// The second subtitle holds the hot shows and the search.
		home.findViewById(R.id.LinearLayout_2_sub).performClick();
	}

	/** The show page, opened from the hot shows. */
	private Activity openShowPage(String name) {
		openHotShows();
		// Waits because the hot list loads asynchronously.
		until(home, () -> text(home, "(剧) " + name) != null);
		text(home, "(剧) " + name).performClick();
		return AppRun.launch(AppRun.nextStarted());
	}

	/** A user's page, opened from a user search. */
	private Activity openUserPage(String nick, int id) {
		openHotShows();
		// The hot list is waited for before typing, so later searches replace a filled list.
		until(home, () -> text(home, "(剧) 山城往事") != null);
		search(nick, 1);
		until(home, () -> text(home, nick) != null);
		text(home, nick).performClick();
		Intent intent = AppRun.nextStarted();
		assertEquals(id, intent.getIntExtra("id", 0));
		return AppRun.launch(intent);
	}

	/** The channel's guide for the day picked (0 今天, 1 星期一 … 7 星期日). */
	private Activity openGuide(String channel, int day) {
		home.findViewById(R.id.RelativeLayout_concern_home).performClick();
		until(home, () -> text(home, channel) != null);
		text(home, channel).performClick();
		// The day index goes straight to the dialog item.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(day);
		return AppRun.launch(AppRun.nextStarted());
	}

	/** Answers the crop the app asks for with a picture of that size, as the cropper would. */
	private void cropAndUpload(int w, int h) {
		// The next intent the app started must be the crop, asking for exactly w×h. The reply is a
		// blank bitmap of that size under "data", sent to Home, and the test waits for the
		// upload's success toast.
		Intent crop = AppRun.nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(w, crop.getIntExtra("outputX", 0));
		assertEquals(h, crop.getIntExtra("outputY", 0));
		Intent data = new Intent().putExtra("data", Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		shadowOf(home).receiveResult(crop, Activity.RESULT_OK, data);
		AppRun.until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void assertFansList(Intent intent, int id, int type, int usertype) {
		assertEquals(UserFans.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getIntExtra("id", 0));
		assertEquals(type, intent.getIntExtra("type", 0));
		assertEquals(usertype, intent.getIntExtra("usertype", 0));
	}

	private static void assertTopic(Intent intent, int id) {
		assertEquals(Topic.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getIntExtra("id", 0));
	}

	private static String title(Activity a) {
		// Every screen here shares one title view id.
		return ((TextView) a.findViewById(R.id.textView_title_home2)).getText().toString();
	}

	/** The gallery's media store: every picture is the one file. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself. The test sets it before the
		 * first query.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the URI, projection, selection and order, and always answers one row whose DATA
		 * column holds path.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns null, and delete and update return 0.
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Types the keyword on the search tab and picks 搜索节目 (0) or 搜索用户 (1). */
	private void search(String keyword, int kind) {
		((TextView) home.findViewById(R.id.editText_input_search)).setText(keyword);
		// Tapping the icon with a keyword entered opens the kind dialog checked below.
		home.findViewById(R.id.imageView_search_search).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择搜索类型", shadowOf(d).getTitle().toString());
		shadowOf(d).clickOnItem(kind);
	}

	/** fan follows idol (type 10 a show, 40 a user) on the server, at the given time. */
	private static void follow(int type, int idol, String nameidol, int fan, String namefans, int time) {
		// The server answers "success" when the row is inserted. The status is always sent as 0.
		assertEquals("success", TestServer.post("OperFans.php", "action", "insert", "type", "" + type, "ididol", "" + idol, "nameidol", nameidol,
				"idfans", "" + fan, "namefans", namefans, "time", "" + time, "status", "0"));
	}

	/** The server's fans rows of idol and fan of this type. */
	private static ArrayList fans(int idol, int fan, int type) {
		// Selects by idol, fan and type, with the other arguments left at 0 and empty. Callers
		// only count the raw list.
		RemoteXML r = new RemoteXML();
		r.setFansSelectPath("select", idol, fan, type, 0, 0, "");
		return r.GetFansInfo();
	}

	/** A topic published on the server; answers nothing, its time orders it. */
	private static void topic(int idpub, String namepub, int idshow, int iditem, String text, int time) {
		// timeupdate is set equal to time, and initial is sent as "1".
		assertEquals("success", TestServer.post("OperTopic.php", "action", "insert", "idpub", "" + idpub, "namepub", namepub, "idshow", "" + idshow,
				"nameshow", "山城往事", "iditem", "" + iditem, "text", text, "time", "" + time, "timeupdate", "" + time, "initial", "1"));
	}

	/** The server's copy of the user. */
	private static InfoUser user(int id) {
		RemoteXML r = new RemoteXML();
		r.setUserSelectPath("select", id, "", "", "", "", 0, 0, 0, "", "");
		// Takes the first match, so an unknown id fails on get(0).
		return (InfoUser) r.GetUserInfo().get(0);
	}

	/** The server's topics published by user, newest first. */
	private static ArrayList<InfoTopic> topics(int user) {
		RemoteXML r = new RemoteXML();
		// Selects by publisher only, with every other filter left at 0.
		r.setTopicSelectPath("select", 0, user, 0, 0, 0, 0, 0, "");
		return r.GetTopicInfo();
	}


	/** The shown TextView whose text is exactly s, or null. */
	private static TextView text(Activity a, String s) {
		// Starts from the decor view, so the search covers the whole window.
		return text(a.getWindow().getDecorView(), s);
	}

	private static TextView text(View v, String s) {
		// Hidden subtrees are skipped. EditTexts are skipped too, so a keyword typed into the
		// search box never matches its own text.
		if (!v.isShown() || v instanceof EditText)
			return null;
		// Matches on exact equality, so "粉丝：1" does not match "粉丝：120".
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(s))
			return (TextView) v;
		// Searches depth-first in child order and returns the first match.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = text(((ViewGroup) v).getChildAt(i), s);
				if (t != null)
					return t;
			}
		return null;
	}

	private static RTPullListView list(Activity a) {
		return list(a.getWindow().getDecorView());
	}

	/**
	 * Returns the first RTPullListView found depth-first, without checking visibility as text
	 * does.
	 */
	private static RTPullListView list(View v) {
		if (v instanceof RTPullListView)
			return (RTPullListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				RTPullListView l = list(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/** The activity's list once it shows n rows; a list the app rebuilt in the meantime is left. */
	private static RTPullListView rows(Activity a, int n) {
		// The list is found again on every check, so a list the app replaced is seen. For example,
		// with one header, one footer and n of 3, the adapter count must be 5.
		until(a, () -> {
			RTPullListView l = list(a);
			return l.getAdapter().getCount() == l.getHeaderViewsCount() + n + l.getFooterViewsCount();
		});
		return list(a);
	}

	/** The view of adapter row index, scrolled into sight and laid out. */
	private static View row(ListView l, int index) {
		// Adapter positions count the header views before the data rows.
		int pos = l.getHeaderViewsCount() + index;
		AppRun.until(() -> {
			// Waits while the adapter is too short or a layout is pending, because child positions
			// are stale until layout runs.
			if (l.getAdapter().getCount() <= pos || l.isLayoutRequested())
				return false;
			if (pos >= l.getFirstVisiblePosition() && pos <= l.getLastVisiblePosition())
				return true;
			// setSelection scrolls the list, and the next pass checks again after layout.
			l.setSelection(pos);
			return false;
		});
		// Children are indexed from the first visible position. For example, with the first
		// visible position at 2 and pos at 4, the row is child 2.
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	/** Runs the app until the condition holds; on a timeout tells what the screen shows. */
	private static void until(Activity a, BooleanSupplier condition) {
		try {
			AppRun.until(condition);
		} catch (AssertionError e) {
			// Turns a bare timeout into one that shows the screen texts and the latest toast.
			throw new AssertionError("timed out on: " + AppRun.texts(a) + " (toast " + ShadowToast.getTextOfLatestToast() + ")");
		}
	}

	/** A tap on row index of the list, as the list reports it. */
	private static void clickRow(ListView l, int index) {
		int pos = l.getHeaderViewsCount() + index;
		View v = row(l, index);
		// Passes the header-adjusted position and the adapter's id, as a real tap would report
		// them.
		l.performItemClick(v, pos, l.getAdapter().getItemId(pos));
	}
}

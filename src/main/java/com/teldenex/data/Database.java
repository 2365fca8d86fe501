/*
 * Defines the name of the local database file and, table by table, the table and column names as
 * string constants, so every query and every row-to-object copy uses one spelling. Each block
 * opens with a TABLE_NAME_ constant followed by that table's columns. The column values follow the
 * public field names of the matching Info classes in this package, such as InfoShow for the show
 * table or InfoUser for the user table. Plain names like id, status, time and abstr repeat across
 * tables, so only the constant's prefix tells which table a name belongs to.
 */
package com.teldenex.data;

/**
 * This class describe database parameters
 */
public class Database {
	public static final String DATABASE_NAME = "teldenex.db";
	
	/****************************Show************************************/
	public static final String TABLE_NAME_SHOW = "show";
	/**
	 * Every table here keys its rows on a column spelled id, and the idshow columns of the item,
	 * tvitem and topic tables hold values of this column.
	 */
	public static final String SHOW_ID = "id";//秀id
	public static final String SHOW_NAME = "name";//秀名称
	public static final String SHOW_ABSTR = "abstr";//秀描述
	/**
	 * InfoShow keeps type as a String and typecode as an int, so a show carries both a text label
	 * and a numeric code for its type.
	 */
	public static final String SHOW_TYPE = "type";//秀类型
	public static final String SHOW_TYPECODE = "typecode";//秀类型编号
	/**
	 * InfoShow.year is a String, so this column holds text rather than a number.
	 */
	public static final String SHOW_YEAR = "year";//秀年代
	public static final String SHOW_PIC1 = "pic1";//秀封面小图
	public static final String SHOW_PIC1BIG = "pic1big";//秀封面大图
	/**
	 * From pic2 on, the slot number fixes whose picture it is, so the show's picture slots are not
	 * interchangeable the way the item table's numbered slots are.
	 */
	public static final String SHOW_PIC2 = "pic2";//男演员小头像
	public static final String SHOW_PIC2BIG = "pic2Big";//男演员大头像
	public static final String SHOW_PIC3 = "pic3";//女演员小头像
	public static final String SHOW_PIC3BIG = "pic3big";//女演员大头像
	public static final String SHOW_PIC4 = "pic4";//制作人小头像
	public static final String SHOW_PIC4BIG = "pic4big";//制作人大头像
	public static final String SHOW_PIC5 = "pic5";//编剧小头像
	public static final String SHOW_PIC5BIG = "pic5big";//编剧大头像
	public static final String SHOW_ROLE = "role";//秀角色
	public static final String SHOW_POSTER = "poster";//秀海报图
	public static final String SHOW_POSTERBIG = "posterbig";//秀海报大图
	public static final String SHOW_NUMBERFANS = "numberfans";//秀粉丝数
	public static final String SHOW_GUIDE = "guide";//周边引导文本
	/**
	 * InfoShow holds this id in a double while the QQ weibo id is a String, so the two external
	 * ids are kept in different types.
	 */
	public static final String SHOW_IDSINA = "idsina";//新浪微博id
	public static final String SHOW_IDQQWEIBO = "idqqweibo";//腾讯微博id
	/**
	 * The show, topic, mail and user tables share this 0 to 3 status scale, where 0 matches any
	 * status; the fans table uses a scale of its own.
	 */
	public static final String SHOW_STATUS = "status";//秀状态：0-不限；1-正常；2-隐藏；3-删除
    /********************************************************************/
	
	
	/****************************Item************************************/
	public static final String TABLE_NAME_ITEM = "item";
	public static final String ITEM_ID = "id";//item id
	/**
	 * The show id and the show name are both stored on the item row, so an item carries its show's
	 * name on its own.
	 */
	public static final String ITEM_IDSHOW = "idshow";//秀id
	public static final String ITEM_NAMESHOW = "nameshow";//秀名
	public static final String ITEM_TIME = "time";//item播出时间
	/**
	 * One integer serves as issue, episode or chapter number, so what it counts depends on the
	 * show.
	 */
	public static final String ITEM_NUMBER = "number";//item期数，集数，第几话等
	public static final String ITEM_ABSTR = "abstr";//item描述
	public static final String ITEM_PIC1 = "pic1";//item小图
	public static final String ITEM_PIC1BIG = "pic1big";//item大图
	public static final String ITEM_PIC2 = "pic2";//item小图
	public static final String ITEM_PIC2BIG = "pic2Big";//item大图
	public static final String ITEM_PIC3 = "pic3";//item小图
	public static final String ITEM_PIC3BIG = "pic3big";//item大图
	public static final String ITEM_PIC4 = "pic4";//item小图
	public static final String ITEM_PIC4BIG = "pic4big";//item大图
	public static final String ITEM_PIC5 = "pic5";//item小图
	public static final String ITEM_PIC5BIG = "pic5big";//item大图
	public static final String ITEM_REPLY = "reply";//评论数
	public static final String ITEM_STATUS = "status";//状态
    /********************************************************************/
	
	
	/****************************TV**************************************/
	public static final String TABLE_NAME_TV = "tv";
	public static final String TV_ID = "id";//电视台id
	public static final String TV_NAME = "name";//电视台名称
	/**
	 * The abstr columns of the other tables hold description text, but this one holds the
	 * station's broadcast-authority code.
	 */
	public static final String TV_ABSTR = "abstr";//电视台广电会代码
	public static final String TV_LOGO  = "logo";//电视台logo
	public static final String TV_LINK  = "link";//电视台链接
	public static final String TV_STATUS  = "status";//电视台状态
	public static final String TV_DISPORDER  = "disporder";//电视台排序号
    /********************************************************************/
	
	
	/****************************TVItem**********************************/
	public static final String TABLE_NAME_TVITEM = "tvitem";
	public static final String TVITEM_ID = "id";//id
	/**
	 * A tvitem row ties one station to one show and one of that show's items through these three
	 * ids, and repeats the item's number, time and name beside them.
	 */
	public static final String TVITEM_IDTV = "idtv";//电视台id
	public static final String TVITEM_IDSHOW = "idshow";//秀id
	public static final String TVITEM_IDITEM = "iditem";//item id
	public static final String TVITEM_NUMBER = "number";//期数
	public static final String TVITEM_TIME = "time";//time
	public static final String TVITEM_ABSTR = "abstr";//描述
	public static final String TVITEM_NAME = "name";//名称
	public static final String TVITEM_STATUS = "status";//状态
    /********************************************************************/
	
	
	/****************************Topic************************************/
	public static final String TABLE_NAME_TOPIC = "topic";
	public static final String TOPIC_ID = "id";//秀点自增id
	/**
	 * The topic table has two ids: id is the row's own auto-incremented key, while idtopic names
	 * the source topic when the row is a forward.
	 */
	public static final String TOPIC_IDTOPIC = "idtopic";//秀点id(转发源id)
	public static final String TOPIC_IDPUB = "idpub";//秀点用户id
	public static final String TOPIC_IDSHOW = "idshow";//秀点秀id
	public static final String TOPIC_IDITEM = "iditem";//秀点itemid
	/**
	 * Topic type codes run from 1 to 5 with no 0, unlike the status scale.
	 */
	public static final String TOPIC_TYPETOPIC = "typetopic";//秀点类型：1-无秀；2-无秀无图；3-无秀带图；4-上传视频；5-直播
	/**
	 * InfoTopic holds both initial and calculate as ints, so the calculation column stores a
	 * number rather than formula text.
	 */
	public static final String TOPIC_INITIAL = "initial";//秀点初始值
	public static final String TOPIC_CALCULATE = "calculate";//秀点计算公式
	public static final String TOPIC_TEXT = "text";//原帖文本
	public static final String TOPIC_PIC = "pic";//原帖小图
	public static final String TOPIC_PICBIG = "picbig";//原帖大图
	public static final String TOPIC_REPLY = "reply";//原帖转发数
	public static final String TOPIC_RECOMMEND = "recommend";//原帖推荐数
	public static final String TOPIC_TIMEUPDATE = "timeupdate";//原帖更新时间
	public static final String TOPIC_TIME = "time";//原帖时间
	public static final String TOPIC_STATUS = "status";//状态：0-不限；1-正常；2-隐藏；3-删除
	/**
	 * The reply-prefixed columns copy the forwarded post's id, text, pictures, author and
	 * recording onto the same row, beside the original post's own text, pictures and voicepath.
	 */
	public static final String TOPIC_IDREPLYTOPIC = "idreplytopic";//转发帖子id
	public static final String TOPIC_REPLYTEXT = "replytext";//转发帖子文本
	public static final String TOPIC_REPLYPIC = "replypic";//转发帖子小图
	public static final String TOPIC_REPLYPICBIG = "replypicbig";//转发帖子大图
	public static final String TOPIC_IDREPLYUSER = "idreplyuser";//转发帖子用户id
	public static final String TOPIC_REPLYUSER = "replyuser";//转发帖子用户名
	public static final String TOPIC_VOICEPATH = "voicepath";//原帖录音地址
	public static final String TOPIC_VOICELENGTH = "voicelength";//原帖录音时长
	public static final String TOPIC_REPLYVOICEPATH = "replyvoicepath";//转发帖子录音地址
	public static final String TOPIC_REPLYVOICELENGTH = "replyvoicelength";//转发帖子录音时长
	public static final String TOPIC_IDSINA = "idsina";//新浪微博id
	public static final String TOPIC_IDQQWEIBO = "idqqweibo";//腾讯微博id
	/**
	 * InfoTopic and InfoUser read latitude and longitude into float fields, which keep about seven
	 * significant digits; for a longitude near 116 that is a step of roughly 0.00001 degree.
	 */
	public static final String TOPIC_LATI = "lati";//位置纬度
	public static final String TOPIC_LONGI = "longi";//位置经度
	public static final String TOPIC_NUMBERITEM = "numberitem";//期数；集数；话数；id，等
	/**
	 * The publisher's name, pictures and signature and the show's name and pictures are copied
	 * onto each topic row, so changing a user or show does not change these copies unless the
	 * topic rows are rewritten too.
	 */
	public static final String TOPIC_PICPUB = "picpub";//用户小头像
	public static final String TOPIC_PICPUBBIG = "picpubbig";//用户大头像
	public static final String TOPIC_NAMEPUB = "namepub";//用户姓名
	public static final String TOPIC_TITLEPUB = "titlepub";//用户签名
	public static final String TOPIC_NAMESHOW = "nameshow";//秀名
	public static final String TOPIC_PICSHOW = "picshow";//秀小图
	public static final String TOPIC_PICSHOWBIG = "picshowbig";//秀大图
	public static final String TOPIC_REPLYREAD = "replyread";//是否查看过转发帖子
    /********************************************************************/
	
	
	/****************************Mail************************************/
	public static final String TABLE_NAME_MAIL = "mail";
	public static final String MAIL_ID = "id";//站内信息id
	public static final String MAIL_IDSEND = "idsend";//发送站内信息用户id
	public static final String MAIL_IDREC = "idrec";//接收站内信息用户id
	/**
	 * Names and pictures of both sender and receiver are copied onto each mail row beside their
	 * ids.
	 */
	public static final String MAIL_NAMESEND = "namesend";//发送站内信息用户名
	public static final String MAIL_NAMEREC = "namerec";//接收站内信息用户名
	public static final String MAIL_TIME = "time";//站内信息时间
	public static final String MAIL_TEXT = "text";//站内信息文本
	public static final String MAIL_VOICEPATH = "voicepath";//站内信息录音地址
	public static final String MAIL_VOICELENGTH = "voicelength";//站内信息录音时长
	public static final String MAIL_PIC = "pic";//小图
	public static final String MAIL_PICBIG = "picbig";//大图
	public static final String MAIL_PICSEND = "picsend";//发送用户小图
	public static final String MAIL_PICBIGSEND = "picbigsend";//发送用户大图
	public static final String MAIL_PICREC = "picrec";//接收用户小图
	public static final String MAIL_PICBIGREC = "picbigrec";//接收用户大图
	public static final String MAIL_STATUS = "status";//站内信息状态：0-不限；1-正常；2-隐藏；3-删除
	public static final String MAIL_CHECKED = "checked";//是否阅读
	/********************************************************************/
	
	
	/****************************Report************************************/
	public static final String TABLE_NAME_REPORT = "report";
	public static final String REPORT_ID = "id";
	/**
	 * idtarget is a bare id whose table is not named here, so the report type is the only column
	 * that says what it points at; idtargetuser separately holds the owning user's id.
	 */
	public static final String REPORT_IDTARGET = "idtarget";//举报目标id
	public static final String REPORT_TYPE = "type";//举报类型
	public static final String REPORT_IDUSER = "iduser";//举报用户id
	public static final String REPORT_TEXT = "text";//举报摘述
	public static final String REPORT_IDTARGETUSER = "idtargetuser";//举报针对对象用户id
	public static final String REPORT_TIME = "time";//时间
	public static final String REPORT_CHECKED = "checked";//审核
	/********************************************************************/
	
	
	/****************************Feedback************************************/
	public static final String TABLE_NAME_FEEDBACK = "feedback";
	public static final String FEEDBACK_ID = "id";//反馈id
	public static final String FEEDBACK_SENDID = "sendid";//反馈用户id
	public static final String FEEDBACK_SENDNAME = "sendname";//反馈用户名
	public static final String FEEDBACK_SENDPIC = "sendpic";//反馈用户头像小图
	public static final String FEEDBACK_STATUS  = "status";//反馈状态
	public static final String FEEDBACK_TEXT = "text";//反馈文本
	/**
	 * The recording column here is named voice, not voicepath as in the topic and mail tables, and
	 * the time column is sendtime rather than time.
	 */
	public static final String FEEDBACK_VOICE = "voice";//反馈录音地址
	public static final String FEEDBACK_SENDTIME = "sendtime";//反馈时间
	public static final String FEEDBACK_CHECKED = "checked";//审核
	/********************************************************************/
	
	
	/****************************用户************************************/
	public static final String TABLE_NAME_USER = "user";
	public static final String USER_ID = "id";//用户id
	public static final String USER_NAME = "name";//用户姓名
	public static final String USER_PHONE = "phone";//用户手机号
	public static final String USER_PICHEAD = "pichead";//用户头像小图
	public static final String USER_PICHEADBIG = "picheadbig";//用户头像大图
	public static final String USER_PWD = "pwd";//用户生日码
	public static final String USER_AGE = "age";//用户年龄
	public static final String USER_SEX = "sex";//用户性别1-男2-女
	public static final String USER_EMAIL = "email";//用户邮箱
	/**
	 * Five separate integer scores are kept per user, one per role, rather than one combined
	 * score.
	 */
	public static final String USER_DIRECTOR = "director";//用户导演分
	public static final String USER_WRITER = "writer";//用户编剧分
	public static final String USER_DETECTOR = "detector";//用户侦探分
	public static final String USER_CRITIC = "critic";//用户评论家分
	public static final String USER_DABBER = "dabber";//用户水贴王分
	public static final String USER_TIMEREG = "timereg";//用户注册时间
	public static final String USER_TIMELOGIN = "timelogin";//用户登录时间
	public static final String USER_NICKNAME="nickname";//用户昵称
	/**
	 * User type codes start at 1 for administrator; 0 is not one of the listed values.
	 */
	public static final String USER_TYPE = "type";//1-管理员；2-分析员；3-用户
	public static final String USER_PICBG = "picbg";//背景图小图
	public static final String USER_PICBGBIG = "picbgbig";//背景图大图
	public static final String USER_LATI = "lati";//位置纬度
	public static final String USER_LONGI = "longi";//位置经度
	public static final String USER_SIGNATURE = "signature";//用户签名
	/**
	 * Fan and idol counts are stored on the user row as ints in InfoUser, beside the fans table
	 * that lists each follow.
	 */
	public static final String USER_NUMBERFANS = "numberfans";//粉丝数
	public static final String USER_NUMBERIDOL = "numberidol";//偶像数
	public static final String USER_STATUS = "status";//用户状态：0-不限；1-正常；2-隐藏；3-删除
	/********************************************************************/
	
	
	/****************************Fans************************************/
	public static final String TABLE_NAME_FANS = "fans";
	public static final String FANS_ID = "id";//粉丝id
	/**
	 * The type code decides what ididol refers to: with type 1 it is a user id, with type 2 a show
	 * id, and 3 and 4 cover app ids and phone numbers.
	 */
	public static final String FANS_TYPE = "type";//类型：1-用户；2-秀；3-appid；4-手机号
	public static final String FANS_IDIDOL = "ididol";//偶像/被关注者id
	public static final String FANS_IDFANS = "idfans";//粉丝id
	public static final String FANS_NAMEFANS = "namefans";//粉丝name
	public static final String FANS_PICFANS = "picfans";//粉丝小图
	public static final String FANS_PICFANSBIG = "picfansbig";//粉丝大图
	public static final String FANS_NAMEIDOL = "nameidol";//偶像/被关注者name
	public static final String FANS_PICIDOL = "picidol";//偶像/被关注者小图
	public static final String FANS_PICIDOLBIG = "picidolbig";//偶像/被关注者大图
	public static final String FANS_TIME = "time";//关注时间
	/**
	 * This scale differs from the other tables: 2 here means deleted and 3 means unfollowed, not
	 * hidden and deleted, so a check written for the shared scale misreads fans rows.
	 */
	public static final String FANS_STATUS = "status";//状态：0-不限；1-正常；2-删除；3-取消关注
	/********************************************************************/
	
	
	/****************************邦定信息************************************/
	public static final String TABLE_NAME_BOUND  = "bound";
	public static final String BOUND_ID  = "id";//邦定id
	public static final String BOUND_IDUSER  = "iduser";//用户id
	/**
	 * Types 1 to 5 name external account providers while 6 stores verification information; these
	 * codes differ from WeiboVar, where 3 means tencent rather than douban.
	 */
	public static final String BOUND_TYPE  = "type";//1-sina；2-qq；3-douban；4-人人；5-百度；6-认证信息
	public static final String BOUND_IDBOUND  = "idbound";//对方id
	public static final String BOUND_NAME  = "name";//对方名称
	public static final String BOUND_PIC  = "pic";//对方小图
	public static final String BOUND_PICBIG  = "picbig";//对方大图
	/**
	 * InfoBound holds the token as a String and expires as an int.
	 */
	public static final String BOUND_TOKEN  = "token";//邦定令牌
	public static final String BOUND_EXPIRES  = "expires";//过期时间
	public static final String BOUND_TIME  = "time";//邦定时间
	public static final String BOUND_STATUS  = "status";//邦定状态
	/**
	 * The sex, signature and verified columns apply to Sina bindings; verified uses 1 for true and
	 * 2 for false, so 0 is neither value.
	 */
	public static final String BOUND_SEX = "sex";//邦定sina性别1-男2-女
	public static final String BOUND_SIGNATURE = "signature";//邦定sina签名
	public static final String BOUND_VERIFIED = "verified";//邦定sina认证1-true2-false
	/********************************************************************/
}

/*
 * Holds the app's fixed values as static fields of one class, with no methods and so no call
 * order: server and web base paths, storage folder names, keys for a key-value store, numeric
 * codes for events, requests, tabs and types, picture sizes and timings, and the Chinese texts
 * shown to users. Almost every field is static final, and a final primitive or string literal is a
 * compile-time constant in Java, so a changed value reaches a class that reads it only after that
 * class is recompiled. The three my*Dir fields are the only non-final fields and are the only
 * shared state here that code can reassign.
 */
package com.teldenex.data;

/**
 * 程序的常量类，用于定义应用中常量，包括成功结果、错误消息、功能
 * */
public class Const {

    /**
     * Kept apart from the date-shaped CLIENT_VERSION below, and nothing in this class ties the two
     * together, so a release that changes one does not change the other.
     */
    public static final int CLIENT_VERSION_NUM = 90;

    // 当前使用的服务器地址
    public static final String[] SERVERPATHS = {"http://203.0.113.10/teldenex/",
                                                "http://203.0.113.11/teldenex/"
                                                };
    /**
     * Unlike the two SERVERPATHS entries above, which each end in a slash so a relative path can
     * be appended directly, this base has no trailing slash. HINT_FIRST_TIME appends it after a
     * space, so it becomes the last word of that text.
     */
    public static final String WEBPATH = "http://app-site.example";
    /**
     * Also feeds HINT_ABOUT_MSG1 through compile-time concatenation, so renaming the app changes
     * that about text as well.
     */
    public static final String APP_NAME = "侃电视"; // 应用名称

    /**
     * Written as eight digits for year, month and day, so as an int a later release compares
     * larger, for example a later month with the same year gives a bigger number.
     */
    public static final int CLIENT_VERSION = 20131101; // 当前版本的日期

    /**
     * These are bare folder names with no separator, so any code that joins them into a path has
     * to add the separator itself.
     */
    public static final String APPDIR = "teldenex";
    public static final String PICDIR="pic";
    public static final String VOICEDIR="voice";

    /**
     * Not final, so these are not inlined constants: a value assigned at run time is seen by every
     * later reader without recompiling. Each starts as an empty string until some code assigns it.
     */
    public static String myAppDir = "";
    public static String myPicDir = "";
    public static String myVoiceDir = "";

    public static final int CLIENT_VERSION_THREAD_FIRST = 10; // 第一次重试的间隔
    public static final int CLIENT_VERSION_THREAD_MORE = 1;//以后每次的加长次数

    /**
     * Each MAP_ value is a key string, and a value stored under one key is found again only by the
     * same string, so renaming a key leaves earlier data under the old name. The three share keys
     * below hold no map_ prefix, so a search by that prefix alone misses them.
     */
    public static final String MAP_USER_ID="map_user_id";
    public static final String MAP_USER_NAME="map_user_name";
    public static final String MAP_USER_PWD = "map_user_pwd";
    public static final String MAP_USER_GUIDE="map_user_guide";
    public static final String MAP_MYTOKEN="map_mytoken";
    // 微博的Token需要保存在这里哦
    public static final String MAP_SHARE_SINA="share_sina";//新浪微博
    public static final String MAP_SHARE_TENCENT="share_tencent";// QQ账号
    public static final String MAP_SHARE_QQWEIBO = "share_qqweibo";//腾讯微博
    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";

    // 绑定的账号类型
    public static final int BOUND_TYPE_SINA = 1;
    /**
     * With BOUND_TYPE_SINA above, the five binding types run from 1 to 5 with no gaps and no
     * repeats, and 0 is not among them.
     */
    public static final int BOUND_TYPE_QQWEIBO = 2;
    public static final int BOUND_TYPE_QQZONE = 3;
    public static final int BOUND_TYPE_WEIXIN = 4;
    public static final int BOUND_TYPE_TENCENT = 5;

    public static final String MAP_COMMENT = "map_comment";
    public static final String MAP_COMMENT_HINT = "map_comment_hint";

    public static final String MAP_VOICE_HINT = "map_voice_hint";

    public static final String MAP_BG_RUN = "map_bg_run";// map中用于保存当前程序是否运行过

    /**
     * All three picture sides share one unit: the display side of 400 is half the 800 maximum, and
     * the small side of 100 is an eighth of it, so an image at the 800 maximum shown at 400 is
     * scaled by 0.5.
     */
    public static final int PICMAXHW= 800;	// 图片最大边长
    public static final int PICDISPHW=400;	// 显示的每张图片的边长
    public static final int PICDISPHWSMALL = 100; // 显示的小图片的边长
    public static final int COMPRESSRATE=70;	// 压缩比率

    public static final int TOPIC_PIC_SIZE=105;	// 话题缩略图

    public static final int RETURN_NEWTOPIC=67;		// 发送给主线程

    public static final int RECOMMENDFILTER=10;	// 智能推荐过滤用户
    public static final int RESEND_TIMES = 1; // 重发次数

    /**
     * The search batch of 20 is exactly half of the 40-item page.
     */
    public static final int NUMPERPAGE = 40;	// 每页的数量
    public static final int NUMPERSEARCH = 20;	// 每次搜索的数量

    public static final int LOAD_DISPLAY_TIME = 1000;
    public static final int LOAD_ERROR_TIME = 300;
    public static final int TRY_NET_TIME = 5000;

    /**
     * INTERNET_FAILURE is the only negative int in this class, so a check for a value below zero
     * picks it out from every other status.
     */
    public static final int INTERNET_FAILURE=-1; // 网络失败
    public static final int LOAD_SUCCESS=1;	// 加载成功
    public static final int NO_MORE_INFO=4;	// 已是评论最后
    public static final int LOAD_FANS=2;
    public static final int REC_FOR_USER = 3;

    public static final int SEND_SUCCESS=18;
    public static final int SEND_FAIL=19;
    public static final int FIND_NEW_VERSION = 20;

    public static final int LOGIN_SUCCESS=21; // 登录成功
    public static final int LOGIN_FAIL=22;	// 登录失败
    public static final int FAIL_LOCKED=23; // 用户被锁
    public static final int LOAD_USER_PIC=24;	// 给摇一摇的，摇到图片后加载图片

    public static final int PUBLISH_SUCCESS=25; // 有发表成功的

    public static final int SEND_PIC_SUCCESS=26;	// 有发送成功的图片

    // 拍照跳转
    public static final int REQ_CONTEXT_PIC1=2115;
    /**
     * The request codes form one run from 2111 to 2123: REQ_CODE_* take 2111 to 2114, the
     * REQ_CONTEXT_* codes with REQ_CODE_LOGIN take 2115 to 2119, and REQ_CUT_* take 2120 to 2123,
     * with no value used twice. A new request code should take a number outside that run so every
     * returned result can still be told apart by its code.
     */
    public static final int REQ_CONTEXT_PIC2=2116;
    public static final int REQ_CONTEXT_PIC3=2117;
    public static final int REQ_CONTEXT_HEADPIC=2118;
    public static final int REQ_CODE_LOGIN=2119;
    // 图库跳转
    public static final int REQ_CUT_HEADPIC=2120;
    public static final int REQ_CUT_PIC1=2121;
    public static final int REQ_CUT_PIC2=2122;
    public static final int REQ_CUT_PIC3=2123;
    // 下面是拍照和图库返回
    public static final int REQ_CODE_HEADPIC=2111;
    public static final int REQ_CODE_PIC1=2112;
    public static final int REQ_CODE_PIC2=2113;
    public static final int REQ_CODE_PIC3=2114;
    /**
     * EXTRA's text is the key name filepath. The four temp file names below all end in the same
     * jpg extension that PICTYPE holds, so a type taken from any of these names equals PICTYPE.
     */
    public static final String EXTRA="filepath";
    public static final String HEADPICPATH="temp_headPic.jpg";
    public static final String PICPATH1="temp_pic1.jpg";
    public static final String PICPATH2="temp_pic2.jpg";
    public static final String PICPATH3="temp_pic3.jpg";
    public static final String PICTYPE="jpg";	// 图片类型，用图片名称生成类型

    public static final int CROP_IMAGE=27;	// 裁剪图片

    public static final int RECORD_VOICE_PIC_START=28;
    public static final int RECORD_VOICE_PIC_STOP=29;
    public static final int PLAY_VOICE_PIC_START=30;
    public static final int PLAY_VOICE_PIC_STOP=31;
    public static final int REFRESH_VOICEPIC_TIME=500;// 用于动画间隔的，0.5秒刷新一次

    public static final int CHECK_BOUND_SINA=32;//检测是否绑定 新浪微博
    public static final int CHECK_BOUND_QQWEIBO=33; // 检测是否绑定 腾讯微博
    public static final int SUCCESS_BOUND_SINA = 34;
    public static final int SUCCESS_BOUND_QQWEIBO = 35;
    public static final int CHECK_BOUND_TENCENT = 55;
    public static final int SUCCESS_BOUND_TENCENT = 56;

    public static final int SUCCESS_NEW_NAME_PWD=36;//修改用户名密码成功；用于退出登录

    public static final int MAX_WEIBO_LENGTH = 80;//微博最长80个字

    // 以下网络线程的状态信息
    public static final int LOAD_NEW_INFO=5;		// 有新TV评论
    public static final int LOAD_INSERT_INFO=12;	// 插入TV评论
    public static final int LOAD_UPDATE_WINPIC=13;	// 更新TV图片
    public static final int LOAD_INSERT_SHARE=10;	// 插入分享或求助
    public static final int LOAD_INSERT_NEED=11;	// 插入分享或求助
    public static final int LOAD_NEW_SHARE=14;		// 有新分享
    public static final int LOAD_NEW_NEED=15;		// 有新求助
    public static final int LOAD_NEW_MSG=16;		// 有新消息
    public static final int REFRESH_MSG_TIME=10000;	// 刷新新消息的时间间隔，10秒
    public static final int LOAD_NEW_FRIEND=17;		// 加载新好友
    /**
     * 600000 is 60 times REFRESH_MSG_TIME's 10000, so on the same scale one information refresh
     * interval spans 60 message refresh intervals.
     */
    public static final int REFRESH_INFO_TIME=600000;	// 刷新信息的时间间隔，10分钟

    public static final int LOAD_MORE_SUCCESS=3;	// 加载更多成功
    public static final int LOAD_INSERT_FRIEND=7;	// 插入好友成功
    public static final int LOAD_INSERT_MSG=6;	// 插入消息成功
    public static final int LOAD_UPDATE_PIC=8;		// 更新图片成功
    public static final int LOAD_NOMORE_INFO=9;		// 没有更多信息

    public static final int LOAD_NEW_TV = 37;
    public static final int LOAD_NEW_DYNAMIC = 38;
    public static final int LOAD_NEW_TOPIC = 39;
    public static final int LOAD_NEW_USER = 40;
    public static final int LOAD_NEW_FANS = 41;
    public static final int LOAD_NEW_MAIL = 42;
    public static final int LOAD_UPDATE_VOICE = 43;
    public static final int LOAD_NEW_SEARCH = 44;
    public static final int LOAD_UPDATE_REPLYVOICE = 45;
    public static final int LOAD_NEW_ITEM = 46;
    public static final int HIDE_REFRESH_HINT = 47;
    public static final int REFRESH_TV_CONCERN = 48;
    public static final int REFRESH_TV_REC = 49;
    public static final int REFRESH_DYN_CONCERN = 50;
    public static final int REFRESH_DYN_REPLY = 51;
    public static final int REFRESH_DYN_MAIL = 52;
    public static final int REFRESH_FRIEND_FANS = 53;
    public static final int HANDLE_FLING = 54;
    public static final int LOAD_NEW_SEARCH_NORESULT = 57;
    public static final int LOAD_FIRST_PAGE = 58;
    public static final int REFRESH_MAIL_LIST = 59;
    public static final int LOAD_NEW_HOTSHOW = 60;
    public static final int CLEAN_HOTSHOW = 61;
    public static final int GET_QRCODE = 62;
    public static final int REC_FANS_SUCCESS = 63;
    public static final int REC_FANS_FAIL = 64;
    public static final int LOAD_NEW_SHOW = 65;
    public static final int REFRESH_MYINFO = 66;
    public static final int REPORT_SUCCESS = 66;
    public static final int REPORT_FAIL = 67;
    public static final int DELETE_FANS = 68;
    public static final int REFRESH_ALL_INFO = 69;
    public static final int DELETE_CACHE = 70;

    // 手势
    public static final int FLING_CLICK = 0;
    public static final int FLING_LEFT = 1;
    public static final int FLING_RIGHT = 2;

    // 举报类型
    public static final int REPORT_TYPE_TOPIC = 0;
    public static final int REPORT_TYPE_MAIL = 1;

    // 搜索类型
    public static final int SEARCH_SHOW = 0;
    /**
     * SEARCH_SHOW 0 and SEARCH_USER 1 match positions in SEARCH_ITEMS, whose first label searches
     * shows and whose second searches users, so a search type can index that array directly.
     */
    public static final int SEARCH_USER = 1;

    // 性别
    public static final int SEX_FEMALE = 0;
    /**
     * With SEX_FEMALE above, the three codes are 0, 1 and 2, which are the same positions SEXOPT
     * gives its female, male and undisclosed labels, so SEX_NONE picks the third label.
     */
    public static final int SEX_MALE = 1;
    public static final int SEX_NONE = 2;

    // 标签页
    public static final int TAB_TV_CONCERN = 1;
    /**
     * With TAB_TV_CONCERN above, the tab ids run from 1 to 14 with each value used once, and 0 is
     * not a tab id.
     */
    public static final int TAB_TV_RECOMMEND = 2;
    public static final int TAB_DYN_CONCERN = 3;
    public static final int TAB_DYN_NEAR = 4;
    public static final int TAB_GUIDE_TV = 5;
    public static final int TAB_GUIDE_NEAR = 6;
    public static final int TAB_GUIDE_SEARCH = 7;
    public static final int TAB_MY = 8;
    public static final int TAB_SHOW_LIST = 9;
    public static final int TAB_SHOW_DESC = 10;
    public static final int TAB_ITEM_TOPIC = 11;
    public static final int TAB_ITEM_DESC = 12;
    public static final int TAB_DYN_REPLY = 13;
    public static final int TAB_DYN_MAIL = 14;
    /**
     * TAB_TEXT_ITEM_DESC and TAB_TEXT_SHOW_DESC hold identical text, so only the numeric TAB_ ids,
     * not these labels, can tell item tabs from show tabs.
     */
    public static final String TAB_TEXT_ITEM_DESC = "节目简介";
    public static final String TAB_TEXT_ITEM_LIST = "热门话题";
    public static final String TAB_TEXT_SHOW_DESC = "节目简介";
    public static final String TAB_TEXT_SHOW_LIST = "精彩剧集";

    public static final int TYPE_INPUT_TEXT=33;		// 输入文本
    public static final int TYPE_INPUT_VOICE=34;		// 录音输入

    // 播放语音
    public static final int TYPE_VOICE_PLAY = 36;//用于初始化

    public static final int TYPE_VOICE_RECORD=35;	// 录音输入
    public static final int TYPE_VOICE_PLAY_TOPIC=37;	// 播放话题语音
    public static final int TYPE_VOICE_PLAY_REPLY=38;	//播放回复
    public static final int TYPE_PIC_REPLY = 39;//回复 发图
    public static final int TYPE_USER_USER = 40;//用户修改 用户名 密码保存

    public static final int TYPE_RESET_PWD = 20;//密码重置
    public static final int TYPE_NEW_PWD = 21;//密码修改
    public static final int TYPE_MY_REPLY=13;	// 我的回复
    public static final int TYPE_MY_MAIL=14;	// 我的私信
    public static final int TYPE_NEW_TOPIC=15;		// 新建话题
    public static final int TYPE_REPLY_TOPIC=16;	// 回复
    public static final int TYPE_NEW_NAME = 17;//昵称
    public static final int TYPE_NEW_DESC = 18;//心情/简介
    public static final int TYPE_NEW_SEX = 19;// 性别
    public static final int TYPE_USER_FANS = 27;
    public static final int TYPE_USER_IDOL = 28;


    public static final int TYPE_USER_NORMAL=0;
    public static final int TYPE_USER_VERIFY=1;
    public static final int TYPE_USER_SHOW=10;

    // 节目类型
    public static final int TYPE_SHOW_DRAMA = 0;
    public static final int TYPE_SHOW_COLUMN = 1;
    /**
     * The drama and column types sit at 0 and 1, while TYPE_SHOW_OTHER is 100, so a range check
     * from 0 to 1 leaves it out.
     */
    public static final int TYPE_SHOW_OTHER = 100;

    // 剧集编号的前后界限
    public static final int NUM_SHOW_BEFORE = 0;
    public static final int NUM_SHOW_AFTER = 10000;

    public static final String TOPIC_HINT="请选择话题类型";
    /**
     * Positions in this three-label array run from 0 to 2 and are not themselves any of the
     * TYPE_NEW_TOPIC_* codes, which run from 22 to 26.
     */
    public static final String[] TOPIC_ITEMS={"热辣点评","节目预测","表演配音"};
    public static final int TYPE_NEW_TOPIC_WRITE=22;// 节目预测
    public static final int TYPE_NEW_TOPIC_GUIDE=23;// 表演配音
    public static final int TYPE_NEW_TOPIC_VOICE=24;// 精彩配音
    public static final int TYPE_NEW_TOPIC_DETECT=25;// 一起找穿帮
    public static final int TYPE_NEW_TOPIC_CRITIC=26;// 热辣评论

    public static final int TYPE_PIC_HEAD=29;// 选择图片类型
    public static final int TYPE_PIC_BG=30;	// 选择图片类型
    public static final int TYPE_PIC_TOPIC=31;// 选择图片类型
    public static final int TYPE_PIC_MAIL=32;// 选择图片类型

    public static final int TYPE_NEW_NAME_PWD=40;//用于设置

    public static final String PIC_HINT="请选择图片";
    public static final String PIC_HINT_HEAD="请选择头像";
    public static final String PIC_HINT_BG="请选择背景";
    public static final String SEX_HINT="请选择性别";
    public static final String SEARCH_HINT="请选择搜索类型";
    public static final String GUIDE_HINT="请选择预告日期";
    public static final String HINT_AGE_ERR="年龄格式不正确，请重新输入";
    public static final String HINT_EMAIL_ERROR="邮箱格式不正确，请重新输入";

    public static final String HINT_RESET="重置密码将发送至该注册邮箱，请查收邮件，并及时更改密码。";
    public static final String HINT_RESET_SUCCESS="重置成功，请检查邮件并及时修改密码。";
    public static final String HINT_CHECKNET="开始为您检查网络，请稍等~";
    public static final String HINT_UPDATE="检查更新，请稍候";
    public static final String HINT_UPDATE_FAIL="更新失败，请检查网络连接";
    public static final String HINT_UPDATE_LATEST="已经是最新版本";
    public static final String HINT_UPDATE_NEW="有更新版本了哦";
    public static final String HINT_UPDATE_NEW_INFO="赶快前往下载吧";
    public static final String HINT_NO_SDCARD = "未发现SD卡";
    public static final String HINT_REPORT = "举报";
    /**
     * The limits of 20 reports per topic and 100 per user exist only inside this text, and no
     * numeric constant in this class holds them.
     */
    public static final String HINT_REPORT_MSG = "为了维护良好的氛围，欢迎举报不良信息。话题被举报超过20次将被锁定，同一用户被举报超过100次将被取消发布权限！";
    public static final String HINT_LOCATE_ERROR = "无法获取您的位置，请打开网络连接或GPS，点击更多，选择重新定位";

    /************* Share		分享 	 *******************/
    public static final String HINT_FROM_APP = " 来自App侃电视";

    /**************	UI *******************/

    //导航项目
    public static final String[] MYTOPIC_ITEMS={"查看","删除"};
    /**
     * Declaring these arrays final fixes only the reference. Any code can still reassign an
     * element, and because each array is one shared static, such a change appears everywhere it is
     * read.
     */
    public static final String[] MYTOPIC_TOPIC={"回复","举报"};
    public static final String[] PIC_ITEMS={"手机相册","相机拍摄"};
    public static final String[] SEARCH_ITEMS={"搜索节目","搜索用户"};
    /**
     * Eight labels: index 0 is today and indexes 1 to 7 run from Monday to Sunday, so a weekday
     * number has to fall in 1 to 7 to reach a named day.
     */
    public static final String[] GUIDE_DAY={"今天","星期一","星期二","星期三","星期四","星期五","星期六","星期日"};

    //未分类
    public static final String UI_TOPIC_TITLE="侃吧";
    /**
     * The web link is joined at compile time, so this text stays a constant and its ending follows
     * any change to WEBPATH.
     */
    public static final String HINT_FIRST_TIME="最近装了个电视评论的手机软件-侃电视，还比较给力，里面有各种电视节目的精彩点评、预测、表演配音什么的，可以关注电视节目，找到共同兴趣的剧友，分享感受，挺happy的！内什么，强烈推荐哈 "+WEBPATH;

    public static final String UI_LOGIN="登陆";
    public static final String UI_REGISTER="注册";
    public static final String UI_RESET_PWD="密码重置";
    public static final String UI_MORE="更多";
    public static final String HINT_RESET_FAIL="重置失败，请检查网络连接和邮箱，并稍候再试。";
    public static final String HINT_USER_LOCKED="账号被锁定，请点击更多并反馈";
    public static final String HINT_USE_LATEST="欢迎继续使用。\r\n如有任何问题或建议，请点击更多并选择意见反馈。谢谢！";
    public static final String UI_AUTHORIZE="登陆中，请稍候...";
    public static final String HINT_USERPWD_ERROR="用户名或密码错误";
    public static final String HINT_DIFF_PWD="密码不同或长度不符合要求";
    public static final String HINT_USERID_ERROR="用户ID错误";
    public static final String HINT_RECFANS_SUCCESS="自动为您推荐了热门关注，可在我的关注中进行选择";
    public static final String HINT_RECFANS_FAIL="您还没有关注，可在电视栏中搜索添加";
    public static final String HINT_NONET="网络不给力哦，请联网后再试~";
    public static final String HINT_ORIPWD_ERROR="原密码错误";
    public static final String UI_NEW_PWD="修改密码";
    public static final String HINT_LOGINFIRST="请先登录";
    public static final String HINT_TOPIC_GUIDE="【表演配音】";
    public static final String UI_NEW_TOPIC="发布话题";
    public static final String UI_REPLY_TOPIC="回复话题";
    public static final String HINT_SEND_SUCCESS="发送成功";
    public static final String HINT_SEND_FAIL="发送失败，网络不给力哦~";
    public static final String HINT_SENDING="正在发送，请稍候";
    public static final String HINT_INPUTTEXT="请正确输入内容";
    public static final String HINT_SENDING_PIC="正在发送图片，请稍候提交";
    public static final String HINT_UPLOAD_FAIL="上传图片失败，请检查网络连接";

    public static final String HINT_LOGOUT="您已注销登陆";
    public static final String HINT_REGISTER_FAIL="注册失败，请修改后再试。";

    public static final String UI_MY_MAIL="我的私信";
    public static final String UI_MY_REPLY="我的回复";
    public static final String UI_PUB_REPLY="回复";
    public static final String UI_FRIEND_MAIL="的私信";
    public static final String UI_PUB_NEW="发布";

    public static final String UI_ADD_FAV="关注";
    public static final String UI_ADD_FAV_ITEM="添加关注";
    public static final String UI_DEL_FAV="取消关注";

    //我 的昵称，心情，性别修改
    public static final String UI_NEW_NAME="修改昵称";
    public static final String UI_NEW_DESC="修改简介";
    public static final String UI_NEW_SEX="修改性别";
    /**
     * The order female, male, undisclosed must be kept, since SEX_FEMALE, SEX_MALE and SEX_NONE
     * equal these positions; reordering the array would label every user with the wrong sex.
     */
    public static final String[] SEXOPT={"女","男","不告诉你"};

    public static final String HINT_TOPIC_CRITIC="【热辣评论】";
    public static final String HINT_TOPIC_VOICE="【奇异美声，精彩配音】";
    public static final String HINT_TOPIC_WRITE="【节目预测】";
    public static final String HINT_TOPIC_DETECT="【一起找穿帮】";
    public static final String HINT_SHOW_BEFORE="前  传";
    public static final String HINT_SHOW_AFTER="后  转";
    public static final String UI_DISBOUND_SINA="解绑新浪微博";
    public static final String UI_DISBOUND_QQWEIBO="解绑腾讯微博";
    public static final String UI_BOUND_QQWEIBO="绑定腾讯微博";
    public static final String UI_BOUND_SINA="绑定新浪微博";
    public static final String UI_BOUND_TENCENT = "绑定QQ账号";
    public static final String UI_DISBOUND_TENCENT = "解绑QQ账号";
    public static final String DIST_KM = "千米";
    public static final String DIST_M = "米";
    public static final String DIST_ABOUT = "约";

    public static final String HINT_ABOUT = "关于";
    /**
     * Ends in a V with two spaces before it, and HINT_ABOUT_MSG2 starts with a line break, so when
     * the two are joined the second starts on a new line.
     */
    public static final String HINT_ABOUT_MSG1 = APP_NAME + "  V";
    public static final String HINT_ABOUT_MSG2 = "\r\n戏里戏外。爱看电视、更爱侃电视。我们努力为您提供更好的服务！感谢您的使用，期待您的意见。";
    public static final String FEEDBACK_THANKS = "感谢您的意见";

    public static final String BTN_OK = "确定";
    public static final String BTN_CANCEL = "取消";
    public static final String BTN_UPDATE_DOWNLOAD = "下载更新";
    public static final String HINT_OPER_SUCCESS = "操作成功";
    public static final String HINT_OPER_FAIL = "操作失败";
    public static final String HINT_PIC_SAVED = "照片已保存！";
    public static final String HINT_VOICE_UP = "按下 录音";
    public static final String HINT_VOICE_DOWN = "正在录音，抬起结束";
    public static final String HINT_EXIST = "已存在，无需重复操作";
    public static final String HINT_CMT_EXIST = "已评价，无需重复操作";
    public static final String HINT_BOUND = "账号绑定";
    public static final String HINT_BOUND_DELETE = "取消绑定前，请先注册侃电视账号，便于您以后找回个人相关资料。";
    public static final String HINT_CACHE = "清除缓存";
    public static final String HINT_CACHE_DELETE = "将清除下载的图片和声音，为您节省更多空间。";
    public static final String HINT_COMMENT = "当您发表话题时，我们会自动帮您找到兴趣相同的剧友，等待惊喜吧:)\n\r如果不需要推荐，可以在设置中取消，强烈建议开启智能推荐。";
    public static final String HINT_COMMENT_TITLE = "智能推荐";
    public static final String HINT_GUIDE = "用户指南";
    public static final String HINT_GUIDE_MSG = "主要功能：\n\r1、关注喜爱的节目，第一时间看到精彩话题；\n\r2、关注好友，可以与TA即时分享、互动；\n\r3、热辣点评、节目预测、配音表演、发现穿帮，创意无限，精彩不断；\n\r4、还有电视预告和热门节目推荐，帮您快速发现所爱；\n\r5、在话题详情和私信页面，长按可以举报该用户。\n\r\n\r";
    public static final String HINT_ACT_DELETE = "删除";
    public static final String HINT_CHOOSE_OPTS = "请选择操作";
    public static final String HINT_DELETE_CACHE = "开始为您清除缓存，请稍候...";
    public static final String HINT_LOCATE_START = "开始为您定位，请稍等~";
    public static final String HINT_LOCATE_HEADER = "您的当前位置:\r\n";
    public static final String HINT_FANSEXIST_FAIL="已经添加关注，无需重复操作";
    public static final String HINT_RESULT_NORESULT="没有更多搜索结果";
    public static final String HINT_LOGIN_WEIBO_ERROR="登陆失败，请稍候再试";
    public static final String HINT_FIND_NEW_VERSION = "发现新版本，您可点击首页设置按钮，并选择检查更新";

    /****************用户提示************************/
    public static final String HINT_NEW_MSG = "有新的消息";
    public static final String HINT_NEW_SHARE = "有新的分享";
    public static final String HINT_NEW_NEED = "有新的求助";
    public static final String HINT_NEW_FRIEND = "有新的好友";
    public static final String HINT_NEW_DYNAMIC = "收到新消息，点击查看";

}

/*
 * Manages the app's local SQLite store: it prepares folders on external storage, opens the
 * database and creates nine tables, then offers thin wrappers for insert, update, raw query and
 * raw SQL execution that log errors and return a failure value instead of throwing. InitDB must
 * run first, because every other method goes through the single mSQLiteDatabase handle it opens,
 * and CloseDB ends that handle. The batch Insert*Data methods turn lists of Info* objects into
 * rows, and each table follows one of three rules for an id already stored: delete and reinsert,
 * skip, or (for tv) update only disporder. The Update*Data methods rewrite one row chosen by id,
 * and the InitTest*Data methods fill one table each with ten generated rows.
 */
package com.teldenex.func;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.teldenex.data.Const;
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
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds one open database handle, shared by every method; an instance does nothing useful until
 * InitDB has succeeded on it.
 */
public class OperDB {
	
	/**
	 * File name handed to Context.openOrCreateDatabase, so the database lives in the app's own
	 * database directory, not in the external-storage folders that InitDB creates.
	 */
	private static final String DATABASE_NAME = "teldenex.db";
	public static final String TAG = "OperDB";
	
	/**
	 * Set to true by InitDB whenever at least one of the nine tables had to be created during that
	 * call, so a caller can tell a fresh or partly fresh database from an existing one; it is
	 * never reset to false here.
	 */
	public boolean bInitTable = false;
	public String myPicPathWeb;
	/**
	 * The only connection used by this class; it stays null until InitDB opens it, and after
	 * CloseDB it is closed but not cleared.
	 */
	private SQLiteDatabase mSQLiteDatabase = null;
	
	/**
	 * Show table; id is INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out (as
	 * the test data does) and keeps any explicit id the batch inserts supply. The column pic2Big
	 * differs in case from pic2big in the Info classes, which is harmless because SQLite column
	 * names are case-insensitive.
	 */
	String CREATE_TABLE_SHOW = "CREATE TABLE show ("
			+ "id INTEGER PRIMARY KEY,"					//作品系统编码 
			+ "idsina DOUBLE DEFAULT 0,"				//新浪微博唯一ID 
			+ "idqqweibo TEXT DEFAULT '',"				//腾讯微博唯一ID 
			+ "name TEXT NOT NULL DEFAULT '',"	        //作品名称
			+ "guide TEXT NOT NULL DEFAULT '',"         //作品导演
			+ "role TEXT NOT NULL DEFAULT '',"          //作品角色
			+ "type TEXT NOT NULL DEFAULT '',"          //作品类型
			+ "typecode INTEGER NOT NULL DEFAULT 0,"	//作品类型代码
			+ "numberfans INTEGER NOT NULL DEFAULT 0,"  //作品热度
			+ "year TEXT NOT NULL DEFAULT '',"          //上映年份(--表示未播出)
			+ "abstr TEXT NOT NULL DEFAULT '',"         //作品简介
			+ "poster TEXT NOT NULL DEFAULT '',"   //小海报web地址
			+ "posterbig TEXT NOT NULL DEFAULT '',"         //大海报web地址
			+ "pic1 TEXT DEFAULT NULL,"                 //相关图片1
			+ "pic1big TEXT DEFAULT NULL,"              //相关图片1原图
			+ "pic2 TEXT DEFAULT NULL,"                 //相关图片2
			+ "pic2Big TEXT DEFAULT NULL,"             //相关图片2原图
			+ "pic3 TEXT DEFAULT NULL,"                 //相关图片3
			+ "pic3big TEXT DEFAULT NULL,"              //相关图片3原图
			+ "pic4 TEXT DEFAULT NULL,"					 //相关图片4
			+ "pic4big TEXT DEFAULT NULL,"              //相关图片4原图
			+ "pic5 TEXT DEFAULT NULL,"                 //相关图片5
			+ "pic5big TEXT DEFAULT NULL,"              //相关图片5原图
			+ "status INTEGER DEFAULT 0)";					//状态
	
	/**
	 * Item table, one row per numbered part of a show, linked to show only through idshow; no
	 * foreign key is declared, so rows can point at a show id that is not stored.
	 */
	String CREATE_TABLE_ITEM = "CREATE TABLE item ("
			+ "id INTEGER PRIMARY KEY,"					//作品具体集数ID 
			+ "idshow INTEGER NOT NULL,"                //作品ID
			+ "nameshow TEXT NOT NULL DEFAULT '',"      //作品名称
			+ "number INTEGER NOT NULL DEFAULT 0,"      //作品集数
			+ "time INTEGER NOT NULL DEFAULT 0,"        //作品具体集数播放时间
			+ "reply INTEGER NOT NULL DEFAULT 0,"       //作品具体集数星评次数
			+ "abstr TEXT NOT NULL DEFAULT '',"      //作品具体集数剧情简介
			+ "pic1 TEXT DEFAULT NULL,"                 //相关图片1
			+ "pic1big TEXT DEFAULT NULL,"              //相关图片1原图
			+ "pic2 TEXT DEFAULT NULL,"                 //相关图片2
			+ "pic2Big TEXT DEFAULT NULL,"             //相关图片2原图
			+ "pic3 TEXT DEFAULT NULL,"                 //相关图片3
			+ "pic3big TEXT DEFAULT NULL,"              //相关图片3原图
			+ "pic4 TEXT DEFAULT NULL,"					 //相关图片4
			+ "pic4big TEXT DEFAULT NULL,"              //相关图片4原图
			+ "pic5 TEXT DEFAULT NULL,"                 //相关图片5
			+ "pic5big TEXT DEFAULT NULL,"              //相关图片5原图
			+ "status INTEGER DEFAULT 0)";					//状态
	
	/**
	 * Topic table, the widest schema here; InsertTopicData writes every column of it from an
	 * InfoTopic, and the reply* columns copy data of the topic being answered so a reply can be
	 * shown without a second lookup.
	 */
	String CREATE_TABLE_TOPIC = "CREATE TABLE topic ("
			+ "id INTEGER PRIMARY KEY,"					//话题系统唯一ID 
			+ "idsina DOUBLE DEFAULT 0,"				//新浪微博唯一ID 
			+ "idqqweibo TEXT DEFAULT '',"				//腾讯微博唯一ID 			
			+ "idshow INTEGER NOT NULL,"                //话题所属作品ID
			+ "nameshow TEXT NOT NULL DEFAULT '',"      //话题所属作品名称
			+ "picshow TEXT DEFAULT '',"        //话题所属作品小海报
			+ "picshowbig TEXT DEFAULT '',"      //话题所属作品大海报
			+ "iditem INTEGER NOT NULL,"                //话题所属作品的某集分集ID
			+ "numberitem INTEGER  NOT NULL,"			//话题所属作品分集  			
			+ "idtopic INTEGER  NOT NULL,"			//所属话题的话题ID(即本话题是在对某个话题的回复),如收听电台所属电台ID
			+ "idpub INTEGER  NOT NULL,"			//发表者ID  0  无法识别人群  1 为明星  2为普通粉丝 3为评论官  4为明星新闻  5为作品评论 6为电台 
			+ "namepub TEXT DEFAULT '',"			//发表者名称
			+ "titlepub TEXT DEFAULT NULL,"			//发表者标题
			+ "picpub TEXT DEFAULT '',"	//发表者小头像
			+ "picpubbig TEXT DEFAULT '',"	//发表者大头像
			+ "typetopic INTEGER DEFAULT 0,"		//话题类型 0 图片 1文字 2语音 3视频
			+ "text TEXT DEFAULT NULL,"			//话题内容  文字内容/头像信息/骂人指数等
			+ "time INTEGER DEFAULT 0,"			//时间
			+ "pic TEXT DEFAULT NULL,"			//话题图片web地址
			+ "picbig TEXT DEFAULT NULL,"			//话题图片大图web地址
			+ "voicelength INTEGER DEFAULT NULL,"			//语音信息长度
			+ "voicepath TEXT DEFAULT NULL,"			//语音信息web地址
			+ "reply INTEGER DEFAULT 0,"			//赞/踩指数  赞用正数,踩用负数
			+ "timeupdate INTEGER DEFAULT 0,"			//最后一次更新时间,最后一次评论的时间
			+ "longi FLOAT DEFAULT 0,"			//话题发表经度
			+ "lati FLOAT DEFAULT 0,"			//话题发表纬度
			+ "initial INTEGER DEFAULT 0,"			//起始话题标记(1:起始话题)	
			+ "idreplytopic INTEGER DEFAULT NULL,"			//如果是话题的回复,所回复的话题ID
			+ "idreplyuser INTEGER DEFAULT NULL,"			//如果是话题的回复,所回复话题的发表者ID
			+ "replyread INTEGER DEFAULT 0,"			//未读回复标记  0已读或无回复,1未读
			+ "calculate INTEGER DEFAULT 0,"			//计算标记  0未计算 1已计算
			+ "replyuser TEXT DEFAULT '',"			//如果是话题的回复,所回复话题的发表者昵称
			+ "replytext TEXT DEFAULT '',"			//如果是话题的回复,所回复话题的文字内容信息
			+ "replyvoicelength INTEGER DEFAULT 0,"			//如果是话题的回复,所回复话题的语音信息长度
			+ "replyvoicepath TEXT DEFAULT '',"			//如果是话题的回复,所回复话题的语音信息web地址
			+ "replypic TEXT DEFAULT '',"			//如果是话题的回复,所回复话题的图片web地址
			+ "replypicbig TEXT DEFAULT '',"			//如果是话题的回复,所回复话题的图片原图web地址
			+ "status INTEGER DEFAULT 0,"			//状态
			+ "recommend INTEGER DEFAULT 0)";					//话题推荐标记
	
	
	/**
	 * User table; InsertUserData writes the id given by the caller, and UpdateUserData rewrites
	 * every column except id, leaving out pwd when asked to.
	 */
	String CREATE_TABLE_USER = "CREATE TABLE user ("
			+ "id INTEGER PRIMARY KEY,"					//用户唯一ID
			+ "name TEXT NOT NULL ,"					//用户账户
			+ "pwd TEXT NOT NULL DEFAULT '',"    		//用户密码
			+ "type INTEGER NOT NULL DEFAULT 0,"		//用户类型 0:普通用户 1 明星 2评论官 3 粉丝 4明星新闻 5作品评论
			+ "nickname TEXT NOT NULL DEFAULT '',"      //用户昵称
			+ "sex INTEGER NOT NULL DEFAULT 0,"         //用户性别 0:女 1:男
			+ "age INTEGER NOT NULL DEFAULT 0,"         //用户年龄
			+ "signature TEXT  NOT NULL DEFAULT '',"    //用户自我介绍签名
			+ "pichead TEXT DEFAULT '',"        //用户头像web地址
			+ "picheadbig TEXT DEFAULT '',"      //用户大头像web地址
			+ "picbg TEXT DEFAULT '',"           //用户介绍页面头像web地址
			+ "picbgbig TEXT DEFAULT '',"        //用户介绍页面大头像web地址
			+ "numberidol INTEGER DEFAULT 0,"			//用户偶像数
			+ "numberfans INTEGER DEFAULT 0,"            //用户粉丝数
			+ "timereg INTEGER DEFAULT 0,"			//用户注册时间
			+ "timelogin INTEGER DEFAULT 0,"            //用户当前登录时间
			+ "longi FLOAT DEFAULT 0,"			//用户登录经度
			+ "lati FLOAT DEFAULT 0,"			//用户登录纬度
			+ "email TEXT DEFAULT '',"					//用户邮箱
			+ "phone TEXT DEFAULT '',"					//用户手机
			+ "writer INTEGER DEFAULT 0,"                 //编剧
			+ "director INTEGER DEFAULT 0,"               //导演
			+ "dabber INTEGER DEFAULT NULL,"              //配音
			+ "detector INTEGER DEFAULT NULL,"            //推理
			+ "critic INTEGER DEFAULT 0,"                 //批评
			+ "status INTEGER DEFAULT 0)";					//用户状态
	
	/**
	 * Fans table; the UNIQUE constraint allows only one row per (type, idfans, ididol) triple, so
	 * inserting the same relation twice under a different id fails even after InsertFansData has
	 * deleted the old id.
	 */
	String CREATE_TABLE_FANS = "CREATE TABLE fans ("
			+ "id INTEGER PRIMARY KEY,"					//唯一ID
			+ "type INTEGER NOT NULL DEFAULT 0,"    //类型  0明星  1评论官   (保留few) 2明星发现 3作品评论官
			+ "ididol INTEGER NOT NULL DEFAULT 0," //偶像ID
			+ "nameidol TEXT DEFAULT '',"         //偶像名称
			+ "picidol TEXT DEFAULT '',"          //偶像小头像
			+ "picidolbig TEXT DEFAULT '',"       //偶像大头像
			+ "idfans INTEGER NOT NULL DEFAULT 0," //粉丝ID
			+ "namefans TEXT DEFAULT '',"         //粉丝名称
			+ "picfans TEXT DEFAULT '',"          //粉丝小头像
			+ "picfansbig TEXT DEFAULT '',"       //粉丝大头像
			+ "time INTEGER NOT NULL DEFAULT 0,"        //粉丝间偶像时间  用于排序
			+ "status INTEGER DEFAULT 0, UNIQUE (type , idfans , ididol))";		//状态

	
	/**
	 * Mail table; InsertMailData never overwrites a stored message, so a changed checked flag for
	 * an existing id is not applied through that path.
	 */
	String CREATE_TABLE_MAIL = "CREATE TABLE mail ("
			+ "id INTEGER PRIMARY KEY,"					//邮箱ID
			+ "idrec INTEGER NOT NULL,"     	   		//接收者ID
			+ "namerec TEXT DEFAULT '',"			    //接收者昵称
			+ "picrec TEXT DEFAULT '',"			        //接收者头像小头像web地址
			+ "picbigrec TEXT DEFAULT '',"			    //接收者头像大头像web地址
			+ "idsend INTEGER NOT NULL,"     	   		//发送者ID
			+ "namesend TEXT DEFAULT '',"			    //发送者昵称
			+ "picsend TEXT DEFAULT '',"			    //发送者头像小头像web地址
			+ "picbigsend TEXT DEFAULT '',"			    //发送者头像大头像web地址
			+ "time INTEGER NOT NULL DEFAULT 0,"		//时间
			+ "voicelength INTEGER NOT NULL DEFAULT 0,"	//语音信息长度
			+ "voicepath TEXT DEFAULT '',"				//语音信息web地址
			+ "pic TEXT DEFAULT '',"				    //图片信息web地址
			+ "picbig TEXT DEFAULT '',"				    //图片信息原图web地址
			+ "text TEXT DEFAULT '',"			        //文字内容
			+ "checked INTEGER NOT NULL DEFAULT 0,"	    //是否已经读取
			+ "status INTEGER DEFAULT 0)";                 //状态
	
	/**
	 * Bound table, one row per external account link; UNIQUE (iduser, type, token) rejects a
	 * second row with the same user, type and token even when its id differs.
	 */
	String CREATE_TABLE_BOUND = "CREATE TABLE bound ("
			+ "id INTEGER PRIMARY KEY,"
			
			+ "iduser INTEGER NOT NULL ,"      //用户对应分类下唯一键
			+ "type INTEGER NOT NULL ,"   //0qq微薄  1新浪微薄
			
			+ "idbound TEXT NOT NULL ,"   //用户ID		
			+ "token TEXT NOT NULL ,"   //授权唯一标示		
			+ "expires INTEGER  DEFAULT 0,"   
			
			+ "name TEXT DEFAULT '',"  //用户名称	
			+ "signature TEXT DEFAULT '',"  //签名	
			+ "pic TEXT DEFAULT '',"   //小头像地址	
			+ "picbig TEXT DEFAULT '',"   //大头像地址	
	
			+ "sex INTEGER ,"   //性别  
			+ "verified INTEGER,"   //认证绑定 
			+ "time INTEGER,"       //绑定时间
								
			+ "status INTEGER DEFAULT 0, UNIQUE (iduser , type , token))";		//状态


	/**
	 * TV table; disporder is the only column that InsertTVData will change on a row that already
	 * exists.
	 */
	String CREATE_TABLE_TV = "CREATE TABLE tv ("
			+ "id INTEGER PRIMARY KEY,"					//电台系统唯一ID 
			+ "name TEXT NOT NULL DEFAULT '',"	        //电台名称
			+ "logo TEXT DEFAULT '',"				    //电台LOGO
			+ "link TEXT DEFAULT '',"                   //电台链接
			+ "abstr TEXT DEFAULT '',"					//电台简介
			+ "disporder INTEGER DEFAULT 0,"            //电台排序
			+ "status INTEGER DEFAULT 0)";				//电台状态
	
	
	/**
	 * TV item table, linked to tv, show and item only through the plain integer columns idtv,
	 * idshow and iditem.
	 */
	String CREATE_TABLE_TVITEM = "CREATE TABLE tvitem ("
			+ "id INTEGER PRIMARY KEY,"					//电台单条信息系统唯一ID 
			+ "name TEXT NOT NULL DEFAULT '',"			//电台单条信息节目名称
			+ "time INTEGER DEFAULT 0,"    				//电台单条信息播放时间
			+ "number INTEGER DEFAULT 0,"               //电台单条信息集数
			+ "abstr TEXT DEFAULT '',"					//电台单条信息简介
			+ "idtv INTEGER DEFAULT 0,"                 //电台系统唯一ID
			+ "idshow INTEGER DEFAULT 0,"               //所属作品ID
			+ "iditem INTEGER DEFAULT 0,"               //所属分集ID			    
			+ "status INTEGER DEFAULT 0)";				//电台单条信息状态
	
	/**
	 * Does no work; the database handle is opened later by InitDB.
	 */
	public OperDB() {
		
	}
	
	/**
	 * 创建应用目录,打开或创建数据库,并创建缺少的表
	 */
	public boolean InitDB(Context c) {
		// Stays false unless every step below completes without an exception; a folder that cannot
		// be created is only logged and does not make this false.
		boolean bReturn = false;
	
		try {
			File afile;
			File sdDir = null;
            
			// On failure to get external storage the method returns false before the database is
			// opened, so the handle stays null and every later call fails.
			sdDir = Environment.getExternalStorageDirectory(); 
			if(sdDir==null)
			{
				Log.e(TAG, "no sd card");
	    	    return false;
			}
			
			// Builds the directory path by string concatenation; for example, a storage root of
			// /storage/emulated/0 gives /storage/emulated/0/teldenex/, and the two paths below
			// then end in teldenex/pic/ and teldenex/voice/. The results are kept in Const's
			// static fields.
			Const.myAppDir = Environment.getExternalStorageDirectory()+"/teldenex/";
			afile = new File(Const.myAppDir);
	    	if(!afile.exists())
	    	{
	    		// mkdir creates only the last directory level, which works here because the
	    		// storage root already exists; the app folder must be made before pic and voice
	    		// below, which sit inside it.
	    		if (!afile.mkdir())
	    		{
					Log.e(TAG, "fail to create app folder");
	    		}
	    	}
	    	
	    	// Like the app folder, a failed mkdir here is only logged and InitDB still goes on and
	    	// can return true.
	    	Const.myPicDir = Const.myAppDir + "pic" + "/";
	    	afile = new File(Const.myPicDir);
	    	if(!afile.exists())
	    	{
	    		if (!afile.mkdir())
	    		{
					Log.e(TAG, "fail to create pic folder");
	    		}
	    	}
	    	
	    	// Same create-if-missing step for the voice folder.
	    	Const.myVoiceDir = Const.myAppDir + "voice" + "/";
	    	afile = new File(Const.myVoiceDir);
	    	if(!afile.exists())

	    	{
	    		if (!afile.mkdir())
	    		{
					Log.e(TAG, "fail to create voice folder");
	    		}
	    	}
	    	
	        // Opens the file if present or creates it empty; the handle is kept for the life of
	        // this object until CloseDB.
	        mSQLiteDatabase = c.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);	        
			// Each table is looked up by name in sqlite_master; a cursor with no rows means the
			// table is missing. Select returns null on error, and null is treated as missing too,
			// so the CREATE is then tried and any failure is only logged by CreateTable.
			String strQuery = "SELECT * FROM sqlite_master WHERE type='table' AND name='show'";
			Cursor cur = Select(strQuery);
			// The create runs only when the table is absent, so calling InitDB again on an
			// existing database changes no schema and leaves bInitTable as it was.
			if (cur==null || cur.getCount()==0)
			{	
				//创建表
				CreateTable(CREATE_TABLE_SHOW);
				// Marks that this call created a table, which is the hint callers can use to seed
				// initial data.
				bInitTable = true;
			}
			// The cursor is closed whether or not the table was found, before the variable is
			// reused for the next lookup.
			if (cur != null)
			{
				cur.close();
			}

			
			strQuery = "SELECT * FROM sqlite_master WHERE type='table' AND name='item'";
			cur = Select(strQuery);
			if (cur==null || cur.getCount()==0)
			{	
				//创建表
				CreateTable(CREATE_TABLE_ITEM);
				bInitTable = true;
			}
			if (cur != null)
			{
				cur.close();
			}			
			
			strQuery = "SELECT * FROM sqlite_master WHERE type='table' AND name='topic'";
			cur = Select(strQuery);
			// Written as <=0 where the other checks use ==0; getCount never returns a negative
			// value, so both mean no such table.
			if (cur==null || cur.getCount()<=0)
			{	
				//创建表
				CreateTable(CREATE_TABLE_TOPIC);
				bInitTable = true;
			}
			if (cur != null)
			{
				cur.close();
			}

			strQuery = "SELECT * FROM sqlite_master WHERE type='table' AND name='user'";
			cur = Select(strQuery);
			if (cur==null || cur.getCount()==0)
			{	
				//创建表
				CreateTable(CREATE_TABLE_USER);
				 bInitTable = true;
			}
			if (cur != null)
			{
				cur.close();
			}
			
			strQuery = "SELECT * FROM sqlite_master WHERE type='table' AND name='fans'";
			cur = Select(strQuery);
			if (cur==null || cur.getCount()==0)
			{	
				//创建表
				CreateTable(CREATE_TABLE_FANS);
			    bInitTable = true;
			}
			if (cur != null)
			{
				cur.close();
			}
	        
			strQuery = "SELECT * FROM sqlite_master WHERE type='table' AND name='mail'";
			cur = Select(strQuery);
			if (cur==null || cur.getCount()==0)
			{	
				//创建表
				CreateTable(CREATE_TABLE_MAIL);
				bInitTable = true;
			}
			if (cur != null)
			{
				cur.close();
			}
			
			
			strQuery = "SELECT * FROM sqlite_master WHERE type='table' AND name='bound'";
			cur = Select(strQuery);
			if (cur==null || cur.getCount()==0)
			{	
				//创建表
				CreateTable(CREATE_TABLE_BOUND);
				bInitTable = true;
			}
			if (cur != null)
			{
				cur.close();
			}
			
			strQuery = "SELECT * FROM sqlite_master WHERE type='table' AND name='tv'";
			cur = Select(strQuery);
			if (cur==null || cur.getCount()==0)
			{	
				//创建表
				CreateTable(CREATE_TABLE_TV);
				bInitTable = true;
			}
			if (cur != null)
			{
				cur.close();
			}
			
			strQuery = "SELECT * FROM sqlite_master WHERE type='table' AND name='tvitem'";
			cur = Select(strQuery);
			if (cur==null || cur.getCount()==0)
			{	
				//创建表
				CreateTable(CREATE_TABLE_TVITEM);
				bInitTable = true;
			}
			if (cur != null)
			{
				cur.close();
			}
			
        	// Reached only after all nine checks; a table whose CREATE failed does not stop this
        	// from being true.
        	bReturn = true;
		} catch (Exception e) { 
            //初始化数据库出错
			Log.e(TAG, e.getMessage());
        	// Any exception from storage or database opening ends up here, with the handle
        	// possibly left null.
        	bReturn = false;
        }
		
		return bReturn;
	}
	
	/**
	 * 关闭数据库
	 */
	public boolean CloseDB() {
		boolean bReturn;
		
		try {
			// After this the handle cannot run queries, so InitDB must be called again before any
			// other method is used.
			mSQLiteDatabase.close();

        	bReturn = true;
		} catch (Exception e) { 
            //关闭数据库出错
			Log.e(TAG, e.getMessage());
        	bReturn = false;
        }
		
		return bReturn;
	}
	
	/**
	 * 创建表
	 * @param   createSql               建表SQL语句
	 *
	 * @return  是否执行成功
	 */
	public boolean CreateTable(String createSql) {
		boolean bReturn = false;
		
		try {
			// Runs any SQL text given; for the schema strings here it fails if the table already
			// exists, which InitDB avoids by checking sqlite_master first.
			mSQLiteDatabase.execSQL(createSql);
			bReturn = true;

		} catch (Exception e) { 
            //创建表出错
			Log.e(TAG, e.getMessage());
        	bReturn = false;
        }
		
		return bReturn;
	}

	/**
	 * 插入数据
	 * @param   tbName                  表名
	 *  		cv                      插入的字段值
	 *
	 * @return  是否插入成功
	 */
	public boolean Insert(String tbName, ContentValues cv) {
		boolean bReturn = false;
		
		try {	
	        // SQLiteDatabase.insert returns the new rowid or -1 on failure, so true means exactly
	        // one row was added.
	        long lId = mSQLiteDatabase.insert(tbName, null, cv);
	        if (lId != -1)
	        	bReturn = true;
	        else
	        	bReturn = false;
	        
		} catch (SQLiteConstraintException e) { 
            //插入记录出错，，就证明已经存在了
			Log.e(TAG, e.getMessage());
        	// Reached when a UNIQUE or PRIMARY KEY conflict is raised as an exception; the batch
        	// methods ignore this result, so such rows are silently left out.
        	bReturn = false;

        }catch (Exception e) { 
			Log.e(TAG, e.getMessage());
        	bReturn = false;
        }
					
		return bReturn;
	}
	
	/**
	 * 更新数据
	 * @param   tbName                  表名
	 *  		cv                      更新的字段值
	 *          where                   条件
	 *          whereArgs               条件参数
	 *
	 * @return  更新影响行数,出错时为0
	 */
	public int Update(String tbName, ContentValues cv, String where, String whereArgs[]) {
		int iRet = 0;
		
		try {	
			// The where string uses ? placeholders filled in order from whereArgs; the result is
			// the number of rows changed, so 0 means either no matching row or an error.
			iRet = mSQLiteDatabase.update(tbName, cv, where, whereArgs);	        
		} catch (Exception e) { 
			Log.e(TAG, e.getMessage());
			iRet = 0;
        }

		return iRet;
	}
	
	/**
	 * 查询
	 * @param   query                   查询字符串
	 *
	 * @return  查询结果,出错时为null
	 */
	public Cursor Select(String query) {
		Cursor cur = null;;
		try {			
			// No selection arguments are bound, so the query must contain its values as text, as
			// the id lookups in the batch methods do.
			cur = mSQLiteDatabase.rawQuery(query, null);
		
		}catch (Exception e) { 
			Log.e(TAG, e.getMessage() + "error");
					
        }

		// The caller owns the returned cursor and must close it; null means the query failed.
		return cur;
	}
	
	/**
	 * 删除数据
	 * @param   strDelete               删除用的SQL语句
	 *
	 * @return  是否执行成功
	 */
	public boolean DeleteData(String strDelete) {	
		boolean bReturn = false;
		
		try {			
			// Executes the given statement as is, so it can run any single SQL statement, not only
			// DELETE; the batch methods use it for delete-by-id before inserting.
			mSQLiteDatabase.execSQL(strDelete);
			bReturn = true;
			
		} catch (Exception e) { 
			Log.e(TAG, e.getMessage());
        	bReturn = false;
        }
	
		return bReturn;
	}

	
	/**
	 * Adds ten show rows with generated values and no id, so SQLite assigns ids; returns true no
	 * matter how many inserts succeed.
	 */
	public boolean InitTestShowData() {
    	ContentValues cv = new ContentValues();
    	
    	// One ContentValues is reused for all rows; every iteration puts the same keys, so each
    	// put replaces the previous row's value and no key from an earlier row is left behind.
    	for (int i = 0; i < 10; i++)
    	{
    		cv.put("idsina", 1);     
    		cv.put("idqqweibo", "ASDFA123");           
    		cv.put("name", "我和我的传奇奶奶" + i);      
    		cv.put("guide", "唐玉"); 
    		cv.put("role", "范明、宁静、罗京芳");  
    		cv.put("type", "战争、历史、情感");      
    		// Alternates 0 and 1 by row, and numberfans below runs 0, 2, 4 … 18.
    		cv.put("typecode", i%2);  
    		cv.put("numberfans", i*2);      
    		cv.put("year", "2013");
    		cv.put("abstr", "一段荡气回肠的旷世绝恋，凸显乱世英雄之似水柔情，情感侠义动作大戏《我和我的传奇奶奶》,由著名动作戏导演陶秋普倾力执导，打造华丽对抗场面，侠义直爽著名实力派演员宁静，超人气偶像明星罗晋，著名反一号专业户卢芳生，以及著名喜剧明星范明，实力派戏骨杜旭东、杨静、赵钢、池源、马京京、李杨、王梁双全等众多群星加盟，打造高品质、强情感、强动作的土匪版 神雕侠侣！"); 
    		
    		cv.put("poster", "/data/data/com.teldenex/1.jpg");           
    		cv.put("posterbig", "/data/data/com.teldenex/2.jpg");         
    		cv.put("pic1", "/data/data/com.teldenex/3.jpg");           
    		cv.put("pic1big", "/data/data/com.teldenex/4.jpg");        
    		cv.put("pic2", "");           
    		cv.put("pic2Big", "");           
    		cv.put("pic3", "");               
    		cv.put("pic3big", "");          
    		cv.put("pic4", "");                
    		cv.put("pic4big", "");            
    		cv.put("pic5", "");                 
    		cv.put("pic5big", "");  
    		cv.put("status", 1); 

            // The result of Insert is not checked, so a failed row does not stop the loop or
            // change the return value.
            Insert("show", cv);
    	}
		
		return true;
	}
	
	/**
	 * Adds ten item rows all pointing at show id 1, numbered 0 to 9.
	 */
	public boolean InitTestItemData() {
	    Date date = new Date();
	    // Milliseconds divided by 1000 gives whole seconds cast to int; for example,
	    // 1,700,000,000,123 ms becomes 1,700,000,000.
	    int timeSource = (int) (date.getTime() / 1000);
	    
    	ContentValues cv = new ContentValues();
    	for (int i = 0; i < 10; i++)
    	{
    		cv.put("idshow", 1);     
    		cv.put("nameshow", "我和我的传奇奶奶");           
    		cv.put("number", i);      
    		// Each row gets a time one second later than the previous; with the example above, row
    		// 3 gets 1,700,000,003, and reply runs 0, 1, 4 … 81.
    		cv.put("time", timeSource + i); 
    		cv.put("reply", i*i);  
    		cv.put("abstr", "由著名动作戏导演陶秋普倾力执导，打造华丽对抗场面，侠义直爽著名实力派演员宁静，超人气偶像明星罗晋，著名反一号专业户卢芳生，以及著名喜剧明星范明，");      
    		
    		cv.put("pic1", "/data/data/com.teldenex/3.jpg");           
    		cv.put("pic1big", "/data/data/com.teldenex/4.jpg");        
    		cv.put("pic2", "");           
    		cv.put("pic2Big", "");           
    		cv.put("pic3", "");               
    		cv.put("pic3big", "");          
    		cv.put("pic4", "");                
    		cv.put("pic4big", "");            
    		cv.put("pic5", "");                 
    		cv.put("pic5big", "");   
    		cv.put("status", 1);

            Insert("item", cv);
    	}
		
		return true;
	}
	
	/**
	 * Adds ten topic rows with generated values; idshow and idpub cycle 0, 1, 2 and initial and
	 * recommend alternate 0 and 1.
	 */
	public boolean InitTestTopicData() {
	    Date date = new Date();
	    int timeSource = (int) (date.getTime() / 1000);
	    
    	ContentValues cv = new ContentValues();
    	for (int i = 0; i < 10; i++)
    	{
    		
    		
    		cv.put("idsina", 1);    
    		cv.put("idqqweibo", "123123sdfsdf");  
    		// With i%3, rows 0, 3, 6 and 9 get idshow 0, rows 1, 4, 7 get 1 and rows 2, 5, 8 get
    		// 2.
    		cv.put("idshow", i%3);   
    		cv.put("nameshow", "我和我的传奇奶奶");  
    		cv.put("picshow", "/data/data/com.teldenex/1.jpg");  
    		cv.put("picshowbig", "/data/data/com.teldenex/2.jpg");     
    		cv.put("iditem", 1);        
    		cv.put("numberitem", i);           
    		cv.put("idtopic", 1);  
    		cv.put("idpub", i%3);        
    		cv.put("namepub", "明星粉丝团"+i);
    		cv.put("titlepub", "金牌导演");
    		// These keys were already put above in this same iteration, so these later values are
    		// the ones stored; picpub and picpubbig are never set and keep their column defaults.
    		cv.put("picshow", "/data/data/com.teldenex/4.jpg");
    		cv.put("picshowbig", "/data/data/com.teldenex/3.jpg");
    		cv.put("typetopic", 1); 		
    		cv.put("text", "【模仿】信晋哥，得永生,哈哈看我带领大家经过了多少次战斗，都平安无事的脱困，并不断地取得胜利，这就是我，我就是狗娃山的尕掌柜，紫云县的尕县长----狗娃");     
    		cv.put("time", timeSource);    
    		cv.put("pic", "/data/data/com.teldenex/3.jpg");    
    		cv.put("picbig", "/data/data/com.teldenex/4.jpg");  
    		cv.put("voicelength", i*i);
    		cv.put("voicepath", "/data/data/com.teldenex/1.wav");
    		cv.put("reply", i*10);
    		cv.put("timeupdate", timeSource);
    		// Coordinates move one degree per row; for example, row 2 gets 118.39182 and 41.90670.
    		cv.put("longi", 116.39182 + i);
    		cv.put("lati", 39.90670 + i);
    		cv.put("initial", i % 2);
    		cv.put("idreplytopic", i + 3);
    		cv.put("idreplyuser", i);
    		cv.put("replyread", 0); 
    		cv.put("calculate", 0);  
    		cv.put("status", 1);   		
    		cv.put("replyuser", "晋哥"+i);  
    		cv.put("replytext", "都平安无事的脱困，并不断地取得胜利"+i);    
    		cv.put("replyvoicelength", i*i);   
    		cv.put("replyvoicepath", "/data/data/com.teldenex/2.wav");  
    		cv.put("replypic", "/data/data/com.teldenex/2.jpg");  
    		cv.put("replypicbig", "/data/data/com.teldenex/1.jpg");
    		cv.put("recommend", i%2);

            Insert("topic", cv);
    	}
		
		return true;
	}
	
	/**
	 * Adds ten user rows named by appending the loop index; the password column stores whatever
	 * Func.md5s returns for that same name string.
	 */
	public boolean InitTestUserData() {
	    Date dateCurr = new Date();
	    int timeCurr = (int) (dateCurr.getTime() / 1000);

    	ContentValues cv = new ContentValues();
    	for (int i = 0; i < 10; i++)
    	{
    		
    		
    		cv.put("name", "yao" + i);    
    		// pwd is NOT NULL in the schema, so a null result here would make that row's insert
    		// fail.
    		cv.put("pwd", 
    		Func.md5s("yao" + i));   
    		cv.put("type", 0);  
    		cv.put("nickname", "明星粉丝团" + i);
    		cv.put("sex", i%2); 
    		cv.put("age", i*3); 
    		cv.put("signature", "喜欢明星，喜欢看电影");    		
    		cv.put("pichead", "/data/data/com.teldenex/1.jpg");           
    		cv.put("picheadbig", "/data/data/com.teldenex/2.jpg");         
    		cv.put("picbg", "/data/data/com.teldenex/3.jpg");           
    		cv.put("picbgbig", "/data/data/com.teldenex/4.jpg");    
    		cv.put("numberidol", i * 15); 
    		cv.put("numberfans", i * 34);     
    		cv.put("timereg", timeCurr);
    		cv.put("timelogin", timeCurr);
    		// Coordinates move down one degree per row, the opposite of the topic test data; for
    		// example, row 3 gets 113.39182 and 36.90670.
    		cv.put("longi", 116.39182 - i);
    		cv.put("lati", 39.90670 - i);
    		cv.put("email","");
    		cv.put("phone","");
    		cv.put("writer", i);
    		cv.put("director", i * i);
    		cv.put("dabber", i + i);
    		cv.put("detector", i + 10);
    		cv.put("critic", i + 120);
    		cv.put("status", 1);
    		

            Insert("user", cv);
    	}
		
		return true;
	}
	
	/**
	 * Adds ten fans rows that all share idfans 1 with ididol and type equal to the loop index, so
	 * each (type, idfans, ididol) triple differs and the UNIQUE constraint is satisfied.
	 */
	public boolean InitTestFansData() {
	    Date dateCurr = new Date();
	    int timeCurr = (int) (dateCurr.getTime() / 1000);    
	    
    	ContentValues cv = new ContentValues();
    	for (int i = 0; i < 10; i++)
    	{		
    		
    		// type runs 0 to 9, past the values listed in the schema comment; the column itself
    		// has no range check.
    		cv.put("type", i);   
    		cv.put("ididol", i);   
    		cv.put("nameidol", "黄晓明" + i);  
    		cv.put("picidol", "/data/data/com.teldenex/3.jpg");
    		cv.put("picidolbig", "/data/data/com.teldenex/3.jpg");
    		cv.put("idfans", 1); 
    		cv.put("namefans", "赵薇" + i);
    		cv.put("picfans", "/data/data/com.teldenex/4.jpg");
    		cv.put("picfansbig", "/data/data/com.teldenex/4.jpg");
    		cv.put("time", timeCurr);
    		cv.put("status", 1);

            Insert("fans", cv);
    	}
		
		return true;
	}
	
	/**
	 * Adds ten mail rows all sent to receiver 1, with sender id equal to the loop index and
	 * checked alternating 0 and 1.
	 */
	public boolean InitTestMailData() {
	    Date dateCurr = new Date();
	    int timeCurr = (int) (dateCurr.getTime() / 1000);    
	    
    	ContentValues cv = new ContentValues();
    	for (int i = 0; i < 10; i++)
    	{		
    	    cv.put("idrec", 1);   
    		cv.put("namerec", "赵薇" + i);
    		cv.put("picrec", "/data/data/com.teldenex/2.jpg");
    		cv.put("picbigrec", "/data/data/com.teldenex/1.jpg");
    		cv.put("idsend", i);
    		cv.put("namesend", "黄晓明" + i);
    		cv.put("picsend", "/data/data/com.teldenex/4.jpg");
    		cv.put("picbigsend", "/data/data/com.teldenex/3.jpg");
    		cv.put("time", timeCurr);
    		cv.put("voicelength", i+20);
    		cv.put("voicepath", "/data/data/com.teldenex/1.wav");  		
    		// picsend and picbigsend were already put above in this iteration, so these later
    		// paths are the ones stored.
    		cv.put("picsend", "/data/data/com.teldenex/1.jpg");
    		cv.put("picbigsend", "/data/data/com.teldenex/2.jpg");  		
    		cv.put("text", "并不断地取得胜利" + i);
    		cv.put("checked", i % 2);
    		cv.put("status", 1);
		

            Insert("mail", cv);
    	}
		
		return true;
	}
	
	/**
	 * Adds ten bound rows with iduser equal to the loop index; all share one token, and because
	 * iduser differs the UNIQUE (iduser, type, token) constraint still holds.
	 */
	public boolean InitTestBoundData() {
	    Date dateCurr = new Date();
	    int timeCurr = (int) (dateCurr.getTime() / 1000);    
	    
    	ContentValues cv = new ContentValues();
    	for (int i = 0; i < 10; i++)
    	{		
    		
	
    		cv.put("iduser", i);
    		cv.put("type", i%2);
    		cv.put("idbound", "asdfadf" + i);
    		// Every row uses this same token value, so uniqueness rests on iduser alone in this
    		// data.
    		cv.put("token", "asdfasdfasdfasdf");
    		cv.put("expires", 12343);
    		cv.put("name", "黄晓明" + i);
    		cv.put("signature", "按时大法师的发生的" + i);
    		cv.put("pic", "/data/data/com.teldenex/4.jpg");
    		cv.put("picbig", "/data/data/com.teldenex/3.jpg");
    		cv.put("sex", (i + 1) % 2);
    		cv.put("verified", i % 2);
    		cv.put("time", timeCurr);
    		cv.put("status", 1);


            Insert("bound", cv);
    	}
		
		return true;
	}
	
	/**
	 * Adds ten tv rows whose status alternates 0 and 1.
	 */
	public boolean InitTestTVData() {
    	ContentValues cv = new ContentValues();
    	for (int i = 0; i < 10; i++)
    	{		
    		
    		cv.put("name", "按时大法师的发生的" + i);
    		cv.put("logo", "/data/data/com.teldenex/4.jpg");
    		cv.put("link", "www.baidu.com");
    		cv.put("abstr", "黄晓明" + i);
    		// Orders are spaced by 100, giving 0, 100 … 900.
    		cv.put("disporder", i*100);
    		cv.put("status", i % 2);

            Insert("tv", cv);
    	}
		
		return true;
	}
	
	/**
	 * Adds ten tvitem rows whose times step by 20 seconds from the current time.
	 */
	public boolean InitTestTVItemData() {
	    Date dateCurr = new Date();
	    int timeCurr = (int) (dateCurr.getTime() / 1000);    
	    
    	ContentValues cv = new ContentValues();
    	for (int i = 0; i < 10; i++)
    	{		
    		
    		
    		cv.put("name", "师的发生的" + i);
    		// For example, row 4 gets the current second plus 80.
    		cv.put("time", i*20 + timeCurr);
    		cv.put("number", i*i);
    		cv.put("abstr", "黄晓明阿道夫" + i);
    		cv.put("idtv", i);
    		cv.put("idshow", i + 2);
    		cv.put("iditem", i + 5);
    		cv.put("status", i % 2);

            Insert("tvitem", cv);
    	}
		
		return true;
	}
	
	/**
	 * Replaces topics by id: each entry's old row, if any, is deleted and the entry is inserted
	 * with its own id. Returns false for a null or empty list and true once any entry was
	 * processed, whether or not the insert itself succeeded.
	 */
	public boolean InsertTopicData(ArrayList<InfoTopic> alInfo) {
		boolean bReturn = false;

		if (alInfo != null)
		{	    
		    String str = "";	    
		    
	    	ContentValues cv = null;
	    	// Entries are handled one by one with no transaction, so a failure partway through
	    	// leaves earlier entries stored.
	    	for (int i = 0; i < alInfo.size(); i++)
	    	{		    		
	    		InfoTopic infoTopic = alInfo.get(i);
			    
	    		//首先尝试删除原有重复数据
	    		str = "delete from topic where id=" + infoTopic.id;
	            // Deleting first lets the insert reuse the same primary key; without it the insert
	            // would hit the PRIMARY KEY and be rejected. The id is built into the SQL text, so
	            // it must be a number.
	            DeleteData(str);
	    		
	        	cv = new ContentValues();
	        	
	        	cv.put("id", infoTopic.id);
	        	cv.put("idsina", infoTopic.idsina);
	        	cv.put("idqqweibo", infoTopic.idqqweibo);
	    		cv.put("idshow", infoTopic.idshow);   
	    		cv.put("nameshow", infoTopic.nameshow);   
	    		cv.put("picshow", infoTopic.picshow);
	    		cv.put("picshowbig", infoTopic.picshowbig);
	    		cv.put("iditem", infoTopic.iditem);        
	    		cv.put("numberitem", infoTopic.numberitem);           
	    		cv.put("idtopic", infoTopic.idtopic);  
	    		cv.put("idpub", infoTopic.idpub);        
	    		cv.put("namepub", infoTopic.namepub);
	    		cv.put("titlepub", infoTopic.titlepub);
	    		cv.put("picpub", infoTopic.picpub);
	    		cv.put("picpubbig", infoTopic.picpubbig);
	    		cv.put("typetopic", infoTopic.typetopic); 		
	    		cv.put("text", infoTopic.text);     
	    		cv.put("time", infoTopic.time);    
	    		cv.put("pic", infoTopic.pic);    
	    		cv.put("picbig", infoTopic.picbig);    
	    		cv.put("voicelength", infoTopic.voicelength);
	    		cv.put("voicepath", infoTopic.voicepath);
	    		cv.put("reply", infoTopic.reply);
	    		cv.put("timeupdate", infoTopic.timeupdate);
	    		cv.put("longi", infoTopic.longi);
	    		cv.put("lati", infoTopic.lati);
	    		cv.put("initial", infoTopic.initial);
	    		cv.put("idreplytopic", infoTopic.idreplytopic);
	    		cv.put("idreplyuser", infoTopic.idreplyuser);
	    		cv.put("replyread", infoTopic.replyread);
	    		cv.put("calculate", infoTopic.calculate);
	    		cv.put("status", infoTopic.status);
	    		cv.put("replyuser",infoTopic.replyuser);
	    		cv.put("replytext",infoTopic.replytext);
	    		cv.put("replyvoicelength",infoTopic.replyvoicelength);
	    		cv.put("replyvoicepath",infoTopic.replyvoicepath);
	    		cv.put("replypic",infoTopic.replypic);
	    		cv.put("replypicbig",infoTopic.replypicbig);	    			 		
	    		cv.put("recommend", infoTopic.recommend); 

	        	// The insert result is ignored, so bReturn does not show whether this row was
	        	// stored.
	        	Insert("topic", cv);
	        	// Set after each entry, so for a list of three entries it is true after the first
	        	// one.
	        	bReturn = true;
	    	}
		}
		
		return bReturn;
	}
	
	/**
	 * Adds mails whose id is not yet stored and skips any id already present, so stored mail is
	 * never changed here. Returns true only if at least one new mail reached Insert; a list where
	 * every id exists returns false.
	 */
	public boolean InsertMailData(ArrayList<InfoMail> alInfo)  {
		boolean bReturn = false;

		if (alInfo != null)
		{	    
			Cursor curDB = null;
			
		    String str = "";	    
		    
	    	ContentValues cv = null;
	    	for (int i = 0; i < alInfo.size(); i++)
	    	{		    		

    		    InfoMail infoMail = null; 
    		    
    		    try
    		    {
    		    	infoMail = alInfo.get(i);
    		    	
    		    	// Looks up the id first; unlike the delete-and-reinsert methods, this keeps
    		    	// the stored row as it is.
    		    	str = "select * from mail where id=" + infoMail.id;
    		    	curDB = Select(str);
    		    	 // 是否存在
    	            if (curDB != null && curDB.moveToFirst()) {  
    	    	    	// Closes the lookup cursor before skipping, so each skipped entry still
    	    	    	// frees its cursor.
    	    	    	if (curDB != null)
    	    	    	{
    	    	    		curDB.close();
    	    	    	}  	            					
    	                continue;  
    	            } 
    	            if (curDB != null)
    	            {
    	            	curDB.close();
    	            }
    	            
    		    }catch (ClassCastException e) {
    		        Log.e(TAG, "ClassCastException:" + e.getMessage());//打印ClassCastException异常信息  
    		        bReturn = false;
    		        // An exception during lookup ends the whole method with false, even if earlier
    		        // entries were already inserted; the remaining entries are not processed.
    		        return bReturn;
    		    }catch (Exception e) {
    		        Log.e(TAG, e.getMessage());  
    		        bReturn = false;
    		        return bReturn; 
    		    }	    		
			    

	        	// Only entries not found above reach here; a Select that returned null is treated
	        	// as not found, so the insert is still tried.
	        	cv = new ContentValues();
	        	
	        	cv.put("id", infoMail.id);
	        	cv.put("idrec", infoMail.idrec);
	        	cv.put("namerec", infoMail.namerec);
	        	cv.put("picrec", infoMail.picrec);
	        	cv.put("picbigrec", infoMail.picbigrec);
	        	cv.put("idsend", infoMail.idsend);
	        	cv.put("namesend", infoMail.namesend);
	        	cv.put("picsend", infoMail.picsend);
	        	cv.put("picbigsend", infoMail.picbigsend);
	    		cv.put("time", infoMail.time);   
	    		cv.put("voicelength", infoMail.voicelength);  		
	    		cv.put("voicepath", infoMail.voicepath);  
	    		cv.put("pic", infoMail.pic);
	    		cv.put("picbig", infoMail.picbig);
	    		cv.put("text", infoMail.text);	    		
	    		cv.put("checked", infoMail.checked);   
	    		cv.put("status", infoMail.status);

	        	// Outside the try block; insert failures are logged inside Insert and do not stop
	        	// the loop.
	        	Insert("mail", cv);
	        	bReturn = true;
	    	}
	    	
	    	// curDB is the last lookup cursor, which the loop already closed.
	    	if (curDB != null)
	    	{
	    		curDB.close();
	    	}			
		}
		
		return bReturn;
	}
	
	/**
	 * Replaces fans rows by id in the same delete-then-insert way as topics; returns true once any
	 * entry was processed.
	 */
	public boolean InsertFansData(ArrayList<InfoFans> alInfo) {
		boolean bReturn = false;

		if (alInfo != null)
		{	    
		    String str = "";	    
		    
	    	ContentValues cv = null;
	    	for (int i = 0; i < alInfo.size(); i++)
	    	{		    		
	    		InfoFans infoFans = alInfo.get(i);	    				    
	    		
	    		//首先尝试删除原有重复数据
	    		str = "delete from fans where id=" + infoFans.id;
	            // Only the row with the same id is removed; a different-id row with the same
	            // (type, idfans, ididol) stays, and then the insert below is rejected by the
	            // UNIQUE constraint.
	            DeleteData(str);
	    		
	        	cv = new ContentValues();
	        	
	        	cv.put("id", infoFans.id);
	    		cv.put("type", infoFans.type);   
	    		cv.put("ididol", infoFans.ididol);   
	    		cv.put("nameidol", infoFans.nameidol);
	    		cv.put("picidol", infoFans.picidol);
	    		cv.put("picidolbig", infoFans.picidolbig);
	    		cv.put("idfans", infoFans.idfans); 
	    		cv.put("namefans", infoFans.namefans);
	    		cv.put("picfans", infoFans.picfans);
	    		cv.put("picfansbig", infoFans.picfansbig);
	    		cv.put("time", infoFans.time);
	    		cv.put("status", infoFans.status);

	        	// A rejected insert only returns false from Insert and the loop goes on.
	        	Insert("fans", cv);
	        	bReturn = true;
	    	}
		}
		
		return bReturn;
	}
	
	/**
	 * Adds users whose id is not yet stored and skips existing ids; to change a stored user, use
	 * UpdateUserData. Returns true only if at least one new user reached Insert.
	 */
	public boolean InsertUserData(ArrayList<InfoUser> alInfo) {
		boolean bReturn = false;

		if (alInfo != null)
		{	    
			Cursor curDB = null;
			
    	    String str = "";	    	
		    
	    	ContentValues cv = null;
	    	for (int i = 0; i < alInfo.size(); i++)
	    	{		    		

    		    InfoUser infoUser = null; 
    		    
    		    try
    		    {
    		    	// The try block here covers lookup and insert together, so an exception in
    		    	// either ends the method.
    		    	infoUser = alInfo.get(i);
    		    	
    		    	str = "select * from user where id=" + infoUser.id;
    		    	curDB = Select(str);
    		    	 // 是否存在
    	            if (curDB != null && curDB.moveToFirst()) {  
    	    	    	if (curDB != null)
    	    	    	{
    	    	    		curDB.close();
    	    	    	}  	            					
    	                // An existing user is left completely as stored, including pwd.
    	                continue;  
    	            } 	    		    	
    	            if (curDB != null)
    	            {
    	            	curDB.close();
    	            }
    		    	

	        	// The caller's id is written explicitly so the local row keeps the same id as the
	        	// source data.
	        	cv = new ContentValues();
	        	cv.put("id", infoUser.id);
	        	cv.put("name", infoUser.name);
	        	cv.put("pwd", infoUser.pwd);
	        	cv.put("type", infoUser.type);
	        	cv.put("nickname", infoUser.nickname);
	        	cv.put("sex", infoUser.sex);
	        	cv.put("age", infoUser.age);
	        	cv.put("signature", infoUser.signature);
	        	cv.put("pichead", infoUser.pichead);
	        	cv.put("picheadbig", infoUser.picheadbig);
	        	cv.put("picbg", infoUser.picbg);
	        	cv.put("picbgbig", infoUser.picbgbig);
	        	
	        	cv.put("numberidol", infoUser.numberidol);
	        	cv.put("numberfans", infoUser.numberfans);
	        	
	        	cv.put("timereg", infoUser.timereg);
	        	cv.put("timelogin", infoUser.timelogin);
	        	cv.put("longi", infoUser.longi);
	        	cv.put("lati", infoUser.lati);
	        	cv.put("email", infoUser.email);
	        	cv.put("phone", infoUser.phone);
	        	cv.put("writer", infoUser.writer);
	        	cv.put("director", infoUser.director);
	        	cv.put("dabber", infoUser.dabber);
	        	cv.put("detector", infoUser.detector);
	        	cv.put("critic", infoUser.critic);
	        	cv.put("status", infoUser.status);
	        	
	        	Insert("user", cv);
	        	bReturn = true;
	        	
    		    }catch (ClassCastException e) {
    		        Log.e(TAG, "ClassCastException:" + e.getMessage());//打印ClassCastException异常信息  
    		        bReturn = false;
    		        // Returns false at once; users already inserted in earlier iterations remain
    		        // stored.
    		        return bReturn;
    		    }catch (Exception e) {
    		        Log.e(TAG, e.getMessage());  
    		        bReturn = false;
    		        return bReturn; 
    		    }	 
	    	}
	    	
	    	if (curDB != null)
	    	{
	    		curDB.close();
	    	}			
		}
		
		return bReturn;
	}
	
	/**
	 * Replaces shows by id with delete then insert, copying all columns from each InfoShow;
	 * returns true once any entry was processed.
	 */
	public boolean InsertShowData(ArrayList<InfoShow> alInfo) {
		boolean bReturn = false;

		if (alInfo != null)
		{	    
    	    String str = "";	    
		    
	    	ContentValues cv = null;
	    	for (int i = 0; i < alInfo.size(); i++)
	    	{		    		
	    		InfoShow infoShow = alInfo.get(i);
	    		
	    		//首先尝试删除原有重复数据
	    		str = "delete from show where id=" + infoShow.id;
	            // Removes the old row so the insert can reuse the id; no transaction links the
	            // two, so if the insert fails the old row is already gone.
	            DeleteData(str);
	    		
	        	cv = new ContentValues();
	        	cv.put("id", infoShow.id);
	        	cv.put("idsina", infoShow.idsina);
	        	cv.put("idqqweibo", infoShow.idqqweibo);
	        	cv.put("name", infoShow.name);
	        	cv.put("guide", infoShow.guide);
	        	cv.put("role", infoShow.role);
	        	cv.put("type", infoShow.type);
	        	cv.put("typecode", infoShow.typecode);
	        	cv.put("numberfans", infoShow.numberfans);
	        	cv.put("year", infoShow.year);
	        	cv.put("abstr", infoShow.abstr);

	        	cv.put("poster", infoShow.poster);
	        	cv.put("posterbig", infoShow.posterbig);
	        	cv.put("pic1", infoShow.pic1);
	        	cv.put("pic1big", infoShow.pic1big);
	        	cv.put("pic2", infoShow.pic2);
	        	// The field pic2big goes into column pic2Big; the names match because SQLite
	        	// ignores case in column names.
	        	cv.put("pic2Big", infoShow.pic2big);
	        	cv.put("pic3", infoShow.pic3);
	        	cv.put("pic3big", infoShow.pic3big);
	        	cv.put("pic4", infoShow.pic4);
	        	cv.put("pic4big", infoShow.pic4big);
	        	cv.put("pic5", infoShow.pic5);
	        	cv.put("pic5big", infoShow.pic5big);
	        	cv.put("status", infoShow.status);

	        	Insert("show", cv);
	        	bReturn = true;
	    	}
		}
		
		return bReturn;
	}
	
	/**
	 * Replaces items by id with delete then insert; returns true once any entry was processed.
	 */
	public boolean InsertItemData(ArrayList<InfoItem> alInfo) {
		boolean bReturn = false;

		if (alInfo != null)
		{	    
		    String str = "";	    
		    
	    	ContentValues cv = null;
	    	for (int i = 0; i < alInfo.size(); i++)
	    	{		    		
	    		InfoItem infoItem = alInfo.get(i);
	    		
	    		//首先尝试删除原有重复数据
	    		str = "delete from item where id=" + infoItem.id;
	            // Same delete-first step as the other replace-style methods; a failed insert
	            // afterwards leaves no row for this id.
	            DeleteData(str);
	    		
	        	cv = new ContentValues();

	        	cv.put("id", infoItem.id);
	        	cv.put("idshow", infoItem.idshow);
	        	cv.put("nameshow", infoItem.nameshow);
	        	cv.put("number", infoItem.number);
	        	cv.put("time", infoItem.time);
	        	cv.put("reply", infoItem.reply);
	        	cv.put("abstr", infoItem.abstr);
	    				
	        	cv.put("pic1", infoItem.pic1);
	        	cv.put("pic1big", infoItem.pic1big);
	        	cv.put("pic2", infoItem.pic2);
	        	// Same pic2big to pic2Big mapping as for shows.
	        	cv.put("pic2Big", infoItem.pic2big);
	        	cv.put("pic3", infoItem.pic3);
	        	cv.put("pic3big", infoItem.pic3big);
	        	cv.put("pic4", infoItem.pic4);
	        	cv.put("pic4big", infoItem.pic4big);
	        	cv.put("pic5", infoItem.pic5);
	        	cv.put("pic5big", infoItem.pic5big);
	        	cv.put("status", infoItem.status);
	        			        	
	        	Insert("item", cv);
	        	bReturn = true;
	    	}
		}
		
		return bReturn;
	}
	
	/**
	 * Replaces bound rows by id with delete then insert; returns true once any entry was
	 * processed.
	 */
	public boolean InsertBoundData(ArrayList<InfoBound> alInfo) {
		boolean bReturn = false;

		if (alInfo != null)
		{	    
		    String str = "";	    
		    
	    	ContentValues cv = null;
	    	for (int i = 0; i < alInfo.size(); i++)
	    	{		    		
	    		InfoBound infoBound = alInfo.get(i);
	    		
	    		//首先尝试删除原有重复数据
	    		str = "delete from bound where id=" + infoBound.id;
	            // Only the same id is deleted, so a different-id row with the same (iduser, type,
	            // token) makes the insert below fail on the UNIQUE constraint.
	            DeleteData(str);
	    		
	        	cv = new ContentValues();
	        	
	        	cv.put("id", infoBound.id);
	    		cv.put("iduser", infoBound.iduser);
	    		cv.put("type", infoBound.type);
	    		cv.put("idbound", infoBound.idbound);
	    		cv.put("token", infoBound.token);
	    		cv.put("expires", infoBound.expires);
	    		cv.put("name", infoBound.name);
	    		cv.put("signature", infoBound.signature);
	    		cv.put("pic", infoBound.pic);
	    		cv.put("picbig", infoBound.picbig);
	    		cv.put("sex", infoBound.sex);
	    		cv.put("verified", infoBound.verified);
	    		cv.put("time", infoBound.time);
	    		cv.put("status", infoBound.status);

	        	// The insert result is ignored, as in the other batch methods.
	        	Insert("bound", cv);
	        	bReturn = true;
	    	}
		}
		
		return bReturn;
	}
	
	/**
	 * Inserts TV rows whose id is new; for an id already stored it changes only disporder, and
	 * only when that differs. Returns true only if at least one new row was inserted; updates
	 * alone leave it false, as does a null or empty list.
	 */
	public boolean InsertTVData(ArrayList<InfoTV> alInfo) {
		boolean bReturn = false;

		if (alInfo != null)
		{	    
			Cursor curDB = null;
			
		    String str = "";	    
		    
		    // Scratch object used only to hold the disporder read from the stored row for
		    // comparison.
		    InfoTV infoTVTemp = new InfoTV();
		    
	    	ContentValues cv = null;
	    	for (int i = 0; i < alInfo.size(); i++)
	    	{		    		

    		    InfoTV infoTV = null; 
    		    
    		    try
    		    {
    		    	infoTV = alInfo.get(i);
    		    	
    		    	str = "select * from tv where id=" + infoTV.id;
    		    	// Looks up the stored row by id; a null cursor counts as not found and leads
    		    	// to an insert.
    		    	curDB = Select(str);
    		    	 // 是否存在
    	            if (curDB != null && curDB.moveToFirst()) {  

    	            	// Reads disporder from the first row; the cursor is closed right after
    	            	// because both branches below continue to the next entry.
    	            	infoTVTemp.disporder = curDB.getInt(curDB.getColumnIndex("disporder"));
    	            	
    	    	    	if (curDB != null)
    	    	    	{
    	    	    		curDB.close();
    	    	    	}  
    	    	    	
    	    	    	//如果排序一样,就不更新
    	    	    	if (infoTVTemp.disporder == infoTV.disporder)
    	    	    	{
    	    	    		// Same order: nothing is written. For example, stored 100 and incoming
    	    	    		// 100 skips the entry.
    	    	    		continue;
    	    	    	}
    	    	    	
    	            	// Order differs: only disporder is written, so stored name, logo, link,
    	            	// abstr and status stay as they were. For example, stored 100 and incoming
    	            	// 200 changes that row to 200.
    	            	ContentValues cvu = new ContentValues();
    	            	cvu.put("disporder", infoTV.disporder);
    			        String where = "id=?";
    			        String[] whereValue = { Integer.toString(infoTV.id) };
    			        // The id is bound through a ? placeholder, and the number of rows changed
    			        // is not checked.
    			        Update("tv", cvu, where, whereValue);
    	    	    	// Skips the insert so an existing id never goes to Insert, where it would
    	    	    	// fail on the primary key.
    	    	    	continue;  
    	            } 	    		    	
    	            if (curDB != null)
    	            {
    	            	curDB.close();
    	            }
    		    	

	        	// Only ids that were not found reach this full insert of every column.
	        	cv = new ContentValues();	        	
	        	cv.put("id", infoTV.id);
	        	cv.put("name", infoTV.name);
	        	cv.put("logo", infoTV.logo);
	        	cv.put("link", infoTV.link);
	        	cv.put("abstr", infoTV.abstr);
	        	cv.put("disporder", infoTV.disporder);
	        	cv.put("status", infoTV.status);

	        	Insert("tv", cv);
	        	// Set only on this path, so the return value reports new rows and not order
	        	// updates.
	        	bReturn = true;

	        	
    		    }catch (ClassCastException e) {
    		        Log.e(TAG, "ClassCastException:" + e.getMessage());//打印ClassCastException异常信息  
    		        bReturn = false;
    		        // Returns false at once; rows inserted or updated earlier in the loop remain.
    		        return bReturn;
    		    }catch (Exception e) {
    		        Log.e(TAG, e.getMessage());  
    		        bReturn = false;
    		        return bReturn; 
    		    }
		}
    	
    	if (curDB != null)
    	{
    		curDB.close();
    	}			
	}
		
		return bReturn;
	}
	
	/**
	 * Replaces tvitem rows by id with delete then insert; returns true once any entry was
	 * processed.
	 */
	public boolean InsertTVItemData(ArrayList<InfoTVItem> alInfo) {
		boolean bReturn = false;

		if (alInfo != null)
		{	    
		    String str = "";	    
		    
	    	ContentValues cv = null;
	    	for (int i = 0; i < alInfo.size(); i++)
	    	{		    		
	    		InfoTVItem infoTVItem = alInfo.get(i);
	    		
	    		//首先尝试删除原有重复数据
	    		str = "delete from tvitem where id=" + infoTVItem.id;
	            // Frees the id so the insert can reuse it; the id is concatenated into the SQL
	            // text.
	            DeleteData(str);
	    		
	        	cv = new ContentValues();
	        	
	        	cv.put("id", infoTVItem.id);
	        	cv.put("name", infoTVItem.name);
	        	cv.put("time", infoTVItem.time);
	        	cv.put("number", infoTVItem.number);
	        	cv.put("abstr", infoTVItem.abstr);
	        	cv.put("idtv", infoTVItem.idtv);
	        	cv.put("idshow", infoTVItem.idshow);
	        	cv.put("iditem", infoTVItem.iditem);
	        	cv.put("status", infoTVItem.status);
	        	
	        	Insert("tvitem", cv);
	        	bReturn = true;
	    	}
		}
		
		return bReturn;
	}
	
	/**
	 * Rewrites every column of the stored user with the same id, except id itself; pwd is written
	 * only when bSetPwd is true. Returns true only if a row was changed; a null user, an unknown
	 * id or an error gives false.
	 */
	public boolean UpdateUserData(InfoUser infoUser, boolean bSetPwd) {
		boolean bReturn = false;

		if (infoUser != null)
		{	    
			    
		    
		    	ContentValues cv = new ContentValues();
		    	cv.put("name", infoUser.name);
		    	
		    	// When false, pwd is left out of the values, so the stored password stays as it is
		    	// while every other column is replaced.
		    	if (bSetPwd)
		    	{
		    		cv.put("pwd", infoUser.pwd);
		    	}
		    	cv.put("type", infoUser.type);
		    	cv.put("nickname", infoUser.nickname);
		    	cv.put("sex", infoUser.sex);
		    	cv.put("age", infoUser.age);
		    	cv.put("signature", infoUser.signature);
		    	cv.put("pichead", infoUser.pichead);
		    	cv.put("picheadbig", infoUser.picheadbig);
		    	cv.put("picbg", infoUser.picbg);
		    	cv.put("picbgbig", infoUser.picbgbig);
		    	
		    	cv.put("numberidol", infoUser.numberidol);
		    	cv.put("numberfans", infoUser.numberfans);
		    	
		    	cv.put("timereg", infoUser.timereg);
		    	cv.put("timelogin", infoUser.timelogin);
		    	cv.put("longi", infoUser.longi);
		    	cv.put("lati", infoUser.lati);
		    	cv.put("email", infoUser.email);
		    	cv.put("phone", infoUser.phone);
		    	cv.put("writer", infoUser.writer);
		    	cv.put("director", infoUser.director);
		    	cv.put("dabber", infoUser.dabber);
		    	cv.put("detector", infoUser.detector);
		    	cv.put("critic", infoUser.critic);
		    	cv.put("status", infoUser.status);
		    			    	
		        // The row is chosen by id through a bound ? parameter, so exactly one row can
		        // match because id is the primary key.
		        String where = "id=?";
		        String[] whereValue = { Integer.toString(infoUser.id) };
						    	
		        // Update returns 0 both for no matching row and for an error, so false cannot tell
		        // the two apart.
		        int iRet = Update("user", cv, where, whereValue);
		        if (iRet != 0)
		        {
		        	bReturn = true;
		        }
		}
		
		return bReturn;
	}
	
	/**
	 * Rewrites every non-id column of the stored show with the given id; returns true only if a
	 * row was changed.
	 */
	public boolean UpdateShowData(InfoShow infoShow) {
		boolean bReturn = false;

		if (infoShow != null)
		{	    
			    
		    
		    	ContentValues cv = new ContentValues();
	        	cv.put("idsina", infoShow.idsina);
	        	cv.put("idqqweibo", infoShow.idqqweibo);
	        	cv.put("name", infoShow.name);
	        	cv.put("guide", infoShow.guide);
	        	cv.put("role", infoShow.role);
	        	cv.put("type", infoShow.type);
	        	cv.put("typecode", infoShow.typecode);
	        	cv.put("numberfans", infoShow.numberfans);
	        	cv.put("year", infoShow.year);
	        	cv.put("abstr", infoShow.abstr);

	        	cv.put("poster", infoShow.poster);
	        	cv.put("posterbig", infoShow.posterbig);
	        	cv.put("pic1", infoShow.pic1);
	        	cv.put("pic1big", infoShow.pic1big);
	        	cv.put("pic2", infoShow.pic2);
	        	cv.put("pic2Big", infoShow.pic2big);
	        	cv.put("pic3", infoShow.pic3);
	        	cv.put("pic3big", infoShow.pic3big);
	        	cv.put("pic4", infoShow.pic4);
	        	cv.put("pic4big", infoShow.pic4big);
	        	cv.put("pic5", infoShow.pic5);
	        	cv.put("pic5big", infoShow.pic5big);
	        	cv.put("status", infoShow.status);
		    			    	
		        String where = "id=?";
		        // The id is only used to choose the row and is never part of the values, so a
		        // row's id cannot be changed here.
		        String[] whereValue = { Integer.toString(infoShow.id) };
						    	
		        int iRet = Update("show", cv, where, whereValue);
		        if (iRet != 0)
		        {
		        	bReturn = true;
		        }
		}
		
		return bReturn;
	}
	
	/**
	 * Rewrites every non-id column of the stored item with the given id; returns true only if a
	 * row was changed.
	 */
	public boolean UpdateItemData(InfoItem infoItem) {
		boolean bReturn = false;

		if (infoItem != null)
		{	    
			    
		    
		    	ContentValues cv = new ContentValues();
	        	cv.put("idshow", infoItem.idshow);
	        	cv.put("nameshow", infoItem.nameshow);
	        	cv.put("number", infoItem.number);
	        	cv.put("time", infoItem.time);
	        	cv.put("reply", infoItem.reply);
	        	cv.put("abstr", infoItem.abstr);
	    				
	        	cv.put("pic1", infoItem.pic1);
	        	cv.put("pic1big", infoItem.pic1big);
	        	cv.put("pic2", infoItem.pic2);
	        	cv.put("pic2Big", infoItem.pic2big);
	        	cv.put("pic3", infoItem.pic3);
	        	cv.put("pic3big", infoItem.pic3big);
	        	cv.put("pic4", infoItem.pic4);
	        	cv.put("pic4big", infoItem.pic4big);
	        	cv.put("pic5", infoItem.pic5);
	        	cv.put("pic5big", infoItem.pic5big);
	        	cv.put("status", infoItem.status);
		    			    	
		        String where = "id=?";
		        String[] whereValue = { Integer.toString(infoItem.id) };
						    	
		        // An unknown id changes nothing and returns false; no row is inserted in that
		        // case.
		        int iRet = Update("item", cv, where, whereValue);
		        if (iRet != 0)
		        {
		        	bReturn = true;
		        }
		}
		
		return bReturn;
	}
	
	/**
	 * Rewrites every non-id column of the stored bound row with the given id; returns true only if
	 * a row was changed.
	 */
	public boolean UpdateBoundData(InfoBound infoBound) {
		boolean bReturn = false;

		if (infoBound != null)
		{	    
			    
		    
		    	ContentValues cv = new ContentValues();
        	
	    		cv.put("iduser", infoBound.iduser);
	    		cv.put("type", infoBound.type);
	    		cv.put("idbound", infoBound.idbound);
	    		cv.put("token", infoBound.token);
	    		cv.put("expires", infoBound.expires);
	    		cv.put("name", infoBound.name);
	    		cv.put("signature", infoBound.signature);
	    		cv.put("pic", infoBound.pic);
	    		cv.put("picbig", infoBound.picbig);
	    		cv.put("sex", infoBound.sex);
	    		cv.put("verified", infoBound.verified);
	    		cv.put("time", infoBound.time);
	    		cv.put("status", infoBound.status);
		    			    	
		        String where = "id=?";
		        String[] whereValue = { Integer.toString(infoBound.id) };
						    	
		        // If the new (iduser, type, token) matches another row, the UNIQUE constraint
		        // rejects the update, Update logs it and returns 0, and this method returns false.
		        int iRet = Update("bound", cv, where, whereValue);
		        if (iRet != 0)
		        {
		        	bReturn = true;
		        }
		}
		
		return bReturn;
	}
	
}

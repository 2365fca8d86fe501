package com.teldenex.data;

import java.io.Serializable;

public class InfoTopic implements Serializable {
	public int id;//秀点自增id
	/**
	 * id is the row key. idtopic is the source post when this row is a repost.
	 */
	public int idtopic;//秀点id(转发源id)
	public int idpub;//秀点用户id
	public int idshow;//秀点秀id
	public int iditem;//秀点itemid
	public int typetopic;//秀点类型：1-无秀；2-无秀无图；3-无秀带图；4-上传视频；5-直播
	public int initial;//秀点初始值
	public int calculate;//秀点计算公式
	public String text;//原帖文本
	public String pic;//原帖小图
	public String picbig;//原帖大图
	public int reply;//原帖转发数
	public int recommend;//原帖推荐数
	public int timeupdate;//原帖更新时间
	public int time;//原帖时间
	public int status;//状态：0-不限；1-正常；2-隐藏；3-删除
	public int idreplytopic;//转发帖子id
	public String replytext;//转发帖子文本
	public String replypic;//转发帖子小图
	public String replypicbig;//转发帖子大图
	public int idreplyuser;//转发帖子用户id
	public String replyuser;//转发帖子用户名
	public String voicepath;//原帖录音地址
	public int voicelength;//原帖录音时长
	public String replyvoicepath;//转发帖子录音地址
	public int replyvoicelength;//转发帖子录音时长
	/**
	 * Same 2^53 exactness limit as InfoShow.idsina.
	 */
	public double idsina;//新浪微博id
	public String idqqweibo;//腾讯微博id
	/**
	 * A float near 116 degrees steps by 2^-17, about 0.0000076 degrees, roughly one metre of
	 * latitude.
	 */
	public float lati;//位置纬度
	public float longi;//位置经度
	public int numberitem;//期数；集数；话数；id，等
	public String picpub;//用户小头像
	public String picpubbig;//用户大头像
	public String namepub;//用户姓名
	public String titlepub;//用户签名
	public String nameshow;//秀名
	public String picshow;//秀小图
	public String picshowbig;//秀大图
	public int replyread;//是否查看过转发帖子
}

package com.teldenex.data;

import java.io.Serializable;

public class InfoMail implements Serializable {
	public int id;//站内信息id
	public int idsend;//发送站内信息用户id
	public int idrec;//接收站内信息用户id
	public String namesend;//发送站内信息用户名
	public String namerec;//接收站内信息用户名
	public int time;//站内信息时间
	public String text;//站内信息文本
	public String voicepath;//站内信息录音地址
	public int voicelength;//站内信息录音时长
	public String pic;//小图
	public String picbig;//大图
	/**
	 * Sender and receiver names and pictures are copies taken into each message, not looked up
	 * each time.
	 */
	public String picsend;//发送用户小图
	public String picbigsend;//发送用户大图
	public String picrec;//接收用户小图
	public String picbigrec;//接收用户大图
	public int status;//站内信息状态：0-不限；1-正常；2-隐藏；3-删除
	public int checked;//是否阅读
}

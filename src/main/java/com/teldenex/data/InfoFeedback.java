package com.teldenex.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing any field breaks reading older serialized copies.
 */
public class InfoFeedback implements Serializable {
	public int id;//反馈id
	public int sendid;//反馈用户id
	public String sendname;//反馈用户名
	public String sendpic;//反馈用户头像小图
	public int status;//反馈状态：0-不限制；1-正常；2-隐藏；3-删除；
	public String text;//反馈文本
	public String voice;//反馈录音地址
	public int sendtime;//反馈时间
	public int checked;//审核
}

package com.teldenex.data;

import java.io.Serializable;

public class InfoShow implements Serializable {
	public int id;//秀id
	public String name;//秀名称
	public String abstr;//秀描述
	public String type;//秀类型
	public int typecode;//秀类型编号
	public String year;//秀年代
	public String pic1;//秀小图
	public String pic1big;//秀大图
	public String pic2;//秀小图

	public String pic2big;//秀大图

	public String pic3;//秀小图

	public String pic3big;//秀大图

	public String pic4;//秀小图

	public String pic4big;//秀大图

	public String pic5;//秀小图

	public String pic5big;//秀大图

	public String role;//秀角色
	public String poster;//秀海报图
	public String posterbig;//秀海报大图
	public int numberfans;//秀粉丝数
	public String guide;//周边引导文本
	/**
	 * A double holds whole numbers exactly only up to 2^53 = 9007199254740992. Larger ids lose
	 * their last digits.
	 */
	public double idsina;//新浪微博id
	public String idqqweibo;//腾讯微博id
	public int status;//秀状态：0-不限制；1-正常；2-隐藏；3-删除
}

package com.teldenex.data;

import java.io.Serializable;

public class InfoFans implements Serializable {
	public int id;//粉丝id
	public int type;//1-用户；2-秀；3-appid；4-手机号
	public int ididol;//偶像/被关注者id
	public int idfans;//粉丝id
	public String namefans;//粉丝name
	public String picfans;//粉丝小图
	public String picfansbig;//粉丝大图
	public String nameidol;//偶像/被关注者name
	public String picidol;//偶像/被关注者小图
	public String picidolbig;//偶像/被关注者大图
	public int time;//关注时间
	/**
	 * Unlike other tables, 2 means deleted and 3 unfollowed, not hidden and deleted.
	 */
	public int status;//状态：0-不限；1-正常；2-删除；3-取消关注；
}

package com.teldenex.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so adding or removing a field breaks older serialized copies.
 */
public class InfoUser implements Serializable {
	public int id;//用户id
	public String name;//用户姓名
	public String phone;//用户手机号
	public String pwd;//密码
	public String nickname;//用户昵称
	public String pichead;//用户头像小图
	public String picheadbig;//用户头像大图
	public int age;//用户年龄
	public int sex;//用户性别1-男2-女
	public String email;//用户邮箱
	public int director;//用户导演分
	public int writer;//用户编剧分
	public int detector;//用户侦探分
	public int critic;//用户评论家分
	public int dabber;//用户水贴王分
	public int timereg;//用户注册时间
	public int timelogin;//用户登录时间
	public int type;//1-管理员；2-分析员；3-用户
	public String picbg;//背景图小图
	public String picbgbig;//背景图大图
	/**
	 * Held as float, so values near 100 degrees move in steps of 2^-17, about 0.0000076.
	 */
	public float lati;//位置纬度
	public float longi;//位置经度
	public String signature;//用户签名
	public int numberfans;//粉丝数
	public int numberidol;//偶像数
	public int status;//用户状态：0-不限；1-正常；2-隐藏；3-删除
}

package com.teldenex.data;

import java.io.Serializable;

public class InfoBound implements Serializable {
	public int id;//邦定id
	public int iduser;//用户id
	/**
	 * Here 3 means douban, while WeiboVar uses 3 for tencent.
	 */
	public int type;//1-sina；2-qq；3-douban；4-人人；5-百度；6-认证信息
	public String idbound;//对方id
	public String name;//对方名称
	public String pic;//对方小图
	public String picbig;//对方大图
	public String token;//邦定令牌
	public int expires;//过期时间
	public int time;//邦定时间
	public int status;//邦定状态：0-不限制；1-正常；2-隐藏；3-删除；
	
	public int sex;
	public String signature;
	public int verified;
}

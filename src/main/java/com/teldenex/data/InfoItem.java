package com.teldenex.data;

import java.io.Serializable;

public class InfoItem implements Serializable {
	public int id;//item id
	public int idshow;//秀id
	/**
	 * A copy of the show's name, which goes stale if the show is later renamed.
	 */
	public String nameshow;//秀名称
	public int time;//item播出时间
	public int number;//item期数，集数，第几话等
	public String abstr;//item描述
	public String pic1;//item小图1
	public String pic1big;//item大图
	public String pic2;//item小图2
	public String pic2big;//item大图
	public String pic3;//item小图3
	public String pic3big;//item大图
	public String pic4;//item小图4
	public String pic4big;//item大图
	public String pic5;//item小图5
	public String pic5big;//item大图
	public int reply;//评论数
	public int status;//状态：0-不限；1-正常；2-隐藏；3-删除
}

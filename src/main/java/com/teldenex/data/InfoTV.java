package com.teldenex.data;

import java.io.Serializable;

public class InfoTV implements Serializable {
	public int id;//电视台id
	public String name;//电视台名称
	/**
	 * Holds the station's broadcasting authority code, not a description.
	 */
	public String abstr;//电视台广电会代码
	public String logo;//电视台logo
	public String link;//电视台链接
	public int status;//电视台状态：0-不限制；1-正常；2-隐藏；3-删除
	public int disporder;//电视台排序号
}

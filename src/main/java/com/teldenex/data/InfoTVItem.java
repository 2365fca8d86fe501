package com.teldenex.data;

import java.io.Serializable;

/**
 * Ties one station to one show item through idtv, idshow and iditem.
 */
public class InfoTVItem implements Serializable {
	public int id;//id
	public int idtv;//电视台id
	public int idshow;//秀id
	public int iditem;//item id
	public int number;//期数
	public int time;//time
	public String abstr;//描述
	public String name;//名称
	public int status;//状态
}

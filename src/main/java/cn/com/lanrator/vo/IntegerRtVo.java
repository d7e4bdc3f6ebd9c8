package cn.com.lanrator.vo;

/**
 * Generic response holder: a status code and one integer result.
 */
public class IntegerRtVo {
	public int status;
	// 新建对象的id
	public int rtId;
}

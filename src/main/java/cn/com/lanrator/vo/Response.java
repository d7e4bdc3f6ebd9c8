package cn.com.lanrator.vo;

/**
 * 服务端回调结果: status 为请求状态(-1 表示网络异常), result 为解析结果
 */
public class Response {
	public int status;
	public String info;
	public Object result;

	public Integer resultToInteger() {
		if (result instanceof Integer) {
			return (Integer) result;
		}
		return -1;
	}
}

/*
 * Result handed back to a screen; resultToInteger gives an Integer result, or else the status,
 * which defaults to 400 when no reply arrived.
 */
package cn.com.lanrator.vo;

/**
 * 异步任务中返回给界面的结果
 */
public class Response {
	/** 未收到回复时为400，网络错误时由回调设为-1 */
	public int status = 400;
	public String info;
	public Object result;

	/** result为Integer时返回它，否则返回status，不返回null */
	public Integer resultToInteger() {
		if (result instanceof Integer) {
			return (Integer) result;
		}
		return Integer.valueOf(status);
	}
}

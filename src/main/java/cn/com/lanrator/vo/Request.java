/*
 * Bundles one server call for BaseActivity.getDataFromServer: caller context, method-path string
 * id, reply parser and parameter map.
 */
package cn.com.lanrator.vo;

import java.util.TreeMap;

import android.content.Context;
import cn.com.lanrator.parser.BaseParser;

/**
 * 一次SOA请求：方法名(R.string id)、参数与解析器
 */
public class Request {
	public Context context;
	/** R.string 的id，值为接口方法路径 */
	public int requestUrl;
	public BaseParser<?> jsonParser;
	public TreeMap<String, String> requestDataMap;
}

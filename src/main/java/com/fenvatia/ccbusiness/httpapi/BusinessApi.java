/*
 * Wraps the shop server's actions as static calls. Each call builds an ordered form of parameters,
 * posts it through HttpRequester.sendPost to BASE_URL plus an action name, and parses the JSON
 * reply. List queries turn a JSON array into objects, while add actions go through postForResult
 * and read a single result number. Every failure becomes null, 0 or false instead of an exception:
 * no reply, a non-200 status or unparsable JSON. Callers must therefore check the return value.
 */
package com.fenvatia.ccbusiness.httpapi;

import com.fenvatia.ccbusiness.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 商城服务器接口,请求均为表单POST,返回JSON
 */
public class BusinessApi {

	private static final String BASE_URL = "http://shop-api.example:9200/modules/";

	/**
	 * 查询商家的广告图片
	 * 
	 * @param secondName
	 *            商家标识
	 * @return 广告列表,失败返回null
	 */
	public static List<Advertisement> queryAd(String secondName) {
		// A LinkedHashMap keeps the form fields in insertion order in the request body.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("secondName", secondName);
		String result = HttpRequester.sendPost(BASE_URL + "ad_query.action", params);
		// sendPost answers with an empty string on any network failure or non-200 status, and that
		// becomes null here.
		if (StringUtil.isEmpty(result)) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(result);
			List<Advertisement> list = new ArrayList<Advertisement>();
			// If one entry lacks the expected key, the call throws and the whole query returns
			// null rather than a partial list. A reply of [] gives an empty list.
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				list.add(new Advertisement(obj.getString("pirUrl")));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 分享商品
	 * 
	 * @return 0失败 1分享成功 2已经分享过
	 */
	public static int addCommodityShare(String loginId, String numIid, String content, String netPath,
			String secondName) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("loginId", loginId);
		params.put("numIid", numIid);
		params.put("content", content);
		params.put("netPath", netPath);
		params.put("secondName", secondName);
		return postForResult("commodityShare_add.action", params);
	}

	/**
	 * 收藏商品(注意参数顺序:商品id在前)
	 * 
	 * @return 0失败 1收藏成功 2已经收藏过
	 */
	public static int addCollectCommodity(String numIid, String loginId, String secondName) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("numIid", numIid);
		params.put("loginId", loginId);
		params.put("secondName", secondName);
		return postForResult("collectCommodity_add.action", params);
	}

	/**
	 * 提交意见反馈
	 * 
	 * @return 成功返回true
	 */
	public static boolean addSuggest(String loginId, String message, String secondName) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("loginId", loginId);
		params.put("message", message);
		params.put("secondName", secondName);
		// Only result 1 counts as success; any other number, including the failure value 0, gives
		// false.
		return postForResult("suggest_add.action", params) == 1;
	}

	/**
	 * 添加商家
	 * 
	 * @param tmallName
	 *            天猫店名
	 * @return 成功返回true
	 */
	public static boolean addCompany(String tmallName) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("tmallName", tmallName);
		return postForResult("company_add.action", params) == 1;
	}

	/**
	 * 查询商家列表
	 * 
	 * @return 商家列表,失败返回null
	 */
	public static List<CompanyInfo> queryCompanys() {
		String result = HttpRequester.sendPost(BASE_URL + "company_query.action",
				new LinkedHashMap<String, String>());
		if (StringUtil.isEmpty(result)) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(result);
			List<CompanyInfo> list = new ArrayList<CompanyInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				// id must be a JSON number and both names must be present, or the whole query
				// fails.
				list.add(new CompanyInfo(obj.getInt("id"), obj.getString("tmallName"),
						obj.getString("secondName")));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 发送请求并读取返回的 {"result":n}
	 * 
	 * @return n,失败返回0
	 */
	private static int postForResult(String action, Map<String, String> params) {
		String result = HttpRequester.sendPost(BASE_URL + action, params);
		if (StringUtil.isEmpty(result)) {
			return 0;
		}
		try {
			// A reply of {"result":2} returns 2. A reply that is not a JSON object, or that lacks
			// result, throws and yields 0.
			return new JSONObject(result).getInt("result");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}

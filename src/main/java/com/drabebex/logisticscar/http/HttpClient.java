/*
 * Wraps each server endpoint as a method that turns its arguments into form fields and hands them
 * to post. post pairs names with values as text and submits a PostJob to the shared AsyncQueue;
 * later the job's execute sends the POST with a fresh Apache client, stores the body and sets
 * success. Every method returns void at once, so callers learn the outcome only through the
 * JobCallback. The URL comes from each caller, so one method can serve several endpoints with the
 * same fields.
 */
package com.drabebex.logisticscar.http;

import android.text.TextUtils;
import android.util.Log;

import com.drabebex.logisticscar.asyncjob.AsyncJob;
import com.drabebex.logisticscar.asyncjob.AsyncQueue;
import com.drabebex.logisticscar.asyncjob.JobCallback;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络请求: every call POSTs its arguments as UTF-8 form fields, named after the parameters, to
 * url on the job queue's thread. The callback gets the job with the reply body in jsonString
 * (null when the request failed).
 */
public class HttpClient {
	private static final String TAG = "HttpClient";

	/** 无参数请求(车型、车长、载重、货物类型、轮播图) */
	public void getCarType(JobCallback callback, String url) {
		// No form fields: the body is an empty url-encoded form, so this one method serves every
		// parameterless request.
		post(callback, url);
	}

	public void getUserInfo(JobCallback callback, String userId, String url) {
		// userId arrives as a String here and as an int elsewhere; both reach the form as text,
		// e.g. 42 becomes "42".
		post(callback, url, "userId", userId);
	}

	public void updateVersion(JobCallback callback, String version, String url) {
		post(callback, url, "version", version);
	}

	public void logOUt(JobCallback callback, int userId, String url) {
		post(callback, url, "userId", userId);
	}

	public void login(JobCallback callback, String mobile, String password, int type,
			String deviceType, String registrationId, String url) {
		// type is an int sent as its decimal text, and a null registrationId is sent as an empty
		// value.
		post(callback, url, "mobile", mobile, "password", password, "type", type,
				"deviceType", deviceType, "registrationId", registrationId);
	}

	public void getCode(JobCallback callback, String mobile, int type, String url) {
		post(callback, url, "mobile", mobile, "type", type);
	}

	public void register(JobCallback callback, String mobile, String code, String password,
			String referralCode, int type, String deviceType, String registrationId, String url) {
		post(callback, url, "mobile", mobile, "code", code, "password", password,
				"referralCode", referralCode, "type", type, "deviceType", deviceType,
				"registrationId", registrationId);
	}

	public void forgetPassword(JobCallback callback, String mobile, String code, String password,
			String url) {
		post(callback, url, "mobile", mobile, "code", code, "password", password);
	}

	public void modifyPassword(JobCallback callback, String userId, String oldPassword,
			String newPassword, String newPasswordAgain, String url) {
		// Both copies of the new password are sent unchanged, leaving any match check to the
		// caller or the server.
		post(callback, url, "userId", userId, "oldPassword", oldPassword, "newPassword", newPassword,
				"newPasswordAgain", newPasswordAgain);
	}

	public void feadBack(JobCallback callback, int userId, String content, String url) {
		post(callback, url, "userId", userId, "content", content);
	}

	public void viewGoods(JobCallback callback, int userId, int page, String start, String end,
			String weight, String carType, String carLength, int type, String url) {
		// Filter fields may be null; each null is sent as an empty value rather than left out, so
		// the form always carries all eight fields.
		post(callback, url, "userId", userId, "page", page, "start", start, "end", end,
				"weight", weight, "carType", carType, "carLength", carLength, "type", type);
	}

	public void rushOrder(JobCallback callback, int userId, int goodsId, String price, String url) {
		// price goes out as text exactly as given, so its formatting, e.g. "120.50", is up to the
		// caller.
		post(callback, url, "userId", userId, "goodsId", goodsId, "price", price);
	}

	public void goodsInfo(JobCallback callback, int userId, int commodityId, String url) {
		post(callback, url, "userId", userId, "commodityId", commodityId);
	}

	public void mallGoodsInfo(JobCallback callback, int goodsId, String url) {
		post(callback, url, "goodsId", goodsId);
	}

	public void mallList(JobCallback callback, int page, String url) {
		post(callback, url, "page", page);
	}

	public void pointLog(JobCallback callback, int userId, int page, String url) {
		post(callback, url, "userId", userId, "page", page);
	}

	public void doExchange(JobCallback callback, int userId, int goodsId, String address,
			String phone, String name, String remark, String point, String num, String url) {
		// point and num are strings sent as typed; no arithmetic on them happens here.
		post(callback, url, "userId", userId, "goodsId", goodsId, "address", address,
				"phone", phone, "name", name, "remark", remark, "point", point, "num", num);
	}

	public void exchangeLog(JobCallback callback, int userId, int page, String url) {
		post(callback, url, "userId", userId, "page", page);
	}

	public void favMine(JobCallback callback, String userId, int page, String url) {
		post(callback, url, "userId", userId, "page", page);
	}

	public void invite(JobCallback callback, int userId, String phone, int type, String url) {
		post(callback, url, "userId", userId, "phone", phone, "type", type);
	}

	public void myBankCard(JobCallback callback, String userId, int page, String url) {
		post(callback, url, "userId", userId, "page", page);
	}

	public void delBrankCard(JobCallback callback, int userId, String url) {
		post(callback, url, "userId", userId);
	}

	public void addBankCard(JobCallback callback, String userId, String bankName, String cardNo,
			String holderName, String code, String url) {
		post(callback, url, "userId", userId, "bankName", bankName, "cardNo", cardNo,
				"holderName", holderName, "code", code);
	}

	public void roadLine(JobCallback callback, String userId, int page, String url) {
		post(callback, url, "userId", userId, "page", page);
	}

	public void delRoad(JobCallback callback, int userId, int lineId, String url) {
		post(callback, url, "userId", userId, "lineId", lineId);
	}

	public void addRoadLine(JobCallback callback, int userId, String start, String end, String url) {
		post(callback, url, "userId", userId, "start", start, "end", end);
	}

	public void setRead(JobCallback callback, int userId, int messageId, String url) {
		post(callback, url, "userId", userId, "messageId", messageId);
	}

	public void delMyMessage(JobCallback callback, int userId, int messageId, String url) {
		post(callback, url, "userId", userId, "messageId", messageId);
	}

	/** 个人消息详情 */
	public void messageInfo(JobCallback callback, int userId, int messageId, String url) {
		// Overload taking userId and messageId; the one below sends messageId alone.
		post(callback, url, "userId", userId, "messageId", messageId);
	}

	/** 系统通知详情 */
	public void messageInfo(JobCallback callback, int messageId, String url) {
		// Only messageId is sent; no userId field appears in this form.
		post(callback, url, "messageId", messageId);
	}

	public void sysNoftification(JobCallback callback, int type, int page, String url) {
		post(callback, url, "type", type, "page", page);
	}

	/** 待接单 */
	public void getOrder(JobCallback callback, String userId, int page, String url) {
		// Without type; the overload below adds it, and Java tells them apart by the extra int
		// before url.
		post(callback, url, "userId", userId, "page", page);
	}

	/** 进行中 */
	public void getOrder(JobCallback callback, String userId, int page, int type, String url) {
		post(callback, url, "userId", userId, "page", page, "type", type);
	}

	public void driverHandle(JobCallback callback, int userId, int rushId, int handle, String url) {
		post(callback, url, "userId", userId, "rushId", rushId, "handle", handle);
	}

	public void acceptance(JobCallback callback, int userId, int orderId, String code, String url) {
		post(callback, url, "userId", userId, "orderId", orderId, "code", code);
	}

	public void dunning(JobCallback callback, int userId, int orderId, String url) {
		post(callback, url, "userId", userId, "orderId", orderId);
	}

	public void getHistoryOrder(JobCallback callback, String userId, int page, int type,
			String start, String end, String url) {
		// start and end may be null, in which case they go out as empty values.
		post(callback, url, "userId", userId, "page", page, "type", type, "start", start,
				"end", end);
	}

	public void orderInfo(JobCallback callback, int userId, int orderId, String url) {
		post(callback, url, "userId", userId, "orderId", orderId);
	}

	public void evaluate(JobCallback callback, int userId, int orderId, int level, String content,
			String url) {
		post(callback, url, "userId", userId, "orderId", orderId, "level", level,
				"content", content);
	}

	public void userCert(JobCallback callback, int userId, String name, String cardNum,
			String carNo, String url) {
		post(callback, url, "userId", userId, "name", name, "cardNum", cardNum, "carNo", carNo);
	}

	/**
	 * Queues a POST of the given name, value pairs to url. A null value is sent as "".
	 */
	private void post(JobCallback callback, String url, Object... nameValues) {
		// Built fresh for each call and handed to the new job, which is the only holder of it
		// afterwards.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Steps two at a time, with even slots as names and odd slots as values; an odd count
		// makes nameValues[i + 1] throw ArrayIndexOutOfBoundsException, and a non-String name
		// throws ClassCastException.
		for (int i = 0; i < nameValues.length; i += 2) {
			Object value = nameValues[i + 1];
			// String.valueOf renders ints as decimal text, e.g. page 3 becomes "3".
			params.add(new BasicNameValuePair((String) nameValues[i],
					value == null ? "" : String.valueOf(value)));
		}
		// Only queues the job; the request runs later on the queue's thread and reports through
		// the callback.
		AsyncQueue.getInstance().submitJob(new PostJob(callback, url, params));
	}

	/**
	 * One POST request: holds the target URL and form fields until the queue calls execute.
	 */
	private static class PostJob extends AsyncJob {
		private String url;
		private List<NameValuePair> params;

		public PostJob(JobCallback callback, String url, List<NameValuePair> params) {
			super(callback);
			this.url = url;
			this.params = params;
		}

		@Override
		public void execute() {
			// The base job's execute runs first, before any network work.
			super.execute();
			// A new client for each job, so no connection state is shared between requests; the
			// finally block shuts it down.
			DefaultHttpClient httpclient = new DefaultHttpClient();
			try {
				// Sets UTF-8 as this client's default content charset.
				httpclient.getParams().setParameter(
						CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
				HttpPost httpPost = new HttpPost(url);
				// Percent-encodes each name and value as UTF-8, so non-ASCII text survives in the
				// form.
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = httpclient.execute(httpPost);
				// Reads the whole reply body into memory as UTF-8 text.
				String entity = EntityUtils.toString(response.getEntity(), "utf-8");
				Log.d(TAG, url + " " + entity);
				// Assigned before the check below, so an empty body leaves jsonString as "" while
				// success is false.
				this.jsonString = entity;
				// Success depends only on a non-empty body, not on the HTTP status code; a 500
				// reply with an error page still sets true.
				setSuccess(!TextUtils.isEmpty(jsonString));
			} catch (Exception e) {
				// Any exception, such as a malformed URL or a network error, lands here, and
				// jsonString is not assigned on this path.
				Log.d(TAG, url + " " + e);
				setSuccess(false);
			} finally {
				// Runs on success and failure alike, releasing the client's connections.
				httpclient.getConnectionManager().shutdown();
			}
		}
	}
}

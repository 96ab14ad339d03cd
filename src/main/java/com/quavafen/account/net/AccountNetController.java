/*
 * Sends account requests to the server through one shared Volley request queue: login, SMS code
 * requests, phone verification, user info and user data, and car updates. Every request method
 * follows the same path. getUrl resolves an AccountConstants action code, createParams supplies
 * the base parameter object, the method adds its own keys, and encodeParams encodes the result. A
 * JsonResultRequest carrying the caller's listeners is then queued. Calls return once the request
 * is queued, and results arrive later through the listeners. The single instance is created lazily
 * on first use.
 */
package com.quavafen.account.net;

import com.quavafen.account.bean.UserCarInfo;
import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.bean.UserInfoJsonMapper;
import com.android.volley.Response;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.HttpRequestFactory;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.quavafen.application.QuavafenApplication;

import org.json.JSONObject;

public class AccountNetController extends BaseNetController{
	
	private static AccountNetController sInstance;
	/**
	 * Double-checked locking: the lock is taken only while sInstance is still null. The second
	 * check stops two threads that both saw null from creating two controllers.
	 */
	public static AccountNetController getInstance(){
		if(sInstance == null){
			synchronized (AccountNetController.class) {
				if(sInstance == null){
					sInstance = new AccountNetController();
				}
			}
		}
		return sInstance;
	}
	
	private final boolean debugMode = false;
	private final String tag = "AccountNetControler";
	private AccountNetController(){
		// The context comes from QuavafenApplication, so callers never pass one in.
		context = QuavafenApplication.getContext();
		// context and requestQueue are inherited fields that every request method below relies on,
		// so they must be set here before any request is made.
		requestQueue = HttpRequestFactory.getRequestQueue(context);
	}
	
	/**
	 * 获取请求动作名称
	 */
	@Override
	public String getUrl(int constAction) {
		return super.getUrl(constAction);
	}

	/**
	 * 获取网络请求的json参数对象
	 */
	@Override
	public JSONObject createParams() {
		return super.createParams();
	}
	
	@Override
	protected String getServiceName() {
		return "user_service";
	}
	
	/**
	 * 提交登录信息至服务器
	 * @param petName 用户名字
	 * @param account 用户账号
	 * @param verificationCode 收到的服务器验证码
	 * @param avatarUrl 头像地址
	 * @param sex 用户性别
	 * @param loginType 登录类型
	 * @param responseListener 返回数据
	 * @param errorListener 错误返回
	 * @throws Exception
	 */
	public void submitLoginInfo(String petName, String account, 
			String verificationCode, String avatarUrl, int sex, int loginType,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) throws Exception{ 
		
		//请求的动作类型
		String actionName = getUrl(AccountConstants.ACTION_LOGIN);
		//传入的参数
		JSONObject params = createParams();
		// Values go in as given. A null String makes JSONObject.put drop that key, so the request
		// is sent without it.
		params.put("username", account);
		params.put("petname", petName);
		params.put("icon", avatarUrl);
		params.put("sex", sex);
		params.put("verificationcode", verificationCode);
		params.put("login_type", loginType);
		
		// Queuing is asynchronous: the listeners run after the response or error arrives, never
		// before this method returns.
		JsonResultRequest request = new JsonResultRequest(
				actionName, encodeParams(params),
				responseListener, errorListener);
		requestQueue.add(request);
	}
	
	/**
	 * 获取用户基本信息
	 * @throws Exception
	 */
	public void fetchUserInfo(String userid, Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) throws Exception{
		// Sends the same single userid parameter as fetchUserData but under a different action
		// code.
		String actionName = getUrl(AccountConstants.ACTION_FETCH_USER_INFO);
		JSONObject params = createParams();
		params.put("userid", userid);
		
		JsonResultRequest request = new JsonResultRequest(
				actionName, encodeParams(params),
				responseListener, errorListener);
		requestQueue.add(request);
	}
	
	/**
	 * 验证用户输入的手机号
	 * @throws Exception
	 */
	public void verifyPhoneCode(String phone, String verificationCode,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) throws Exception{
		String actionName = getUrl(AccountConstants.ACTION_VERIFY_PHONE_CODE);
		JSONObject params = createParams();
		params.put("phone", phone);
		params.put("code", verificationCode);
		
		JsonResultRequest request = new JsonResultRequest(
				actionName, encodeParams(params),
				responseListener, errorListener);
		requestQueue.add(request);
	}
	
	/**
	 * 获取验证码
	 * @throws Exception
	 */
	public void requestSmsCode(String phone, int type, 
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) throws Exception{
		String actionName = getUrl(AccountConstants.ACTION_REQUEST_SMS_CODE);
		JSONObject params = createParams();
		params.put("phone", phone);
		params.put("type", type);
		
		JsonResultRequest request = new JsonResultRequest(
				actionName, encodeParams(params),
				responseListener, errorListener);
		requestQueue.add(request);
	}
	

	/**
	 * 更新用户基本信息
	 * @throws Exception
	 */
	public void updateUserInfo(UserInfo userInfo,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) throws Exception {

		//请求的动作类型
		String actionName = getUrl(AccountConstants.ACTION_USER_DATA);
		//传入的参数
		JSONObject params = createParams();
		// userInfo must be non-null. The whole profile, including the car and phone-book lists, is
		// nested under userinfo through UserInfoJsonMapper, and userid is also sent at the top
		// level.
		params.put("userid", userInfo.getUserId());
		params.put("userinfo", UserInfoJsonMapper.userInfoToJson(userInfo));
		
		JsonResultRequest request = new JsonResultRequest(
				actionName, encodeParams(params),
				responseListener, errorListener);
		
		requestQueue.add(request);
	}	
	
	/**
	 * 获取用户数据
	 * @throws Exception
	 */
	public void fetchUserData(String userid, Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) throws Exception{
		// Uses the same action code as updateUserInfo but sends only userid, so the parameters,
		// not the action, tell the two apart.
		String actionName = getUrl(AccountConstants.ACTION_USER_DATA);
		JSONObject params = createParams();
		params.put("userid", userid);
		
		JsonResultRequest request = new JsonResultRequest(
				actionName, encodeParams(params),
				responseListener, errorListener);
		requestQueue.add(request);
	}
	
	/**
	 * 更新车信息
	 * @throws Exception
	 */
	public void updateCarInfo(UserCarInfo carInfo, int action,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) throws Exception {

		//请求的动作类型
		String actionName = getUrl(AccountConstants.ACTION_UPDATE_CAR_INFO);
		//传入的参数
		JSONObject params = createParams();
		// A null carInfo makes carInfoToJson return null, and putting null removes the mycar key,
		// so the request then carries only action.
		params.put("mycar", UserInfoJsonMapper.carInfoToJson(carInfo));
		params.put("action", action);
		JsonResultRequest request = new JsonResultRequest(
				actionName, encodeParams(params),
				responseListener, errorListener);
		requestQueue.add(request);
	}
	
}

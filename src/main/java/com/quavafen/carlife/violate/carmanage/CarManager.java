/*
 * Manages the user's cars for violation lookups. It makes network calls to the violation service
 * (single and batch car upload, city sync, remind time, plate prefix, car model, config) and runs
 * database work on new threads (save, update, delete, city and province queries). Most progress is
 * sent through sendMessage and dispatchMessage to ViolateController, which routes by message code
 * to the handlers registered in setHandler. queryCars, loadProvinces and syncCities post straight
 * to the single handler instead. A handler must be set before an operation starts, or its results
 * are not seen. release clears the context, queue, storage and handler.
 */
package com.quavafen.carlife.violate.carmanage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.socks.library.KLog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.carlife.violate.ViolateNetService;
import com.quavafen.carlife.violate.controller.ViolateController;
import com.quavafen.carlife.violate.data.CarDbManager;
import com.quavafen.carlife.violate.data.CarInfo;
import com.quavafen.carlife.violate.data.CityRule;
import com.quavafen.carlife.violate.data.ProvinceInfo;
import com.quavafen.carlife.violate.data.ViolateDataConverter;
import com.quavafen.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆管理控制器
 */
public class CarManager extends ViolateNetService {
	/**
	 * Class.toString yields "class " followed by the full class name, and that text is the tag
	 * used for fetchCarConfig logs.
	 */
	private final String logTag = CarManager.class.toString();
	private static CarManager instance = null;
	/**
	 * This is the sole receiver of direct posts, and it is also registered with ViolateController
	 * for codes 32000 to 32005.
	 */
	private Handler handler;
	/**
	 * Built from the inherited context when the instance is created and set to null by release,
	 * which is why every background task checks it for null.
	 */
	private CarDbManager storage = CarDbManager.getInstance(context);

	private CarManager() {
	}

	/**
	 * Creates the instance lazily under a lock; after destroyInstance the next call builds a fresh
	 * instance with new storage.
	 */
	public synchronized static CarManager getInstance() {
		if (instance == null) {
			instance = new CarManager();
		}
		return instance;
	}

	/**
	 * 上传车辆信息
	 * 
	 * @param type
	 *            操作类型
	 * @param carInfo
	 *            车信息对象
	 */
	public void uploadCar(final int type, final CarInfo carInfo) {
		String serverUrl = getUrl(1);
		KLog.d(serverUrl);
		
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key_carinfo_data", carInfo);
		try {
			// The start code 32000 goes out before the request is built, so listeners see the
			// start even when JSON building fails; arg1 carries the operation type throughout.
			sendMessage(32000, type, map);

			JSONObject json = createParams();

			json.put("op", type);

			json.put("car", ViolateDataConverter.carToJson(carInfo));
			
			Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject arg0) {
					KLog.json(arg0.toString());

					// Missing fields fall back to 0 or null, and the success map adds the server
					// id, tips and the license key and token fields next to the original car.
					long id = arg0.optLong("id", 0);
					String tips = arg0.optString("tips", null);
					String key = arg0.optString("key", null);
					String token = arg0.optString("token", null);
					String key_back = arg0.optString("key_back", null);
					String token_back = arg0.optString("token_back", null);

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("key_carinfo_data", carInfo);
					map.put("key_carinfo_id_data", id);
					map.put("key_car_manage_tips_data", tips);
					map.put("key_car_license_key_data", key);
					map.put("key_car_license_token_data", token);
					map.put("key_car_license_back_key_data", key_back);
					map.put("key_car_license_back_token_data", token_back);

					sendMessage(32001, type, map);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					KLog.d(arg0);
					
					// The message is built directly rather than through sendMessage, so arg1 stays
					// 0 and the type is not passed on; the error is added to the same map created
					// before the request.
					Message msg = new Message();
					msg.what = 32002;
					map.put("key_error", arg0);
					msg.obj = map;
					dispatchMessage(msg);
				}
			};
			JsonResultRequest jsonRequest = new JsonResultRequest(
					serverUrl, encodeParams(json), responseListener, errorListener);
			requestQueue.add(jsonRequest);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception in building or queuing the request ends here with 32002, with the type
			// in arg1 and no key_error entry in the map.
			sendMessage(32002, type, map);
		}
	}

	/**
	 * 批量上传车
	 */
	public void uploadCarList(ArrayList<CarInfo> cars, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
		// Results go only to the caller's listeners; no status messages are dispatched for a batch
		// upload.
		String url = getUrl(6);
		KLog.d(url);
		
		JSONObject json = createParams();
		try {
			// If the conversion throws, the request is still sent, without the "car" field.
			json.put("car", ViolateDataConverter.carsToJson(cars));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		JsonResultRequest jsonRequest = new JsonResultRequest(url, encodeParams(json), responseListener, errorListener);
		requestQueue.add(jsonRequest);
	}

	/**
	 * 保存车
	 * (异步)
	 */
	public void saveCar(final CarInfo carInfo){
		// Runs on a new thread, so every message from this task is dispatched from a background
		// thread.
		new Thread(){
			@Override
			public void run() {
				// Code 32003 marks the start, and arg1 4 identifies a save.
				sendMessage(32003, 4, carInfo);
				
				long result = -1;
				boolean hasSameCar = false;
				if(storage != null && carInfo != null){
					// Plate numbers are kept unique: the car is inserted only when no stored car
					// has the same number.
					if(!storage.hasCarWithNum(carInfo.getCarNum())){
						result = storage.insertCar(carInfo);
					} else {
						hasSameCar = true;
					}
				} 
				
				// result stays -1 when storage or the car is null, when the plate is a duplicate,
				// or when insertCar returns -1. arg2 is 1 for a duplicate and 0 otherwise; for
				// example, saving an already stored plate sends 32005 with arg1 4 and arg2 1.
				if(result == -1){
					sendMessage(32005, 4, hasSameCar ? 1 : 0, carInfo);
				} else {
					// The returned row id is stored on the car before success is reported, so
					// receivers of 32004 get the car with its record id.
					carInfo.setRecordId(result);
					sendMessage(32004, 4, carInfo);
				}
			}
		}.start();
	}
	
	/**
	 * Updates a car on a new thread and reports with arg1 6, refusing an update whose plate is
	 * already used by another row.
	 */
	public void updateCar(final CarInfo carInfo){
		new Thread(){
			@Override
			public void run() {
				sendMessage(32003, 6, carInfo);
				
				int result = 0;
				boolean hasSameCar = false;
				if(storage != null && carInfo != null){
					ArrayList<CarInfo> cars = storage.findCarsByNum(carInfo.getCarNum());
					boolean hasDuplicate = false;
					// The update is allowed with no match, or with exactly one match that has the
					// same record id (the row itself). One match with a different id, or two or
					// more matches, counts as a duplicate.
					if(cars != null && !cars.isEmpty()){
						if(cars.size() == 1){
							if(cars.get(0).getRecordId() == carInfo.getRecordId()){
								hasDuplicate = false;
							} else {
								hasDuplicate = true;
							}
						} else {
							hasDuplicate = true;
						}
					}
					if(!hasDuplicate){
						result = storage.updateCar(carInfo);
					} else {
						result = 0;
						hasSameCar = true;
					}
				} 
				
				// 0 covers both zero updated rows and a refused duplicate; arg2 tells them apart
				// (1 for a duplicate).
				if(result == 0){
					sendMessage(32005, 6, hasSameCar ? 1 : 0, carInfo);
				} else {
					sendMessage(32004, 6, carInfo);
				}
			}
		}.start();
	}
	/**
	 * 删除车
	 * (异步)
	 */
	public void deleteCar(final CarInfo carInfo){
		// Deletes on a new thread and reports with arg1 5; failure is sent with arg2 0.
		new Thread(){
			@Override
			public void run() {
				sendMessage(32003, 5, carInfo);
				int result = 0;
				if(storage != null && carInfo != null){
					result = storage.deleteCar(carInfo);
				}
				
				if(result == 0){
					sendMessage(32005, 5, carInfo);
				} else {
					// The car's violation records are removed only after the car row delete
					// returns a nonzero count.
					storage.deleteWeiZhangsByCar(carInfo);
					sendMessage(32004, 5, carInfo);
				}
			}
		}.start();
	}
	
	/**
	 * 按城市名查询城市数据
	 * (异步)
	 */
	public void queryCars(final List<String> cityNames){
		// Looks up the CityRule rows for the given city names and posts them as 32006 directly to
		// the handler. The list is null once storage has been released.
		new Thread(){
			@Override
			public void run() {
				ArrayList<CityRule> cities = null;
				if(storage != null){
					cities = storage.findCitiesByName(cityNames);
				}
				
				if(handler != null){
					Message msg = new Message();
					msg.what = 32006;
					msg.obj = cities;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	

	/**
	 * 加载省数据
	 * (异步)
	 */
	public void loadProvinces(){
		// Reads every province and posts the list as 32007 directly to the handler, bypassing
		// ViolateController.
		new Thread(){
			@Override
			public void run() {
				ArrayList<ProvinceInfo> list = null;
				if(storage != null){
					list = storage.getAllProvinces();
				}
				
				if(handler != null){
					Message msg = new Message();
					msg.what = 32007;
					msg.obj = list;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * 同步城市数据
	 */
	public void syncCities(){
		// Sends the last stored sync timestamp, replaces the citys table with the response and
		// stores the new timestamp. The handler gets 34000 at the start, 34001 after a response,
		// and 34002 on a network or build error.
		String serverUrl = getUrl(9);
		KLog.d(serverUrl);
		
		try {
			if(handler != null){
				handler.sendEmptyMessage(34000);
			}
			
			JSONObject json = createParams();
			// The value stays 0 when there is no context or no sync has been stored yet.
			long timestamp = 0;
			if(context != null){
				SharedPreferences sp = context.getSharedPreferences("sharedpreferences_violate_file_name", Context.MODE_PRIVATE);
				timestamp = sp.getLong("key_timestamp", 0);
			}
			json.put("timestamp", timestamp);
			
			Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject arg0) {
					KLog.json(arg0.toString());
					try{
						String citiesStr = arg0.optString("violation_condition", null);
						// Any exception in this block is swallowed and 34001 is still sent. If
						// parsing fails before clearTable runs, the table and the timestamp stay
						// unchanged.
						JSONArray loadedCities = new JSONArray(citiesStr);
						// Clearing first makes the response fully replace the stored city rules;
						// this goes through CarDbManager.getInstance rather than the storage
						// field.
						CarDbManager.getInstance(context).clearTable("citys");
						CarDbManager.getInstance(context).importCars(loadedCities);
						
						// The timestamp is saved only after the import, so a failed import keeps
						// the old value and the next sync sends it again.
						long timestamp = arg0.optLong("timestamp", 0);
						if(context != null){
							SharedPreferences sp = context.getSharedPreferences("sharedpreferences_violate_file_name", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putLong("key_timestamp", timestamp);
							editor.commit();
						}
					}catch(Exception e){}
					
					if(handler != null){
						handler.sendEmptyMessage(34001);
					}
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					KLog.d(arg0);
					
					if(handler != null){
						handler.sendEmptyMessage(34002);
					}
				}
			};
			JsonResultRequest jsonRequest = new JsonResultRequest(
					serverUrl, encodeParams(json), responseListener, errorListener);
			requestQueue.add(jsonRequest);
		} catch (Exception e) {
			e.printStackTrace();
			
			if(handler != null){
				handler.sendEmptyMessage(34002);
			}
		}
	}
	
	/**
	 * 上传提醒时间
	 * @param dateTime 毫秒
	 */
	public void setRemindTime(int op,long dateTime, final RemindTimeListener listener){
		// Formats with the device's default time zone; for example, 0 ms in a UTC+8 zone becomes
		// "1970-01-01 08:00:00".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(dateTime);
		String dateStr = sdf.format(date);
		sendRemindTime(op, dateStr, listener);
	}
	
	/**
	 * 上传提醒时间
	 * @param dateTime yyyy-MM-dd HH:mm:ss
	 */
	public void sendRemindTime(int op,String dateTime, final RemindTimeListener listener){
		KLog.d(op + ", " + dateTime);
		
		String url = getUrl(38);

		// Without a request queue nothing is sent and the listener is never called.
		if(requestQueue != null){
			JSONObject json = createParams();
			try {
				json.put("op", op);
				json.put("remind_time", dateTime);
				
				Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject arg0) {
						KLog.json(arg0.toString());
						if(listener != null){
							// optString without a default gives "" when remind_time is absent.
							listener.onRemindTimeSaved(arg0.optString("remind_time"));
						}
					}
				};
				
				Response.ErrorListener errorListener = new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError arg0) {
						KLog.d(arg0);
						if(listener != null){
							listener.onRemindTimeFailed(arg0.toString());
						}
					}
				};
				
				JsonResultRequest jsonRequest = new JsonResultRequest(
						url, encodeParams(json), responseListener, errorListener);
				
				requestQueue.add(jsonRequest);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 查询车牌前缀
	 */
	public void queryCarPrefix(String carPrefix, final CarPrefixListener listener){
		String serverUrl = getUrl(39);
		KLog.d(carPrefix + ", " + serverUrl);

		if(requestQueue != null){
			JSONObject json = createParams();
			
			try {
				json.put("car_prefix", carPrefix);
				
				Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject arg0) {
						KLog.json(arg0.toString());
						
						if(listener != null){
							// The listener gets the "city" field, or "" if it is absent, together
							// with the whole response.
							listener.onSuccess(arg0.optString("city"), arg0);
						}
					}
				};
				
				Response.ErrorListener errorListener = new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError arg0) {
						KLog.d(arg0);
						
						if(listener != null){
							listener.onError(arg0.toString());
						}
					}
				};
				
				JsonResultRequest jsonRequest = new JsonResultRequest(
						serverUrl, encodeParams(json), responseListener, errorListener);
				
				requestQueue.add(jsonRequest);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 上传车型
	 */
	public void uploadCarModel(String carid, @Nullable String carName, @Nullable String carImg, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
		// Posts the model for a car id to the caller's listeners. Android's JSONObject.put with a
		// null value removes the key, so a null name or image is simply left out of the request.
		String url = getUrl(100);

		if (requestQueue != null) {
			JSONObject json = createParams();
			try {
				json.put("carid", carid);
				json.put("car_model", carName);
				json.put("model_img", carImg);

				JsonResultRequest jsonRequest = new JsonResultRequest(url, encodeParams(json), responseListener, errorListener);

				requestQueue.add(jsonRequest);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the car configuration and only logs the response or the error; nothing is stored or
	 * dispatched.
	 */
	public void fetchCarConfig() {
		String url = getUrl(101);

		if (requestQueue != null) {
			JSONObject json = createParams();
			JsonResultRequest jsonRequest = new JsonResultRequest(url, encodeParams(json),
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response == null)
								return;

							LogUtils.error(logTag, response.toString());
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (error == null)
								return;

							LogUtils.error(logTag, error.toString());
						}
					});

			requestQueue.add(jsonRequest);
		}
	}

	public void setHandler(Handler handler) {
		ViolateController inst = ViolateController.getInstance();
 
		// The previous handler is unregistered first, so a replaced handler stops receiving routed
		// messages.
		if(this.handler != null){
			inst.removeHandler(this.handler);
		}
		
		this.handler = handler;
		
		if(this.handler != null){
			// Only codes 32000 to 32005 are routed; 32006, 32007 and 34000 to 34002 reach the
			// handler only through direct posts.
			inst.addHandler(32000, this.handler);
			inst.addHandler(32001, this.handler);
			inst.addHandler(32002, this.handler);
			
			inst.addHandler(32003, this.handler);
			inst.addHandler(32004, this.handler);
			inst.addHandler(32005, this.handler);
		}
	}

	/**
	 * arg2 defaults to 0.
	 */
	public void sendMessage(int what, int arg1, Object obj) {
		sendMessage(what, arg1, 0, obj);
	}
	
	public void sendMessage(int what, int arg1, int arg2, Object obj){
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		
		dispatchMessage(msg);
	}
	
	/**
	 * Every message from sendMessage is routed through ViolateController by its what code; null is
	 * ignored.
	 */
	public void dispatchMessage(Message msg) {
		if (msg != null) {
			ViolateController.getInstance().dispatch(msg.what, msg);
		}
	}
	
	/**
	 * After release the storage null checks make save, update and delete report failure. In
	 * uploadCar, the exception from the null queue is caught and ends in 32002.
	 */
	public void release() {
		context = null;
		ViolateController.getInstance().removeHandler(handler);
		handler = null;
		requestQueue = null;
		storage = null;
	}
	
	/**
	 * Releases and drops the singleton so the next getInstance starts clean.
	 */
	public synchronized static void destroyInstance(){
		if(instance != null){
			instance.release();
			instance = null;
		}
	}

	
}

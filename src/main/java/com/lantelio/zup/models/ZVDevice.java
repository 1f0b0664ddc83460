/*
 * Device model adding no fields to ZVObject; both static request methods return null and never
 * invoke their callback.
 */
package com.lantelio.zup.models;

import com.lantelio.zup.http.CustomAsyncHttpRequest;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;

import org.json.JSONObject;

public class ZVDevice extends ZVObject {

	public ZVDevice(JSONObject jsonObj) {
		super(jsonObj);
	}
	
	public static CustomAsyncHttpRequest postToken(String deviceToken, InterfaceHttpRequest.HttpRequestListener callback){
		return null;
	}
	
	public static CustomAsyncHttpRequest postParamters(JSONObject params,InterfaceHttpRequest.HttpRequestListener callback){
		return null;
	}

}

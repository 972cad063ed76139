package com.samsung.interfaces.network.protocol.request;

import com.samsung.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryAppsReq extends Request {
	private long queryId ;
	private int payType ;
 	
	/**
	 * create a QueryAppsReq instance
	 * @param queryId the id of query
	 * @param payType the pay type to query
	 */
	public QueryAppsReq(long queryId ,int payType) {	
		this.queryId = queryId ;
		this.payType = payType ;
	}
	
	/**
	 * append specific json object under the {@linkplain Request#bodyKey} key of the given json object
	 */
	@Override
	protected JSONObject appendBody(JSONObject obj) {	
		// A null input gives null, not a new object.
		if(null == obj){
			return null ;
		}
		// If a put fails, the trace is printed and obj is still returned, lacking the body under
		// bodyKey.
		try{
			JSONObject queryObj = new JSONObject() ;
			queryObj.put("Id", queryId) ;
			queryObj.put("PayType", payType) ;
			obj.put(bodyKey, queryObj);
		}catch(JSONException e){
			e.printStackTrace() ;
		}
		return obj;
	}
}

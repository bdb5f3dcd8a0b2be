/*
 * Holds a response code, message and payload parsed from server JSON, plus a cache key that only
 * callers set. baseParse reads the three fields from JSON text nested under "data"; baseParse1
 * reads "code" and "data" from a flat object.
 */
package com.nordaro.utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseNoENC implements Serializable {
	
	private static final long serialVersionUID = -7060210544600464481L;

	private String RESPONSE_CODE;

	private String RESPONSE_MESSAGE;
	private Object RESPONSE_DATA;
	protected String cacheKey;
	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public String getRESPONSE_CODE() {
		return RESPONSE_CODE;
	}

	public void setRESPONSE_CODE(String rESPONSECODE) {
		RESPONSE_CODE = rESPONSECODE;
	}

	public String getRESPONSE_MESSAGE() {
		return RESPONSE_MESSAGE;
	}

	public void setRESPONSE_MESSAGE(String rESPONSEMESSAGE) {
		RESPONSE_MESSAGE = rESPONSEMESSAGE;
	}

	public Object getRESPONSE_DATA() {
		return RESPONSE_DATA;
	}

	public void setRESPONSE_DATA(Object rESPONSEDATA) {
		RESPONSE_DATA = rESPONSEDATA;
	}

	@Override
	public String toString() {
		return "Base [RESPONSE_CODE=" + RESPONSE_CODE + ", RESPONSE_MESSAGE=" + RESPONSE_MESSAGE + ", RESPONSE_DATA=" + RESPONSE_DATA + "]";
	}

	public static BaseNoENC baseParse(String content) {
		BaseNoENC base = new BaseNoENC();
		try {
			JSONObject result = new JSONObject(content);
			// The "data" value is read as a string and parsed again as JSON; if any step throws,
			// fields already set stay and the rest remain null.
			JSONObject data = new JSONObject(result.getString("data"));
			if(data.has("RESPONSE_CODE"))
			base.setRESPONSE_CODE(data.getString("RESPONSE_CODE"));
			if(data.has("RESPONSE_MESSAGE"))
			base.setRESPONSE_MESSAGE(data.getString("RESPONSE_MESSAGE"));
			if(data.has("RESPONSE_DATA"))
			base.setRESPONSE_DATA(data.get("RESPONSE_DATA"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return base;
	}

	public static BaseNoENC baseParse1(String content) {
		BaseNoENC base = new BaseNoENC();
		try {
			JSONObject data = new JSONObject(content);
			// RESPONSE_MESSAGE is never set here; getString turns a numeric code into text, e.g.
			// 200 becomes "200".
			if(data.has("code")){
				base.setRESPONSE_CODE(data.getString("code"));
			}
			if(data.has("data")){
				base.setRESPONSE_DATA(data.get("data"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return base;
	}
}

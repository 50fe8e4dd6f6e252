package com.calrivik.log.manager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条日志的base、lib、properties三部分 以及上报时的json
 */
public class GAJsonFromatManager {

	private final JSONObject gaBaseFieldModle;
	private final JSONObject gaLibModel;
	private final JSONObject gaPropertiesModel;

	private GAJsonFromatManager(Builder builder) {
		gaBaseFieldModle = builder.baseFieldJson;
		gaLibModel = builder.libJson;
		gaPropertiesModel = builder.propertiesJson;
	}

	public JSONObject getGaBaseFieldModle() {
		return gaBaseFieldModle;
	}

	public JSONObject getGaPropertiesModel() {
		return gaPropertiesModel;
	}

	/**
	 * Reads the three parts as they are now, so ids put in later are sent.
	 */
	public JSONObject genarateSendJson() {
		JSONObject result = new JSONObject();
		try {
			result.put("base", new JSONObject(gaBaseFieldModle.toString()));
			result.put("lib", new JSONObject(gaLibModel.toString()));
			result.put("properties", new JSONObject(gaPropertiesModel.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static class Builder {
		private JSONObject baseFieldJson;
		private JSONObject libJson;
		private JSONObject propertiesJson;

		public Builder withBaseFieldJson(JSONObject baseFieldJson) {
			this.baseFieldJson = baseFieldJson;
			return this;
		}

		public Builder withLibJson(JSONObject libJson) {
			this.libJson = libJson;
			return this;
		}

		public Builder withPropertiesJson(JSONObject propertiesJson) {
			this.propertiesJson = propertiesJson;
			return this;
		}

		public GAJsonFromatManager build() {
			return new GAJsonFromatManager(this);
		}
	}
}

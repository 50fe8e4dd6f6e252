/*
 * Holds the three JSONObjects of one log event (base fields, library info and properties), set
 * through a Builder, and turns them into the {base, lib, properties} object that is sent. The
 * Builder keeps references, not copies, so edits made to those objects before generateSendJson
 * appear in the sent JSON.
 */
package com.calrivik.log.manager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条日志的base、lib、properties三部分 以及上报时的json
 */
public class GAJsonFormatManager {

	private final JSONObject gaBaseFieldModel;
	private final JSONObject gaLibModel;
	private final JSONObject gaPropertiesModel;

	private GAJsonFormatManager(Builder builder) {
		gaBaseFieldModel = builder.baseFieldJson;
		gaLibModel = builder.libJson;
		gaPropertiesModel = builder.propertiesJson;
	}

	public JSONObject getGaBaseFieldModel() {
		return gaBaseFieldModel;
	}

	public JSONObject getGaPropertiesModel() {
		return gaPropertiesModel;
	}

	/**
	 * Reads the three parts as they are now, so ids put in later are sent.
	 */
	public JSONObject generateSendJson() {
		JSONObject result = new JSONObject();
		try {
			// Each part is copied by serializing and reparsing it, so later edits to the held
			// objects do not change a result already produced. All three parts must be set,
			// because a null part makes toString throw, and the catch does not handle that.
			result.put("base", new JSONObject(gaBaseFieldModel.toString()));
			result.put("lib", new JSONObject(gaLibModel.toString()));
			result.put("properties", new JSONObject(gaPropertiesModel.toString()));
		} catch (JSONException e) {
			// On a parse error, the parts already put are kept and the remaining ones are missing
			// from the result.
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

		public GAJsonFormatManager build() {
			return new GAJsonFormatManager(this);
		}
	}
}

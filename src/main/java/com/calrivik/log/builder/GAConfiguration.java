/*
 * Holds the analytics setup. A Builder collects the context, the report address and the project,
 * client and game ids through chained with-calls, and build() copies them into an immutable
 * configuration. Neither build nor the constructor checks the values, so any field left unset
 * stays null. The common properties object is the one mutable part: each configuration starts with
 * its own empty JSONObject, which getPropertiesJson hands out for callers to fill.
 */
package com.calrivik.log.builder;

import android.content.Context;

import com.calrivik.log.ebarton.BaseUrl;

import org.json.JSONObject;

/**
 * 创建GA_SDK所需的配置
 */
public class GAConfiguration {

	private final Context context;
	private final BaseUrl baseUrl;
	private final String projectId;
	private final String clientId;
	private final String gameId;
	/**
	 * 配置中的公共属性 默认为空
	 */
	private final JSONObject propertiesJson = new JSONObject();

	/**
	 * Copies the builder's current values, so changing the Builder after build() does not affect
	 * this configuration.
	 */
	private GAConfiguration(Builder builder) {
		context = builder.context;
		baseUrl = builder.baseUrl;
		projectId = builder.projectId;
		clientId = builder.clientId;
		gameId = builder.gameId;
	}

	public Context getContext() {
		return context;
	}

	public BaseUrl getBaseUrl() {
		return baseUrl;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getClientId() {
		return clientId;
	}

	public String getGameId() {
		return gameId;
	}

	/**
	 * Returns the live object, not a copy; properties put into it stay in this configuration.
	 */
	public JSONObject getPropertiesJson() {
		return propertiesJson;
	}

	@Override
	public String toString() {
		// Leaves out the context and the common properties.
		return "GAConfiguration{baseUrl=" + baseUrl + ", projectId=" + projectId
				+ ", clientId=" + clientId + ", gameId=" + gameId + "}";
	}

	public static class Builder {
		private Context context;
		private BaseUrl baseUrl;
		private String projectId;
		private String clientId;
		private String gameId;

		public Builder withContext(Context context) {
			this.context = context;
			return this;
		}

		public Builder withBaseUrl(BaseUrl baseUrl) {
			this.baseUrl = baseUrl;
			return this;
		}

		public Builder withProjectId(String projectId) {
			this.projectId = projectId;
			return this;
		}

		public Builder withClientId(String clientId) {
			this.clientId = clientId;
			return this;
		}

		public Builder withGameId(String gameId) {
			this.gameId = gameId;
			return this;
		}

		/**
		 * Each call creates a new configuration, so one Builder can produce several.
		 */
		public GAConfiguration build() {
			return new GAConfiguration(this);
		}
	}
}

/*
 * Each enqueued event is written to the database, and then all stored events are posted in batches
 * of up to 50. Both steps run on one background daemon thread, so these writes and sends never
 * overlap. A batch is deleted only after the server answers HTTP 200 with a JSON code of 0;
 * anything not confirmed stays stored and goes out on the next enqueue. init must set the address
 * before the first send.
 */
package com.calrivik.log.message;

import android.content.Context;

import com.calrivik.log.adapter.DbAdapter;
import com.calrivik.log.utils.GASDKLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志上报 事件先写入数据库 再批量POST到上报地址 服务器接受后删除
 */
public class AnalyticsMessages {

	private static final int BATCH_SIZE = 50;
	/**
	 * There is one instance per application context; getInstance replaces it when it sees a
	 * different application context.
	 */
	private static AnalyticsMessages sInstance;

	private final Context mContext;
	private final DbAdapter mDbAdapter;
	/**
	 * A single thread runs tasks in submission order, so events are stored in the order they were
	 * enqueued; as a daemon thread, it does not keep the process alive.
	 */
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "GASDK-messages");
		thread.setDaemon(true);
		return thread;
	});
	/**
	 * volatile because init may run on a thread other than the worker that reads this field. It is
	 * null until init is called, and new URL(null) then throws; sendData catches that, so the
	 * events stay stored.
	 */
	private volatile String mBaseUrl;

	private AnalyticsMessages(Context context) {
		mContext = context;
		// The database is named after the package.
		mDbAdapter = DbAdapter.getInstance(context, context.getPackageName());
	}

	public static synchronized AnalyticsMessages getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != appContext) {
			sInstance = new AnalyticsMessages(appContext);
		}
		return sInstance;
	}

	public void init(String baseUrl) {
		mBaseUrl = baseUrl;
	}

	public void enqueueEventMessage(JSONObject event, long maxCacheSize) {
		// The event is serialized on the caller's thread, so later changes to event do not alter
		// what is stored.
		String data = event.toString();
		mWorker.execute(() -> {
			mDbAdapter.addJSON(data, maxCacheSize);
			sendData();
		});
	}

	public void deleteAll() {
		mDbAdapter.deleteAll();
	}

	/**
	 * Sends stored events oldest first. A refused batch stays stored for the next send.
	 */
	private void sendData() {
		// For example, 120 stored events go out as batches of 50, 50 and 20; after that, getData
		// returns an empty list and the loop ends.
		List<String[]> rows = mDbAdapter.getData(BATCH_SIZE);
		while (!rows.isEmpty()) {
			JSONArray batch = new JSONArray();
			try {
				for (String[] row : rows) {
					batch.put(new JSONObject(row[1]));
				}
				if (!post(batch.toString())) {
					return;
				}
			} catch (Exception e) {
				GASDKLog.d("send failed " + e);
				return;
			}
			// Rows come sorted by _id, so the last row holds the highest id in the batch, and
			// deleting through it removes exactly the rows just sent.
			mDbAdapter.cleanupEvents(rows.get(rows.size() - 1)[0]);
			rows = mDbAdapter.getData(BATCH_SIZE);
		}
	}

	private boolean post(String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(mBaseUrl).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			// Any status other than 200 counts as a refusal, and the body is not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					response.write(buffer, 0, n);
				}
			}
			// The body must be a JSON object. A missing code counts as -1 and so as a refusal, and
			// a body that is not JSON throws; sendData treats both as a failed send.
			return new JSONObject(response.toString("UTF-8")).optInt("code", -1) == 0;
		} finally {
			// Runs on every exit, including the exceptions above.
			connection.disconnect();
		}
	}
}

/*
 * Answers search suggestion queries with locations fetched from the location server. query takes
 * the last URI path segment as the search text and runs a blocking HTTP request. It parses the
 * JSON array it gets back and adds one MatrixCursor row per entry. Failures and empty results
 * become a single error row, or an empty cursor when the authority marks TV mode. The server URL
 * and language are read lazily on the first query and cached in fields. The write and type methods
 * do nothing.
 */
package yo.host.ui.location.organizer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import debug.DebugMode;

import x6.Localization;

import network.InternetAccessLock;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.mp.RsError;

import suggestion.SuggestionData;

import app.system.AppLog;
import app.system.RsSystemContext;

import util.HashUtil;

import yo.app.R;
import yo.lib.mp.model.server.LocationServer;
import yo.lib.mp.model.server.YoServer;

public class LocationSuggestionProvider extends ContentProvider {
	private String myServerUrl;
	private String myLanguage;

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		AppLog.info("LocationSuggestionProvider.query()");
		// Both fields are filled together. If the server URL comes back null, this block runs
		// again on the next query.
		if (myServerUrl == null) {
			myServerUrl = YoServer.getLocationServerUrl();
			myLanguage = Localization.toLanguage(Localization.getCurrentLocale());
		}
		String path = uri.getLastPathSegment().toLowerCase(Locale.getDefault());
		// The search framework's "search_suggest_query" segment means no text was typed, so it
		// maps to an empty search string.
		String text = "search_suggest_query".equals(path) ? "" : path;
		// In TV mode, with ".tv" in the authority, both error rows and the "nothing found" row are
		// left out.
		int deviceTvServerMode = uri.getAuthority().indexOf(".tv") != -1 ? 1 : 0;
		// only checks that the text can be encoded, the result is not used
		try {
			URLEncoder.encode(text, "utf-8");
		} catch (UnsupportedEncodingException e) {
			AppLog.error(e);
			return null;
		}
		// SearchManager suggestion column names. Every addRow below supplies values in this exact
		// order.
		String[] cols = new String[]{"_id", "suggest_text_1", "suggest_text_2", "suggest_intent_data", "suggest_icon_1", "suggest_result_card_image", "suggest_content_type"};
		MatrixCursor cursor = new MatrixCursor(cols);
		String serverUrl = myServerUrl;
		if (serverUrl == null) {
			AppLog.warn("serverUrl is null");
			return null;
		}
		// short queries are searched only when the matcher accepts them
		if (!HashUtil.INSTANCE.matches(text) && text.length() <= 2) {
			return cursor;
		}
		String urlString = LocationServer.composeLocationSearchUrl(serverUrl, text, myLanguage, 20, "full_search");
		InputStream in = null;
		ByteArrayOutputStream out = null;
		byte[] bytes = null;
		// Holds the first failure. Each later step runs only while it is still null.
		Exception error = null;
		boolean isNetworkAvailable = false;
		try {
			if (InternetAccessLock.isLocked()) {
				RsError lockError = new RsError("internetAccessLocked", "No connection");
				lockError.setKind("InternetAccessLock");
				error = lockError;
			}
			if (error == null) {
				// isNetworkAvailable is true only after the lock check passed and the platform
				// reports support; it later picks "Network error" over "Network not available".
				isNetworkAvailable = RsSystemContext.get().isPlatformSupported();
				if (!isNetworkAvailable) {
					error = new RsError("noConnection", "No connection");
				}
			}
			if (error == null) {
				AppLog.info("LocationSuggestionProvider.query(): urlString=" + urlString);
				// A new client is built per query. Its 2 s connect and 5 s read/write timeouts
				// turn a stalled server into an IOException within seconds.
				OkHttpClient client = new OkHttpClient.Builder().connectTimeout(2, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).writeTimeout(5, TimeUnit.SECONDS).build();
				Request.Builder builder = new Request.Builder();
				builder.url(urlString);
				Call call = client.newCall(builder.build());
				// Synchronous call that blocks the querying thread. Its IOException is caught
				// below and stored as the error.
				Response response = call.execute();
				if (response == null) {
					AppLog.info("LocationSuggestionProvider.query(): response null!");
					error = new Exception("response null!");
				} else {
					AppLog.info(String.format("LocationSuggestionProvider.query(): response code=%d, success=%b", response.code(), response.isSuccessful()));
					if (response.isSuccessful()) {
						in = new BufferedInputStream(response.body().byteStream());
						out = new ByteArrayOutputStream();
						copy(in, out);
						// The whole body is buffered in memory before it is parsed.
						bytes = out.toByteArray();
						AppLog.info(String.format("LocationSuggestionProvider.query(): response bytes read %d", bytes.length));
					} else {
						error = new RsError("httpError", "Http error " + response.code());
						response.close();
					}
				}
			}
		} catch (IOException e) {
			error = e;
		} finally {
			// Runs even when copy throws, so both streams are closed on every path.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		JSONArray array = null;
		if (error == null) {
			try {
				// Malformed or non-array JSON becomes the error, so it produces the same error row
				// as a network failure.
				array = new JSONArray(new String(bytes, "UTF-8"));
			} catch (Exception e) {
				error = e;
			}
		}
		String subtitle;
		if (error == null) {
			if (array.length() == 0) {
				if (deviceTvServerMode == 1) {
					return cursor;
				}
				String string = Localization.format("Nothing was found for \"{0}\"", text);
				cursor.addRow(new Object[]{"0", string, "", "error", Integer.valueOf(R.drawable.ic_action_about), Integer.valueOf(R.drawable.ic_yowindow_card), "application/mime"});
				return cursor;
			}
			int n = array.length();

			for (int i = 0; i < n; i++) {
				try {
					// A missing geoname_id, name or value throws JSONException. That is logged and
					// stops the loop, and rows already added are kept.
					JSONObject jobj = (JSONObject) array.get(i);
					String geonameId = jobj.getString("geoname_id");
					String nameSuggest = jobj.getString("name");
					if (DebugMode.enabled) {
						nameSuggest += " \"" + geonameId + "\"";
					}
					String value = jobj.getString("value");
					// For example, "Paris, Ile-de-France, France" gives the subtitle
					// "Ile-de-France, France", while "Paris" gives "".
					int commaIndex = value.indexOf(", ");
					if (commaIndex == -1) {
						subtitle = "";
					} else {
						subtitle = value.substring(commaIndex + 2);
					}
					// The geoname id doubles as the row _id.
					cursor.addRow(new Object[]{geonameId, nameSuggest, subtitle, SuggestionData.toIntentData(jobj), Integer.valueOf(R.drawable.ic_empty), Integer.valueOf(R.drawable.ic_yowindow_card), "application/mime"});
				} catch (JSONException e) {
					AppLog.error(e);
					break;
				}
			}
		} else if (deviceTvServerMode == 1) {
			return cursor;
		} else {
			String code = "0";
			// isNetworkAvailable is true only if the lock and platform checks passed, so a later
			// HTTP, IO or parse failure reads as "Network error".
			String message = isNetworkAvailable ? "Network error" : "Network not available";
			cursor.addRow(new Object[]{code, Localization.translate(message), "", "error", Integer.valueOf(R.drawable.ic_action_about), Integer.valueOf(R.drawable.ic_yowindow_card), "application/mime"});
		}
		return cursor;
	}

	private void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 4096-byte chunks until read returns -1. Only the bytes actually read are
		// written each time.
		byte[] buffer = new byte[4096];
		while (true) {
			int bytesRead = in.read(buffer);
			if (bytesRead != -1) {
				out.write(buffer, 0, bytesRead);
			} else {
				return;
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		// The provider only serves queries: getType returns null, and insert, delete and update
		// change nothing.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

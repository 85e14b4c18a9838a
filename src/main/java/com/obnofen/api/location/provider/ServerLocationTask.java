/*
 * Fetches a server location for a known fix off the main thread and passes it to the callback on
 * the main thread. doInBackground parses the response and takes its time from the fix. It also
 * fills from the fix any accuracy, altitude, speed or bearing that came back as zero.
 */
package com.obnofen.api.location.provider;

import android.os.AsyncTask;

import com.obnofen.api.location.CmccLocation;
import com.obnofen.api.requester.request.JsonRequest;
import com.obnofen.api.util.LocationJsonParser;

import org.json.JSONObject;

import com.obnofen.api.http.ParsedResponse;

public class ServerLocationTask extends AsyncTask<Void, Void, CmccLocation> {
	JsonRequest request;
	ServerResultCallback callback;
	CmccLocation baseLocation;

	public ServerLocationTask(JsonRequest localJsonRequest,
			ServerResultCallback callback, CmccLocation baseLocation) {
		this.request = localJsonRequest;
		this.callback = callback;
		this.baseLocation = baseLocation;
	}

	@Override
	protected CmccLocation doInBackground(Void... params) {
		ParsedResponse<JSONObject> localParsedResponse = this.request
				.request();
				CmccLocation localCmccLocation = new CmccLocation();
		// A null base location or a non-200 status returns a fresh, unparsed CmccLocation.
		if (baseLocation != null && localParsedResponse.getStatusCode() == 200) {
			try {
				LocationJsonParser.parseLocation(
						localParsedResponse.getBody(), localCmccLocation);
				if (localCmccLocation.getAccuracy() == 0.0F) {
					localCmccLocation.setAccuracy(baseLocation.getAccuracy());
				}
				if (localCmccLocation.getAltitude() == 0.0D) {
					localCmccLocation.setAltitude(baseLocation.getAltitude());
				}
				if (localCmccLocation.getSpeed() == 0.0F) {
					localCmccLocation.setSpeed(baseLocation.getSpeed());
				}
				if (localCmccLocation.getBearing() == 0.0F) {
					localCmccLocation.setBearing(baseLocation.getBearing());
				}
				localCmccLocation.setTime(baseLocation.getTime());

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return localCmccLocation;
	}

	@Override
	protected void onPostExecute(CmccLocation result) {
		// There is no cancellation check here, so the callback sees every result.
		if (this.callback != null) {
			this.callback.onResult(result);
		}
		super.onPostExecute(result);
	}

	public static abstract interface ServerResultCallback {
		public abstract void onResult(CmccLocation paramCmccLocation);
	}

}

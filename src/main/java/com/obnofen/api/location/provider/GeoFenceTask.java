/*
 * Fetches geofences off the main thread. doInBackground sends the request and, on status 200,
 * parses POI fences into a list; onPostExecute hands that list to the callback unless the task was
 * cancelled.
 */
package com.obnofen.api.location.provider;

import android.os.AsyncTask;

import com.obnofen.api.fence.GeoFence;
import com.obnofen.api.requester.request.JsonRequest;
import com.obnofen.api.util.LocationJsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.obnofen.api.http.ParsedResponse;

public class GeoFenceTask extends AsyncTask<Void, Void, List<GeoFence>>
{

	JsonRequest request;
	FenceLoadCallback callback; 
	
	public GeoFenceTask(JsonRequest request, FenceLoadCallback callback) {
		this.request = request;
		this.callback = callback;
	}

	@Override
	protected List<GeoFence> doInBackground(Void... arg0) {
		List<GeoFence> fences = new ArrayList<GeoFence>();
		ParsedResponse<JSONObject> localParsedResponse1 = request.request();

		// Any other status gives an empty list, and a parse exception gives the fences parsed
		// before it; the result is never null.
		if (localParsedResponse1.getStatusCode() == 200) {
			try {
				LocationJsonParser.parsePoiFences(localParsedResponse1.getBody(),
						fences);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fences;
	}
	
	@Override
	protected void onCancelled(List<GeoFence> result) {
		super.onCancelled(result);
		// Aborts the request still running in the background.
		request.abort();
	}
	
	@Override
	protected void onPostExecute(List<GeoFence> result) {
		super.onPostExecute(result);
		if(!isCancelled() && callback != null)
		{
			callback.onFencesLoaded(result);
		}
	}

	public interface FenceLoadCallback
	{
		public void onFencesLoaded(List<GeoFence> fences);
	}
}

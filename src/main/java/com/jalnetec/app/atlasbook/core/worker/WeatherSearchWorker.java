/*
 * Runs one weather search at a time for a point and relays every callback of the search handler to
 * a caller-supplied SdkRequestListener as a numeric status code plus an optional reply.
 * doWeatherSearch stores the listener, builds the parameters and starts the request. The callbacks
 * then report start, progress, result, completion, error, timeout or cancel. The listener field is
 * shared by all callbacks and is cleared once the current handler finishes, so a later callback
 * from that request is not forwarded.
 */
package com.jalnetec.app.atlasbook.core.worker;

import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.WeatherSearchReply;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.pal.IPAL;
import com.jalnetec.nb.search.weather.WeatherSearchHandler;
import com.jalnetec.nb.search.weather.WeatherSearchInformation;
import com.jalnetec.nb.search.weather.WeatherSearchListener;
import com.jalnetec.nb.search.weather.WeatherSearchParameters;
import com.jalnetec.pal.android.PALImpl;

public class WeatherSearchWorker extends AbsCacheFeeder implements
		WeatherSearchListener {

	/**
	 * Handler of the most recent doWeatherSearch call; callbacks compare against it so only the
	 * current request can clear the listener.
	 */
	WeatherSearchHandler weatherSearchHandler;

	private SdkRequestListener listener;

	/**
	 * Set by onRequestProgress and reset by each new search. onRequestComplete clears the listener
	 * only when it is true, so a completion with no progress report before it keeps the listener.
	 * Volatile, so the write is visible to whichever thread delivers the next callback.
	 */
	private volatile boolean canDelListener;

	private IPAL pal;

	public WeatherSearchWorker(IPAL pal) {
		this.pal = pal;
	}

	public void doWeatherSearch(double snaLat, double snaLon,
			SdkRequestListener listener) {
		this.listener = listener;
		canDelListener = false;
		GPSPoint searchPoint = new GPSPoint(snaLat, snaLon);
		// The pal passed to the constructor must be a PALImpl, or this cast throws
		// ClassCastException.
		weatherSearchHandler = WeatherSearchHandler.getHandler(this,
				((PALImpl) pal).getNBContext());
		WeatherSearchParameters ws = new WeatherSearchParameters(searchPoint);
		// Cached weather search: fixed forecast days, proximity match and result style
		if (getSearchType() == 24) {
			ws.setSearchSource((byte) 1);
			ws.setForecastDays(4);
			ws.getSearchFilter().addSearchPair(
					new Pair("proxmatch", "1"));
			ws.getSearchFilter().setResultStyle("carousel-lite");
			ws.getSearchFilter().setSearchSource((byte) 1);

		}
		weatherSearchHandler.startRequest(ws);
	}

	@Override
	public void onWeatherSearch(WeatherSearchInformation weatherSearchResult,
			WeatherSearchHandler wHandler) {
		Nimlog.i(this, "On WeatherSearch");
		WeatherSearchReply reply = new WeatherSearchReply(weatherSearchResult);
		// The inherited packageReply runs before the listener sees the reply, and it still runs
		// when no listener is set.
		packageReply(reply);
		if (listener != null) {
			listener.requstStatusChanged(6, 0, reply);
		}
	}

	@Override
	public void onRequestCancelled(NBHandler handler) {
		Nimlog.i(this, "On Request cancelled");
		if (listener != null) {
			listener.requstStatusChanged(0, 0, null);
		}
		if (handler == weatherSearchHandler)
			listener = null;
	}

	@Override
	public void onRequestComplete(NBHandler handler) {
		Nimlog.i(this, "On Req complete");
		if (listener != null) {
			listener.requstStatusChanged(1, 0, null);
		}
		if (canDelListener && handler == weatherSearchHandler)
			listener = null;
	}

	@Override
	public void onRequestError(NBException exception, NBHandler handler) {
		Nimlog.i(this, "On Req error");
		NimExceptionReply errorReply = new NimExceptionReply(exception);
		if (listener != null) {
			listener.requstStatusChanged(3, 0, errorReply);
		}
		// Error, timeout and cancel of the current request drop the listener, so any later
		// callback for this request is not forwarded.
		if (handler == weatherSearchHandler)
			listener = null;
	}

	@Override
	public void onRequestProgress(int percentage, NBHandler handler) {
		Nimlog.i(this, "percentage " + percentage);

		if (listener != null) {
			listener.requstStatusChanged(2,
					percentage, null);
		}

		canDelListener = true;
	}

	@Override
	public void onRequestStart(NBHandler handler) {
		Nimlog.i(this, "On Req Start");
		if (listener != null) {
			listener.requstStatusChanged(4, 0, null);
		}
	}

	@Override
	public void onRequestTimedOut(NBHandler handler) {
		Nimlog.i(this, "On Req time out");
		if (listener != null) {
			listener.requstStatusChanged(5, 0, null);
		}
		if (handler == weatherSearchHandler)
			listener = null;
	}

}

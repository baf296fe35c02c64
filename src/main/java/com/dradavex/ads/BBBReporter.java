package com.dradavex.ads;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one report per ad url, from the event that made it to the network that filled it, and logs
 * it whole once it is finalized.
 */
public class BBBReporter {
	private static final Map<String, BBBReporter> mReporters = new HashMap<String, BBBReporter>();

	private final String mName;
	private final Map<String, Report> mReports = new HashMap<String, Report>();

	private static class Report {
		final String event;
		final List<String> attempted = new ArrayList<String>();

		Report(String event) {
			this.event = event;
		}
	}

	private BBBReporter(String name) {
		mName = name;
	}

	public static synchronized BBBReporter getReporter(String name) {
		BBBReporter reporter = mReporters.get(name);
		if (reporter == null) {
			reporter = new BBBReporter(name);
			mReporters.put(name, reporter);
		}
		return reporter;
	}

	public synchronized void createReport(String event, String url) {
		mReports.put(url, new Report(event));
	}

	public synchronized void addAttemptedNetwork(String url, String network) {
		Report report = mReports.get(url);
		if (report == null) {
			Log.d(mName, "No report for " + url);
		} else {
			report.attempted.add(network);
		}
	}

	// network is the one that filled the ad, or null when none did
	public synchronized void finalizeReport(String url, String network) {
		Report report = mReports.remove(url);
		if (report == null) {
			Log.d(mName, "No report for " + url);
		} else {
			Log.d(mName, "Report " + report.event + " " + url + " attempted " + report.attempted
					+ " filled by " + (network == null ? "none" : network));
		}
	}
}

package com.zalmefen.connect.gamification.controller.gtm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalmefen.hcvmentertainer.AppClass;

/**
 * Campaign receiver that first hands the intent to the Analytics campaign receiver, then reports
 * the intent's data URI itself.
 */
public class CustomGoogleCampaignReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// Google Analytics 8.4.0, the only served one, does not link against the newer Play services
		// the app is built with: where it can't start, the campaign goes no further.
		try {
			// Let the campaign tracking receiver process the intent

			new CampaignTrackingReceiver().onReceive(context, intent);

			// handle the intent

			if(intent!=null && intent.getData()!=null) {
				Tracker mTracker = GoogleAnalytics.getInstance(AppClass.getAppContext()).newTracker("");
				mTracker.setScreenName("homescreen");
				Uri data = intent.getData();
				// setCampaignParamsFromUrl reads the campaign (utm_*) parameters from the URI string,
				// and they are sent on a screen view named "homescreen".
				mTracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(String.valueOf(data)).build());
			}
		} catch (LinkageError e) {
			e.printStackTrace();
		}
	}

}

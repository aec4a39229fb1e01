/*
 * Takes a RecentReviewsActivity but keeps no reference to it, and its onItemClick body is empty,
 * so a tapped list item has no effect.
 */
package com.zalmefen.connect.gamification.activity;

import android.view.View;
import android.widget.AdapterView;

class ReviewItemClickListener implements
		AdapterView.OnItemClickListener

{
	ReviewItemClickListener(RecentReviewsActivity recentActivity) {

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)

	{

	}

}

package com.zalmefen.connect.gamification.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.data.lookup.ApiUrls;

/**
 * The outlet's recent reviews (extra "id", the outlet's review place id), from the reviews
 * address that ApiUrls.getTripAdvisorReviewsUrl names: each review's title and text in a list.
 */
public class RecentReviewsActivity extends AppCompatActivity {

    private final List<String> reviews = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_reviews);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        emptyText = findViewById(R.id.tv_reviews_empty);
        ListView list = findViewById(R.id.listview_reviews);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, reviews);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ReviewItemClickListener(this));
        loadReviews(getIntent().getStringExtra("id"));
    }

    private void loadReviews(String placeId) {
        AppClass.getPlainQueue().add(new JsonObjectRequest(ApiUrls.getTripAdvisorReviewsUrl(placeId), null,
                response -> showReviews(response.optJSONArray("data")),
                error -> showReviews(null)));
    }

    private void showReviews(JSONArray data) {
        reviews.clear();
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject review = data.optJSONObject(i);
            if (review != null) {
                reviews.add(review.optString("title") + "\n" + review.optString("text"));
            }
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(reviews.isEmpty() ? View.VISIBLE : View.GONE);
    }
}

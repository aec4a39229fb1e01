/*
 * Shows an outlet's recent reviews, taking the outlet's place id from the extra "id". It GETs JSON
 * from the address ApiUrls.getTripAdvisorReviewsUrl builds and reads its "data" array. Each object
 * in the array becomes one "title\ntext" string in the list that backs the ArrayAdapter. A failed
 * request takes the same path as an empty reply, so either way the empty text shows. Item taps go
 * to ReviewItemClickListener.
 */
package com.zalmefen.connect.gamification.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmefen.hcvmentertainer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import analytics.ApiClient;
import app.data.lookup.ApiUrls;

/**
 * The outlet's recent reviews (extra "id", the outlet's review place id), from the reviews
 * address that ApiUrls.getTripAdvisorReviewsUrl names: each review's title and text in a list.
 */
public class RecentReviewsActivity extends AppCompatActivity {

    /**
     * The adapter's backing list; showReviews clears and refills it in place, so the adapter sees
     * new rows after notifyDataSetChanged.
     */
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
        // The error callback passes null, which showReviews treats as no reviews.
        ApiClient.enqueueJsonGet(this, JsonObject.class, ApiUrls.getTripAdvisorReviewsUrl(placeId), new HashMap<>(),
                response -> showReviews(((JsonObject) response).getAsJsonArray("data")),
                error -> showReviews(null));
    }

    private void showReviews(JsonArray data) {
        reviews.clear();
        // A null array skips the loop entirely, leaving the list empty.
        for (int i = 0; data != null && i < data.size(); i++) {
            JsonElement review = data.get(i);
            // Elements that are not JSON objects, such as strings or nulls, are skipped rather
            // than shown.
            if (review.isJsonObject()) {
                JsonObject fields = review.getAsJsonObject();
                reviews.add(text(fields, "title") + "\n" + text(fields, "text"));
            }
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(reviews.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static String text(JsonObject review, String field) {
        // A missing or JSON-null field yields "", so a review with only text reads "\ntext".
        return review.has(field) && !review.get(field).isJsonNull() ? review.get(field).getAsString() : "";
    }
}

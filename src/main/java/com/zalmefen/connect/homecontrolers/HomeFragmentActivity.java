package com.zalmefen.connect.homecontrolers;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The signed-in home screen. Shortest form for now: the home screen issue fills it in.
 */
public class HomeFragmentActivity extends AppCompatActivity {
}

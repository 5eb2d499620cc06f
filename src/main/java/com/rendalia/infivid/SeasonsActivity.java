package com.rendalia.infivid;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Seasons screen, opened from a series row. It shows the series it was opened for.
 */
public class SeasonsActivity extends AppCompatActivity {
	
	private TextView txtseriesname;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.seasons);
		txtseriesname = findViewById(R.id.txtseriesname);
		txtseriesname.setText(getIntent().getStringExtra("seriesname"));
	}
}

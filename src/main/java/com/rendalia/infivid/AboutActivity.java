package com.rendalia.infivid;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * About screen. It shows the installed version and, when MainActivity passes a newer one in "ver",
 * that this version is available.
 */
public class AboutActivity extends AppCompatActivity {
	
	private TextView txtversion;
	private TextView txtlatest;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.about);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		txtversion = findViewById(R.id.txtversion);
		txtlatest = findViewById(R.id.txtlatest);
	}
	
	private void initializeLogic() {
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo("com.rendalia.infivid", PackageManager.GET_ACTIVITIES);
			txtversion.setText("Version ".concat(pInfo.versionName));
		} catch (Exception e) {
			SketchwareUtil.showMessage(getApplicationContext(), e.toString());
		}
		// "ver" is empty when no update is known.
		if (getIntent().getStringExtra("ver").equals("")) {
			txtlatest.setVisibility(View.GONE);
		}
		else {
			txtlatest.setText("Latest Version ".concat(getIntent().getStringExtra("ver")).concat(" is available"));
		}
	}
}

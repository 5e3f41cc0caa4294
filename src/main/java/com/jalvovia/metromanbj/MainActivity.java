package com.jalvovia.metromanbj;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvovia.metromanbj.data.AdBanner;
import com.jalvovia.metromanbj.data.AppSettings;
import com.jalvovia.metromanbj.data.AppState;
import com.jalvovia.metromanbj.data.DataFiles;
import com.jalvovia.metromanbj.data.UpdateChecker;
import com.jalvovia.metromanbj.fragment.MainFragment;

import app.util.AppContext;

import screen.ScreenFragment;

/**
 * The launcher: runs the start-up in the order its data needs, then hosts MainFragment.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.init(getApplicationContext());
        // These steps sit outside the savedInstanceState check, so they run again on every
        // re-creation, rotation included.
        AppSettings.loadAll();
        DataFiles.initData();
        AppState.reloadAll();
        UpdateChecker.init();
        AdBanner.initAds();
        // After a re-creation the fragment manager restores MainFragment itself. Adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, MainFragment.newInstance()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The shown screen's back hook goes first; when nothing takes the key the app leaves.
        if (!ScreenFragment.dispatchBack(getSupportFragmentManager())) {
            super.onBackPressed();
        }
    }
}

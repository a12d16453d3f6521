/*
 * Presents a banner screen with two buttons, both handled by onClick. No thanks clears
 * FileListActivity.isWindowsBannerVisible and closes the screen. Try it records an event, starts a
 * SendWindowsAdEmailTask with the user's email and clears the same flag, but leaves the screen
 * open.
 */
package com.melrilix.glovius;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melrilix.cloud.SendWindowsAdEmailTask;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.UserCredentials;

public class WindowsAdBannerActivity extends AppCompatActivity implements View.OnClickListener {
    Button tryItButton, noThanksButton;
    TextView mTitle;
    Toolbar wbToolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_windows_ad_banner);
        wbToolbar = (Toolbar) findViewById(R.id.banner_toolbar);
        mTitle = (TextView) wbToolbar.findViewById(R.id.toolbar_title);
        tryItButton = (Button) findViewById(R.id.try_it_button);
        noThanksButton = (Button) findViewById(R.id.no_thanks_button);

        noThanksButton.setOnClickListener(this);
        tryItButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both branches set the shared static flag to false, which FileListActivity reads; only
        // the no thanks branch calls finish.
        switch (v.getId()) {
            case R.id.no_thanks_button:
                FileListActivity.isWindowsBannerVisible = false;
                finish();
                break;
            case R.id.try_it_button:
                EventTracker.SendCustomAction("View_WindowsAdBanner");
                // The email comes from a new UserCredentials instance and is the task's single
                // parameter.
                new SendWindowsAdEmailTask(this).execute(new String[]{new UserCredentials().getEmail()});
                FileListActivity.isWindowsBannerVisible = false;
                break;
        }

    }

}

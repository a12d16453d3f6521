/*
 * Shows a share screen for the file currently open in ViewerActivity, reading its static fileId,
 * storeFileName, fileName and fileType fields. onCreate sets up the toolbar, loads a thumbnail
 * preview and the file name, and binds the two text fields. When the share action is picked,
 * onOptionsItemSelected runs validate on the email field and trims a trailing comma. If the
 * network is up it starts a ShareFileTask with the comment, the email list and the file's name and
 * id; otherwise it shows a toast.
 */
package com.melrilix.glovius;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.melrilix.cloud.ShareFileTask;
import com.melrilix.utils.ImageUtils;
import com.melrilix.utils.InternetTasksUtils;
import com.melrilix.utils.LocalFolder;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ShareActivity extends AppCompatActivity
{
    Toolbar toolbar;
    ImageView previewImage;
    TextView title;
    EditText listOfEmails, optionalComment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Portrait is locked only when the portrait_only resource is true, so the choice can
        // differ by device configuration.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        toolbar = (Toolbar) findViewById(R.id.share_app_bar);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.share));
        toolbar.setTitleTextColor(Color.WHITE);
        // The back arrow drawable is tinted white so it matches the white title set on the toolbar
        // just above.
        Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        previewImage = (ImageView) findViewById(R.id.previewImg);
        String thumbnailImgPath = null;

        // Dropbox files keep thumbnails in their own folder, and their store name has its slashes
        // stripped, so "/a/b" becomes "ab.png". Other files use storeFileName plus ".png",
        // unchanged, in the local thumbnail folder.
        if (ViewerActivity.fileId.contains("Dropbox")) {
            String imgFolder = LocalFolder.getDropboxThumbnailImgFolder();
            String imgName = ViewerActivity.storeFileName.replace("/", "") + ".png";
            thumbnailImgPath = imgFolder + "/" + imgName;
        } else {
            LocalFolder localFolder = new LocalFolder();
            String thumbnailFolder = localFolder.getThumbnailImgFolder();
            String imgName = ViewerActivity.storeFileName + ".png";
            thumbnailImgPath = thumbnailFolder + "/" + imgName;
        }

        // When no thumbnail is on disk, the notification icon is shown instead; an existing one is
        // decoded sampled to about 100 by 100.
        File f = new File(thumbnailImgPath);
        if (f.exists()) {
            previewImage.setImageBitmap(ImageUtils.decodeSampledBitmapFromResource(thumbnailImgPath, 100, 100));
        } else {
            previewImage.setImageResource(R.drawable.ic_notification_icon);
        }

        title = (TextView) findViewById(R.id.name);
        title.setText(ViewerActivity.fileName);

        listOfEmails = (EditText) findViewById(R.id.list_of_emails);
        optionalComment = (EditText) findViewById(R.id.comment_optional);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.action_share: {
                // validate has already rejected empty text, so the input holds at least one
                // character when its last one is read below.
                if(validate(listOfEmails)) {
                    String listofEmails = listOfEmails.getText().toString();

                    // Drop a trailing separator
                    char lastChar = listofEmails.charAt(listofEmails.length()-1);
                    if( lastChar == ',') {
                        listofEmails = listofEmails.substring(0, listofEmails.length() - 1);
                    }

                    if (InternetTasksUtils.isNetworkAvailable()) {
                        // The file name and id are the task's parameters, with a third null entry;
                        // the comment may be an empty string.
                        new ShareFileTask(getActivity(), optionalComment.getText().toString(), listofEmails, ViewerActivity.fileType)
                                .execute(new String[]{ViewerActivity.fileName, ViewerActivity.fileId, null});
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.plscheckinternet),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }

        // Both cases fall through to the superclass, whose result is what gets returned.
        return super.onOptionsItemSelected(item);
    }

    private boolean validate(EditText editText) {

        String content = editText.getText().toString();
        List<String> emailsList = Arrays.asList(content.split(","));

        // Empty text is tested after the split, so for it the loop never runs.
        if(content.isEmpty()) {
            listOfEmails.requestFocus();
            listOfEmails.setError("Please enter atleast one email");
            return false;
        } else {
            for (int i = 0; i < emailsList.size(); i++) {
                if (!InternetTasksUtils.validate(emailsList.get(i))) {
                    listOfEmails.requestFocus();
                    listOfEmails.setError("Please enter valid email");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns this activity, so the calls above get a context and its resources through one
     * accessor.
     */
    public Activity getActivity() {
        return this;
    }
}

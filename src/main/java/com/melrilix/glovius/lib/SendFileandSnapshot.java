package com.melrilix.glovius.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.geometric.glovius.R;
import com.melrilix.utils.ViewerClientHolder;

import java.io.File;
import java.util.ArrayList;

public class SendFileandSnapshot {
	public void send(String filePath, String imagePath, String title, String toEmail) {
		Activity activity = ViewerClientHolder.getClient().getActivity();
		String emailHtmlBody = getEmailBodyString();
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("application/octet-stream");
		// Only the last type set stays on the intent, so the chooser is offered text/html.
		emailIntent.setType("text/html");
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailHtmlBody));

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// Order matters: the model file is attached first and the image second.
		CharSequence paths[] = new CharSequence[] { filePath, imagePath };
		if (Build.VERSION.SDK_INT >= 24) {
			// file:// URIs cannot be shared from API 24 on, so go through the FileProvider
			for (int loop = 0; loop < 2; loop++) {
				try {
					String pathLocal = paths[loop].toString();
					pathLocal = pathLocal.replace("file://", "");
					File fileToSendFromGlovius = new File(pathLocal);
					Uri fromPathWithFileProvider = FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority),
							fileToSendFromGlovius);
					uris.add(fromPathWithFileProvider);
				} catch (Exception e) {
					Toast.makeText(activity, "Sorry, No sending mechanism configured.", Toast.LENGTH_SHORT).show();
					// After a failure the loop stops, but the chooser below still opens with the
					// URIs gathered so far, possibly none.
					break;
				}
			}
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			try {
				// Any exception from launching the chooser is reported with the same toast.
				activity.startActivity(Intent.createChooser(emailIntent, "Send email"));
			} catch (Exception e) {
				Toast.makeText(activity, "Sorry, No sending mechanism configured.", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			for (int loop = 0; loop < 2; loop++) {
				String pathLocal = paths[loop].toString();
				Uri uri = Uri.parse(pathLocal);
				uris.add(uri);
			}
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			try {
				activity.startActivity(Intent.createChooser(emailIntent, "Send email"));
			} catch (Exception e) {
				Toast.makeText(activity, "Sorry, No sending mechanism configured.", Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

	public String getEmailBodyString() {
		// Html.fromHtml in send turns this markup into styled text with clickable store links.
		String htmlString = "<html>\n<body>\n\n" +
				"<p>Open with the free Glovius Viewer available on both <a href=\"https://itunes.apple.com/in/app/glovius-3d-cad-viewer/id434823171?mt=8\">iOS</a> and <a href=\"https://play.google.com/store/apps/details?id=com.melrilix.glovius\">Android</a></p>\n\n" +
				"</body>\n</html>";

		return htmlString;
	}
}

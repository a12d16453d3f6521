/*
 * Shares a single file through a chooser, using the caller's MIME type, the title as subject and
 * the same fixed HTML body as SendFileandSnapshot.
 */
package com.melrilix.glovius.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.widget.Toast;

import com.melrilix.utils.ViewerClientHolder;

public class SendSnapshot {
	public void send(String path, String mimeType, String title, String toEmail) {
		Activity activity = ViewerClientHolder.getClient().getActivity();
		String emailHtmlBody = getEmailBodyString();
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType(mimeType);
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailHtmlBody));

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The path is parsed as given, with no FileProvider step, so it must already be a URI
		// string. A bare path such as /x/a.png parses to a URI with no scheme.
		Uri u = Uri.parse(path);
		emailIntent.putExtra(Intent.EXTRA_STREAM, u);
		try {
			activity.startActivity(Intent.createChooser(emailIntent, "Send File"));
		} catch (Exception e1) {
			// Any launch failure ends here with a toast; the caller is not told.
			Toast.makeText(activity, "Sorry, No sending mechanism configured.", Toast.LENGTH_SHORT).show();
		}
	}

	public String getEmailBodyString() {
		String htmlString = "<html>\n<body>\n\n" ;
		htmlString +=
				"<p>Open with the free Glovius Viewer available on both <a href=\"https://itunes.apple.com/in/app/glovius-3d-cad-viewer/id434823171?mt=8\">iOS</a> and <a href=\"https://play.google.com/store/apps/details?id=com.melrilix.glovius\">Android</a></p>\n\n" +
				"</body>\n</html>";

		return htmlString;
	}
}

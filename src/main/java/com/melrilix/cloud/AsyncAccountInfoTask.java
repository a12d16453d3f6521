/*
 * Fetches account info in the background behind a non-cancelable spinner dialog, then routes the
 * UI by the plan status that AsyncAccountInfo stored in UserCredentials. The activity comes from
 * the client registered in FileListClientHolder when the task is constructed, so a client has to
 * be registered first. A reply equal to the SSL-exception string only shows an update-app toast. A
 * non-null reply switches to the file list, refreshes navigation, or logs out a deleted account. A
 * null reply shows an error toast and then routes, with small differences, by the status stored
 * earlier.
 */
package com.melrilix.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.geometric.glovius.R;
import com.melrilix.glovius.lib.UnRegisterDeviceFromNotificationHubTask;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.LocalFolder;
import com.melrilix.utils.UserCredentials;

public class AsyncAccountInfoTask extends AsyncTask<String, Void, String> {

	/**
	 * Field initializers run when the task is constructed, on the constructing thread; the
	 * ProgressDialog below needs this activity as its context.
	 */
	Activity activity = FileListClientHolder.getClient().getActivity();
	private ProgressDialog progressDialog = new ProgressDialog(activity);

	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Please wait...");
		progressDialog.show();
		progressDialog.setProgressStyle(R.style.dialog_style);
		// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
		progressDialog.setCancelable(false);

	}

	@Override
	protected String doInBackground(String... args) {

		String name = args[0];
		String key = args[1];
		AsyncAccountInfo account = new AsyncAccountInfo();
		String result = account.GetAccountInfo(name, key, this);

		return result;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		UserCredentials uc = new UserCredentials();

		// A reply equal to the sslexception resource string is treated as a signal rather than
		// JSON: only the update toast is shown, and no routing happens.
		if (result != null && result.equals(activity.getString(R.string.sslexception))) 
		{
			Toast.makeText(activity,activity.getResources().getString(R.string.updateapp),
					Toast.LENGTH_SHORT).show();
		} 
		else 
		{
			if (result != null)
			{
				// getStatus must not return null here, because a switch on a null String throws
				// NullPointerException.
				String status = uc.getStatus();
				switch (status) {
				// Active accounts go to the file list and navigation without the banner.
				case "active":
					FileListClientHolder
							.getClient()
							.switchFragments(
									activity.getString(R.string.gloviusfilelistfragment));
					FileListClientHolder.getClient().updateUI(
							activity.getString(R.string.navigationview), null);
					break;

				// Deleted accounts have their local data cleared and their stored login removed
				// before the client is reset with the logout string.
				case "deleted":
					LocalFolder l = new LocalFolder();
					l.clearData();
					UserCredentials u = new UserCredentials();
					u.logout();
					FileListClientHolder.getClient().resetData(
							activity.getResources().getString(R.string.logout));
					break;

				// The default case runs only for statuses that match no label, wherever it sits in
				// the switch; it shows the banner only when the client's own credentials report a
				// status other than "active".
				default:

					FileListClientHolder
							.getClient()
							.switchFragments(
									activity.getString(R.string.gloviusfilelistfragment));
					FileListClientHolder.getClient().updateUI(
							activity.getString(R.string.navigationview), null);
					if (!FileListClientHolder.getClient()
							.getCredentials().getStatus().equals("active"))
						FileListClientHolder.getClient().showWindowsAdBanner(
								"my_first_time_login");
					break;
					
				// The trialing, trialended and suspended cases all show the file list, navigation
				// and the banner.
				case "trialing":

					FileListClientHolder
							.getClient()
							.switchFragments(
									activity.getString(R.string.gloviusfilelistfragment));
					FileListClientHolder.getClient().updateUI(
							activity.getString(R.string.navigationview), null);
					FileListClientHolder.getClient().showWindowsAdBanner(
							"my_first_time_login");

					break;

				case "trialended":

					FileListClientHolder
							.getClient()
							.switchFragments(
									activity.getString(R.string.gloviusfilelistfragment));
					FileListClientHolder.getClient().updateUI(
							activity.getString(R.string.navigationview), null);
					FileListClientHolder.getClient().showWindowsAdBanner(
							"my_first_time_login");
					break;

				case "suspended":

					FileListClientHolder
							.getClient()
							.switchFragments(
									activity.getString(R.string.gloviusfilelistfragment));
					FileListClientHolder.getClient().updateUI(
							activity.getString(R.string.navigationview), null);
					FileListClientHolder.getClient().showWindowsAdBanner(
							"my_first_time_login");

					break;
				}

				// Checked after the switch, so an "Invalidplan" reply is first routed by status,
				// then triggers unregistering the device from notifications.
				if (result.equalsIgnoreCase("Invalidplan")) 
				{
					UnRegisterDeviceFromNotificationHubTask deviceUnRegTask = new UnRegisterDeviceFromNotificationHubTask();
					deviceUnRegTask.execute();
				}

			}
			else 
			{
				// A null reply means nothing was read, and AsyncAccountInfo stores no status in
				// that case, so the routing below uses the status stored by an earlier run.
				Toast.makeText(FileListClientHolder.getClient().getActivity(),
						FileListClientHolder.getClient().getActivity().getResources()
								.getString(R.string.errorinretrievingaccountinfo),
						Toast.LENGTH_SHORT).show();

				String status = uc.getStatus();
				switch (status) {
				// Unlike the non-null branch, the active case here also shows the banner.
				case "active":
					FileListClientHolder
							.getClient()
							.switchFragments(
									activity.getString(R.string.gloviusfilelistfragment));
					FileListClientHolder.getClient().updateUI(
							activity.getString(R.string.navigationview), null);
					FileListClientHolder.getClient().showWindowsAdBanner(
							"my_first_time_login");
					break;

				case "deleted":
					LocalFolder l = new LocalFolder();
					l.clearData();
					UserCredentials u = new UserCredentials();
					u.logout();
					FileListClientHolder.getClient().resetData(
							activity.getResources().getString(R.string.logout));
					break;

				default:

					FileListClientHolder
							.getClient()
							.switchFragments(
									activity.getString(R.string.gloviusfilelistfragment));
					FileListClientHolder.getClient().updateUI(
							activity.getString(R.string.navigationview), null);
					FileListClientHolder.getClient().showWindowsAdBanner(
							"my_first_time_login");
					break;
					
				case "trialing":

					FileListClientHolder
							.getClient()
							.switchFragments(
									activity.getString(R.string.gloviusfilelistfragment));
					FileListClientHolder.getClient().updateUI(
							activity.getString(R.string.navigationview), null);
					FileListClientHolder.getClient().showWindowsAdBanner(
							"my_first_time_login");

					break;

				case "trialended":

					FileListClientHolder
							.getClient()
							.switchFragments(
									activity.getString(R.string.gloviusfilelistfragment));
					FileListClientHolder.getClient().updateUI(
							activity.getString(R.string.navigationview), null);
					FileListClientHolder.getClient().showWindowsAdBanner(
							"my_first_time_login");
					break;

				// In this branch a suspended account only gets its navigation refreshed and no
				// switch to the file list.
				case "suspended":

					FileListClientHolder.getClient().updateUI(
							activity.getString(R.string.navigationview), null);

					break;
				}
			}
		}

		// Reached on every path, the update-app reply included.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}

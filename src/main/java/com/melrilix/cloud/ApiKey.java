/*
 * Holds the server root and the app credentials sent with every request, and builds each endpoint
 * URL by appending a fixed relative path to the root. Callers create a new instance per request,
 * so the root is read from the system property at each construction.
 */
package com.melrilix.cloud;

public class ApiKey
{
	private final String rootUrl;
	/**
	 * Sent as the "name" and "key" parameters on each request built in this package.
	 */
	public final String apiId, apiKey;
	
	public ApiKey()
	{
		// Each endpoint appends a relative path to this root, so the root keeps its trailing slash
		// and the paths start without one.
		// The system property "cloud.root" points the app at another server, such as the
		// replacement server on this machine (http://127.0.0.1:PORT/).
		rootUrl = System.getProperty("cloud.root", "https://cloud.viewer.example/");
		apiId = "YOUR_API_ID";
		apiKey = "YOUR_API_KEY";
	}
	
	/**
	 * Returns the bare root, which the request classes pass to InetAddress.getByName before
	 * building their client.
	 */
	public String rootURL()
	{
		return rootUrl;
	}
	
	/**
	 * Path prefixes mix "Api/" and "api/"; each one is sent exactly as written.
	 */
	public String loginURL()
	{
		return rootUrl + "Api/Login";
	}
	
	public String Logout()
	{
		return rootUrl + "Api/Logout";
	}
	
	/**
	 * Used by both AccountInfo.GetAccountInfo and AsyncAccountInfo.GetAccountInfo, whose replies
	 * are parsed for "plan", "limit" and "size" objects.
	 */
	public String getAccountInfo()
	{
		return rootUrl + "Api/AccountInfo";
	}
	
	/**
	 * GetAccountLimits and GetUserPlan in both account classes post here, so the limit query and
	 * the plan query share this path.
	 */
	public String getAccountLimits()
	{
		return rootUrl + "Api/AccountLimits";
	}
	
	public String fileListURL()
	{
		return rootUrl + "Api/FileList";
	}
	
	public String sharedFileListURL()
	{
		return rootUrl + "api/SharedFileList";
	}
	
	public String downloadFileURL()
	{
		return rootUrl + "Api/DownloadGlv2";
	}
	
	public String downloadImage()
	{
		return rootUrl + "Api/DownloadImage";
	}
	
	public String updateAnalyze()
	{
		return rootUrl + "api/UpdateAnalyze";
	}
	
	public String createAccount()
	{
		return rootUrl + "api/CreateAccount";
	}
	
	public String linkDropbox()
	{
		return rootUrl + "api/linkdropbox";
	}
	
	public String uploadGloviusFile()
	{
		return rootUrl + "api/Upload";
	}
	
	public String uploadFile()
	{
		return rootUrl + "api/UploadInput";
	}
	
	public String downloadExportOptions()
	{
		return rootUrl + "api/DownloadJob";
	}
	
	public String shareFile()
	{
		return rootUrl + "api/Share";
	}
	
	public String commentSync()
	{
		return rootUrl + "Api/CommentSync";
	}
	
	public String deleteSharedFile()
	{
		return rootUrl + "api/RemoveShared";
	}
	
	public String deleteFile()
	{
		return rootUrl + "api/deleteFile";
	}
	
	public String deleteComment()
	{
		return rootUrl + "api/deleteComment";
	}
	
	public String translate()
	{
		return rootUrl + "api/translate";
	}
	
	public String thirdpartyLogin()
	{
		return rootUrl + "api/thirdpartyLogin";
	}
	
	public String dbxLoginURL()
	{
		return rootUrl + "api/DropboxLogin";
	}
	
	public String downloadDropboxFileList()
	{
		return rootUrl + "api/GetFileList";
	}
	
	public String cancelPlan()
	{
		return rootUrl + "api/CancelPlan";
	}
	
	public String assignPlan()
	{
		return rootUrl + "api/assignPlan";
	}
	
	/**
	 * This is the one endpoint with a version segment between the prefix and its name.
	 */
	public String installedDevice()
	{
		return rootUrl + "Api/v1/InstalledDevice";
	}
	
	public String activateWindowsCampaignMail()
	{
		return rootUrl + "api/WindowsTrial";
	}
	
	public String resetDeviceNotifications()
	{
		return rootUrl + "api/ResetDeviceNotifcation";
	}
}

/*
 * Background task that hands its first File argument, with the job id given at construction, to
 * AnalyzeDataUpdate.analyzeUpdate and delivers the server's reply as its result.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;

import java.io.File;

public class AnalyzeDataUpdateTask extends  AsyncTask<File, Integer, String> 
{
	String jobid, filePath;
	
	public AnalyzeDataUpdateTask(String filepath, final String jobid)
	{
		this.filePath = filepath;
		this.jobid = jobid;
	}
	
	@Override
	protected String doInBackground(File... args) 
	{	
		File file = args[0];
		String filename = args[0].getName();
		AnalyzeDataUpdate analyzedataupdate = new AnalyzeDataUpdate();
		String uploadresult = analyzedataupdate.analyzeUpdate(file, filename, jobid, this);

		return uploadresult;

	}
	
}

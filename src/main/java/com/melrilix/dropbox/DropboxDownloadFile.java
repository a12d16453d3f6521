/*
 * Downloads a converted job file through the REST file client, using the user's email, user id and
 * job id. The content is saved as fileName under the Dropbox folder. Returns true only when
 * content came back non-null and saving did not throw; any exception gives false.
 */
package com.melrilix.dropbox;

import com.melrilix.cloud.ApiKey;
import com.melrilix.cloud.RestFileClient;
import com.melrilix.utils.FileSaver;
import com.melrilix.utils.LocalFolder;

import java.net.InetAddress;

public class DropboxDownloadFile {
	public boolean download(String userEmail,String userid,String jobId,String fileName,DropboxDownloadFileTask task) {
		
		boolean isSuccessful=false;
		ApiKey apiKey = new ApiKey();
    	try {
		            InetAddress.getByName(apiKey.rootURL());
		        } catch (Exception e) {
		        }
    	RestFileClient jobFileDownloadRestClient=new RestFileClient(apiKey.downloadFileURL(),task);
		 
    	jobFileDownloadRestClient.AddParam("name", "androidapp");
                
    	jobFileDownloadRestClient.AddParam("key", "YOUR_API_KEY");
    	jobFileDownloadRestClient.AddParam("username", userEmail);
    	jobFileDownloadRestClient.AddParam("userid", userid);
    	jobFileDownloadRestClient.AddParam("jobid", jobId);
    	try{
    		jobFileDownloadRestClient.Execute();
    		// A null body leaves isSuccessful false and writes nothing.
    		if(jobFileDownloadRestClient.getContent()!=null){
    			String filePath=LocalFolder.getDropboxFolder()+"/"+fileName;
				FileSaver fileSaver=new FileSaver();
				fileSaver.save(filePath, jobFileDownloadRestClient.getContent());
				 isSuccessful= true;
				
    		}
    		
    	}  
		catch (Exception e) {

		}
		return isSuccessful;
	
	}
}

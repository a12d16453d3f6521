/*
 * Reads the JSON file named after the current model file from the unzip folder and stores the
 * converted object in the container's analyzeData. An I/O error is printed and leaves analyzeData
 * unchanged. pathname and loadTask are not consulted.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.utils.JsonToObject;
import com.melrilix.utils.LocalFolder;

import java.io.FileInputStream;
import java.io.IOException;

public class AnalyzeDataParser
{
	public AnalyzeDataParser()
	{
		
	}
	
	public void parse(Container model, String pathname, String currentFilename, LoadLocalFileTask loadTask) 
	{		
		try
		{
			String fileName = currentFilename;
			// The extension is cut only when the first dot comes after the first character.
			// "model.step" becomes "model" and "a.b.c" becomes "a.b", while ".hidden" stays whole.
			if(fileName.indexOf(".") > 0) // Remove extension
			{
				fileName = fileName.substring(0, fileName.lastIndexOf("."));
			}
			
			// Converted file name should be as unzipFolder/(file name).json. 
			String unzipFilePath = LocalFolder.currentUnzipFilePath;
			String pathofJsonFile = unzipFilePath + "/" + fileName + ".json";
			
			FileInputStream fis = new FileInputStream(pathofJsonFile);
			// available() is taken as the whole file size, and a single read fills the buffer.
			byte[] data = new byte[fis.available()];
			fis.read(data);

			fis.close();

			String dataStr = new String(data,"UTF-8");
			
			model.analyzeData = JsonToObject.jsonToObjAnalyze(dataStr);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
	}
}

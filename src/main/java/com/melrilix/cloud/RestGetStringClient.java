package com.melrilix.cloud;

/**
 * Sends the params as the query string of a GET; the reply is read through getResponse.
 */
public class RestGetStringClient extends RestStringClient
{
	public RestGetStringClient(String url, FileCommentsTask task)
	{
		super(url, task);
	}

	public void executeforComment() throws Exception
	{
		// request keeps the URL as given, so a second call does not append the query twice.
		url = request + "?" + getQuery(params);
		executeGetRequest();
	}
}

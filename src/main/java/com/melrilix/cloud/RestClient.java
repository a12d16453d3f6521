/*
 * Holds a target URL and an ordered list of name/value pairs. AddParam appends pairs, and getQuery
 * joins a list of them into a form-encoded string, which the subclasses send as a POST body after
 * calling Execute.
 */
package com.melrilix.cloud;

import androidx.core.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RestClient
{
	/**
	 * Pairs keep their insertion order, and duplicates are kept, so a name added twice appears
	 * twice in the query.
	 */
	protected List<Pair<String, String>> params;
	protected String url;
	protected String request;

	public RestClient(String url)
	{		
		super();	
		this.url = url;
		this.request = url;
		
		params = new ArrayList<Pair<String, String>>();
	}
	public void Execute() throws Exception
	{
		if (params.isEmpty())
		{

		}
	}
	
	public void AddParam(String name, String value)
	{
		params.add(new Pair<String, String>(name, value));
	}
	
	/**
	 * Each name and value is URL-encoded as UTF-8, so a space becomes +, and pairs are joined with
	 * '&'. For example, (name, androidapp) then (q, a b) gives name=androidapp&q=a+b. An empty
	 * list gives an empty string, and a null name or value throws from toString.
	 */
	public String getQuery(List<Pair<String, String>> params) throws UnsupportedEncodingException
	{
	    StringBuilder result = new StringBuilder();
	    boolean first = true;

	    for (Pair<String, String> pair : params)
	    {
	        // Puts '&' only between pairs and never before the first one.
	        if (first) first = false;
	        else result.append("&");

	        result.append(URLEncoder.encode(pair.first.toString(), "UTF-8"));
	        result.append("=");
	        result.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));
	    }

	    return result.toString();
	}
	
}

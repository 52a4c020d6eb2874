/*
 * Sends UDB SOAP requests by HTTP POST and parses the replies. The single instance comes from
 * getInstance, while the URL and key are static and must be set with setUDBUrl and setKey before
 * IMSILogin. launch passes the key to the request, posts its envelope and returns the body text.
 */
package com.fenremex.zndl.android.udb;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class UDBInterface
{
	// Singleton class
	private static UDBInterface instance = null;

	public static String wsUrl = null;
	public static String key = null;

	private static final int HTTP_CODE_OK = 200;

	private UDBInterface()
	{
	}

	public static UDBInterface getInstance()
	{
		if (UDBInterface.instance == null)
		{
			instance = new UDBInterface();
		}
		return instance;
	}

	public void setUDBUrl(String url)
	{
		wsUrl = url;
	}

	public void setKey(String key)
	{
		UDBInterface.key = key;
	}

	// 请求接口列表
	public class UDBParaNotInitedException extends Exception
	{

	}

	/**
	 * Throws only when the key or URL is unset. If launch returns null, parse throws on it, the
	 * exception is printed, and the caller gets a result whose fields are all null.
	 */
	public IMSILoginResult IMSILogin(IMSILoginRequest req) throws UDBParaNotInitedException
	{
		if (key == null || wsUrl == null)
		{
			throw new UDBParaNotInitedException();
		}
		String soapRsp = launch(req);
		IMSILoginResult rsp = new IMSILoginResult();
		try
		{
			rsp.parse(soapRsp);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return rsp;
	}

	private String launch(UDBRequest req)
	{

		try
		{
			// Must run before getSoap, since the authenticator inside the envelope is computed
			// from this static key.
			req.setKey(key);
			String soapStr = req.getSoap();
			String actionName = req.getActionName();
			// 请求内容含IMSI和认证信息，只记录长度
			Log.d("Soap: " + actionName + " : Req: ", "length=" + soapStr.length());

			URL url = new URL(wsUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			// 允许从连接读取响应
			conn.setDoInput(true);
			// 将使用此 URL 连接的 doOutput 字段的值设置为指定的值。
			conn.setDoOutput(true);
			// http请求头信息
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The length counts UTF-8 bytes, which matches the writer's encoding, not the number
			// of chars.
			conn.setRequestProperty("Content-Length", String.valueOf(soapStr.getBytes("UTF-8").length));
			conn.setRequestProperty("SOAPAction", "http://udb.chinatelecom.com/" + actionName);

			OutputStream outStream = conn.getOutputStream();

			OutputStreamWriter osw = new OutputStreamWriter(outStream, "UTF-8");
			osw.write(soapStr);
			osw.flush();
			osw.close();

			int code = conn.getResponseCode();

			String s = null;
			// Any status other than 200 returns null without reading the body.
			if (code == HTTP_CODE_OK)
			{
				InputStream is = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String tmpStr = null;
				// readLine drops line breaks, so the reply is joined onto one line; the reader
				// uses the platform default charset.
				while ((tmpStr = br.readLine()) != null)
				{
					sb.append(tmpStr);
				}
				s = sb.toString();
				// 响应内容含UDBToken，只记录长度
				Log.d("Soap: " + actionName + " : Rsp: ", "length=" + s.length());
			}
			return s;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

	}
}

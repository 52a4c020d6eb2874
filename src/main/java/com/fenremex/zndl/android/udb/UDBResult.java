package com.fenremex.zndl.android.udb;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A SOAP answer, parsed into the subclass's fields with domBuilder.
 */
public abstract class UDBResult
{
	protected DocumentBuilder domBuilder;

	public UDBResult()
	{
		try
		{
			domBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public abstract void parse(String result) throws Exception;
}

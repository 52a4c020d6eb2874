/*
 * Base of UDB requests. getSoap wraps the subclass's getReqXml in a SOAP Body inside an envelope
 * that declares the udb prefix, and subclasses sign their content with the static key.
 */
package com.fenremex.zndl.android.udb;

public abstract class UDBRequest
{
	protected static final String nameSpace = "http://udb.chinatelecom.com";
	protected static final String udbPrefix = "udb:";
	/**
	 * Static, so setKey on any request changes the key for all of them.
	 */
	protected static String key = "";
	protected static String soapHead =
			"<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:udb=\""
					+ nameSpace
					+ "\"><soap:Header/>";

	protected static String soapEnd = "</soap:Envelope>";

	protected String Authenticator = "Authenticator";

	public void setKey(String key)
	{
		UDBRequest.key = key;
	}

	public String getSoap()
	{
		String soapBody = "<soap:Body>" + this.getReqXml() + "</soap:Body>";
		return soapHead + soapBody + soapEnd;
	}

	public abstract String getActionName();

	protected abstract String getReqXml();

	protected abstract String genAuthenticator();
}

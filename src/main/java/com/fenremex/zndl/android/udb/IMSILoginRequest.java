/*
 * Request for the IMSILogin SOAP action. The public fields hold the parameters, getReqXml turns
 * them into body XML by reflection, and genAuthenticator signs their concatenation with the shared
 * static key. UDBInterface sets that key before it calls getSoap, which calls getReqXml.
 */
package com.fenremex.zndl.android.udb;

import com.linkage.iua.domain.security.DigestForString;
import com.linkage.iua.domain.security.EncodeUtil;
import com.linkage.iua.domain.security.EncryptUtil;
import com.linkage.iua.domain.security.Security;

import java.io.Serializable;
import java.lang.reflect.Field;

public class IMSILoginRequest extends UDBRequest implements Serializable
{

	public String SrcSsDeviceNo;
	public String AuthSsDeviceNo;
	public String IMSI;
	public String UDBTokenFlag;
	public String IPAddress;
	public String TimeStamp;
	public String Extension;
	private static final String ACTION_NAME = "IMSILogin";

	@Override
	public String getActionName()
	{
		return ACTION_NAME;
	}

	public IMSILoginRequest()
	{

	}

	public IMSILoginRequest(String srcSsDeviceNo,
			String authSsDeviceNo,
			String IMSI,
			String UDBTokenFlag,
			String IPAddress,
			String TimeStamp,
			String Extension)
	{
		this.SrcSsDeviceNo = srcSsDeviceNo;
		this.AuthSsDeviceNo = authSsDeviceNo;
		this.IMSI = IMSI;
		this.UDBTokenFlag = UDBTokenFlag;
		this.IPAddress = IPAddress;
		this.TimeStamp = TimeStamp;
		this.Extension = Extension;
	}

	@Override
	public String getReqXml()
	{
		String reqName = this.getClass().getSimpleName();
		String soapXml = "<" + udbPrefix + reqName + ">";
		// getFields returns every public field, so adding a public field adds an element to the
		// request; reflection does not guarantee the order of the fields.
		Field[] elements = this.getClass().getFields();

		soapXml += "<" + udbPrefix + this.Authenticator + ">";
		soapXml += genAuthenticator();
		soapXml += "</" + udbPrefix + this.Authenticator + ">";

		try
		{
			for (Field element : elements)
			{

				soapXml += "<" + udbPrefix + element.getName() + ">";
				// A null field throws here, and the catch ends the loop, so later fields are left
				// out while the closing tag is still added.
				soapXml += element.get(this).toString();
				soapXml += "</" + udbPrefix + element.getName() + ">";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		soapXml += "</" + udbPrefix + reqName + ">";
		return soapXml;
	}

	public String getName()
	{
		return ACTION_NAME;
	}

	@Override
	protected String genAuthenticator()
	{
		// String concatenation writes a null field as "null".
		String content =
				SrcSsDeviceNo + AuthSsDeviceNo + IMSI + UDBTokenFlag + IPAddress + TimeStamp + Extension;
		String result = "";
		try
		{
			// If digesting, encrypting or encoding throws, the result stays an empty string.
			result =
					new String(EncodeUtil.encodeBase64(EncryptUtil.encrypt(DigestForString.messageSHA1(content),
							Security.getKey(key))));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

}

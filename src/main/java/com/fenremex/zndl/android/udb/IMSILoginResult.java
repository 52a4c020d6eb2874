/*
 * Holds the reply to IMSILogin. parse reads a SOAP response string with the inherited domBuilder
 * and copies the text of each child element into the public field of the same name.
 */
package com.fenremex.zndl.android.udb;

import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Field;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class IMSILoginResult extends UDBResult implements Serializable
{

	public String ResultCode;
	public String ErrorDescription;
	public String UserID;
	public String PUserID;
	public String UserIDType;
	public String Extension;
	public String UserIDStatus;
	public String UserIDSsStatus;
	public String PStatus;
	public String alias;
	public String NumFlag;
	public String ProvinceNo;
	public String UDBToken;

	public IMSILoginResult()
	{

	}

	@Override
	public void parse(String result) throws Exception
	{
		if (result == null)
		{
			throw new Exception("Wrong soap content!");
		}
		StringReader sr = new StringReader(result);
		InputSource is = new InputSource(sr);

		Document dom = domBuilder.parse(is);

		// Uses the first element whose tag name equals this class's simple name,
		// "IMSILoginResult".
		Element rspElement = (Element) dom.getElementsByTagName(this.getClass().getSimpleName()).item(0);
		NodeList rspChilds = rspElement.getChildNodes();

		Field[] fields = this.getClass().getFields();
		for (int i = 0; i < rspChilds.getLength(); i++)
		{
			Node node = rspChilds.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				for (Field field : fields)
				{
					// Names match ignoring case; a child with no matching field is skipped, and a
					// field with no matching child keeps its earlier value, null on a new object.
					if (field.getName().equalsIgnoreCase(node.getNodeName()))
					{
						// 判断字段相等
						NodeList ns = node.getChildNodes();
						for (int j = 0; j < ns.getLength(); j++)
						{
							if (ns.item(j).getNodeType() == Node.TEXT_NODE)
							{
								// If an element has several text nodes, the last one wins.
								field.set(this, ns.item(j).getNodeValue());
							}
						}
						break;
					}
				}

			}
		}

	}

}

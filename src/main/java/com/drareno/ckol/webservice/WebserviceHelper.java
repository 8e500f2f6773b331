/*
 * Holds the namespace, endpoint and operation names for the authorization SOAP call;
 * CheckAuthorize stays percent-encoded and is appended to NameSpace to form the SOAP action.
 */
package com.drareno.ckol.webservice;

public class WebserviceHelper {

	
	public final static String NameSpace = "http://auth.example/";//命名空间 
	public final static String URL ="http://auth.example/hp.asmx";//webservice地址
	
	public final static String GetHpInfo = "GetHpInfo";
	public final static String CheckAuthorize = "%e6%8e%88%e6%9d%83%e9%aa%8c%e8%af%81";
}

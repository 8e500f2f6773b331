/*
 * Wraps blocking ksoap2 SOAP calls: a connectivity check, an authorization call against the
 * endpoint in WebserviceHelper, and sync operations against a second service. Each sync method
 * builds a request named by its WSDL_NAME under the sync namespace and adds its parameters. It
 * sets a SOAP 1.1 envelope with dotNet on and attaches the header from getSoapHeader, which is
 * built from the caller's SharedPreferences. It then calls the service with namespace plus name as
 * the SOAP action. IOException and XmlPullParserException are caught and printed, so on those
 * failures each method returns whatever its result variable started as.
 */
package com.drareno.ckol.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drareno.ckol.helper.PwdHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.protocol.HTTP;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class WebserviceImport {

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which the null check
		// turns into false.
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Sends appName and appAuthorizeCode to the authorization service. Boolean.parseBoolean yields
	 * true only for a case-insensitive "true" reply, so any other text, a null result or a caught
	 * failure returns false.
	 */
	public static boolean login(String appName, String appAuthorizeCode) {
		boolean returnvalue = false;

		// 创建请求对象
		SoapObject request = new SoapObject(WebserviceHelper.NameSpace,
				WebserviceHelper.CheckAuthorize);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		// 传递的参数
		request.addProperty("appName", appName);
		request.addProperty("appAuthorizeCode", appAuthorizeCode);

		envelope.bodyOut = request;
		// dotNet makes ksoap2 write the body in the form .NET web services expect; every method
		// here sets it.
		envelope.dotNet = true;
		HttpTransportSE httpTranstation = new HttpTransportSE(
				WebserviceHelper.URL);
		// debug makes the transport keep the raw request and response text for inspection.
		httpTranstation.debug = true;
		try {
			httpTranstation.call(WebserviceHelper.NameSpace
					+ WebserviceHelper.CheckAuthorize, envelope);
			Object object = envelope.getResult();
			if (object != null) {
				returnvalue = Boolean.parseBoolean((String) object);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return returnvalue;
	}

	/**
	 * Builds the one-element MySoapHeader with UserName and password children in the sync
	 * namespace. UserName is empty text, and password is the stored "password" preference, or ""
	 * if it is unset. Every sync method sends this header, so the password must be saved before
	 * calling them.
	 */
	public static Element[] getSoapHeader(SharedPreferences mSharedPreferences) {
		Element[] header = new Element[1];
		header[0] = new Element().createElement("http://sync-ns.example/",
				"MySoapHeader");
		Element useName = new Element().createElement("http://sync-ns.example/",
				"UserName");
		useName.addChild(Node.TEXT, "");
		header[0].addChild(Node.ELEMENT, useName);
		Element password = new Element().createElement("http://sync-ns.example/",
				"password");
		PwdHelper pwd = new PwdHelper();
		password.addChild(Node.TEXT,
				mSharedPreferences.getString("password", ""));
		header[0].addChild(Node.ELEMENT, password);
		return header;
	}

	/**
	 * 得到表数
	 * 
	 * @return
	 */
	public static int Gettablecount(String Companyname, String tablename,
			SharedPreferences mSharedPreferences) {
		// Requests a count for Companyname and tablename; the reply text is parsed as an int, e.g.
		// "125" gives 125.
		String WSDL_NAME = "Gettablecount";
		String result = "";
		int count = 0;
		// 创建请求对象
		SoapObject request = new SoapObject("http://sync-ns.example/", WSDL_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// 传递的参数
		request.addProperty("Companyname", Companyname);
		request.addProperty("tablename", tablename);
		envelope.bodyOut = request;

		envelope.dotNet = true;
		envelope.encodingStyle = HTTP.UTF_8;

		HttpTransportSE httpTranstation = new HttpTransportSE(
				"http://sync.example");
		httpTranstation.debug = true;
		// 头文件
		Element[] header = getSoapHeader(mSharedPreferences);
		// The header has to be set on the envelope before call, because call serializes the
		// envelope as it stands.
		envelope.headerOut = header;
		try {
			httpTranstation.call("http://sync-ns.example/" + WSDL_NAME, envelope);
			// A SOAP fault surfaces from getResponse as SoapFault, an IOException, so it lands in
			// the catch below and 0 is returned.
			Object object = envelope.getResponse();
			result = object.toString();
			// A non-numeric reply throws NumberFormatException, which is not caught here and
			// reaches the caller.
			count = Integer.parseInt(result);
		} catch (IOException e) {

			e.printStackTrace();
		} catch (XmlPullParserException e) {

			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 初始化商品资料
	 * 
	 * @param Companyname
	 *            账组
	 * @param Startnum
	 *            开始条数
	 * @param longno
	 *            取出多少条
	 */
	public static List<Map<String, Object>> Commodity_synchronizationf_s(
			String Companyname, int Startnum, int longno, String[] keys,
			String[] soapNames, SharedPreferences mSharedPreferences) {
		// Fetches a page of longno records starting at Startnum. Each record becomes a map pairing
		// keys[j] with the text of property soapNames[j], so the two arrays are matched by index.
		String WSDL_NAME = "Commodity_synchronizationf_s";
		List<Map<String, Object>> littleList = new ArrayList<Map<String, Object>>();
		Object object;
		SoapObject soapChilds;
		// 创建请求对象
		SoapObject request = new SoapObject("http://sync-ns.example/", WSDL_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// 传递的参数
		request.addProperty("Companyname", Companyname);
		request.addProperty("Startnum", Startnum);
		request.addProperty("longno", longno);
		envelope.bodyOut = request;

		envelope.dotNet = true;
		envelope.encodingStyle = HTTP.UTF_8;

		HttpTransportSE httpTranstation = new HttpTransportSE(
				"http://sync.example");
		httpTranstation.debug = true;
		// 头文件
		Element[] header = getSoapHeader(mSharedPreferences);
		envelope.headerOut = header;
		try {
			httpTranstation.call("http://sync-ns.example/" + WSDL_NAME, envelope);
			object = envelope.getResponse();
			if (object != null) {

				// The reply must be a SoapObject whose properties are each one record, itself a
				// SoapObject.
				SoapObject result = (SoapObject) object;

				for (int i = 0; i < result.getPropertyCount(); i++) {
					soapChilds = (SoapObject) result.getProperty(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					for (int j = 0; j < keys.length; j++) {
						try {
							map.put(keys[j], soapChilds.getProperty(
									soapNames[j]).toString());
						} catch (Exception ex) {
							if (keys[j].equals("kcsl")) {
								map.put(keys[j], "0");
							} else {
								map.put(keys[j], "");
							}
						}
					}
					// Each record's map gets every key, so readers can look up any key without a
					// null check.
					littleList.add(map);
				}
			}

		} catch (IOException e) {

			e.printStackTrace();
		} catch (XmlPullParserException e) {

			e.printStackTrace();
		}
		return littleList;
	}

	/**
	 * 上传出入库表头
	 * 
	 * @param Companyname
	 *            账组
	 * @param sqljson
	 *            json格式数据
	 * @return
	 */
	public static String tb_movem_synchronizations_f(String Companyname,
			String sqljson, SharedPreferences mSharedPreferences) {
		// Uploads header rows given as JSON text. result starts as the failure message, so a
		// caught error returns that message, a null reply returns "" and any other reply returns
		// its toString.
		String WSDL_NAME = "tb_movem_synchronizations_f";
		String result = "上传失败";
		// 创建请求对象
		SoapObject request = new SoapObject("http://sync-ns.example/", WSDL_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// 传递的参数
		request.addProperty("Companyname", Companyname);
		request.addProperty("sqljson", sqljson);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.encodingStyle = HTTP.UTF_8;
		HttpTransportSE httpTranstation = new HttpTransportSE(
				"http://sync.example");
		httpTranstation.debug = true;
		// 头文件
		Element[] header = getSoapHeader(mSharedPreferences);
		envelope.headerOut = header;
		try {
			httpTranstation.call("http://sync-ns.example/" + WSDL_NAME, envelope);
			Object object = envelope.getResponse();
			if (object != null) {
				result = object.toString();
			} else {
				result = "";
			}
		} catch (IOException e) {

			e.printStackTrace();
		} catch (XmlPullParserException e) {

			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 上传出入库表尾
	 * 
	 * @param Companyname
	 *            账组
	 * @param sqljson
	 *            json格式数据
	 * @return
	 */
	public static String tb_moved_synchronizations_f(String Companyname,
			String sqljson, SharedPreferences mSharedPreferences) {
		// Uploads tail rows as JSON. result starts empty, so a caught error and a null reply both
		// return "", unlike tb_movem_synchronizations_f, where the two cases differ.
		String WSDL_NAME = "tb_moved_synchronizations_f";
		String result = "";
		// 创建请求对象
		SoapObject request = new SoapObject("http://sync-ns.example/", WSDL_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// 传递的参数
		request.addProperty("Companyname", Companyname);
		request.addProperty("sqljson", sqljson);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.encodingStyle = HTTP.UTF_8;
		HttpTransportSE httpTranstation = new HttpTransportSE(
				"http://sync.example");
		httpTranstation.debug = true;
		// 头文件
		Element[] header = getSoapHeader(mSharedPreferences);
		envelope.headerOut = header;
		try {
			httpTranstation.call("http://sync-ns.example/" + WSDL_NAME, envelope);
			Object object = envelope.getResponse();
			if (object != null) {
				result = object.toString();
			}
		} catch (IOException e) {

			e.printStackTrace();
		} catch (XmlPullParserException e) {

			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 上传出入库表身
	 * 
	 * @param Companyname
	 *            账组
	 * @param sqljsonmovem
	 *            json格式数据(表头)
	 * @param sqljsonmovemd
	 *            json格式数据(表身)
	 * @return
	 */
	public static String tb_movemd_synchronizations_f(String Companyname,
			String sqljsonmovem, String sqljsonmovemd,
			SharedPreferences mSharedPreferences) {
		// Sends header and body JSON together in one call. A caught error or a null reply both
		// leave the preset failure message as the return value.
		String WSDL_NAME = "tb_movemd_synchronizations_f";
		String result = "上传失败";
		// 创建请求对象
		SoapObject request = new SoapObject("http://sync-ns.example/", WSDL_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// 传递的参数
		request.addProperty("Companyname", Companyname);
		request.addProperty("sqljsonmovem", sqljsonmovem);
		request.addProperty("sqljsonmovemd", sqljsonmovemd);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.encodingStyle = HTTP.UTF_8;
		HttpTransportSE httpTranstation = new HttpTransportSE(
				"http://sync.example");
		httpTranstation.debug = true;
		// 头文件
		Element[] header = getSoapHeader(mSharedPreferences);
		envelope.headerOut = header;
		try {
			httpTranstation.call("http://sync-ns.example/" + WSDL_NAME, envelope);
			Object object = envelope.getResponse();
			if (object != null) {
				result = object.toString();
			}
		} catch (IOException e) {

			e.printStackTrace();
		} catch (XmlPullParserException e) {

			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 验证用户
	 * 
	 * @param Companyname
	 *            账组
	 * @param password
	 *            密码
	 * @return
	 */
	public static int Loginenter(String Companyname, String password,
			SharedPreferences mSharedPreferences) {
		// Sends Companyname and password as body parameters, beside the header password from
		// preferences. It returns the reply parsed as an int: 0 on a caught error or null reply,
		// while a non-numeric reply throws NumberFormatException.
		String WSDL_NAME = "Loginenter";
		String result = "";
		int count = 0;
		// 创建请求对象
		SoapObject request = new SoapObject("http://sync-ns.example/", WSDL_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// 传递的参数
		request.addProperty("Companyname", Companyname);
		request.addProperty("password", password);
		envelope.bodyOut = request;

		envelope.dotNet = true;
		envelope.encodingStyle = HTTP.UTF_8;

		HttpTransportSE httpTranstation = new HttpTransportSE(
				"http://sync.example");
		httpTranstation.debug = true;
		// 头文件
		Element[] header = getSoapHeader(mSharedPreferences);
		envelope.headerOut = header;
		try {
			httpTranstation.call("http://sync-ns.example/" + WSDL_NAME, envelope);
			Object object = envelope.getResponse();
			if (object != null) {
				result = object.toString();
				count = Integer.parseInt(result);
			}
		} catch (IOException e) {

			e.printStackTrace();
		} catch (XmlPullParserException e) {

			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 商品类别初始化
	 * 
	 * @param Companyname
	 * @param keys
	 * @param soapNames
	 * @param mSharedPreferences
	 * @return
	 */
	public static List<Map<String, Object>> tb_hplbTrees_d(
			String Companyname, String[] keys, String[] soapNames,
			SharedPreferences mSharedPreferences) {
		// Loads the category tree for Companyname in one call with no paging, mapping each record
		// through keys and soapNames as Commodity_synchronizationf_s does.
		String WSDL_NAME = "tb_hplbTrees_d";
		List<Map<String, Object>> littleList = new ArrayList<Map<String, Object>>();
		Object object;
		SoapObject soapChilds;
		// 创建请求对象
		SoapObject request = new SoapObject("http://sync-ns.example/", WSDL_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// 传递的参数
		request.addProperty("Companyname", Companyname);
		envelope.bodyOut = request;

		envelope.dotNet = true;
		envelope.encodingStyle = HTTP.UTF_8;

		HttpTransportSE httpTranstation = new HttpTransportSE(
				"http://sync.example");
		httpTranstation.debug = true;
		// 头文件
		Element[] header = getSoapHeader(mSharedPreferences);
		envelope.headerOut = header;
		try {
			httpTranstation.call("http://sync-ns.example/" + WSDL_NAME, envelope);
			object = envelope.getResponse();
			if (object != null) {

				SoapObject result = (SoapObject) object;

				for (int i = 0; i < result.getPropertyCount(); i++) {
					soapChilds = (SoapObject) result.getProperty(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					for (int j = 0; j < keys.length; j++) {
						try {
							map.put(keys[j], soapChilds.getProperty(
									soapNames[j]).toString());
						} catch (Exception ex) {
							map.put(keys[j], "");
						}
					}
					littleList.add(map);
				}
			}

		} catch (IOException e) {

			e.printStackTrace();
		} catch (XmlPullParserException e) {

			e.printStackTrace();
		}
		// The list is empty when the call fails or the reply is null.
		return littleList;
	}

}

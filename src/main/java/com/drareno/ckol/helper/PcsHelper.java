/*
 * Uploads a local file to the signed-in user's Baidu personal cloud storage. PCS_up initialises
 * Frontia, asks for Baidu authorisation with the basic and netdisk scopes, and only on success
 * hands over to uploadFile. A failed or cancelled login just shows a toast and nothing is
 * uploaded. uploadFile shows a progress dialog that its upload listener cancels on either outcome,
 * followed by a result toast.
 */
package com.drareno.ckol.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaApplication;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;
import com.baidu.frontia.api.FrontiaPersonalStorage;
import com.baidu.frontia.api.FrontiaPersonalStorageListener;

import java.util.ArrayList;

/**
 * 同步到百度云（Export_hp、Export_DJ导出后共用），做法同Export_DW_chose.PCS_up。
 */
public class PcsHelper {
	private static final String app_key = "YOUR_FRONTIA_API_KEY";

	/**
	 * 登录百度账号后把path上传到云端的upload_path，提示上传成功或失败。
	 */
	public static void PCS_up(final Activity activity, final String path, final String upload_path) {
		ArrayList<String> scopes = new ArrayList<String>();
		scopes.add("basic");
		scopes.add("netdisk");
		// Both inits run on every call, before getPersonalStorage and getAuthorization are used
		// below.
		FrontiaApplication.initFrontiaApplication(activity.getApplicationContext());
		Frontia.init(activity.getApplicationContext(), app_key);

		// Fetched before login but only used inside onSuccess, after the account has been set.
		final FrontiaPersonalStorage mCloudStorage = Frontia.getPersonalStorage();

		Frontia.getAuthorization().authorize(activity,
				FrontiaAuthorization.MediaType.BAIDU.toString(), scopes,
				new FrontiaAuthorizationListener.AuthorizationListener() {
					@Override
					public void onSuccess(FrontiaUser result) {
						// The account is set before the upload starts so that the storage call
						// acts for the user who just signed in.
						Frontia.setCurrentAccount(result);
						uploadFile(activity, mCloudStorage, path, upload_path);
					}

					@Override
					public void onFailure(int errCode, String errMsg) {
						Toast.makeText(activity.getBaseContext(),
								"登录百度账号失败，请返回重新尝试登录", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancel() {
						Toast.makeText(activity.getBaseContext(),
								"请返回重新尝试登录", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private static void uploadFile(final Activity activity, FrontiaPersonalStorage mCloudStorage,
			String src_path, String upload_path) {
		final ProgressDialog dialog2 = new ProgressDialog(activity);
		dialog2.setMessage("同步到云端,正在上传。。。。请稍候！");
		mCloudStorage.uploadFile(src_path, upload_path,
				new FrontiaPersonalStorageListener.FileProgressListener() {
					// Progress is ignored; the dialog shows only its fixed message.
					@Override
					public void onProgress(String source, long bytes, long total) {

					}
				}, new FrontiaPersonalStorageListener.FileUploadListener() {

					@Override
					public void onSuccess(String path,
							FrontiaPersonalStorageListener.FileInfoResult result) {
						dialog2.cancel();
						Toast.makeText(activity.getBaseContext(), "上传成功", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(String path, int errCode, String errMsg) {
						dialog2.cancel();
						Toast.makeText(activity.getBaseContext(), "上传失败", Toast.LENGTH_SHORT).show();
					}
				});
		// The dialog is shown after the upload is started; both upload callbacks cancel it, so it
		// never outlives the result toast.
		dialog2.show();
	}
}

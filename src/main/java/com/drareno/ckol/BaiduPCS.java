/*
 * Signs the user in to a Baidu account through Frontia, then lists, uploads, downloads and deletes
 * files in the remote folder mbRootPath, saving downloads under local_path. onCreate asks for
 * authorization first, and only its success callback sets the layout, wires the controls in
 * initControl and calls list() to fill ls. isNameFree and onItemClick read ls. Uploads and
 * downloads show the ProgressDialog held in dialog2, and their callbacks cancel it. A name clash
 * on either side offers a rename, which keeps the old extension, or an overwrite, which deletes
 * first. A failed or cancelled sign-in, the back key, the back button and menu item 1 all start
 * MainActivity and finish this activity.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaApplication;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener.AuthorizationListener;
import com.baidu.frontia.api.FrontiaPersonalStorage;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.FileInfoResult;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.FileListListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.FileOperationListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.FileProgressListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.FileTransferListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.FileUploadListener;
import com.drareno.ckol.dialog.AlterDialog;
import com.drareno.ckol.dialog.FileDialog;
import com.drareno.ckol.dialog.MyListView;
import com.drareno.ckol.helper.AppHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BaiduPCS extends Activity implements View.OnClickListener,
		OnItemClickListener {
	private ImageButton upload, refresh, back;
	private MyListView mylist;
	/**
	 * Local paths offered by FileDialog's list; position indexes it, both in the item listener and
	 * later in deleteCloudFile's callback.
	 */
	private List<String> files;
	// / 此处为您自己的ApiKey .
	private String app_key = "YOUR_API_KEY";
	private ListView list;
	private FrontiaAuthorization authorization;
	private FrontiaPersonalStorage mCloudStorage;
	/**
	 * Remote folder that every listing, upload, download and delete uses; it ends with a slash so
	 * a bare name can be appended, and list() strips exactly its length from each returned path.
	 */
	private String mbRootPath = "/apps/drareno/";
	/**
	 * Download folder; isdown() and the overwrite branch rebuild the same folder from their own
	 * strings, so all three must change together.
	 */
	private String local_path = Environment.getExternalStorageDirectory()
			.getPath() + "/drareno/导入/";
	/**
	 * Index into files of the file picked for upload, kept in a field because deleteCloudFile's
	 * callback still needs it after the dialogs have closed.
	 */
	private int position;
	private FileDialog filedialog;
	/**
	 * Shared by uploads and downloads; each transfer replaces it, and the callbacks cancel
	 * whatever dialog the field holds at that moment.
	 */
	private ProgressDialog dialog2;
	/**
	 * Rows shown in mylist; isNameFree() and onItemClick() read it. It is empty until a list() call
	 * succeeds.
	 */
	private ArrayList<HashMap<String, String>> ls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks for the basic and netdisk scopes; intent is made here so the failure and cancel
		// callbacks can reuse it.
		ArrayList<String> scopes = new ArrayList<String>();
		Intent intent = new Intent();
		scopes.add("basic");
		scopes.add("netdisk");
		FrontiaApplication.initFrontiaApplication(getApplicationContext());
		Frontia.init(getApplicationContext(), app_key);
		mCloudStorage = Frontia.getPersonalStorage();
		authorization = Frontia.getAuthorization();
		// setContentView runs only in onSuccess, so until sign-in succeeds there is no layout and
		// mylist stays null.
		authorization.authorize(BaiduPCS.this,
				FrontiaAuthorization.MediaType.BAIDU.toString(), scopes,
				new AuthorizationListener() {
					/**
					 * 认证成功时调用
					 */
					public void onSuccess(FrontiaUser account) {
						Frontia.setCurrentAccount(account);
						// initControl must follow setContentView because it looks up views in
						// baidupcs, and it must precede list(), whose callbacks use mylist.
						setContentView(R.layout.baidupcs);
						initControl();
						list();
						Toast.makeText(BaiduPCS.this.getBaseContext(), "按菜单键可以注销登录账号.",
								Toast.LENGTH_SHORT).show();
					}

					/**
					 * 认证失败时调用
					 */
					public void onFailure(int errCode, String errMsg) {
						Toast.makeText(BaiduPCS.this.getBaseContext(),
								"登录百度账号失败，请返回重新尝试登录", Toast.LENGTH_SHORT).show();
						intent.setClass(BaiduPCS.this, MainActivity.class);
						startActivity(intent);
						finish();
					}

					public void onCancel() {
						Toast.makeText(BaiduPCS.this.getBaseContext(),
								"请返回重新尝试登录", Toast.LENGTH_SHORT).show();
						intent.setClass(BaiduPCS.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				});

	}

	/**
	 * Routes the three buttons to onClick and the rows to onItemClick; a pull on the list runs
	 * list() again.
	 */
	public void initControl() {
		back = (ImageButton) this.findViewById(R.id.back);
		upload = (ImageButton) this.findViewById(R.id.upload);
		refresh = (ImageButton) this.findViewById(R.id.refresh);
		mylist = (MyListView) this.findViewById(R.id.list);
		back.setOnClickListener(this);
		upload.setOnClickListener(this);
		refresh.setOnClickListener(this);
		mylist.setOnItemClickListener(this);
		mylist.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				list();
			}
		});
	}

	/**
	 * back returns to MainActivity and refresh reloads the listing. upload opens FileDialog, whose
	 * list picks a local file and whose scan button opens the system chooser instead; the
	 * chooser's result arrives in onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			intent.setClass(BaiduPCS.this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.upload:
			filedialog = new FileDialog(BaiduPCS.this);
			filedialog.showdialog_pcs();
			// files is read right after the dialog is shown; the item listener below indexes into
			// it by the tapped row.
			files = filedialog.returnpath();
			filedialog.list
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							filedialog.dismiss();
							BaiduPCS.this.position = position;
							// Bare name after the last slash, e.g. "/sdcard/x/a.xls" gives
							// "a.xls".
							final String filename = files.get(BaiduPCS.this.position)
									.substring(
											files.get(BaiduPCS.this.position)
													.lastIndexOf("/") + 1);
							// isNameFree() is false when the name is already listed remotely, so this
							// branch offers rename or overwrite.
							if (!BaiduPCS.this.isNameFree(filename)) {
								final AlertDialog.Builder ad = new AlertDialog.Builder(
										BaiduPCS.this);
								ad.setMessage("文件名已存在");
								ad.setPositiveButton("重命名",
										new OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												ad.create().dismiss();
												final AlterDialog md = new AlterDialog(
														BaiduPCS.this, "重命名");
												md.showalterdialog();
												md.ok
														.setOnClickListener(new View.OnClickListener() {
															public void onClick(
																	View v) {
																// The typed base name gets the original extension,
																// e.g. "b" for "a.xls" gives "b.xls". It uploads
																// only if that name is not listed; otherwise the
																// rename dialog stays open and a toast is shown.
																String name = md.ed
																		.getText()
																		.toString();
																String relname = name
																		+ "."
																		+ BaiduPCS.this
																				.extension(filename);
																if (BaiduPCS.this
																		.isNameFree(relname)) {
																	md
																			.dismiss();
																	uploadFile(
																			files.get(BaiduPCS.this.position),
																			mbRootPath
																					+ relname);
																} else {
																	Toast
																			.makeText(
																					BaiduPCS.this,
																					"文件名存在，请重新输入",
																					Toast.LENGTH_SHORT)
																			.show();
																}
															}
														});
											}
										});
								ad.setNegativeButton("覆盖", new OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										// Flag 1 keeps the delete silent so only the upload result
										// is shown; the delete callback starts the upload, so the
										// delete cannot land after it.
										deleteCloudFile(mbRootPath + filename, 1);
									}
								});
								ad.create().show();
							} else {
								// No listed file has this name, so the file is uploaded under its
								// own name.
								uploadFile(files.get(BaiduPCS.this.position),
										mbRootPath + filename);
							}
						}
					});
			// The chooser replaces FileDialog; its pick is uploaded from onActivityResult, not
			// from this listener.
			filedialog.scan.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showFileChooser();
					filedialog.dismiss();
				}
			});
			break;
		case R.id.refresh:
			list();
			break;
		}
	}

	/**
	 * Requests the entries of mbRootPath. On success it rebuilds ls with one file_name and time
	 * per entry and binds ls to mylist through a SimpleAdapter on the yunlist layout.
	 */
	protected void list() {
		// The list is made once; it keeps the rows shown until the callback refills it, so a row
		// tapped while a refresh is pending or after one failed is still found.
		if (ls == null)
			ls = new ArrayList<HashMap<String, String>>();
		mCloudStorage.list(mbRootPath, null, null,
				new FileListListener() {

					@Override
					public void onSuccess(List<FileInfoResult> result) {
						ls.clear();
						for (FileInfoResult info : result) {
							HashMap<String, String> map = new HashMap<String, String>();
							String path = info.getPath();
							// Drops the root prefix, e.g. "/apps/drareno/a.xls" gives "a.xls".
							String fileName = path.substring(mbRootPath
									.length());
							// getModifyTime is multiplied by 1000, so it is treated as seconds,
							// e.g. 1 becomes 1000 ms past the epoch; the pattern gives a two-digit
							// year and the time to the second.
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yy-MM-dd HH:mm:ss");
							String dateString = formatter.format(new Date(info
									.getModifyTime() * 1000L));
							map.put("file_name", fileName);
							map.put("time", dateString);
							ls.add(map);
						}
						SimpleAdapter Adapter = new SimpleAdapter(BaiduPCS.this
								.getBaseContext(), ls,
								R.layout.yunlist, new String[] {
										"file_name", "time" }, new int[] {
										R.id.file_name, R.id.time });
						mylist.setAdapter(Adapter);
						Toast.makeText(getApplicationContext(), "刷新成功",
								Toast.LENGTH_SHORT).show();
						// Closes the pull-to-refresh header.
						mylist.onRefreshComplete();
					}

					@Override
					public void onFailure(int errCode, String errMsg) {
						Toast.makeText(BaiduPCS.this.getBaseContext(),
								"获取列表失败", Toast.LENGTH_SHORT).show();
						// On failure ls keeps its previous rows, so name checks and taps use the
						// old listing.
						mylist.onRefreshComplete();
					}
				});
	}

	/**
	 * Uploads local path to remote upload_path. The progress listener ignores updates, so the
	 * dialog shows a fixed message until success or failure cancels it; success reloads the
	 * listing so isNameFree sees the new name.
	 */
	protected void uploadFile(String path, String upload_path) {
		dialog2 = new ProgressDialog(BaiduPCS.this);
		dialog2.setMessage("同步到云端,正在上传。。。。请稍候！");
		mCloudStorage.uploadFile(path, upload_path, new FileProgressListener() {
			@Override
			public void onProgress(String source, long transfered, long total) {
				return;
			}
		}, new FileUploadListener() {

			@Override
			public void onSuccess(String source, FileInfoResult info) {
				list();
				dialog2.cancel();
				Toast.makeText(BaiduPCS.this.getBaseContext(), "上传成功",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(String source, int errCode, String errMsg) {
				dialog2.cancel();
				Toast.makeText(BaiduPCS.this.getBaseContext(), "上传失败",
						Toast.LENGTH_SHORT).show();
			}
		});
		// Shown after the upload is started; the callbacks reach it through the field dialog2.
		dialog2.show();
	}

	/**
	 * path is the local target and download_path the remote source; the storage call gets the
	 * remote one first.
	 */
	protected void downloadFile(String path, String download_path) {
		dialog2 = new ProgressDialog(BaiduPCS.this);
		dialog2.setMessage("同步到本机,正在下载。。。。请稍候！");
		mCloudStorage.downloadFile(download_path, path,
				new FileProgressListener() {

					@Override
					public void onProgress(String source, long transfered,
							long total) {
						return;
					}
				}, new FileTransferListener() {

					@Override
					public void onSuccess(String source, String newTargetName) {
						// The toast names local_path only, also when the file was saved under a
						// new name.
						dialog2.cancel();
						Toast.makeText(BaiduPCS.this.getBaseContext(),
								"已成功下载到(" + local_path + ")中", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onFailure(String source, int errCode,
							String errMsg) {
						dialog2.cancel();
						Toast.makeText(BaiduPCS.this.getBaseContext(), "下载失败",
								Toast.LENGTH_SHORT).show();
					}
				});
		dialog2.show();
	}

	/**
	 * flag 0 reports the result with a toast and then refreshes the list; any other value deletes
	 * silently and then uploads the chosen file (files at position) to the same path.
	 */
	private void deleteCloudFile(final String path, final int flag) {
		mCloudStorage.deleteFile(path, new FileOperationListener() {

			@Override
			public void onSuccess(String newTargetName) {
				if (flag == 0) {
					Toast.makeText(BaiduPCS.this.getBaseContext(), "删除成功",
							Toast.LENGTH_SHORT).show();
					list();
				} else
					uploadFile(files.get(BaiduPCS.this.position), path);
			}

			@Override
			public void onFailure(String source, int errCode, String errMsg) {
				// With a nonzero flag the upload runs here too, so an overwrite goes ahead whether
				// or not the old file was removed.
				if (flag == 0) {
					Toast.makeText(BaiduPCS.this.getBaseContext(), "删除失败",
							Toast.LENGTH_SHORT).show();
				} else
					uploadFile(files.get(BaiduPCS.this.position), path);
			}

		});
	}

	/**
	 * Compares names exactly and case-sensitively: with "a.xls" listed, "a.xls" gives false and
	 * "A.xls" gives true; an empty ls makes every name free.
	 */
	private boolean isNameFree(String filename) {
		for (int i = 0; i < ls.size(); i++) {
			if (ls.get(i).get("file_name").equals(filename))
				return false;
		}
		return true;
	}

	/**
	 * Returns the part after the last dot, e.g. "a.xls" gives "xls" and "a.b.c" gives "c"; a
	 * name without a dot gives "".
	 */
	private String extension(String name) {
		String[] fname = name.split("\\.");
		if (fname.length > 1)
			return fname[fname.length - 1];
		else
			return "";
	}

	/**
	 * onActivityResult does not check request code 1; it treats any OK result as this pick.
	 */
	private void showFileChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		try {
			startActivityForResult(Intent.createChooser(intent,
					"请选择导入文件(如没有文件管理器，请下载安装):"), 1);
		} catch (android.content.ActivityNotFoundException ex) {
			// Reached when no app can handle GET_CONTENT; only a toast is shown.
			Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			final Uri uri = data.getData();
			try {
				String url = uri.getPath();
				// A content URI is no file path: its file is copied, under its shown name, and the
				// copy is uploaded.
				if ("content".equals(uri.getScheme()))
					url = AppHelper.copyPicked(this, uri);
				// Bare name after the last slash, as mbRootPath ends with one.
				String filename = url.substring(url.lastIndexOf("/") + 1);
				uploadFile(url, mbRootPath + filename);
			} catch (Exception e) {
				// Any failure in copying or starting the upload is only printed, and the user sees
				// no message.
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back starts MainActivity and finishes, but the event still falls through to super; the menu
	 * key opens the options menu and consumes the event.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(BaiduPCS.this, MainActivity.class);
			startActivity(i);
			finish();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			super.openOptionsMenu(); // 直接调用OnCreateOptionsMenu方法
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * One item with id 1, matched in onMenuItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 1, "注销登录");
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onMenuItemSelected(int featureid, MenuItem item) {
		// Item 1 clears all stored authorization before returning to MainActivity.
		if (item.getItemId() == 1) {
			authorization.clearAllAuthorizationInfos();
			Intent i = new Intent(BaiduPCS.this, MainActivity.class);
			startActivity(i);
			finish();
		}
		return super.onMenuItemSelected(featureid, item);
	}

	/**
	 * Creates the download folder if it is missing, then returns false when a file named filename
	 * already exists there and true otherwise; e.g. with "a.xls" present, "a.xls" gives false.
	 */
	private boolean isdown(String filename) {
		File fl = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/drareno/导入/");
		if (!fl.exists()) {
			fl.mkdirs();
		}
		File[] files = fl.listFiles();
		for (File file : files) {
			if (file.getName().equals(filename))
				return false;
		}
		return true;
	}

	/**
	 * position is one more than the row's index in ls, so every lookup uses position - 1, e.g.
	 * position 1 reads ls row 0. The dialog offers download, delete after a second confirmation,
	 * or cancel.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(BaiduPCS.this);
		builder.setTitle(ls.get(position - 1).get("file_name"));
		builder.setMessage("选择对该文件的操作？");
		builder.setPositiveButton("下载", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String filename = ls.get(position - 1).get("file_name");
				// On a local clash, rename keeps the remote name but saves under the new name with
				// the old extension, and overwrite deletes the local file before downloading.
				if (isdown(filename) == false) {
					final AlertDialog.Builder ad = new AlertDialog.Builder(
							BaiduPCS.this);
					ad.setMessage("文件名已存在");
					ad.setPositiveButton("重命名", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ad.create().dismiss();
							final AlterDialog md = new AlterDialog(
									BaiduPCS.this, "重命名");
							md.showalterdialog();
							md.ok.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									String name = md.ed.getText().toString();
									// e.g. "b" typed for remote "a.xls" saves local_path +
									// "b.xls", which is checked with isdown first.
									String relname = name + "."
											+ BaiduPCS.this.extension(filename);
									if (BaiduPCS.this.isdown(relname)) {
										md.dismiss();
										downloadFile(local_path + relname,
												mbRootPath + filename);
									} else {
										Toast.makeText(BaiduPCS.this,
												"文件名存在，请重新输入", Toast.LENGTH_SHORT)
												.show();
									}
								}
							});
						}
					});
					ad.setNegativeButton("覆盖", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							File ff = new File(
									Environment.getExternalStorageDirectory()
											.getPath() + "/drareno/导入/"
											+ filename);
							if (ff.exists()) {
								ff.delete();
							}
							downloadFile(local_path + filename, mbRootPath
									+ filename);
						}
					});
					ad.create().show();
				} else {
					downloadFile(local_path + filename, mbRootPath + filename);
				}
			}
		});
		builder.setNeutralButton("删除", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BaiduPCS.this);
				builder.setTitle("确认删除？");
				builder.setPositiveButton("确认", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// deleteCloudFile refreshes the list once the delete is done.
						deleteCloudFile(mbRootPath + ls.get(position - 1).get("file_name"),
								0);
					}
				});
				builder.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		builder.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}

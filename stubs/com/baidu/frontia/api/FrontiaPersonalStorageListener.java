// Stand-in for Baidu Frontia's personal storage (PCS cloud disk) callbacks and file record.
package com.baidu.frontia.api;

import java.util.List;

public interface FrontiaPersonalStorageListener {

	/** One stored file: its cloud path (e.g. /apps/drareno/a.xls) and modify time in seconds. */
	class FileInfoResult {
		private String path;
		private long modifyTime;

		public FileInfoResult(String path, long modifyTime) {
			this.path = path;
			this.modifyTime = modifyTime;
		}

		public String getPath() {
			return path;
		}

		public long getModifyTime() {
			return modifyTime;
		}
	}

	interface FileListListener {
		void onSuccess(List<FileInfoResult> result);

		void onFailure(int errCode, String errMsg);
	}

	interface FileProgressListener {
		void onProgress(String source, long transfered, long total);
	}

	interface FileUploadListener {
		void onSuccess(String source, FileInfoResult info);

		void onFailure(String source, int errCode, String errMsg);
	}

	interface FileTransferListener {
		void onSuccess(String source, String newTargetName);

		void onFailure(String source, int errCode, String errMsg);
	}

	interface FileOperationListener {
		void onSuccess(String newTargetName);

		void onFailure(String source, int errCode, String errMsg);
	}
}

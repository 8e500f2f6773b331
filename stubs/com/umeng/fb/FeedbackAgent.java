// Stand-in for the Umeng feedback SDK (a conversation screen backed by Umeng's server): feedback is not available offline.
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class FeedbackAgent {
	private Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
		Toast.makeText(context, "离线版不提供意见反馈", Toast.LENGTH_SHORT).show();
	}
}

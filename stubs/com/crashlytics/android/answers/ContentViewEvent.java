// Stand-in for the Answers content-view event, which no registry here serves: it holds the
// content name and id that Answers logs.
package com.crashlytics.android.answers;

public class ContentViewEvent {
	private String mName;
	private String mId;

	public ContentViewEvent putContentName(String name) {
		mName = name;
		return this;
	}

	public ContentViewEvent putContentId(String id) {
		mId = id;
		return this;
	}

	@Override
	public String toString() {
		return "contentView name=" + mName + " id=" + mId;
	}
}

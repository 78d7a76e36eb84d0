// Small replacement for the drag-and-drop list library, which no registry here serves: a
// SimpleAdapter whose rows can be moved, and that names the id of each row's drag handler.
package com.terlici.dragndroplist;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class DragNDropSimpleAdapter extends SimpleAdapter {
	private final List<Map<String, Object>> mData;
	private final int mHandlerId;

	public DragNDropSimpleAdapter(Context context, List<Map<String, Object>> data, int resource,
			String[] from, int[] to, int handlerId) {
		super(context, data, resource, from, to);
		mData = data;
		mHandlerId = handlerId;
	}

	public int getHandlerId() {
		return mHandlerId;
	}

	public void move(int from, int to) {
		mData.add(to, mData.remove(from));
		notifyDataSetChanged();
	}
}

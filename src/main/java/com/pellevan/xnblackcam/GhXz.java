/*
 * List preference whose dialog is a drag-and-drop list of effects, each with a thumbnail and a
 * check box, letting the user reorder effects and switch them on or off. The effect list is built
 * once from the SwAx tables, starting at index 1. Opening the dialog merges it with the saved
 * order and states from SettingsHelper, and a positive close writes names and check states back as
 * two parallel arrays, "filters" and "states". Tapping a row closes the dialog as if its positive
 * button were pressed.
 */
package com.pellevan.xnblackcam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;

import com.terlici.dragndroplist.DragNDropListView;
import com.terlici.dragndroplist.DragNDropSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GhXz extends ListPreference implements AdapterView.OnItemClickListener {
	private CharSequence mDialogTitle;
	private DragNDropListView mListView;

	public GhXz(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPreference(context, attrs);
	}
	
	public GhXz(Context context) {
		this(context, null);
	}
	
	private void initPreference(Context context, AttributeSet attrs) {
		mEffectList = new ArrayList<Item>();
		// Index 0 of the SwAx tables is skipped; each Item keeps its table index.
		for (int i = 1; i < SwAx.LOOKUP_NAME.length; i++) {
			mEffectList.add(new Item(i, SwAx.LOOKUP_NAME[i], SwAx.THUMBNAIL_ID[i]));
		}
	}

	@Override
    protected View onCreateDialogView() {             
		// Both setters ignore their argument and rebuild from mEffectList, so these placeholder
		// arrays only trigger that rebuild.
		setEntries(new CharSequence[1]);
		setEntryValues(new CharSequence[1]);
        View view = View.inflate(getContext(), R.layout.effectlist_dialog, null);
        mDialogTitle = getDialogTitle();
        if (mDialogTitle == null) mDialogTitle = getTitle();
        
		String[] filters = SettingsHelper.loadFilterNames(getContext());
		String[] states = SettingsHelper.loadFilterStates(filters, getContext());
		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		
		for (int i = 1; i < SwAx.LOOKUP_NAME.length; i++) {
			Item item = mEffectList.get(i - 1);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", item.name);
			map.put("_id", item);
			map.put("img", Integer.toString(item.resId));
			// With no saved filters every effect starts checked; otherwise it stays unchecked
			// unless a saved state says so.
			map.put("check", filters.length == 0);
			data.add(map);
		}
		
		// Saved filters come first, in their saved order; the rest follow
		ArrayList<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < filters.length; i++) {
			for (int j = 0; j < data.size(); j++) {
				// Names match case-insensitively and unknown saved names are skipped, e.g. saved
				// [B, A] over effects [A, B, C] yields B, A, C.
				if (data.get(j).get("name").toString().equalsIgnoreCase(filters[i])) {
					data.get(j).put("check", states[i].equalsIgnoreCase("true"));
					temp.add(data.get(j));
					// Removing the match before break takes each effect at most once, even if a
					// name is saved twice.
					data.remove(j);
					break;
				}
			}
		}
		temp.addAll(data);
		data = temp;
		
        DragNDropListView listView = (DragNDropListView) view.findViewById(R.id.listView);
		DragNDropSimpleAdapter adapter = new EffectAdapter( getContext(), data);
		listView.setDragNDropAdapter(adapter);
		listView.setOnItemClickListener(this);
		mListView = listView;
        return view;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // onCreateDialogView runs first and sets both arrays, so the superclass's single-choice
        // list is normally skipped and only the custom view shows.
        if ((getEntries() == null) || (getEntryValues() == null)) {
            super.onPrepareDialogBuilder(builder);
            return;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Records the positive button so the dismiss reports a positive result and onDialogClosed
        // saves the list.
        onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
        getDialog().dismiss();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
		    ListAdapter adapter = mListView.getAdapter();
		    
			String[] states = new String[adapter.getCount()];
			String[] filters = new String[adapter.getCount()];
			
			for (int i = 0; i < adapter.getCount(); i++) {
				@SuppressWarnings("unchecked")
				Map<String,Object> data = (Map<String,Object>) adapter.getItem(i);
				// Read back in the adapter's current, possibly dragged order; the check value may
				// be a Boolean from setup or the check box listener, so it is compared as text.
				states[i] = data.get("check").toString().equalsIgnoreCase("true") ? "true" : "false";
				filters[i] = data.get("name").toString();
			}

            // The arrays stay parallel: states[i] belongs to the name at filters[i].
            SettingsHelper.saveArray(filters, "filters", getSharedPreferences());
            SettingsHelper.saveArray(states, "states", getSharedPreferences());
	   }
    }

	@Override
	public void setEntries(CharSequence[] entries) {
		CharSequence ent[] = new CharSequence[mEffectList.size()];
		for (int i = 0; i < mEffectList.size(); i++) {
			ent[i] = mEffectList.get(i).name;
		}
		super.setEntries(ent);
	}

	@Override
	public void setEntryValues(CharSequence[] entryValues) {
		CharSequence val[] = new CharSequence[mEffectList.size()];
		for (int i = 0; i < mEffectList.size(); i++) {
			val[i] = mEffectList.get(i).name;
		}
		super.setEntryValues(val);
	}
		
	private class EffectAdapter extends DragNDropSimpleAdapter {
		private Context mContext;
		public EffectAdapter(Context c, ArrayList<Map<String, Object>> data) {
			super(c, data, R.layout.effect_list_item,
					new String[] { "name", "img", "check" },
					new int[] { R.id.text, R.id.icon, R.id.checkBox }, R.id.handler);
			mContext = c;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			View checkBox = v.findViewById(R.id.checkBox);
			// Set on every getView, replacing the listener of a recycled row, so a click updates
			// the map at this row's position.
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CheckBox checkbox = (CheckBox) view;
					@SuppressWarnings("unchecked")
					Map<String,Object> data = (Map<String,Object>) EffectAdapter.this.getItem(position);
					data.put("check", checkbox.isChecked());
				}
			});
			return v;
		}
	}

	/**
	 * One effect: its SwAx table index, display name and thumbnail resource id.
	 */
	private class Item {
		int resId;
		String name;
		int index;
		
		Item(int i, String n, int id) {
			index = i;
			name = n;
			resId = id;
		}
	}
	
	private  ArrayList<Item> mEffectList;
}

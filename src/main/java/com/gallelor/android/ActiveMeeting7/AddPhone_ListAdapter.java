/*
 * Shows a list of phone number strings, one row each, by inflating imm_tel_phone_item and putting
 * the number into its text view. The adapter reads the caller's list directly. SetaddPhone only
 * swaps that reference, so the list shows new data the next time the view asks the adapter.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AddPhone_ListAdapter extends BaseAdapter {

	private Activity activity;

	private ArrayList<String> m_AddPhone;

	private LayoutInflater inflater;

	public int m_nSelect = -1;


	public AddPhone_ListAdapter(Activity context, ArrayList<String> addPhone) {
		super();
		this.activity = context;
		this.inflater = LayoutInflater.from(context);
		m_AddPhone = addPhone;
	}

	public void SetaddPhone(ArrayList<String> addPhone){
		m_AddPhone = addPhone;
	}

	@Override
	public int getCount() {
		return m_AddPhone.size();
	}

	@Override
	public Object getItem(int i) {
		return m_AddPhone.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position doubles as its id, so ids shift whenever the list is reordered.
		return i;
	}

	@Override
	public View getView(int i, View view, final ViewGroup viewGroup) {
		View v = view;
		// A recycled row is reused as is and only its text is reset. No holder is kept, so the
		// text view is looked up on every call.
		if (v == null) {
			v = inflater.inflate(R.layout.imm_tel_phone_item, null);
		}

		String strphone = m_AddPhone.get(i);
		final TextView phoneView = (TextView) v.findViewById(R.id.imm_tel_phone_item_id);
		phoneView.setText(strphone);

		return v;
	}
}

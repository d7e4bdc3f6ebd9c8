/*
 * Spinner adapter for plain String items that only fixes AbstractSpinerAdapter's item type.
 */
package cn.com.lanrator.view;

import android.content.Context;

import cn.com.lanrator.adapter.AbstractSpinerAdapter;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String>{

	public NormalSpinerAdapter(Context context) {
		super(context);
	}

}

/*
 * Binds String items through AbstractSpinerAdapter, adding only a constructor that passes the
 * context.
 */
package cn.com.lanrator.adapter;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

	public NormalSpinerAdapter(Context context) {
		super(context);
	}
}

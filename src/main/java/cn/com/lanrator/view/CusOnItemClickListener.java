/*
 * Drops item clicks that come too soon after the last accepted one, then hands the rest to the
 * subclass's cusItemClick. The last accepted time is kept per listener instance, so lists that
 * share one listener also share the delay.
 */
package cn.com.lanrator.view;

import android.view.View;
import android.widget.AdapterView;

import cn.com.lanrator.adapter.OrgContactGroupAdapter;

import java.util.Calendar;

public abstract class CusOnItemClickListener implements AdapterView.OnItemClickListener{

	private long lastClickTime = 0;
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Each row's tag must be an OrgContactGroupAdapter.ViewHolder; any other tag type throws
		// ClassCastException here.
		OrgContactGroupAdapter.ViewHolder vHolder = (OrgContactGroupAdapter.ViewHolder)view.getTag();
		long currentTime = Calendar.getInstance().getTimeInMillis();
		//type为1的项不做过滤，其他项两次点击间隔需超过1秒。
		if(vHolder.type == 1 || (currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME){
			lastClickTime = currentTime;
			cusItemClick(parent, view, position, id);
		}
	}
	
	public abstract void cusItemClick(AdapterView<?> parent, View view, int position,
			long id);

}

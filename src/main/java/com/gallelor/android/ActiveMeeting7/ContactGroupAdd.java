/*
 * Activity that, while its layout is loaded, shows a dialog titled for creating a new group. The
 * dialog has an inflated entry view and confirm and cancel buttons. The BaseActivity hooks for
 * views, logic, listeners and clicks have empty bodies here. Both button handlers are empty too,
 * so a press only closes the dialog, which AlertDialog does by default.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

public class ContactGroupAdd extends BaseActivity {
	private Context mContext;

	@Override
	public void onClick(View v) {
	
		
	}

	@Override
	protected void findViewById() {
		
	}

	@Override
	protected void loadViewLayout() {
		// mContext is null until this line, and the builder below needs it.
		mContext = this;
		
		AlertDialog.Builder  builder=new AlertDialog.Builder(mContext);   
       	final View textEntryView = LayoutInflater.from(this).inflate(R.layout.activity_contact_group_add, null);
        builder.setTitle("新建分组"); 
        builder.setView(textEntryView);
        builder.setPositiveButton("确定", new  DialogInterface.OnClickListener() {
       	   
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
           	
            }
        });
        builder.setNegativeButton("取消", new  DialogInterface.OnClickListener() {
       	   
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
           	
            }
        });
        // The dialog appears as soon as loadViewLayout runs, not after any later setup step.
        builder.create().show();
		
		
	}

	@Override
	protected void processLogic() {
	
	}

	@Override
	protected void setListener() {
		
	}

}

/*
 * Dialog where the user types a line width in digits and applies it to the shared drawing surface
 * on ActiveMeeting7Activity. The confirm button parses the text; when it is valid, it sets the
 * width, hides the keyboard and closes. Empty or unparsable text shows a toast and keeps the
 * dialog open. Touches, dismiss and cancel all hide the soft keyboard through the activity's input
 * method service, and any exception from doing so is ignored.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.Dialog;
import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Line_width_set_Dlg extends Dialog implements View.OnClickListener {

	public EditText edit_width = null;
	public Button line_set_ok = null;
	public Button line_set_cancel = null;
	private ActiveMeeting7Activity mContext;

	public Line_width_set_Dlg(Context context, int theme) {
		super(context,theme);
		   // The context is cast here, so the dialog can only be built with an
		   // ActiveMeeting7Activity; any other context throws ClassCastException.
		   mContext = (ActiveMeeting7Activity)context;
		   
		   setContentView(R.layout.line_set_layout);
		   edit_width = (EditText)findViewById(R.id.line_set_edit);
		   line_set_ok = (Button)findViewById(R.id.line_set_ok_id);
		   line_set_cancel = (Button)findViewById(R.id.line_set_cancel_id);
		   
		   line_set_ok.setOnClickListener(this);
		   line_set_cancel.setOnClickListener(this);
		   
		   // DigitsKeyListener built with no arguments accepts only the digits 0 to 9, so no sign
		   // or decimal point can be typed.
		   edit_width.setKeyListener(new DigitsKeyListener());
		   
		    
		  }
	
	
	/**
	 * Fills the field only; the text is parsed when the confirm button is pressed.
	 */
	public void setLineWidth(String strlinewidth){
		edit_width.setText(strlinewidth);
	}
	
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		
		try{
	        	if (edit_width != null)
	        	{
	        		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	        		imm.hideSoftInputFromWindow(edit_width.getWindowToken(), 0);
	        	}
        	}catch(Exception e){
			

			}
		    	
		 // Hides the keyboard on every touch the dialog receives, then still passes the event on
		 // to Dialog's own handling.
		 return super.onTouchEvent(event);
	   
	    }
	
	 @Override
	    public void dismiss() {
	    	// The dialog is closed first and the keyboard hidden afterwards. Hiding a keyboard
	    	// that is already hidden has no effect.
	    	super.dismiss();
	    	
	    	try {
				if (edit_width != null)
				{
					InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit_width.getWindowToken(), 0);
				}
			} catch (Exception e) {

			}
	    }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.line_set_ok_id:
		{
			
			try {
				
				
				String lineWidth = edit_width.getText().toString();
				// Example: "12" becomes 12 and is sent to the surface, while an empty field goes
				// to the else branch and shows the toast.
				if(lineWidth != null && !"".equals(lineWidth)){
					
					// A value too big for int throws NumberFormatException, which is caught below
					// and leaves the dialog open with the same message as empty input.
					int nLineWidth = Integer.parseInt(lineWidth);
					// surfaceEwb is a static field, so this changes whatever surface the activity
					// holds at that moment.
					ActiveMeeting7Activity.surfaceEwb.setLineWidth(nLineWidth);
					
					
					if (edit_width != null)
			        	{
			        		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			        		imm.hideSoftInputFromWindow(edit_width.getWindowToken(), 0);
			        	}
						this.dismiss();
				}
				else
				{
					
					Toast.makeText(mContext, "请输入线宽值", Toast.LENGTH_SHORT).show();
				}
				
				
			} catch (Exception e) {
				Toast.makeText(mContext, "请输入线宽值", Toast.LENGTH_SHORT).show();
			}
			
		}
		break;
		//取消按钮
		case R.id.line_set_cancel_id:
		
		try {
			if (edit_width != null)
        	{
        		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        		imm.hideSoftInputFromWindow(edit_width.getWindowToken(), 0);
        	}
		} catch (Exception e) {
			
		}
		
		// Cancel closes without changing the width; dismiss hides the keyboard again.
		this.dismiss();
		break;
		}
		
	}

}

package com.melletor.kent;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

// Custom item layout as a subclass
// of LinearLayout
class CustomAdapterView extends LinearLayout
{
  
  /**
   * Builds one horizontal row for a device: the icon on the left, then a vertical panel with the
   * name above the address.
   */
  public CustomAdapterView (Context context, Devicee device)
  {
    super(context);
    
    /* First take the default LinearLayout. This
       will be the root layout of our row. */
    
    setId(device.getDeviceID());
    setOrientation(HORIZONTAL);
    // Padding and margins here are raw pixels, so the 6 gives a smaller gap on denser screens.
    setPadding(0, 6, 0, 6);
    LinearLayout.LayoutParams lParam =
    new LinearLayout.LayoutParams
    (
        LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT
    );
    // These margins apply to the icon only, because lParam is replaced with new parameters before
    // the text panel is added.
    lParam.setMargins(6, 0, 6, 0);
    /* Take an image view. This will be
       the icon of the device. */
    ImageView ivLogo =
        new ImageView(context);
    // Types 0 and 1 get the same drawable. Any other type leaves the image view empty, but it is
    // still added so the text keeps its place.
    if (device.getDeviceType()==0){
    	 Drawable drawable=context.getResources().getDrawable(R.drawable.icon);
    	    ivLogo.setImageDrawable(drawable);
    }else if(device.getDeviceType()==1){
    	 Drawable drawable=context.getResources().getDrawable(R.drawable.icon);
    	    ivLogo.setImageDrawable(drawable);
    }
    
    addView(ivLogo, lParam);
    
    /* Layout parameters for the
       LinearLayout holding the device
       name and address */
    lParam =
    new LinearLayout.LayoutParams
    (
        LayoutParams.FILL_PARENT,
        LayoutParams.WRAP_CONTENT
    );
    
    /* This panel contains a text view
       showing the device name and a text
       view with the address below it.
       Initialize the panel and set it's
       orientation to vertical.*/
    LinearLayout PanelV =
        new LinearLayout(context);
    PanelV.setOrientation(VERTICAL);
    PanelV.setGravity(Gravity.BOTTOM);
    /* Create device name textview
       and add the name view to the
       vertical panel. */
    TextView textName =
        new TextView(context);
    // Text size is in scaled pixels, so it follows the user's font-size setting.
    textName.setTextSize(16);
    textName.setTypeface(Typeface.DEFAULT,
            Typeface.BOLD);
    textName.setText(device.getDeviceName());
    PanelV.addView(textName);
    
    /* Create device address textview. */
    TextView textAddress =
        new TextView(context);
    textAddress.setTextSize(16);
    textAddress.setText(device.getDeviceAddress());
    PanelV.addView(textAddress);
    
    /* Add vertical panel with device
       name and address to the root view. */
    addView(PanelV, lParam);
  }

}

/*
 * Shows the main layout and keeps a static reference to the most recently created instance, which
 * getActivity returns.
 */
package com.melrilix.glovius.lib;

import android.app.Activity;
import android.os.Bundle;

import com.geometric.glovius.R;

public class Glovius_LibraryActivity extends Activity {

    private static Activity activity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        activity = this;
        
   }
    
    public static Activity getActivity(){
    	return activity;
    }
}

/*
 * Base class for helpers that drive one page view of a host Activity. onCreate stores both
 * references, and onDestroy and onResume are empty hooks for subclasses to override.
 */
package com.example.andy.ibeacondiaper;

import android.app.Activity;
import android.view.View;

public class ParentSubActivity {
    protected String TAG = "Andy";

    protected Activity thisRef;
    protected View mainViewRef;

    protected void onCreate(Activity mainA,View mainView){
        thisRef = mainA;
        mainViewRef = mainView;
    }

    protected void onDestroy(){

    }

    protected void onResume(){

    }
}

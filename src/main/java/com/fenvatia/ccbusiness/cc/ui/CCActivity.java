/*
 * Shows a fixed layout as a page hosted inside a parent activity, and sends the back key to that
 * parent instead of handling it itself.
 */
package com.fenvatia.ccbusiness.cc.ui;

import android.app.Activity;
import android.os.Bundle;

import com.fenvatia.ccbusiness.R;

public class CCActivity extends Activity {
   
    /**
     * 创建页面
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccactivity);
    }
    
    /**
     * 按返回键时交由父Activity处理
     */
    @Override
    public void onBackPressed() {
        super.getParent().onBackPressed();
    }
}

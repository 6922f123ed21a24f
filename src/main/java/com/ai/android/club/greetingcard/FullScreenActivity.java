/*
 * Base activity that keeps the screen on and then runs two subclass hooks in order inside
 * onCreate: finding views, then initializing them. A subclass must have its content view set by
 * the time findComponents runs.
 */
package com.ai.android.club.greetingcard;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ToggleButton;

/**
 * 基础的全屏界面。
 */
public abstract class FullScreenActivity extends Activity {
	public static final String EXTRA_KEY_SENDWORD = "com.ai.android.club.greetingcard.SENDWORD";
	public static final String EXTRA_KEY_SELECTED_PHOTO = "com.ai.android.club.greetingcard.SELECTED_PHOTO";


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		findComponents();
		initComponents();
	}

	/**
	 * 查找界面中各个组件。这里的代码只查找界面组件。
	 * 
	 */
	protected abstract void findComponents();

	/**
	 * 第二次构造。这里的代码用户对组件进行初始化。
	 */
	protected abstract void initComponents();
	
	/**
	 * 获取句子类型文本中尚未选择的组件。
	 */
	public ToggleButton getUnClickableToggleButton(ViewGroup vg) {
		
		int count = vg.getChildCount();
		ToggleButton button = null;
		for(int i = 0;i < count;i++) {
			// Every child is cast to ToggleButton, so any other view type throws; the first
			// non-clickable button is returned, or null if there is none.
			button = (ToggleButton)vg.getChildAt(i);
			if(!button.isClickable()){
				return button;
			}
		}
		return null;
	}

}

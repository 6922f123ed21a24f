/*
 * A FullScreenActivity whose find and init hooks are empty, so it only keeps the screen on and
 * sets no content view.
 */
package com.ai.android.club.greetingcard;

import android.os.Bundle;

public class PathSelectActivity extends FullScreenActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 查找界面中各个组件。这里的代码只查找界面组件。
	 * @see com.ai.android.club.greetingcard.FullScreenActivity#findComponents()
	 */
	protected void findComponents() {
		
	}

	/**
	 * 第二次构造。这里的代码用户对组件进行初始化。
	 * @see com.ai.android.club.greetingcard.FullScreenActivity#initComponents()
	 */
	protected void initComponents() {

	}

}

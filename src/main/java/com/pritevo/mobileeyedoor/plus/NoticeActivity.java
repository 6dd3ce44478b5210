/*
 * An activity that adds nothing to BaseActivity's creation; its static showMessage flag starts
 * false and is not read or set in this class.
 */
package com.pritevo.mobileeyedoor.plus;

import android.os.Bundle;

import com.pritevo.BaseActivity;

public class NoticeActivity extends BaseActivity {
	
	public static boolean showMessage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
}

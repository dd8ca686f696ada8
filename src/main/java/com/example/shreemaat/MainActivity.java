/*
 * Sets up the single activity whose frame_container hosts every screen, and on a fresh start only
 * puts a new HomeFragment there titled Home.
 */
package com.example.shreemaat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.example.shreemaat.fragments.HomeFragment;

/*
 * The start: holds frame_container, into which every screen is loaded, and opens Home.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// After recreation the fragment manager restores the shown screen itself, so a replace
		// here would discard it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame_container, new HomeFragment()).commit();
			setTitle("Home");
		}
	}
}

/*
 * Builds the home screen and holds the tab navigation that every screen shares: initTabs wires the
 * four tab views of an inflated layout to one listener, and loadFragment swaps a new fragment into
 * the activity's frame_container and sets the activity title.
 */
package com.example.shreemaat.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.shreemaat.R;

public class HomeFragment extends Fragment {

	/**
	 * The framework recreates fragments through this no-argument constructor when it restores
	 * them.
	 */
	public HomeFragment(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		initTabs(this, view);
		return view;
	}

	/*
	 * home, products, enquiry and complaint tabs of the given screen
	 */
	static void initTabs(final Fragment screen, View view) {
		// One listener serves all four tabs and picks the screen by the tapped view's id; each tap
		// builds a fresh fragment, so a tab re-opens even the screen already shown.
		View.OnClickListener tabs = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.home_product:
					loadFragment(screen, new HomeFragment(), "Home");
					break;
				case R.id.products_product:
					loadFragment(screen, new ProductFragment(), "Product");
					break;
				case R.id.enquiry_product:
					loadFragment(screen, new EnquiryFragment(), "Enquiry");
					break;
				case R.id.complaint_product:
					loadFragment(screen, new ComplaintFragment(), "Log Complaint");
					break;
				}
			}
		};
		view.findViewById(R.id.home_product).setOnClickListener(tabs);
		view.findViewById(R.id.products_product).setOnClickListener(tabs);
		view.findViewById(R.id.enquiry_product).setOnClickListener(tabs);
		view.findViewById(R.id.complaint_product).setOnClickListener(tabs);
	}

	static void loadFragment(Fragment screen, Fragment fragment, String title) {
		// commit only schedules the replace on the main thread, while the title below changes at
		// once; screen must be attached for both calls to work.
		screen.getFragmentManager().beginTransaction()
				.setCustomAnimations(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right)
				.replace(R.id.frame_container, fragment).commit();

		screen.getActivity().setTitle(title);
	}
}

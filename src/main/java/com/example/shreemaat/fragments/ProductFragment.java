/*
 * Lists the fourteen product names from string resources under the shared tabs, and a tap on a row
 * opens an ExtraEnquiry that carries that product's name.
 */
package com.example.shreemaat.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.shreemaat.R;

/*
 * The shop's products; choosing one opens its product enquiry.
 */
public class ProductFragment extends Fragment {

	/**
	 * List order follows this array: position 0 shows product1 and position 3 shows product4.
	 */
	private static final int[] PRODUCTS = { R.string.product1, R.string.product2,
			R.string.product3, R.string.product4, R.string.product5, R.string.product6,
			R.string.product7, R.string.product8, R.string.product9, R.string.product10,
			R.string.product11, R.string.product12, R.string.product13, R.string.product14 };

	public ProductFragment(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product, container, false);
		HomeFragment.initTabs(this, view);

		// Resolved once per view; the click listener indexes this same array, so a row's position
		// and its name always match.
		final String[] names = new String[PRODUCTS.length];
		for (int i = 0; i < PRODUCTS.length; i++) {
			names[i] = getString(PRODUCTS[i]);
		}
		ListView products = (ListView) view.findViewById(R.id.products);
		products.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, names));
		products.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Bundle args = new Bundle();
				// ExtraEnquiry receives the name under the key productName; tapping position 2
				// passes the text of product3.
				args.putString("productName", names[position]);
				Fragment enquiry = new ExtraEnquiry();
				enquiry.setArguments(args);
				HomeFragment.loadFragment(ProductFragment.this, enquiry, "Product Enquiry");
			}
		});
		return view;
	}
}

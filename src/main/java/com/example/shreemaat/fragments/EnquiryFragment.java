/*
 * Collects a customer's name, email, mobile number and message, and turns a valid submission into
 * a stored record, an SMS request and three emails. On submit, connectivity and then each field
 * are checked in order, and the first failure stops with a toast. A valid enquiry is inserted
 * through DataHelp, an SMS request goes out through WebService, and an AsyncTask sends the mails
 * through GMailSender off the main thread. That task shares progressDialog and submit with the
 * fragment: it disables the button and shows a dialog before sending, then restores both, clears
 * the fields on success and pops the back stack. Bottom tabs and the back key swap this fragment
 * out of frame_container.
 */
package com.example.shreemaat.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.shreemaat.R;
import com.example.shreemaat.utils.DataHelp;
import com.example.shreemaat.utils.GMailSender;
import com.example.shreemaat.utils.WebService;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EnquiryFragment extends Fragment {
	EditText nameEditText,emailEditText, mobileEditText ,addressEditText ,messageEditText ,product_name;
	Button submit;
	/**
	 * Used as the login for GMailSender, as the sender of every mail and as the recipient of the
	 * admin copy.
	 */
	private static final String ADMIN_MAIL = "admin@store.example";
	private static final String ADMIN_PWD = "YOUR_PASSWORD";
	/**
	 * Created anew in each task's onPreExecute and read back in its onPostExecute, so it always
	 * refers to the most recent submission's dialog.
	 */
	ProgressDialog progressDialog;
	private static final String SALES_MAIL="sales@store.example";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_enquiry, container, false);
		// Must run before the view is returned so the submit button has its listener before the
		// user can tap it.
		initViews(view);

		// home, products, enquiry and complaint tabs
		ImageView homeTab = (ImageView) view.findViewById(R.id.home_product);

		ImageView productsTab= (ImageView) view.findViewById(R.id.products_product);

		ImageView enquiryTab= (ImageView) view.findViewById(R.id.enquiry_product);

		ImageView complaintTab= (ImageView) view.findViewById(R.id.complaint_product);

		homeTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadFragment(new HomeFragment(), "Home");
			}
		});

		productsTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadFragment(new ProductFragment(), "Product");
			}
		});

		enquiryTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Always builds a fresh instance, so anything typed into the current form is
				// discarded.
				loadFragment(new EnquiryFragment(), "Enquiry");
			}
		});

		complaintTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadFragment(new ComplaintFragment(), "Log Complaint");
			}
		});

		return view;

	}

	/**
	 * Replaces whatever is in frame_container without adding to the back stack, so tab switches do
	 * not pile up entries; commit is asynchronous, so the title can change before the new fragment
	 * appears.
	 */
	private void loadFragment(Fragment fragment,String title) {
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager
				.beginTransaction()
				.setCustomAnimations(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right)
				.replace(R.id.frame_container, fragment).commit();

		getActivity().setTitle(title);
	}

	private void initViews(View view) {
		nameEditText= (EditText) view.findViewById(R.id.name_enquiry);
		emailEditText= (EditText) view.findViewById(R.id.email_enquiry);
		mobileEditText= (EditText) view.findViewById(R.id.mobile_enquiry);
		messageEditText= (EditText) view.findViewById(R.id.enquiry_enquiry);
		submit=(Button) view.findViewById(R.id.submit_enquiry);
		submit.setOnClickListener(new View.OnClickListener() {
			// One callback per listener, shared by every SMS request; the response body is ignored
			// and errors are only printed.
			WebService.Callback callback = new WebService.Callback() {

				@Override
				public void onSuccess(int requestCode, JSONObject rootjson) {


				}

				@Override
				public void onError(int requestCode, String error) {
					try {
						System.out.println(error);
					}
					catch (Exception e)
					{
						System.out.println(e);
					}

				}
			};

			// Checks run in a fixed order: network, name not blank after trim, trimmed email
			// against the regex, mobile exactly 10 characters, message at least 10 characters.
			// Only length is tested for the mobile, so a 9- or 11-character entry is rejected
			// whatever it contains.
			public void onClick(View arg0) {

				// check name, email, mobile and message are valid
				String name = nameEditText.getText().toString();
				String email = emailEditText.getText().toString();
				String mobile= mobileEditText.getText().toString();
				String message = messageEditText.getText().toString();
				// check if internet is available
				ConnectivityManager cm =
						(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				// getActiveNetworkInfo returns null when no network is active, so the null test
				// must come first.
				boolean isConnected = activeNetwork != null &&
						activeNetwork.isConnectedOrConnecting();

				if (isConnected)
				{
					if (!name.trim().equals("")) //edittext is not empty
					{
						if (isValidEmail(email.trim())) {
							if(mobile.length()==10)
							{
								if(message.length()>=10)
								{
									// The record is stored and the SMS requested before any mail
									// is attempted, so a later mail failure does not undo either
									// of them.
									new DataHelp(getActivity()).enquiryInsert(name, null, email, mobile, message);
									serviceForSendSMS();
									callAsync(name, email, mobile, message);

								}
								else {
									Toast.makeText(getActivity(), "Enter Your Complaint Minimum Characters Should Be 10 ", Toast.LENGTH_SHORT).show();
								}

							}

							else{
								Toast.makeText(getActivity(), "Please Enter 10 Digit Mobile Number ", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity()," Enter Valid email address e.g.abc@gmail.com", Toast.LENGTH_SHORT).show();
						}
					}
					else {
						Toast.makeText(getActivity(), "Please Enter Your Name Properly ",Toast.LENGTH_SHORT).show();
					}
				}

				else {
					Toast.makeText(getActivity(), "There is no internet connection, we can not accept your enquiry", Toast.LENGTH_SHORT).show();
				}
			}
			// Reads the mobile number from the field again rather than taking the validated value,
			// then prefixes it with "91", so a typed 9876543210 is sent as 919876543210.
			private void serviceForSendSMS() {
				try
				{
					String mobile= mobileEditText.getText().toString();
					String sms="Thank You for your enquiry, Our sales person will get back to you soon";
					WebService service = new WebService(callback);
					List<NameValuePair> params = new ArrayList<NameValuePair>();

					params.add(new BasicNameValuePair("user", "YOUR_SMS_USER"));
					params.add(new BasicNameValuePair("password", "YOUR_SMS_PASSWORD"));
					params.add(new BasicNameValuePair("mobiles", "91" + mobile));
					params.add(new BasicNameValuePair("sms", sms));
					params.add(new BasicNameValuePair("senderid", "YOUR_SENDER_ID"));
					service.getService(getActivity(), "http://smspanel.ocs.net.in/sendsms.jsp", params);
				}
				catch(NullPointerException e)
				{
					System.out.println("Nullpointer Exception at Login Screen"+e);
				}

			}
		});
	}

	/**
	 * The parameters are final so the anonymous task can capture them; the sender is built on the
	 * main thread and used only in doInBackground.
	 */
	private void callAsync(final String name, final String email,final String mobile,final String message)
	{
		final GMailSender sender= new GMailSender(ADMIN_MAIL, ADMIN_PWD);

		new AsyncTask<Void, Void, Void>() {
			// Written on the background thread and read in onPostExecute; AsyncTask orders those
			// two steps, so no extra synchronisation is needed.
			Exception error;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setCancelable(false);
				progressDialog.setMessage("Submitting your enquiry please wait");
				progressDialog.show();
				submit.setEnabled(false);
				submit.setBackgroundResource(R.drawable.btn_disable);
			}
			@Override
			public Void doInBackground(Void... arg) {

				try {
					String sub="Enquiry from "+name;
					String bodyAdmin="NAME : " + name + "\nEMAIL : " + email + "\nMOBILE : " + mobile +"\nMESSAGE : " + message;
					String bodyUser="Dear "+name+",\nThank You for your enquiry, Our sales person will get back to you soon" +
							"\nEMAIL : " + email + "\nMOBILE : " + mobile +"\nMESSAGE : " + message+"\n\n\nACME STORE\nWith a will to grow by service.."+"\nFor additional queries, feel free to call us at 000-00000000 or write to us at sales@store.example";

					// Three mails go out in sequence: the admin copy, the customer confirmation,
					// then the sales copy. The first exception skips the rest, so if the customer
					// mail throws, the sales copy is never sent.
					sender.sendMail(sub,
							bodyAdmin,
							ADMIN_MAIL,
							ADMIN_MAIL);

					sender.sendMail("Feedback from Acme Store",
							bodyUser,
							ADMIN_MAIL,
							email);

					sender.sendMail(sub,
							bodyAdmin,
							ADMIN_MAIL,
							SALES_MAIL);

				}
				catch (Exception e) {
					error = e;
					Log.e("SendMail", e.getMessage(), e);
				}
				return null;
			}
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// A null activity means the fragment was detached while the mails were being sent,
				// so the method returns before touching toasts or views.
				if (getActivity() == null)
					return;
				if (error == null) {
					clearFields();
					Toast.makeText(getActivity(), "Thank You for your enquiry, Our sales person will get back to you soon",Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(getActivity(), "Your enquiry could not be sent, please try again",Toast.LENGTH_LONG).show();
				}
				// Dismissed whether sending succeeded or failed, so the non-cancelable dialog
				// cannot stay on screen after the task ends.
				if(progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				submit.setEnabled(true);
				submit.setBackgroundResource(R.drawable.btn_style);
				// Runs on both success and failure, leaving this screen in either case.
				getFragmentManager().popBackStackImmediate();
			}
		}.execute();
	}

	private void clearFields()
	{
		nameEditText.setText("");
		emailEditText.setText("");
		mobileEditText.setText("");
		messageEditText.setText("");
	}
	private static boolean isValidEmail(String emailString)
	{
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(emailString);
		return matcher.matches();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without focus in touch mode, the view would not receive the key events handled below.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener( new View.OnKeyListener()
		{
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				// Only ACTION_DOWN of the back key is consumed. Its ACTION_UP and all other keys
				// return false and pass on to default handling.
				if( event.getAction() == KeyEvent.ACTION_DOWN )
				{
					if( keyCode == KeyEvent.KEYCODE_BACK )
					{
						loadFragment(new HomeFragment(), "Home");
						return true;
					}
				}
				return false;
			}
			// Does the same replacement as the fragment's own loadFragment, reaching the outer
			// fragment's manager and activity through the enclosing instance.
			private void loadFragment(Fragment fragment,String title) {
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager
						.beginTransaction()
						.setCustomAnimations(android.R.anim.slide_in_left,
								android.R.anim.slide_out_right)
						.replace(R.id.frame_container, fragment).commit();

				getActivity().setTitle(title);
			}

		} );
	}
}

/*
 * Shows a complaint form inside the host activity's frame_container, with top-bar icons that swap
 * other fragments into the same container. On submit it checks connectivity, then validates the
 * fields in a fixed order and shows a toast for only the first one that fails. A valid form is
 * stored through DataHelp, an SMS confirmation is requested through WebService, and three emails
 * are sent on a background AsyncTask. That task shares the progressDialog and submit button state
 * with the UI thread, and when it finishes it clears the form and pops the back stack. A key
 * listener on the root view turns the back key into a return to the home fragment.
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

public class ComplaintFragment extends Fragment  {
	
	public ComplaintFragment(){}
	/**
	 * Bound once in initViews and read again later by the submit handler, the SMS request and
	 * clearFields, so they must be set before any of those run.
	 */
	EditText addressEditText,emailEditText,nameEditText,complainEditText,mobileEditText;
    Button submit;
    
    // THE BELOW IS ADMIN EMAIL ID AND PASSWORD 
    
    private static final String SUPPORT_MAIL = "support@acmetech.example";
    private static final String ADMIN_MAIL = "admin@acmetech.example";
    private static final String ADMIN_PWD = "YOUR_MAIL_PASSWORD";
    EditText product_name; 
    /**
     * Created in the AsyncTask's onPreExecute and dismissed in its onPostExecute; held as a field
     * so both callbacks reach the same dialog.
     */
    ProgressDialog progressDialog;
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the fragment framework, which adds the
		// returned rootView itself.
		View rootView = inflater.inflate(R.layout.fragment_complaint, container, false);
		
		// Must run before returning rootView so the form fields and submit listener exist when the
		// user can first tap.
		initViews(rootView);
		
		// TOP BAR
	      
        ImageView homeTab=(ImageView)rootView.findViewById(R.id.home_product);
        
       	   ImageView productsTab=(ImageView)rootView.findViewById(R.id.products_product);
       	     
        	  ImageView enquiryTab=(ImageView)rootView.findViewById(R.id.enquiry_product);
        	     
        ImageView complaintTab=(ImageView)rootView.findViewById(R.id.complaint_product);
       
       
        
        // Each tab builds a new fragment instance and hands it to loadFragment along with the
        // title to show.
        homeTab.setOnClickListener(new View.OnClickListener() {
			
			  public void onClick(View view) {
				
				  loadFragment(new HomeFragment(),"Home");	  	
				  
			   	  	}
		});
        
        
    
      productsTab.setOnClickListener(new View.OnClickListener(){
    	 
		 public void onClick(View view) {
    		
    		 loadFragment(new ProductFragment(),"Product");
	      }
});
      
     enquiryTab.setOnClickListener(new View.OnClickListener(){
    	 
		 public void onClick(View view) {
    		
    		 loadFragment(new EnquiryFragment(),"Enquiry");
    	   	  	}
});
    // Choosing this tab again replaces the current form with a fresh instance, so anything typed
    // is discarded.
    complaintTab.setOnClickListener(new View.OnClickListener() {
    	  public void onClick(View view) {
    		  	
  			loadFragment(new ComplaintFragment(),"Log Complaint");    
  			}
  	});
     
       
     
		 return rootView;
	}

    
    /*
     * method to load fragment
     */
    
    private void loadFragment(Fragment fragment,String titlebar){
    	
    	    // replace removes whatever fragment sits in frame_container, and nothing is added to
    	    // the back stack here, so back navigation is left to the key listener set in
    	    // onActivityCreated.
    	    FragmentManager fragmentManager = getFragmentManager();
    	    
    	    fragmentManager.beginTransaction()
    	            .setCustomAnimations(android.R.anim.slide_in_left,android.R.anim.slide_out_right)
    		   		.replace(R.id.frame_container, fragment).commit();
    	        
    	    getActivity().setTitle(titlebar);

    	  
    }
	 private void initViews(View rootView)
	    {
		 
		 /*
		  * this is form for complaint form for details are in the layout file
		  * details like name, address, email, mobile no, and complaint yet.
		  */
		 
	       nameEditText      = (EditText) rootView.findViewById(R.id.name_complaint);
	       addressEditText = (EditText) rootView.findViewById(R.id.address_complaint);
	        emailEditText  = (EditText) rootView.findViewById(R.id.email_complaint);
	        mobileEditText  = (EditText) rootView.findViewById(R.id.mobile_complaint);
	        
	        complainEditText  = (EditText) rootView.findViewById(R.id.complaint_complaint);
	        submit = (Button) rootView.findViewById(R.id.submit_complaint);
	 	  
	       
	        
	        // the form is validated, then an SMS is sent and the complaint is mailed
			submit.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

				   // Values are captured as final locals at tap time, so later edits to the fields
				   // do not change what is stored or mailed.
				   final	String name = nameEditText.getText()
							.toString();
					final	String address = addressEditText.getText()
							.toString();
					final	String email = emailEditText.getText()
							.toString();
					final	String mobile = mobileEditText.getText()
							.toString();
					
					final	String complaint = complainEditText.getText()
							.toString();
					
					 ConnectivityManager cm =
						        (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
						 
						    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
						    // A null active network means no connection at all;
						    // isConnectedOrConnecting also accepts a connection that is still
						    // being set up.
						    boolean isConnected = activeNetwork != null &&
						                          activeNetwork.isConnectedOrConnecting();


					// The nested checks run name, address, email, mobile, complaint in that order;
					// e.g. an empty name with a bad email only reports the name.
					if(isConnected){
						if (!(name.trim().equals("")))
						{

							if (!(address.trim().equals("")))
							{
								if (isValidEmail(email.trim()))
								{
									
									// Counts characters as typed, without trimming or a digit
									// check, so the rule is exactly ten characters.
									if (mobile.length() == 10)
									{
										
										if (complaint.length() >= 10)
										{
										
											// Storage and the SMS request start before the mail
											// task and do not wait for it, so they happen even if
											// the emails later fail.
											new DataHelp(getActivity()).complaintInsert(name, address, email, mobile, complaint);
											serviceForSendSMS();
											callAsync( name, address, email, mobile,complaint);

										} else
										{

											Toast.makeText(
													getActivity(),
													"Enter Your Complaint Minimum Characters Should Be 10 ",Toast.LENGTH_SHORT).show();
										}

									} else
									{
										Toast.makeText(
												getActivity(),
												"Please Enter 10 Digit Mobile Number ",Toast.LENGTH_SHORT).show();
									}
								} else
								{
									Toast.makeText(getActivity(),
											" Enter Valid email address e.g.abc@gmail.com",Toast.LENGTH_SHORT).show();
								}
							} else
							{
								Toast.makeText(
										getActivity(),
										"Please Enter Your UserName Properly  ",Toast.LENGTH_SHORT).show();
							}
						} else
						{
							Toast.makeText(getActivity(),
									"Please Enter Your Name Properly ",Toast.LENGTH_SHORT).show();
						}
					
					}
					
						 else
						
						{    
								Toast.makeText(getActivity(),"There is no internet connection, we can not accept your complaint",Toast.LENGTH_SHORT).show();
							
							
			           } 
					
				}
				
				
				 // Handed to every WebService created by serviceForSendSMS; a successful response
				 // is ignored and an error is only printed to standard output.
				 WebService.Callback callback = new WebService.Callback()
			      {

			          @Override
			          public void onSuccess(final int requestCode,
			                   final JSONObject rootjson)
			          {
			             

			          }

			          @Override
			          public void onError(final int requestCode, final String error)
			          {
			          try {
						System.out.println(error);
					} catch (Exception e) {
						System.out.println(e);
					}
			          }
			      };

			  private void serviceForSendSMS()
			      {

			      try
			      {
			    	// Read from the field again rather than passed in, so it relies on the field
			    	// still holding the validated number.
			    	String mobileno=  mobileEditText.getText().toString();
			    	
			  		String msg="Thank You for your Complaint, Our Service engineer will get back to you soon";

			      WebService service = new WebService(callback);

			      List<NameValuePair> params = new ArrayList<NameValuePair>();

			          params.add(new BasicNameValuePair("user", "YOUR_SMS_USER"));
			          params.add(new BasicNameValuePair("password", "YOUR_SMS_PASSWORD"));
			          // The prefix is joined as text, e.g. a mobile of 9876543210 is sent as
			          // 919876543210.
			          params.add(new BasicNameValuePair("mobiles", "91" + mobileno));
			          params.add(new BasicNameValuePair("sms", msg));
			          params.add(new BasicNameValuePair("senderid", "YOUR_SENDER_ID"));
			          service.getService(getActivity(), "http://smspanel.ocs.net.in/sendsms.jsp", params);

			      } catch (NullPointerException e)
			      {
			          System.out.println("Nullpointer Exception at Login Screen" + e);
			      }

			      }
				
			});
	    }
	 private void callAsync(final String name,
				final String address, final String email,
				final String mobile, final String complaint) {
			// Built on the UI thread and captured by the anonymous task, which uses it only inside
			// doInBackground.
			final GMailSender sender = new GMailSender(ADMIN_MAIL,
					ADMIN_PWD);

			
			new AsyncTask<Void, Void, Void>() {
				// Written in doInBackground and read in onPostExecute; AsyncTask orders those two
				// calls, so the result is seen on the UI thread.
				Exception error;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
		              
		               progressDialog= new ProgressDialog(getActivity());
		               progressDialog.setCancelable(false);
		               progressDialog.setMessage("Submitting your complaint please wait");
		               progressDialog.show();
		               // Disabling the button keeps a second tap from starting another send while
		               // this one runs.
		               submit.setEnabled(false);
		               submit.setBackgroundResource(R.drawable.btn_disable);
				}

				@Override
				public Void doInBackground(Void... arg0) {
					try {

						// The admin body reuses the same fields as the form, one per line, with
						// the complaint text last.
						String sub = "Complaint from " + name;
						String bodyAdmin = "NAME : " + name + "\n"
								+ "Username : " + address + "\n"
								+ "EMAIL : " + email + "\n" + "MOBILE : "
								+ mobile + "\n" + "MESSAGE : " + complaint;
						
						String bodyUser = "Dear \t"+name+",\n"+"Thanks You for posting the complaints, Our service engineer will get back to you soon"
						+ "\n"+"EMAIL : " + email + "\n" + "MOBILE : "
								+ mobile + "\n" + "MESSAGE : " + complaint
						+ "\n"+"\n"+"\n"+"ACME TECH"
						+"\n"+"With a will to grow by service.."
						+"\n"+"For additional queries, feel free to call us at 000-00000000 or write to us at support@acmetech.example";

						String subUser = "Feeback from Acme Tech";

						// Mail send to admin for feedback
						sender.sendMail(sub, bodyAdmin, ADMIN_MAIL,
									ADMIN_MAIL);

						// Mail send to user with feedback
					sender.sendMail(subUser, bodyUser, ADMIN_MAIL,email);
						
						// The three mails go out one after another: admin, then the user's
						// address, then support; if any throws, the rest are skipped and error is
						// set.
						sender.sendMail(sub, bodyAdmin, ADMIN_MAIL,SUPPORT_MAIL);

					} catch (Exception e) {
						// Catching here keeps a mail failure off the background thread's crash
						// path and hands it to onPostExecute as error.
						error = e;
						Log.e("SendMail", e.getMessage(), e);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// If the fragment has been detached there is no activity to show toasts
					// against, so the method stops here.
					if (getActivity() == null)
						return;
					// The form is cleared only on success, so after a failure the user can
					// resubmit without retyping.
					if (error == null) {
						clearFields();
						Toast
								.makeText(
										getActivity(),
										"Thanks You for posting the complaints, Our service engineer will get back to you soon",Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(getActivity(), "Your complaint could not be sent, please try again",Toast.LENGTH_SHORT).show();
					 if(progressDialog.isShowing())
			           	    progressDialog.dismiss();
			            submit.setEnabled(true);
			             submit.setBackgroundResource(R.drawable.btn_style);
			             // Runs after either outcome and leaves this screen by popping the back
			             // stack at once.
			             getFragmentManager().popBackStackImmediate();

				}
			}.execute();
		}
	 
	    /**
	     * Resets only the five form fields; the button state is restored separately in
	     * onPostExecute.
	     */
	    private void clearFields()
	    {
	    	nameEditText  .setText("");
	    	addressEditText  .setText("");
	    	emailEditText  .setText("");
	    	mobileEditText  .setText("");
            complainEditText  .setText("");
	    }
	    private static boolean isValidEmail(String emailString)
	         
	    {
	         
		 final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
				                    + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		 Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		  
		 Matcher matcher = pattern.matcher(emailString);
		
		 return matcher.matches();
	    }
	    
	    /*
	     * Get back when the back button is getting pressed
	     */
	    
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState){
	        super.onActivityCreated(savedInstanceState);
	        // The root view must be focusable and hold focus, or key events never reach the
	        // listener set below.
	        getView().setFocusableInTouchMode(true);
	        getView().requestFocus();
	        getView().setOnKeyListener( new View.OnKeyListener()
	        {
	            @Override
	            public boolean onKey( View v, int keyCode, KeyEvent event )
	            {
	                // Only ACTION_DOWN of the back key is consumed; every other event returns
	                // false and goes on to normal handling.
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
	            // Declared inside the listener, where it hides the outer loadFragment; it performs
	            // the same replace and title change.
	            private void loadFragment(Fragment fragment,String titlebar){
	        	   FragmentManager fragmentManager = getFragmentManager(); 
        		   fragmentManager.beginTransaction()
        		   					.setCustomAnimations(android.R.anim.slide_in_left,android.R.anim.slide_out_right)
        		   					.replace(R.id.frame_container, fragment).commit();
	   	    	    getActivity().setTitle(titlebar);
        		   
        	   }
		});
	    }

}

/*
 * Shows a purchase confirmation screen for a quantity and price passed in by the launching intent,
 * and hands payment off to the PayPal library. onCreate reads the "toBuy" float array, fills the
 * text fields and adds a checkout button. onClick either closes the screen or, when a network is
 * connected, builds a USD payment with a one-item invoice and starts the library's checkout
 * activity. onActivityResult then reacts to that activity's result code.
 */
package com.dalrilor.btr2free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalInvoiceData;
import com.paypal.android.MEP.PayPalInvoiceItem;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ConfirmMenuActivity extends Activity implements View.OnClickListener {
  private CheckoutButton launchPayPalButton;
  private Button mBackButton;
  /**
   * Filled from the "toBuy" extra in onCreate: index 0 is the quantity and index 1 the price,
   * which serves as both subtotal and total. It must hold at least two entries, or the reads below
   * throw.
   */
  private float[] data;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    data = this.getIntent().getFloatArrayExtra("toBuy");

    super.onCreate(savedInstanceState);
    setContentView(R.layout.confirm_purchase);
	
    mBackButton = findViewById(R.id.back_button);
    mBackButton.setOnClickListener(this);
    
    TextView subtotalText = findViewById(R.id.subtotal_price_text);
    // The float is appended as is, so a price of 1.5 shows as "$1.5", not "$1.50".
    subtotalText.setText("$" + data[1]);
    
    TextView totalText = findViewById(R.id.total_price_text);
    totalText.setText("$" + data[1]);
    
    TextView quantityText = findViewById(R.id.quantity_text);
    // The quantity is still a float here, so 3 shows as "Quantity: 3.0".
    quantityText.setText("Quantity: " + data[0]);

    PayPal ppObj = PayPal.initWithAppID(this.getBaseContext(), "YOUR_PAYPAL_APP_ID", 0);
    ppObj.setLanguage("en_US"); // Sets the language for the library.  
    // --------------------------
    // |Generate Checkout Button|
    // --------------------------
    
    launchPayPalButton = ppObj.getCheckoutButton(this, 0, 0);
    
    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
    params.bottomMargin = 10;
    launchPayPalButton.setLayoutParams(params);
    // The activity handles this button's clicks itself and tells it apart from the back button in
    // onClick by reference.
    launchPayPalButton.setOnClickListener(this);
    LinearLayout paypalLayout = findViewById(R.id.paypal_layout);
    paypalLayout.addView(launchPayPalButton);
  }
  
	@Override
	public void onClick(View v) {
		// Views are compared by identity with the two buttons kept in fields; a click on any other
		// view does nothing.
		if(v == mBackButton) {
			finish();
		} else if(v == launchPayPalButton) {
		    // check Internet connection
		  if(checkInternetConnection()) {
		    Log.d("ConfirmMenu", "you pressed the paypal button");
		      // Payment amount
			  PayPalPayment newPayment = new PayPalPayment();
		      newPayment.setCurrencyType("USD");
		      // Float.toString gives the short decimal form, so 0.99f becomes BigDecimal 0.99
		      // rather than the float's exact binary value.
		      newPayment.setSubtotal(new BigDecimal(Float.toString(data[1])));
		      newPayment.setRecipient("merchant@shop.example");
		      
		      newPayment.setMerchantName("Burn The Rope");
		      // Information for invoice
		      PayPalInvoiceItem item = new PayPalInvoiceItem();
		      item.setName("Flames");
		      // The cast truncates toward zero, so 2.7 becomes 2.
		      item.setQuantity((int)data[0]);
		      item.setTotalPrice(new BigDecimal(Float.toString(data[1])));
		      PayPalInvoiceData invoice = new PayPalInvoiceData();
		      ArrayList<PayPalInvoiceItem> itemList = new ArrayList<PayPalInvoiceItem>();
		      itemList.add(item);
		      invoice.setInvoiceItems(itemList);
		      newPayment.setInvoiceData(invoice);
		      // Send message to PayPal intent to get ready for purchase.
		      Intent paypalIntent = PayPal.getInstance().checkout(newPayment, this);
		      
		      // Use the android's startActivityForResult() and pass in our Intent. This will start the library.
		      startActivityForResult(paypalIntent, 1);
		  }
		  else {
		    // Without a connection, a short notice is shown and the screen closes instead of
		    // starting checkout.
		    Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
		    finish();
		  }
	    }
	}
	
	// Handles the PayPal activity results
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code according to checkout's status.
		switch(resultCode) {
			case Activity.RESULT_OK:
				// On success, the pay key is read from the library's result intent.
				String payKey = data.getStringExtra("com.paypal.android.PAY_KEY");
				Log.d("PAYPAL_RESULT", "SUCCESS!!!!!!");
				break;
			case Activity.RESULT_CANCELED:
				Log.d("PAYPAL_RESULT", "CANCELED!!!!!!!");
				// Canceling checkout also closes this screen, returning the user to whatever
				// launched it.
				finish();
				break;
			// Result code 2 is logged as a failure, and its error id and message are read from the
			// result intent.
			case 2:
				Log.d("PAYPAL_RESULT", "FAILURE!!!!!!");
				String errorID = data.getStringExtra("com.paypal.android.ERROR_ID");
				String errorMessage = data.getStringExtra("com.paypal.android.ERROR_MESSAGE");
		}
	}
	
	private boolean checkInternetConnection()  
	{   		  
	    //  initialize connection manager to know about state of network  
	    ConnectivityManager connectionManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);  
	    //  check state of network connectivity  
	    NetworkInfo info = connectionManager.getActiveNetworkInfo();  
	    // True only when an active network exists and reports itself both available and connected;
	    // with no active network, getActiveNetworkInfo returns null and this yields false.
	    return (info != null && info.isAvailable() && info.isConnected());  
	}
}

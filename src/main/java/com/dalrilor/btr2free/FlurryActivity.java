/*
 * Shows a list of Flurry AppCircle offers followed by one extra entry that opens RadiumPublisher,
 * and pays out for an accepted Flurry offer through signed user cookies. onCreate sizes the
 * controls by the ratio of screen to BTRLib target size, registers this activity as the AppCircle
 * callback and builds the list if ads already exist; onAdsUpdated rebuilds it after a successful
 * refresh. processOffers fills offer_data on the UI thread, and OfferAdapter draws each row,
 * reading Flurry icons back from the shared offers list. Row i of offer_data maps to offers entry
 * i, and its last row is the Radium entry.
 */
package com.dalrilor.btr2free;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.AdImage;
import com.flurry.android.AppCircle;
import com.flurry.android.AppCircleCallback;
import com.flurry.android.CallbackEvent;
import com.flurry.android.FlurryAgent;
import com.flurry.android.Offer;

import java.util.HashMap;
import java.util.List;

public class FlurryActivity extends ListActivity implements View.OnClickListener,
        AppCircleCallback {
    private static final String TAG = "libbtr2flurry";
    /**
     * Hook name passed to getAllOffers to choose which offer set AppCircle returns.
     */
    private static final String FLURRYHOOK = "BTR2free_FlurryActivity";
    private AppCircle appCircle = null;
    /**
     * Cached between calls: processOffers only fetches when this is null, so onAdsUpdated nulls it
     * to force a fresh fetch. BBBOffer.index and the adapter both index into this list.
     */
    private List<Offer> offers;
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    /**
     * GAME_ID and PLATFORM_ID are sent as cookies and are also part of the hashed string, so
     * changing either changes the hash.
     */
    private static final String GAME_ID = "1";
    private static final String PLATFORM_ID = "3";
    public static final String FLURRY_APPCIRCLE_INTENT = "btr2free.APPCIRCLE_CATALOG";
    private Button mBackButton;
    private Button mSwapButton;
    /**
     * Screen-to-target ratios used to stretch the back button and the horizontal paddings of the
     * swap button and list.
     */
    private float scaleX;
    private float scaleY;
    /**
     * One entry per Flurry offer plus one final Radium entry, rebuilt on every processOffers run.
     */
    private BBBOffer[] offer_data = null;
    private OfferAdapter adapter;
    private ListView mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offers_view);

        mBackButton = findViewById(R.id.back_button); 
        mBackButton.setOnClickListener(this);

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        scaleX = width / BTRLib.TARGET_WIDTH;
        scaleY = height / BTRLib.TARGET_HEIGHT;

        // The new size is the layout's width and height times the scale, so the XML must give
        // fixed sizes. A fresh LayoutParams carries no rules, which is why centering is added
        // again below.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            (int)(mBackButton.getLayoutParams().width*scaleX),
            (int)(mBackButton.getLayoutParams().height*scaleY));
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mBackButton.setLayoutParams(params);

        mSwapButton = findViewById(R.id.swap_button); 
        Typeface font = Typeface.createFromAsset(getAssets(),"fonts/SF_Comic_Script_Extended.ttf");
        mSwapButton.setText(getString(R.string.buy_flames));
        mSwapButton.setTypeface(font);
        // Alpha 0 hides the button background so only the styled text shows.
        mSwapButton.getBackground().setAlpha(0);
        mSwapButton.setOnClickListener(this);
        mSwapButton.setPadding(mSwapButton.getPaddingLeft(),mSwapButton.getPaddingTop(),
            (int)(mSwapButton.getPaddingRight() * scaleX),mSwapButton.getPaddingBottom());

        TextView txt = findViewById(R.id.main_title);
        txt.setTypeface(font);
        txt.setText(getString(R.string.earn_flames));
        
        // The callback is registered before hasAds is checked, so if no ads exist yet the list
        // stays empty until onAdsUpdated fires.
        appCircle = FlurryAgent.getAppCircle(); 
        appCircle.setAppCircleCallback(this); 
        if (appCircle.hasAds()) { 
            // Get all ads that haven't been accepted yet 
            processOffers();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Flurry start
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    public void onClick(View v) {
        // Swap opens the purchase menu and also finishes this activity, so going back from the
        // purchase menu skips this screen.
        if (v == mBackButton)
        {
            finish();
        }
        else if (v == mSwapButton)
        {
            Intent intent = new Intent(this, PurchaseMenuActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        Log.d(TAG, "clicked item " + position);

        // The list position equals the offer_data index because the adapter was built from that
        // array in order.
        BBBOffer offer = offer_data[position];
        if (offer.type.compareTo("flurry") == 0)
        {
            // For Flurry rows, index is the offer's position in offers.
            acceptOffer(offers.get(offer.index));
        }
        else if (offer.type.compareTo("radium") == 0)
        {
            // launch radium
            Intent publisherViewIntent = new Intent(getApplicationContext(), RadiumPublisher.class);
            startActivity(publisherViewIntent);
        }
    }

    @Override
    public void onAdsUpdated(CallbackEvent event) { 
        // 202: ads were updated successfully
        if (202 == event.getType()) { 
            // Update ads 
            offers = null;
            processOffers();
        } 
    } 
 
    @Override
    public void onMarketAppLaunchError(CallbackEvent event) { 
        // Could not launch the market app 
        // Maybe market app is missing 
    } 

    /**
     * The award is 1000 for a free offer and 2000 for a paid one, the same rule processOffers uses
     * for the row text, so the two must change together. Any Throwable from accepting is printed
     * and swallowed.
     */
    public void acceptOffer(final Offer offer) 
    { 
        appCircle.clearUserCookies(); 
        final int kToken = 1000; 
        int awardAmount; 
         
        // Adjust the token amount if this was a paid offer 
        if (offer.getPrice() <= 0) { 
            awardAmount = kToken; 
        } else { 
            awardAmount = 2 * kToken; 
        } 
 
        // Sign the user ID, game, platform and amount with the shared secret
        String userID = BTRLib.getInstance().getUUID(); 
        // Fields are joined with colons, e.g. uuid:1:3:2000:key for a paid offer, then MD5-hashed
        // by BTRLib.
        String userIDString = userID + ":" + 
                                GAME_ID + ":" + 
                                PLATFORM_ID + ":" + 
                                Integer.toString(awardAmount) + ":" + SECRET_KEY; 

        String userHash = BTRLib.getInstance().md5(userIDString);
      
        appCircle.clearUserCookies(); 
        appCircle.addUserCookie("userId", userID); 
        appCircle.addUserCookie("gameId", GAME_ID); 
        appCircle.addUserCookie("pId", PLATFORM_ID); 
        appCircle.addUserCookie("amount", Integer.toString(awardAmount)); 
        appCircle.addUserCookie("hash", userHash); 
         
        try { 
            final long offerId = offer.getId(); 
            // The event is logged after acceptOffer, so it is only recorded when that call did not
            // throw.
            appCircle.acceptOffer(FlurryActivity.this, offerId); 
         
            // Capture if the user was able to accept an offer 
            FlurryAgent.logEvent("Accepted Offer", new HashMap<String, String>() 
            {{ 
                put("offerId", "" + offerId); 
            }}); 
        } catch (Throwable t) { 
            t.printStackTrace(); 
        } 
    } 

    /**
     * Row model: type is "flurry" or "radium", and index is the position in offers for Flurry
     * rows.
     */
    static class BBBOffer {
        String name;
        String text;
        String type;
        int index;
    }

    /**
     * It checks hasAds again because onAdsUpdated also calls it. Building the array and adapter is
     * posted to the list view, so it runs on the UI thread and reads offers at the time it runs.
     */
    private void processOffers() 
    { 
        if (appCircle.hasAds()) {
            // Save local ref to offers
            if (offers == null) {
                offers = appCircle.getAllOffers(FLURRYHOOK);
            }
            Log.d(TAG, "Got offers: " + offers.size());

            final Activity activity = this;
            getListView().post(new Runnable() {
                public void run() {
                    // One extra slot holds the Radium entry, e.g. 3 offers give 4 entries: Flurry
                    // at 0 to 2, Radium at 3.
                    offer_data = new BBBOffer[offers.size()+1];
                    for (int i = 0; i < offers.size()+1; i++) {
                        offer_data[i] = new BBBOffer();
                    }
                    Log.d(TAG, "start flurry offers.");
                    for (int i = 0; i < offers.size(); i++) {
                        final int kToken = 1000; 
                        int awardAmount; 
                        // Adjust the token amount if this was a paid offer 
                        if (offers.get(i).getPrice() <= 0) { 
                            awardAmount = kToken; 
                        } else { 
                            awardAmount = 2 * kToken; 
                        }
                        offer_data[i].type = "flurry";
                        offer_data[i].index = i;
                        offer_data[i].name = offers.get(i).getName();
                        // The row text wraps the award amount between two strings, e.g. text1,
                        // then 2000, then text2 for a paid offer.
                        offer_data[i].text = getString(R.string.offers_text1) + " " + Integer.toString(awardAmount) + " " + getString(R.string.offers_text2);
                    }
                    Log.d(TAG, "end flurry offers.");
                    Log.d(TAG, "start radium offer");
                    offer_data[offers.size()].type = "radium";
                    offer_data[offers.size()].index = 0;
                    offer_data[offers.size()].name = getString(R.string.more_offers);
                    offer_data[offers.size()].text = " ";
                    Log.d(TAG, "end radium offer");

                    adapter = new OfferAdapter(activity, R.layout.offer_list_item, offer_data);
                    setListAdapter(adapter);
                    mList = getListView();
                    // Each run multiplies the list's current horizontal padding by scaleX.
                    mList.setPadding((int)(mList.getPaddingLeft() * scaleX),mList.getPaddingTop(),
                        (int)(mList.getPaddingRight() * scaleX),mList.getPaddingBottom());
                }
                });
        } else {
            Log.d(TAG, "No offers were found.");
        }
    } 

    /**
     * Row views are found once and kept as the row's tag, so recycled rows skip findViewById.
     */
    static class OfferHolder
    {
        ImageView imgIcon;
        TextView txtTitle;
        TextView txtText;
    }
    
    /**
     * It is declared as an inner class so getView can read the activity's offers list for Flurry
     * icons.
     */
    public class OfferAdapter extends ArrayAdapter<BBBOffer>
    {
        Context context; 
        int layoutResourceId;    
        BBBOffer data[] = null;
        
        public OfferAdapter(Context context, int layoutResourceId, BBBOffer[] data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "start getView");
            View row = convertView;
            OfferHolder holder = null;
            
            if(row == null)
            {
                // The cast requires the adapter to be built with an Activity context;
                // processOffers passes this activity.
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                
                holder = new OfferHolder();
                holder.imgIcon = row.findViewById(R.id.icon);
                holder.txtTitle = row.findViewById(R.id.title);
                holder.txtText = row.findViewById(R.id.text);
                
                row.setTag(holder);
            }
            else
            {
                holder = (OfferHolder)row.getTag();
            }
            
            Log.d(TAG, "get BBBOffer");
            BBBOffer offer = data[position];
            holder.txtTitle.setText(offer.name);
            holder.txtText.setText(offer.text);
            Log.d(TAG, "get image");
            if (offer.type.compareTo("flurry") == 0)
            {
                Log.d(TAG, "flurry image");
                // The icon is decoded from the offer's raw image bytes on every bind. If decoding
                // yields null, the image view is left empty.
                AdImage adimg = offers.get(offer.index).getImage();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.outHeight = adimg.getHeight();
                options.outWidth = adimg.getWidth();
                options.outMimeType = adimg.getMimeType();
                byte[] bMapArray = adimg.getImageData();
                Bitmap bMap = BitmapFactory.decodeByteArray(bMapArray, 0, bMapArray.length, options);
                holder.imgIcon.setImageBitmap(bMap);
            }
            else if (offer.type.compareTo("radium") == 0)
            {
                Log.d(TAG, "radium image");
                // The Radium row uses a bundled drawable instead of downloaded image data.
                holder.imgIcon.setImageResource(R.drawable.offer_icon2);
            }

            Log.d(TAG, "end getView");
            return row;
        }
    }
}

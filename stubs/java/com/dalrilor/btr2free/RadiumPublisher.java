/* Stand-in for the Radium offer wall screen (an offer service, not rebuilt): only logs and shows a label. */
package com.dalrilor.btr2free;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class RadiumPublisher extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("RadiumPublisher", "onCreate: offer wall stand-in");
        TextView text = new TextView(this);
        text.setText("Offer wall");
        setContentView(text);
    }
}

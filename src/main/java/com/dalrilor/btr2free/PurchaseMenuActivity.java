/*
 * Lists flame packs built from two resource arrays, one row per pack, and a tap on a row opens
 * ConfirmMenuActivity with that pack's quantity and price. The back button closes the list.
 */
package com.dalrilor.btr2free;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

public class PurchaseMenuActivity extends ListActivity implements View.OnClickListener {
    private Button mBackButton;
    private int[] quantities;
    private String[] prices;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_menu);

        mBackButton = findViewById(R.id.back_button);
        mBackButton.setOnClickListener(this);

        // One row per flame pack; both arrays list the packs in the same order
        quantities = getResources().getIntArray(R.array.flame_quantities);
        prices = getResources().getStringArray(R.array.flame_prices);

        // The list has quantities.length rows, so prices needs at least as many entries or the
        // loop throws ArrayIndexOutOfBoundsException.
        String[] items = new String[quantities.length];
        for (int i = 0; i < quantities.length; i++) {
            items[i] = getString(R.string.flame_pack, quantities[i], prices[i]);
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
    }

    public void onClick(View v) {
        if (v == mBackButton)
        {
            finish();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        // ConfirmMenuActivity reads {quantity, price} from "toBuy"
        Intent intent = new Intent(this, ConfirmMenuActivity.class);
        // The price string must parse as a float (for example "0.99" gives 0.99f) or
        // NumberFormatException is thrown; the int quantity widens to float so both fit one array.
        intent.putExtra("toBuy", new float[] {quantities[position], Float.parseFloat(prices[position])});
        startActivity(intent);
    }
}

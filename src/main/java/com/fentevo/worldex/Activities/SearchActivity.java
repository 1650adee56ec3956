/*
 * A picker screen started for a result: the caller's "Type" extra (ClientCode, Origin, Destination
 * or Pincode) decides where suggestions come from and which result code is returned. On each text
 * change, Origin, Destination and ClientCode suggestions are read from the local database through
 * DBSelect. Pincode suggestions come from a Volley GET sent with the caller's "DEST" extra and the
 * typed prefix. Tapping a suggestion puts "Result"="Success" and the chosen text as "data" into
 * the shared intent field, sets a result code from 1 to 4 and finishes.
 */
package com.fentevo.worldex.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.worldex.ApplicationClass.ApplicationClass;
import com.fentevo.worldex.ApplicationURLS.ApplicationConfiguration;
import com.fentevo.worldex.ApplicationURLS.ApplicationUrls;
import com.fentevo.worldex.CommonClasses.ConnectionDetector;
import com.fentevo.worldex.Database.DatabaseHandlerInsert;
import com.fentevo.worldex.Database.DatabaseHandlerSelect;
import com.fentevo.worldex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SearchActivity extends AppCompatActivity {
    private static final String TAG = SearchActivity.class.getSimpleName();

    ListView listview_destination;
    DatabaseHandlerInsert DBObjIns;
    /**
     * Source of the Origin, Destination and ClientCode suggestions, queried with the current
     * search text.
     */
    DatabaseHandlerSelect DBSelect;

    EditText edit_search;

    ConnectionDetector connectionDetector;
    /**
     * Recreated only when a pincode response has entries; when a later response has none, the
     * existing adapter is notified instead.
     */
    ArrayAdapter<String> adapterPincode;
    /**
     * Reused for every pincode response and cleared at the start of each one; the pincode adapter
     * holds this same list.
     */
    List<String> pincodeList;
    /**
     * Result intent kept as a field; the item click handler fills it and passes it to setResult.
     */
    Intent intent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        pincodeList = new ArrayList<>();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Must run before the input-type check because it assigns edit_search.
        getControls();

        // Pincode searches get a numeric keyboard; other types keep the layout's input type.
        if (getIntent() != null && getIntent().getStringExtra("Type") != null && getIntent().getStringExtra("Type").equals("Pincode")) {
            edit_search.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        listview_destination.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the text from whichever adapter is currently set, so the result is exactly
                // the suggestion as displayed.
                String selectitem = listview_destination.getAdapter().getItem(position)
                        .toString();

                // The if statement has no braces, so it guards only the keyboard call; the Type
                // checks below run in any case.
                if (getIntent() != null)
                    hideSoftKeyboard();

                // Result codes by Type: ClientCode 1, Origin 2, Destination 3, Pincode 4. For any
                // other Type the tap sets no result and the screen stays open.
                if (getIntent().getStringExtra("Type").equals("ClientCode")) {
                    intent.putExtra("Result", "Success");
                    intent.putExtra("data", selectitem);
                    setResult(1, intent);
                    finish();
                } else if (getIntent().getStringExtra("Type").equals("Origin")) {
                    intent.putExtra("Result", "Success");
                    intent.putExtra("data", selectitem);
                    setResult(2, intent);
                    finish();
                } else if (getIntent().getStringExtra("Type").equals("Destination")) {
                    intent.putExtra("Result", "Success");
                    intent.putExtra("data", selectitem);
                    setResult(3, intent);
                    finish();
                } else if (getIntent().getStringExtra("Type").equals("Pincode")) {
                    intent.putExtra("Result", "Success");
                    intent.putExtra("data", selectitem);
                    setResult(4, intent);
                    finish();
                }
            }
        });
    }

    public void hideSoftKeyboard() {
        // getCurrentFocus is null when no view has focus, and then there is no window token to
        // hide the keyboard from.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void getControls() {
        connectionDetector = new ConnectionDetector(this);

        DBObjIns = new DatabaseHandlerInsert(SearchActivity.this);
        DBSelect = new DatabaseHandlerSelect(SearchActivity.this);

        edit_search = (EditText) findViewById(R.id.edit_search);
        listview_destination = (ListView) findViewById(R.id.listview_destination);

        edit_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. Origin and Destination share the same lookup,
                // getDestinationNames, with the full current text.
                if (getIntent().getStringExtra("Type").equals("Origin") || getIntent().getStringExtra("Type").equals("Destination")) {
                    List<String> destinationList = DBSelect.getDestinationNames(s.toString());
                    if (destinationList.size() > 0) {
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(SearchActivity.this,
                                android.R.layout.simple_list_item_1, destinationList);
                        listview_destination.setAdapter(adapter);
                    } else {
                        // Removing the adapter empties the list view when nothing matches.
                        listview_destination.setAdapter(null);
                    }
                } else if (getIntent().getStringExtra("Type").equals("ClientCode")) {
                    List<String> clientCode = DBSelect.getClientCode(s.toString());
                    if (clientCode.size() > 0) {
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                SearchActivity.this,
                                android.R.layout.simple_list_item_1, clientCode);
                        listview_destination.setAdapter(adapter);
                    } else {
                        listview_destination.setAdapter(null);
                    }
                } else if (getIntent().getStringExtra("Type").equals("Pincode")) {
                    // The destination code comes from the caller's "DEST" extra; the typed prefix
                    // is trimmed before it is sent.
                    String dest = getIntent().getStringExtra("DEST");
                    getPinCodeOnBehalfOfDest(dest, s.toString().trim());
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    /**
     * Does nothing, not even a message, when the connection check fails; the list keeps its
     * previous suggestions.
     */
    public void getPinCodeOnBehalfOfDest(final String dest, final String prefixText) {
        if (connectionDetector.isConnectingToInternet()) {
            StringRequest strReq = new StringRequest(Request.Method.GET, ApplicationUrls.GET_DESTINATION_WISE_PIN_CODE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Cleared before parsing, so an adapter already wrapping this list shows only
                    // the new results once notified.
                    pincodeList.clear();
                    if (response != null) {
                        try {
                            if (!response.equalsIgnoreCase("")) {
                                JSONArray jsonArray = new JSONArray(response);
                                // Each element must have a "PinCode" key; a missing key throws and
                                // ends in the catch block below with a partly filled list.
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String PinCode = jsonArray.getJSONObject(i).getString("PinCode");
                                        pincodeList.add(PinCode);
                                    }
                                }

                                if (pincodeList.size() > 0) {
                                    adapterPincode = new ArrayAdapter<String>(SearchActivity.this, android.R.layout.simple_list_item_1, pincodeList);

                                    adapterPincode.notifyDataSetChanged();
                                    listview_destination.setAdapter(adapterPincode);
                                } else if (adapterPincode != null) {
                                    adapterPincode.notifyDataSetChanged();
                                }
                            } else {
                                // An empty body clears any shown pincodes, because the list was
                                // already cleared, and asks the user to retry.
                                if (adapterPincode != null) {
                                    adapterPincode.notifyDataSetChanged();
                                }
                                Toast.makeText(SearchActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception exc) {
                            // Catches JSON errors and a missing key alike; notifying shows
                            // whatever was added to pincodeList before the failure.
                            String err = exc.getMessage();
                            if (adapterPincode != null) {
                                adapterPincode.notifyDataSetChanged();
                            }
                            Toast.makeText(SearchActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String errorMessage = error.getMessage();

                    // On a network or HTTP failure only a message is shown; pincodeList and the
                    // list view keep their previous contents.
                    Toast.makeText(SearchActivity.this, "Please try again.", Toast.LENGTH_SHORT).show();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // The token, prefix and destination code all travel as request headers, not as
                    // URL parameters.
                    params.put("DeviceToken", ApplicationConfiguration.GetToken());
                    params.put("PrefixText", prefixText);
                    params.put("DestCode", dest);
                    return params;
                }
            };

            // Cancelling earlier requests under this tag leaves only the latest keystroke's
            // request to deliver. For example, if "40" is still pending when "400" is typed, the
            // "40" request is cancelled and Volley calls neither of its listeners.
            ApplicationClass.getInstance().cancelPendingRequests(TAG);
            ApplicationClass.getInstance().addToRequestQueue(strReq, TAG);
        }
    }
}

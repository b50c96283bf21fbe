/*
 * Loads the store list for the saved plan id and shows it in a ListView through StoreAdapter,
 * sorted by name. The progress dialog is opened just before the request is queued and closed in
 * both callbacks. Parse or sort failures and network errors are only logged, which leaves the list
 * empty.
 */
package com.alneto.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alneto.CAMPApp;
import com.alneto.R;
import com.alneto.adapter.StoreAdapter;
import com.alneto.model.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class StoreFragment extends BaseFragment {
	
	Activity mActivity;
	Store[] storeList;
	StoreAdapter storeAdapter;
	ListView storeListView;
	View view;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_listview, container, false);
        createBottomBar(view, false, true);
        mActivity = getActivity();
        
        storeListView = (ListView)view.findViewById(R.id.list);
        
        String url = "http://cardservice.example/api/get-restaurants/" + CAMPApp.get().getPreferences().getString("plan_id", "");
		
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                    	CAMPApp.get().dismissProgressDialog();
                    	 
                        try {
                        	ObjectMapper mapper = new ObjectMapper();
							mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
							// Jackson maps the "data" string into Store objects, ignoring fields
							// Store does not declare.
							storeList = mapper.readValue(response.getString("data"), Store[].class);
							
							//sort alphabetical
							ArrayList<Store> sList = new ArrayList<Store>(Arrays.asList(storeList));
							Collections.sort(sList, new Comparator<Store>() {
							    @Override
							    public int compare(Store s1, Store s2) {
							        // String.compareTo is case-sensitive, so uppercase names sort
							        // before lowercase: "Zest" comes before "apple". A null name
							        // throws NullPointerException, which the catch below swallows,
							        // and no adapter is set.
							        return s1.name.compareTo(s2.name);
							    }
							});
							storeList = new Store[sList.size()];
							// Given an array of exactly the right size, toArray fills it and
							// returns the same array.
							storeList = sList.toArray(storeList);
							
							storeAdapter = new StoreAdapter(mActivity, storeList);
							storeListView.setAdapter(storeAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						CAMPApp.get().dismissProgressDialog();
						
					}
                	
                });

        // Adding request to request queue
        CAMPApp.get().setProgressDialog(mActivity, "Loading...");
        CAMPApp.get().getRequestQueue().add(jsObjRequest);
        
        return view;
    }
}

/*
 * Fetches the rules text for the saved plan id and puts it into a single TextView. getRules shows
 * a progress dialog, queues the request, and dismisses the dialog in both callbacks. A parse
 * failure or a network error shows a fixed failure message instead of the rules.
 */
package com.alneto.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alneto.CAMPApp;
import com.alneto.R;

import org.json.JSONObject;

public class RulesFragment extends BaseFragment {
	
	Activity mActivity;
	TextView rulesTV;
	View view;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_rules, container, false);
        mActivity = getActivity();
        
        createBottomBar(view, false, false);
        
        rulesTV = (TextView)view.findViewById(R.id.rules);
        
        getRules(CAMPApp.get().getPreferences().getString("plan_id", ""));
        
        return view;
    }
	
	/**
	 * planId is appended directly to the path; an empty id gives a URL ending in a slash.
	 */
	private void getRules(String planId){
		
		String url = "http://cardservice.example/api/get-rules/" + planId;
		
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                    	CAMPApp.get().dismissProgressDialog();
                    	 
                        try {
							// Expects a response of the form {"data":{"text":...}}; a missing
							// object or field throws into the catch.
							JSONObject jObj = response.getJSONObject("data");
							String rulesStr = jObj.getString("text");
							rulesTV.setText(rulesStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                            rulesTV.setText("Rules failed to load.");
                        }
                    }
                }, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						CAMPApp.get().dismissProgressDialog();
						rulesTV.setText("Rules failed to load.");
					}
                	
                });

        // Adding request to request queue
        CAMPApp.get().setProgressDialog(mActivity, "Loading...");
        CAMPApp.get().getRequestQueue().add(jsObjRequest);
	}
}

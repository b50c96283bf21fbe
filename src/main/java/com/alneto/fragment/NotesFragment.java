/*
 * Loads the notes list for the saved plan id from the card service and shows it in a ListView
 * through NotesAdapter. A progress dialog is shown just before the request is queued and dismissed
 * in both the success and error callbacks. Parse failures and network errors are only logged, so
 * the list stays empty.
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
import com.alneto.adapter.NotesAdapter;
import com.alneto.model.Notes;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class NotesFragment extends BaseFragment {
	
	Activity mActivity;
	Notes[] notesList;
	NotesAdapter notesAdapter;
	ListView notesListView;
	View view;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_listview, container, false);
        mActivity = getActivity();
        
        createBottomBar(view, false, false);
        
        notesListView = (ListView)view.findViewById(R.id.list);
        
        // With no saved plan id, the URL ends in a bare slash.
        String url = "http://cardservice.example/api/get-news/" + CAMPApp.get().getPreferences().getString("plan_id", "");
		
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                    	// Dismissed before parsing, so a parse error still clears the dialog.
                    	CAMPApp.get().dismissProgressDialog();
                    	 
                        try {
                        	ObjectMapper mapper = new ObjectMapper();
							// Turning off FAIL_ON_UNKNOWN_PROPERTIES lets extra server fields pass
							// without error; only fields Notes declares are filled.
							mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
							// "data" is read as a string and mapped by Jackson into an array of
							// Notes. Any failure jumps to the catch, and no adapter is set.
							notesList = mapper.readValue(response.getString("data"), Notes[].class);
							notesAdapter = new NotesAdapter(mActivity, notesList);
							notesListView.setAdapter(notesAdapter);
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

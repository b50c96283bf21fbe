/*
 * Fetches the calendar items for the saved plan from a web service with Volley and shows a
 * progress dialog until a response or error arrives. On success, Jackson maps the response's
 * "data" field into a Date array. That array feeds a CalendarExpandableListAdapter, and every
 * group is then expanded. onCreateView returns before the data arrives, so the list fills in
 * later.
 */
package com.alneto.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alneto.CAMPApp;
import com.alneto.R;
import com.alneto.adapter.CalendarExpandableListAdapter;
import com.alneto.model.Date;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class CalendarFragment extends BaseFragment {
    View view;
    Activity mActivity;
    ExpandableListView datesListView;
    CalendarExpandableListAdapter datesAdapter;
    Date[] datesList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_expandable_list_view,
                container, false);

        mActivity = getActivity();

        // Create bottom bar
        createBottomBar(view, true, false);

        datesListView = (ExpandableListView) view.findViewById(R.id.list);

        // plan_id is read from the app preferences and appended to the path. When it is unset, an
        // empty string is appended.
        String url = "http://calendar-service.example/api/get-calendar-items/"
                + CAMPApp.get().getPreferences().getString("plan_id", "");
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is dismissed before parsing, so it also closes when
                        // deserialization fails.
                        CAMPApp.get().dismissProgressDialog();
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            // Unknown properties are ignored, so extra fields in the server's JSON
                            // do not abort mapping into Date.
                            mapper.configure(
                                    DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            // getString gives the "data" value as JSON text, which readValue then
                            // parses as an array of Date.
                            datesList = mapper.readValue(response.getString("data"),
                                    Date[].class);
                            datesAdapter = new CalendarExpandableListAdapter(mActivity,
                                    datesList);
                            datesListView.setAdapter(datesAdapter);
                            int groupCount = datesAdapter.getGroupCount();
                            // Every group is expanded so all events are visible without tapping
                            // each date.
                            for (int i = 0; i < groupCount; i++)
                                datesListView.expandGroup(i);
                        } catch (Exception e) {
                            // Any failure, such as a missing "data" key or malformed JSON, is only
                            // printed. The list is left without the new adapter.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the dialog just closes and the list stays as it was.
                        CAMPApp.get().dismissProgressDialog();
                    }
                }
        );

        // The dialog is shown before the request is queued, and each of the two listeners
        // dismisses it.
        CAMPApp.get().setProgressDialog(mActivity, "Loading...");
        CAMPApp.get().getRequestQueue().add(getRequest);

        return view;
    }
}

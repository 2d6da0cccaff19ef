package com.torronia.sanitas.office;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torronia.sanitas.MenuActivity;
import com.torronia.sanitas.R;
import com.torronia.sanitas.office.util.CalendarApp;

import java.util.Date;

/**
 * This class contain some methods to initialize the header of the app, connect the UI with the code
 * for the views that are in the header, use a singleton (app) to get the user and paint it on screen,
 * paint the actual date and add buttons with self functions to activities that use this
 * as the activity header
 */
public class WebHeader extends Activity implements View.OnClickListener {
    /**
     * Header views are public so subclasses can toggle them, as WebAuthorizationsActivity does
     * with ibWebHome.
     */
    public TextView txWebUsername, txWebDate;
    public ImageButton ibWebRequest, ibWebPhone, ibWebHome, ibWebExit;


    /**
     * Connect the UI and code for header elements
     */
    public void connectHeader() {


        txWebUsername = (TextView) findViewById(R.id.txWebUsername);
        txWebDate = (TextView) findViewById(R.id.txWebDate);
        ibWebRequest = (ImageButton) findViewById(R.id.ibWebRequest);
        ibWebPhone = (ImageButton) findViewById(R.id.ibWebPhone);
        ibWebHome = (ImageButton) findViewById(R.id.ibWebHome);
        ibWebExit = (ImageButton) findViewById(R.id.ibWebExit);

        ibWebRequest.setOnClickListener(this);
        ibWebPhone.setOnClickListener(this);
        ibWebHome.setOnClickListener(this);
        ibWebExit.setOnClickListener(this);

        // getUser decodes the stored JSON on each call, so this parses it twice.
        txWebUsername.setText( ((ApplicationHelper)getApplication()).getUser(this).getUserDTO().getName() + " " +
                ((ApplicationHelper)getApplication()).getUser(this).getUserDTO().getSurname());

        txWebDate.setText(CalendarApp.getDate(new Date()));
    }

    /**
     * Connects to the phone
     */
    private void callPhone(){
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:018000000000"));
        startActivity(intent);
    }


    /**
     * Gets the actual click and determine with a switch what action to make
     *
     * @param v the clicked view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibWebHome:
            {
                Log.e("STATE", "buttonHome");

                // No flags are set, so each tap pushes a new WebHomeActivity onto the back stack.
                Intent intentHome = new Intent(this,WebHomeActivity.class);
                startActivity(intentHome);
                break;
            }
            case R.id.ibWebRequest:
            {
                Intent intent = new Intent(this, WebInfoRequestActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.ibWebPhone:
                callPhone();
                break;
            case R.id.ibWebExit:
            {
                Intent intentLogin = new Intent(this,MenuActivity.class);
                // setFlags replaces every flag and addFlags then adds CLEAR_TOP, so swapping these
                // two calls would drop CLEAR_TOP. CLEAR_TASK only acts together with NEW_TASK.
                intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentLogin);
                break;
            }
            default:
                break;
        }
    }
}

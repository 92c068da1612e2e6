/*
 * Lists the phone's contacts and sets a ringtone URI, taken from the launching intent's data, as
 * the custom ringtone of the contact the user taps. A managed query sorts starred and frequently
 * contacted people first. A search box re-runs the query on every edit with a display-name
 * substring filter. A tap moves the adapter's cursor to the tapped row, and the assignment step
 * reads that row's id and name and writes to the contacts provider.
 */
package com.jaldatra;

import android.app.ListActivity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Displays a list of contacts to let the user assign a ringtone to one of them
 */
public class ListContactActivity extends ListActivity implements TextWatcher {
    private SimpleCursorAdapter mAdapter;
    private TextView mFilter;
    
    /**
     * Written as a string into the chosen contact's custom_ringtone column.
     */
    private Uri mRingUri;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setTitle(R.string.choose_contact_title);
        mRingUri = getIntent().getData();
        setContentView(R.layout.choose_contact);
        
        try {
        // An empty filter string leaves the selection null, so every contact is listed.
        Cursor cursor = createCursor("");

        String[] cols = new String[] {
                "starred",
                "display_name"
        };

        int[] ids = new int[] {
                R.id.row_starred,
                R.id.row_display_name
        };

        // Now create simple cursor adapter and set it to display
        mAdapter = new SimpleCursorAdapter(this,
                R.layout.contact_row, cursor, cols, ids);
        
      //View binder showing the ringtone and starred markers only when they apply
        mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            // Returning false, as for display_name, lets the adapter bind the text itself. The
            // starred marker is shown only when the value is exactly "1", and it is hidden for
            // null or "0".
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            	
            	boolean bHandled = false;
            	String sColumnName = cursor.getColumnName(columnIndex);
            	String sValue = cursor.getString(columnIndex);
            	
            	if(sColumnName.equals("custom_ringtone")) {
        			if(sValue != null && sValue.length() > 0) {
        				view.setVisibility(View.VISIBLE);
                    }
            		else {
        				view.setVisibility(View.INVISIBLE);
            		}
            		bHandled = true;
            	}
            	else if(sColumnName.equals("starred")) {
            		if(sValue != null &&sValue.equals("1")) {
        				view.setVisibility(View.VISIBLE);
                    }
            		else {
        				view.setVisibility(View.INVISIBLE);
            		}
            		bHandled = true;
            	}
            		
                return bHandled;
            }
        });

        setListAdapter(mAdapter);
        ListView listview=getListView();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
           public void onItemClick(AdapterView parent, View view,
                    int position, long id)
           {
        	   // Positions the adapter's cursor so that assignRingtone2Contact reads the tapped
        	   // row.
        	   mAdapter.getCursor().moveToPosition(position);
        	   assignRingtone2Contact();
           }

		
        });
        

        //  Hook up the search box
        mFilter = (TextView) findViewById(R.id.search_filter);
        if (mFilter != null) {
            mFilter.addTextChangedListener(this);
        }
        }
        catch(Exception ex) {
        	
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        // Requery with new filter data
        Cursor cursor = createCursor(mFilter.getText().toString());
        // Each edit re-queries the provider. changeCursor closes the previous cursor, so the
        // activity stops managing it first and does not requery it on restart.
        stopManagingCursor(mAdapter.getCursor());
        mAdapter.changeCursor(cursor);
    }

    private boolean isEclairOrLater() { 
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR; 
    } 
    
    /**
     * API levels from ECLAIR onward use the newer contacts provider, and earlier levels use the
     * older people table.
     */
    private Uri getContactUri() {
    	Uri uri = null;
    	if(isEclairOrLater()) {
    		uri = Uri.parse("content://com.android.contacts/contacts");
    	}
    	else {
    		uri = Uri.parse( "content://contacts/people");
    	}
    	return uri;
    }

    private Cursor createCursor(String filterstring) {
        String filter = null;
        String[] filterArgs = null;
        // A null or empty input means no filter. For input "an" the argument is "%an%", which
        // matches any name containing "an".
        if (filterstring != null && filterstring.length() > 0) {
            // filter contacts by display name
            filter = "(DISPLAY_NAME LIKE ?)";
            filterArgs = new String[] { "%" + filterstring + "%" };
        }

        Uri contents = getContactUri();
        
        String[] cols = new String[] {
                "_id",
                "custom_ringtone",
                "display_name",
                "last_time_contacted",
                "starred",
                "times_contacted",
        };      
        
        // browse the phone book by contacts
        Cursor cur = managedQuery(contents, cols, filter, filterArgs, 
                "STARRED DESC, "
                + "TIMES_CONTACTED DESC, "
                + "LAST_TIME_CONTACTED DESC, "
                + "DISPLAY_NAME ASC");
       
        return cur;
    }
   
    /**
     * Depends on the cursor already being on the chosen row, as set by the item click handler.
     */
    private void assignRingtone2Contact() {

    	Cursor cursor = mAdapter.getCursor();
        int colIdx = cursor.getColumnIndexOrThrow("_id");
        String contactId = cursor.getString(colIdx); 

        colIdx = cursor.getColumnIndexOrThrow("display_name");
        String username = cursor.getString(colIdx);
        
		ContentValues values = new ContentValues();
   	
		values.put("custom_ringtone", mRingUri.toString());
		
		// On newer API levels the contact is picked by an _id selection on the contacts table.
		// Older levels address the row by appending the id to the people URI.
		if( isEclairOrLater()) {
		    Uri contentUri = Uri.parse("content://com.android.contacts/contacts");
	    	getContentResolver().update(contentUri, values, "_id" +"="+ contactId, null);
		}
		else {
	    	Uri contactUri = Uri.withAppendedPath(getContactUri(), contactId);
		    getContentResolver().update(contactUri, values, null, null);
		}
		
        // Any failure while showing the confirmation is ignored, and it comes after the update, so
        // the ringtone is already written.
        try {
        	Toast toast = Toast.makeText(this, getResources().getText(R.string.success_contact_ringtone) + " " + username, 1000);
	        toast.show();
        }
        catch(Exception ex) {}
       
    }   
}

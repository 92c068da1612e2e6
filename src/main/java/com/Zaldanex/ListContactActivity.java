/*
 * Lists device contacts so the user can give one of them the ringtone URI passed as the intent's
 * data. Each edit to the search field queries again, matching display names against the typed
 * text, and swaps the adapter's cursor. Tapping a row moves the adapter cursor to that row, writes
 * the URI into the contact's CUSTOM_RINGTONE column and shows a confirmation toast. The contacts
 * URI and the update form both depend on whether the SDK is Eclair (API 5) or later.
 */
package com.Zaldanex;

import android.app.ListActivity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

public class ListContactActivity extends ListActivity implements TextWatcher {
	private Uri mRingUri;
	private SimpleCursorAdapter mAdapter;
    private TextView mFilter;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.choose_contact_title);
		
		// 获得Intent传来的铃声uri
		mRingUri = getIntent().getData();	
		
		setContentView(R.layout.choose_contact);
		
		try{
		
		Cursor cursor = createCursor("");
		// Fields and view ids pair up by index: STARRED goes to row_starred and DISPLAY_NAME to
		// row_display_name.
		String[] arrayOfFields  = {Contacts.STARRED, Contacts.DISPLAY_NAME};
		int[] idOfViews = {R.id.row_starred, R.id.row_display_name};
		
		mAdapter = new SimpleCursorAdapter(this, R.layout.contact_row, cursor, arrayOfFields, idOfViews);
		
		mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			// Returning true tells the adapter this view is already handled. Columns not matched
			// here return false and get the adapter's default text binding. A STARRED value of "1"
			// shows the star; any other value, or null, makes it INVISIBLE, so the view keeps its
			// layout space.
			public boolean setViewValue(View view, Cursor cursor, int cursorColumnIndex) {				
				boolean bRet = false;
				
				String sColumnName = cursor.getColumnName(cursorColumnIndex);
				String sValue = cursor.getString(cursorColumnIndex);
				
				// CUSTOM_RINGTONE Column
				if (sColumnName.equals(Contacts.CUSTOM_RINGTONE)) {
					// Update View Status
					if (sValue != null && (sValue.length() > 0)) {
						view.setVisibility(View.VISIBLE);
					}
					else {
						view.setVisibility(View.INVISIBLE);
					}
					
					bRet = true;
				}
				else if (sColumnName.equals(Contacts.STARRED)) {
					// Update View Status
					if (sValue != null && sValue.equals("1")) {
						view.setVisibility(View.VISIBLE);
					}
					else {
						view.setVisibility(View.INVISIBLE);
					}
					
					bRet = true;
				}
				
				return bRet;
			}
		});
		
		setListAdapter(mAdapter);
		
		ListView listView = getListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView adapterView, View view, int position, long id) {
				// List positions map one-to-one onto cursor rows; assignRingtone2Contact reads
				// whichever row the cursor is on, so this move must come first.
				mAdapter.getCursor().moveToPosition(position);
				assignRingtone2Contact();
			}
		});

        
        // Filter
        mFilter = (TextView) findViewById(R.id.search_filter);
        if (mFilter != null) {
        	mFilter.addTextChangedListener(this);
        }
		}catch(Exception e)
		{}
	}
	
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	/**
	 * Each edit runs a new query. The old cursor is released from activity management before
	 * changeCursor closes it, so the activity does not later act on a closed cursor.
	 */
	public void afterTextChanged(Editable s) {
        Cursor cursor = createCursor(mFilter.getText().toString());
        
        // 通知
        stopManagingCursor(mAdapter.getCursor());
        mAdapter.changeCursor(cursor);
	}
	

	// SDK >= 5
	private boolean isEclairOrLater() {
		boolean bRet = true;
		
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR ) {
			bRet = false;
		}
		
		return bRet;
	}	
	
    // 获得Android通信录的uri
    private Uri getContactUri() {
    	
    	String strUri;
		Uri uri;
        
        // Eclair and later use the contacts provider's contacts table; older SDKs use the legacy
        // people URI.
        if (isEclairOrLater()) {
	    	strUri = "content://com.android.contacts/contacts";
    	} else {
	    	strUri = "content://contacts/people";
    	}
        
        uri = Uri.parse(strUri);
        return uri;
    }
    
 
	// 创建光标
    private Cursor createCursor(String sFilter) {
        Cursor cursor;
		String selection;
		String[] selectionArgs;
		
	    // A null or empty filter selects every contact. Otherwise "an" becomes "%an%", which
	    // matches any name containing "an"; the text is passed as a bound argument, so % or _
	    // typed by the user still act as wildcards.
	    if (sFilter != null && sFilter.length() > 0)
	    {
    		selection = "(DISPLAY_NAME LIKE ?)";
    		selectionArgs = new String[] { "%" + sFilter + "%" };
	    }
	    else {
    		selection = null;
    		selectionArgs = null;
	    }
	    
	    Uri uri = getContactUri();
	    
    	String[] arrayOfFields = { 
    			BaseColumns._ID, 
	    		Contacts.CUSTOM_RINGTONE, 
	    		Contacts.DISPLAY_NAME,
    			Contacts.LAST_TIME_CONTACTED, 
	    		Contacts.STARRED, 
	    		Contacts.TIMES_CONTACTED,
	    };
    	
    	// Starred contacts come first, then the most contacted, then the most recently contacted,
    	// with ties ordered by name.
    	String sortOrder = "STARRED DESC, TIMES_CONTACTED DESC, LAST_TIME_CONTACTED DESC, DISPLAY_NAME ASC";
    	
    	// managedQuery ties the cursor's lifecycle to this activity.
    	cursor = managedQuery(uri, arrayOfFields, selection, selectionArgs, sortOrder);
    	
    	return cursor;
    }
    
	// 根据uri，把铃声和联系人关联起来
	private void assignRingtone2Contact() {
		int iContactIDCol;
		String strDisplayName;
		int iContactNameCol;
		
		// Reads the row at the adapter cursor's current position, which the click moved to the
		// tapped row.
		Cursor cursor = mAdapter.getCursor();
		
		// 获得contactID
		iContactIDCol = cursor.getColumnIndexOrThrow(Contacts._ID);
		// The id is read as text and is later placed straight into the update's where clause or
		// URI path.
		String strContactID = cursor.getString(iContactIDCol);
		
		// 获得联系人名字
		iContactNameCol = cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME);
		strDisplayName = cursor.getString(iContactNameCol);
		
		Uri uri;
        ContentValues values = new ContentValues();
    
    	values.put(Contacts.CUSTOM_RINGTONE, mRingUri.toString());

    	// 执行更新铃声
        if (isEclairOrLater()) {
    		String strUri = "content://com.android.contacts/contacts";
    		uri = Uri.parse(strUri);
    		
        	// On Eclair and later, the update targets the whole contacts table and narrows it with
        	// an _ID where clause; older SDKs append the id to the people URI instead.
        	getContentResolver().update(uri, values, Contacts._ID + "=" + strContactID, null);
    	} else {
            uri = Uri.withAppendedPath(getContactUri(), strContactID);
        	getContentResolver().update(uri, values, null, null);
        }    	
    	
    	// The message is the success string, a space, then the contact's name. Errors while
    	// showing it are ignored, so the update above is not affected.
    	try {
    		// 输出铃声用法信息
    		String strOKRingContact = 
    			getResources().getText(R.string.success_contact_ringtone)
    			+ " " + strDisplayName;
    		Toast.makeText(this, strOKRingContact, 1000).show();
    	} catch (Exception e) {}
 	}

	
}

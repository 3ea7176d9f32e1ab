/*
 * Reads the device contacts provider and returns sets of phone numbers and email addresses with
 * duplicates removed. Each query projects a single column, walks the cursor row by row, normalizes
 * each value and collects it into a HashSet. The cursor is closed in a finally block, so it is
 * released even if a read throws.
 */
package com.sylalix.api.v2.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import ymst.android.sylalix.util.Log;

public class AddressBook {
	
	private AddressBook() {
		
	}

	
	/**
	 * queries phone number list in the device's address book. The numbers are normalized (only num is remained)
	 * 
	 * @return the phone number list in the device's address book.
	 */
	public static Set<String> queryPhoneNumberFromAddressBook(Context context) {
		
		ContentResolver cr = context.getContentResolver();
		Cursor cur = null;
		Set<String> data = new HashSet<String>();
		final String[] proj = new String[] {
				Phone.NUMBER
				};
		
		try {
			// A null cursor is only logged, so the caller gets an empty set rather than an
			// exception.
			cur = cr.query(Phone.CONTENT_URI, proj, null, null, null);
			if(cur != null){
				if (cur.moveToFirst()) {
					do {
						int columnIndex = cur.getColumnIndex(Phone.NUMBER);
						if (columnIndex >= 0) {
							String number = cur.getString(columnIndex);
							// Normalizing before adding makes "090-1234" and "090 1234" collapse
							// into the single entry "0901234".
							number = normalizePhoneNumber(number);
							if (number != null && !data.contains(number)) {
								data.add(number);
							}
						}
					} while (cur.moveToNext());
				}
			} else {
				Log.e("cursor is null");
			}
		} finally {
			if (cur != null)
				cur.close();
		}

		return data;
	}

	public static String normalizePhoneNumber(String phoneNumber) {
		if (phoneNumber == null) {
			return null;
		}
		// Keeps only the digits 0 to 9; for example, "+81 (90) 12-34" becomes "81901234". A value
		// with no digits becomes an empty string, which the caller still adds.
		return phoneNumber.replaceAll("[^0-9]","");
	}

	/**
	 * queries the mail address list in the device's address book.
	 * 
	 * @return the mail address list in the device's address book.
	 */
	public static Set<String> queryMailAddressFromAddressBook(Context context) {
		ContentResolver cr = context.getContentResolver();
		Cursor cur = null;
		Set<String> data = new HashSet<String>();
		final String[] proj = new String[] {
				Email.ADDRESS
				};

		try {
			cur = cr.query(Email.CONTENT_URI, proj, null, null, null);
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						int columnIndex = cur.getColumnIndex(Email.ADDRESS);
						if (columnIndex >= 0) {
							String address = cur.getString(columnIndex);
							// Lower-casing with Locale.US merges addresses that differ only in
							// case, such as "User@X" and "user@x".
							address = address == null ? null : address.toLowerCase(Locale.US);
							if (address != null && !data.contains(address)) {
								data.add(address);
							}
						}
					} while (cur.moveToNext());
				}
			} else {
				Log.e("cursor is null");
			}
		} finally {
			if (cur != null)
				cur.close();
		}
		return data;
	}
}

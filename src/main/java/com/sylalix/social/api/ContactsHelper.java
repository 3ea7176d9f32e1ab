/*
 * Reads the device contacts provider and returns de-duplicated sets of phone numbers and of email
 * addresses. Each method queries one CommonDataKinds table for a single column and walks every
 * row. It normalizes each value (digits only for phones, lowercase for emails), collects the
 * values into a HashSet and closes the cursor in a finally block. A null cursor is logged and
 * yields an empty set. Without the READ_CONTACTS permission, Android throws SecurityException from
 * the query.
 */
package com.sylalix.social.api;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import ymst.android.sylalix.util.AppLog;

public class ContactsHelper {

    /**
     * Removes every non-digit, e.g. "+1 (555) 010-0000" becomes "15550100000". Null stays null,
     * and a string with no digits becomes "".
     */
    public static String digitsOnly(String e164str) {
        return e164str == null ? null : e164str.replaceAll("[^0-9]", "");
    }

    public static Set<String> getPhoneNumbers(Context context) {
        final ContentResolver resolver = context.getContentResolver();
        final Set<String> numberSet = new HashSet<String>();

        final String[] projection = {
                ContactsContract.CommonDataKinds.Phone.NUMBER,
        };

        // Declared outside the try so the finally block can close it even if query or iteration
        // throws.
        Cursor cursor = null;
        try {
            cursor = resolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // The index is looked up on every row; -1 (column absent) skips the row
                        // instead of throwing.
                        final int phoneIndex = cursor.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER);
                        if (phoneIndex >= 0) {
                            // A null cell gives null and is skipped. A value with no digits gives
                            // "" and is still collected.
                            final String number = digitsOnly(cursor.getString(phoneIndex));
                            // Numbers that differ only in formatting reduce to one set entry once
                            // the non-digits are stripped.
                            if (number != null && !numberSet.contains(number)) {
                                numberSet.add(number);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } else {
                AppLog.logWarning("cursor is null");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return numberSet;
    }

    public static Set<String> getEmailAddresses(Context context) {
        final ContentResolver resolver = context.getContentResolver();
        final Set<String> emailSet = new HashSet<String>();

        final String[] projection = {
                ContactsContract.CommonDataKinds.Email.DATA,
        };

        Cursor cursor = null;
        try {
            cursor = resolver.query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    projection, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        final int emailIndex = cursor.getColumnIndex(
                                ContactsContract.CommonDataKinds.Email.DATA);
                        if (emailIndex >= 0) {
                            final String email = cursor.getString(emailIndex).toLowerCase(Locale.US);
                            if (!emailSet.contains(email)) {
                                emailSet.add(email);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } else {
                AppLog.logWarning("cursor is null");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return emailSet;
    }

}

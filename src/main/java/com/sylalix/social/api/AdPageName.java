/*
 * Page names that AdReportRequest lowercases into page_name, e.g. SHARED_PHOTO becomes
 * "shared_photo".
 */
package com.sylalix.social.api;

public enum AdPageName {
    TIMELINE,
    SHARED_PHOTO;
    ;
}

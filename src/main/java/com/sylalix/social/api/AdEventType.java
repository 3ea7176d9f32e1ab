/*
 * Ad events that AdReportRequest sends lowercased as "event"; CLICK additionally requires a
 * sub_param.
 */
package com.sylalix.social.api;

public enum AdEventType {
    IMP,
    CLICK,
    INSTALL,
    SKIP,
}

/*
 * HTTP verbs that ApiRequest switches on to choose which request class it builds.
 */
package com.sylalix.social.api.request;

public enum HttpMethod2 {
    GET, POST, DELETE, PUT
}

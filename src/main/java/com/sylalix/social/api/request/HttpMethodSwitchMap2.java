package com.sylalix.social.api.request;

/**
 * for switch-case statement
 * 
 */
class HttpMethodSwitchMap2 {}

/*
 * Declares a package-private class with no fields or methods.
 */
package com.sylalix.social.api;

class EmptyCommentHolder {
    
}

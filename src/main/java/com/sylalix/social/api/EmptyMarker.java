/*
 * Package-private class with no fields, methods or behavior.
 */
package com.sylalix.social.api;

class EmptyMarker {
}

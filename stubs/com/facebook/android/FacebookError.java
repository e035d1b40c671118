// Stand-in for the Facebook SDK (its servers can't be reached here): an error Facebook answered.
package com.facebook.android;

public class FacebookError extends RuntimeException {
}

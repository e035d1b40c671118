// Stand-in for the Facebook SDK (its servers can't be reached here): a failed sign-in dialog.
package com.facebook.android;

public class DialogError extends Throwable {
}

// Stand-in for the AdMob SDK (no ad server can be reached here): an ad, as the listener's calls name it.
package com.google.ads;

public interface Ad {
}

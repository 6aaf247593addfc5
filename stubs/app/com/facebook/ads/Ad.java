// Stand-in for the ad service's SDK (not rebuilt here): an ad that never loads.
package com.facebook.ads;

public interface Ad {
}

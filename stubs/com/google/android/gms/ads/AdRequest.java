// Stand-in for Google's ads library, which Maven Central does not serve: an ad request that
// carries nothing. No ad service is rebuilt here.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}

// Stand-in for the Google Mobile Ads SDK class RequestConfiguration.
package com.google.android.gms.ads;

public class RequestConfiguration {
	public static final String MAX_AD_CONTENT_RATING_G = "G";
	public static final String MAX_AD_CONTENT_RATING_PG = "PG";
	public static final String MAX_AD_CONTENT_RATING_T = "T";
	public static final String MAX_AD_CONTENT_RATING_MA = "MA";
	public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;
	public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

	private final int tagForChildDirectedTreatment;
	private RequestConfiguration(int tag) { tagForChildDirectedTreatment = tag; }
	public int getTagForChildDirectedTreatment() { return tagForChildDirectedTreatment; }

	public static class Builder {
		private int tag = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
		/**
		 * The rating is dropped, unlike the SDK, whose built configuration keeps it for
		 * getMaxAdContentRating.
		 */
		public Builder setMaxAdContentRating(String rating) { return this; }
		public Builder setTagForChildDirectedTreatment(int tag) { this.tag = tag; return this; }
		public RequestConfiguration build() { return new RequestConfiguration(tag); }
	}
}

/*
 * A fixed set of view-more kinds that carry no data.
 */
package com.valneza.dudegenie.cards;

public enum ViewMoreType {
	NEAR_BY,
	FAQ,
	TERMS_AND_CONDITIONS,
	CANCELLATION_AND_REFUND_POLICY,
	PRIVACY_POLICY;
}

/*
 * Reads the product id from the signed JSON. Data without productId makes the constructor throw
 * JSONException, so no Purchase is created for it.
 */
package com.cytania.mxclock.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * one purchase, from the store's signed data: JSON that names the product
 */
public class Purchase {

	final String sku;

	Purchase(String signedData) throws JSONException {
		sku = new JSONObject(signedData).getString("productId");
	}

	public String getSku() {
		return sku;
	}
}

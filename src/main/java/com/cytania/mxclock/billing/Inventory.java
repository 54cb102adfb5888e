/*
 * Maps each verified purchase's SKU to that purchase. A second purchase with the same SKU replaces
 * the first, and a lookup only tests whether the SKU is present.
 */
package com.cytania.mxclock.billing;

import java.util.HashMap;

/**
 * the verified purchases that the user owns, by SKU
 */
public class Inventory {

	final HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}
}

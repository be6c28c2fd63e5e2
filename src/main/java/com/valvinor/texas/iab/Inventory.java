package com.valvinor.texas.iab;

import java.util.ArrayList;
import java.util.List;

/**
 * The owned purchases an inventory query found (only those whose signature verifies).
 */
public class Inventory {
	final List<Purchase> mPurchases = new ArrayList<Purchase>();

	public List<Purchase> getAllPurchases() {
		return mPurchases;
	}
}

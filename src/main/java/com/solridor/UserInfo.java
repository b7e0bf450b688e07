package com.solridor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

/**
 * Reads the user's account names from the AccountManager.
 */
public class UserInfo {

	/**
	 * The name of the first Google account that is an e-mail address, or null.
	 */
	public static String getEmail(Context context) {
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
				return account.name;
			}
		}
		return null;
	}

	/**
	 * The name of any account on the device, or null when there is none.
	 */
	public static String getAnyAccountInfo(Context context) {
		Account[] accounts = AccountManager.get(context).getAccounts();
		return accounts.length > 0 ? accounts[0].name : null;
	}
}

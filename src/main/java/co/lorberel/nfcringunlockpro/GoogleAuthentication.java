package co.lorberel.nfcringunlockpro;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;

public class GoogleAuthentication {
	Account importantAccount;
    UserConfirmedListener listener;
    String importantEmail;
	Context context;
	private AccountManager accountManager;
	private Account[] accounts;
	
	public GoogleAuthentication(Context c, String email) {
		importantEmail = email;
		context = c;
		accountManager =  AccountManager.get(context);
		accounts = accountManager.getAccountsByType("com.google");
	}
	
	/**
	 * The account is looked up once and cached. Later calls return it without checking the email
	 * again. Throws when no Google account on the device has exactly this name.
	 */
	private Account getImportantAccount(String email) throws IllegalArgumentException {
		if (importantAccount == null) {
			for (int x=0; x<accounts.length; x++) {
				if (accounts[x].name.equals(email)) {
					importantAccount = accounts[x];
					break;
				}
			}
			if (importantAccount == null) {
				throw new IllegalArgumentException("Invaild credentials");
			}
			return importantAccount;
		}
		else return importantAccount;
	}
	
	/**
	 * Set's the listener for user confirmation response. Runs on a UI thread.
	 */
	public void setUserConfirmedListener(UserConfirmedListener confirmedListener) {
		listener = confirmedListener;
	}
	
	/**
	 * Verifies that the specified credentials are usable. Runs on a UI thread.
	 * @throws IllegalArgumentException
	 */
	public void verifyAuth() throws IllegalArgumentException {
		 // confirmCredentials runs asynchronously with no Activity or Handler. The answer arrives
		 // only through OnConfirmed.
		 accountManager.confirmCredentials(getImportantAccount(importantEmail), null, null, new OnConfirmed(), null);
	}
	
	/**
	 * Verifies that the specified credentials are usable.
	 * @param bundle 
	 * @throws IllegalArgumentException
	 */
	public void verifyAuth(Bundle bundle) throws IllegalArgumentException {
		accountManager.confirmCredentials(getImportantAccount(importantEmail), bundle, null, new OnConfirmed(), null);
	}

	
	/**
	 * Checks the password of the Google account named email. An empty field or an email that no
	 * Google account has is refused at once.
	 */
	public static void confirm(Context c, String email, String password, UserConfirmedListener confirmedListener) {
		if (email.isEmpty() || password.isEmpty()) {
			confirmedListener.onUserConfirmed(false);
			return;
		}
		GoogleAuthentication auth = new GoogleAuthentication(c, email);
		auth.setUserConfirmedListener(confirmedListener);
		Bundle bundle = new Bundle();
		bundle.putString(AccountManager.KEY_PASSWORD, password);
		try {
			auth.verifyAuth(bundle);
		} catch (IllegalArgumentException e) {
			// no Google account on the device has this email
			confirmedListener.onUserConfirmed(false);
		}
	}

	private class OnConfirmed implements AccountManagerCallback<Bundle> {
		@Override
		public void run(AccountManagerFuture<Bundle> result) {
			try {
				//See if user authorized
			Bundle bundle = result.getResult();
			// The listener must be set before verification starts. A cancelled or failed
			// confirmation is reported to it as not confirmed.
			listener.onUserConfirmed(bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
			}
			catch (Exception e) {
				//Confirmation failed
				e.printStackTrace();
				listener.onUserConfirmed(false);
			}
		}

		
    }
	
	public interface UserConfirmedListener {
		public void onUserConfirmed(boolean isConfirmed);
	}
}

/*
 * Keeps the customer user id in the default preferences, along with a static list of listeners
 * shared by all callers. Adding a listener replays an id that is already known to it at once.
 * Setting a new id stores it first and then notifies every registered listener, so a listener that
 * calls getCustomerUserId sees the new value.
 */
package app.update;

import android.text.TextUtils;

import com.tormerio.app.framework.HSApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.core.commons.utils.PreferenceHelper;

/**
 * Holds the customer user id, kept in the app's default preferences, and hands it to every
 * listener: at once when a listener is added after the id is known, and again on each new id.
 */
public class PushDispatcher {
	private static final String CUSTOMER_USER_ID_KEY = "hs.app.customer_user_id";

	/**
	 * Copy-on-write: a notification walks a snapshot, so a listener added during a notification
	 * does not disturb the loop. Adding the same listener twice makes it hear each id twice.
	 */
	private static final List<HSApplication.CustomerUserIdListener> listeners = new CopyOnWriteArrayList<>();

	public static void addCustomerUserIdListener(HSApplication.CustomerUserIdListener listener) {
		// The listener is registered before the id is read, so an id set in between may reach it
		// twice: once through the loop and once here.
		listeners.add(listener);
		String customerUserId = getCustomerUserId();
		if (!TextUtils.isEmpty(customerUserId)) {
			listener.onCustomerUserIdSet(customerUserId);
		}
	}

	/**
	 * "" until an id is set.
	 */
	public static String getCustomerUserId() {
		return PreferenceHelper.getDefault().getString(CUSTOMER_USER_ID_KEY, "");
	}

	/**
	 * An empty id or the id already held changes nothing.
	 */
	public static void setCustomerUserId(String customerUserId) {
		if (TextUtils.isEmpty(customerUserId) || customerUserId.equals(getCustomerUserId())) {
			return;
		}
		PreferenceHelper.getDefault().putString(CUSTOMER_USER_ID_KEY, customerUserId);
		for (HSApplication.CustomerUserIdListener listener : listeners) {
			listener.onCustomerUserIdSet(customerUserId);
		}
	}
}

/*
 * Tests buying and cancelling a channel's product on a TV screen for a logged-in profile. The
 * helpers open the products screen through the drawer's click handler, find a resumed notification
 * dialog by tag among the shown fragment's children, wait for such a dialog, read a channel's
 * subscribed flag from the app's channel list, and confirm an action with the empty PIN. The test
 * first confirms while billing refuses, then checks the failure dialog and that the channel stays
 * locked. It then allows purchases, subscribes, waits for the groups to reload, opens the same
 * product from the packages group and unsubscribes.
 */
package com.torteria.tvbox.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.BaseGridView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.PinDialog;
import com.torteria.tvbox.core.products.CoreProductGroupsFragment;
import com.torteria.tvbox.launcher.ralvomex.RalvoMex;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.MenuItemDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mv.medianet.app.androidtv.R;
import stubs.middleware.StandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ProductPurchaseFragmentTest {
	/** Opens Products through the top drawer's handler (this build's drawer lists no Products item). */
	public static void openProducts(Activity activity) {
		// The drawer is looked up in the activity's fragment manager; the cast fails if the
		// activity is not a FragmentActivity.
		RalvoMex drawer = (RalvoMex) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.ralvoMexFragment);
		// The test relies on a menu item carrying only the products title id being enough for the
		// handler to navigate.
		drawer.onItemClick(new MenuItemDataModel.Builder().setTitleId(R.string.main_menu_products).build());
		assertTrue(Screen.waitAt(activity, "productGroupsFragment"));
	}

	static NotificationDialog dialog(Activity activity, String tag) {
		// Only the shown fragment's child fragments are searched, so a dialog held by another
		// manager is not found.
		Fragment shown = Screen.fragment(activity).getChildFragmentManager().findFragmentByTag(tag);
		// The result stays null until the dialog is resumed, so a dialog still starting or already
		// dismissed does not count.
		return shown instanceof NotificationDialog && shown.isResumed() ? (NotificationDialog) shown : null;
	}

	static NotificationDialog waitDialog(Activity activity, String tag) {
		// The tag doubles as the failure message, and after a successful wait the lookup runs
		// again to return the instance.
		assertTrue(tag, Launcher.waitFor(() -> dialog(activity, tag) != null, 10000));
		return dialog(activity, tag);
	}

	static boolean channelSubscribed(int id) {
		// A missing channel id gives false, the same as an unsubscribed channel.
		return CoreApplication.instance.channels.getValue().stream().anyMatch(c -> c.id == id && c.subscribed);
	}

	/** Taps the action button and enters the account PIN (anna's is empty). */
	static void confirmWithPin(Activity activity, String button) {
		Screen.tap(activity, button);
		PinDialog pin = (PinDialog) waitDialog(activity, "PinDialog");
		// The empty text is the account's PIN; confirming with it goes on to the action.
		pin.inputEditText.setText("");
		pin.confirmButton.performClick();
	}

	@Test
	public void channelProductSubscribesOnlyWithThePinAndPaymentThenUnsubscribes() {
		Activity activity = Session.login("anna", "anna-pass", "Anna");
		openProducts(activity);

		// the Channels group lists the channels; a channel leads to the products that carry it
		Screen.tap(activity, "Cinema Plus");
		assertTrue(Screen.waitAt(activity, "productsForContentFragment"));
		Screen.tap(activity, "Buy");
		assertTrue(Screen.waitAt(activity, "productPurchaseFragment"));
		assertEquals("4.99 EUR", ((TextView) activity.findViewById(R.id.productPurchasePrice)).getText().toString());

		Screen.tap(activity, "Subscribe");
		PinDialog pin = (PinDialog) waitDialog(activity, "PinDialog");
		pin.inputEditText.setText("1111");
		// The error shows as soon as the wrong PIN is typed, before any confirm, and no purchase
		// dialog is open at that point.
		assertEquals(activity.getString(R.string.pin_dialog_error_message_pin_incorrect), String.valueOf(pin.inputLayout.getError()));
		assertNull(dialog(activity, "ProductPurchaseDialog"));
		pin.inputEditText.setText("");
		// With the correct empty PIN, confirming sends the purchase request.
		pin.confirmButton.performClick();

		// the billing answers unpaid: the purchase fails and nothing is unlocked
		NotificationDialog failed = waitDialog(activity, "PurchaseFailedDialog");
		// The failure text carries the billing's reason, and confirming closes the dialog before
		// the channel with id 5 is checked.
		assertTrue(failed.messageView.getText().toString().contains("unpaid"));
		failed.confirmButton.performClick();
		assertTrue(!channelSubscribed(5));

		// From here on the billing accepts purchases, so the same steps now succeed.
		StandIn.allowPurchases(true);
		confirmWithPin(activity, "Subscribe");
		assertTrue(Screen.waitAt(activity, "productGroupsFragment"));
		assertTrue(Launcher.waitFor(() -> channelSubscribed(5), 10000));
		// groupsCall returns to null once the groups request has finished; the cast assumes the
		// groups screen is the one shown.
		assertTrue("the groups reloaded", Launcher.waitFor(() -> ((CoreProductGroupsFragment) Screen.fragment(activity)).groupsCall == null, 10000));

		// the next group holds the packages: Cinema Plus, as a product now
		((BaseGridView) activity.findViewById(R.id.productGroupGrid)).setSelectedPosition(1);
		// A known package title appearing signals that the group's items have loaded before the
		// tap.
		assertTrue(Launcher.waitFor(() -> Screen.find(activity.findViewById(R.id.productBaseItemsGrid), "Premium Movies") != null, 10000));
		Screen.tap(activity, "Cinema Plus");
		assertTrue(Screen.waitAt(activity, "productPurchaseFragment"));
		// An owned product shows this text in place of a price and offers Unsubscribe.
		assertEquals(activity.getString(R.string.product_group_already_purchased), ((TextView) activity.findViewById(R.id.productPurchasePrice)).getText().toString());
		confirmWithPin(activity, "Unsubscribe");
		assertTrue(Screen.waitAt(activity, "productGroupsFragment"));
		// The subscribed flag clears after the cancellation, which completes the round trip.
		assertTrue(Launcher.waitFor(() -> !channelSubscribed(5), 10000));
	}
}

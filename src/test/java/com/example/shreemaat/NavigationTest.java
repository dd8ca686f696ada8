/*
 * Checks navigation in MainActivity under Robolectric: helpers build the activity, tap tabs or
 * list rows on whatever screen is shown, then idle the main looper so the queued fragment
 * transaction runs before the shown fragment is read back. Tests cover the start screen, each
 * tab's screen and title, the back key on each form and the product enquiry, and SubmitTest reuses
 * the helpers.
 */
package com.example.shreemaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.example.shreemaat.fragments.ComplaintFragment;
import com.example.shreemaat.fragments.EnquiryFragment;
import com.example.shreemaat.fragments.ExtraEnquiry;
import com.example.shreemaat.fragments.HomeFragment;
import com.example.shreemaat.fragments.ProductFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    static MainActivity start() {
        // setup takes the activity through creation to a resumed, visible state.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Taps a tab of the screen shown and returns the screen it opens. */
    static Fragment open(MainActivity activity, int tab) {
        shown(activity).getView().findViewById(tab).performClick();
        // The commit in loadFragment is queued on the main looper; without this idle the old
        // screen would still be found.
        shadowOf(Looper.getMainLooper()).idle();
        return shown(activity);
    }

    /** Opens Products and chooses the product at that place in the list. */
    static ExtraEnquiry openProduct(MainActivity activity, int position) {
        ListView products = (ListView) open(activity, R.id.products_product).getView().findViewById(R.id.products);
        // ArrayAdapter uses the position as the row id, so position is passed for both.
        products.performItemClick(products.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // Fails with a ClassCastException if the tap opened anything but ExtraEnquiry.
        return (ExtraEnquiry) shown(activity);
    }

    /** Opens the form of that tab; for Products, the first product's enquiry. */
    static Fragment openForm(MainActivity activity, int tab) {
        return tab == R.id.products_product ? openProduct(activity, 0) : open(activity, tab);
    }

    @Test
    public void startShowsHome() {
        MainActivity activity = start();
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals("Home", activity.getTitle().toString());
    }

    @Test
    public void eachTabOpensItsScreen() {
        MainActivity activity = start();
        // Each tab is tapped on the screen the previous row opened, so every screen must carry the
        // tab bar; Home comes last, to return from a non-home screen.
        Object[][] tabs = {
            {R.id.products_product, ProductFragment.class, "Product"},
            {R.id.enquiry_product, EnquiryFragment.class, "Enquiry"},
            {R.id.complaint_product, ComplaintFragment.class, "Log Complaint"},
            {R.id.home_product, HomeFragment.class, "Home"},
        };
        for (Object[] tab : tabs) {
            assertEquals(tab[1], open(activity, (Integer) tab[0]).getClass());
            assertEquals(tab[2], activity.getTitle().toString());
        }
    }

    @Test
    public void backKeyOnEachFormReturnsHome() {
        MainActivity activity = start();
        for (int tab : new int[] {R.id.complaint_product, R.id.enquiry_product, R.id.products_product}) {
            Fragment form = openForm(activity, tab);
            // true means the form's view consumed the back key.
            assertTrue(form.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shown(activity) instanceof HomeFragment);
            assertEquals("Home", activity.getTitle().toString());
        }
    }

    @Test
    public void choosingAProductOpensItsEnquiry() {
        MainActivity activity = start();
        // Position 2 is the third row, so the name must be product3's text, shown in a disabled
        // field.
        ExtraEnquiry enquiry = openProduct(activity, 2);
        EditText productName = (EditText) enquiry.getView().findViewById(R.id.product_name);
        assertEquals(activity.getString(R.string.product3), productName.getText().toString());
        assertFalse(productName.isEnabled());
        assertEquals("Product Enquiry", activity.getTitle().toString());
    }
}

/*
 * Robolectric tests for the products screen and the product details activity, using the local
 * database "demo2" after TestOdoo.signIn. store writes a product row straight into that database,
 * openProducts attaches a Product fragment to a Dashboard, and assertRow lays out the list and
 * reads one bound row's name, reference and price. The tests follow products from the database
 * into the list and through local search, toolbar search and the list/grid switch. Others cover
 * pull-to-refresh from the empty state, editing a stored product and creating one with a picture.
 * The last checks that removing the fragment mid-load closes its progress dialog.
 */
package com.ixverio.mobile.android_pos_v12.addons.products.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.TestOdoo;
import com.ixverio.mobile.android_pos_v12.addons.Dashboard.Dashboard;
import com.ixverio.mobile.android_pos_v12.addons.products.Items.ProductDetailsItems_New;
import com.ixverio.mobile.android_pos_v12.addons.products.activity.ProductDetails_New;
import com.ixverio.mobile.android_pos_v12.addons.sync.items.ProductDetailsUpdateItems;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    private Context context;
    private DbHelper dbHelper;

    /**
     * Runs before each test. The currency symbol and its "before"/"after" position decide how
     * prices read, which gives "€ 2.5" here and "1.8 €" in the refresh test, which sets "after".
     */
    @Before
    public void signedIn() {
        context = RuntimeEnvironment.getApplication();
        TestOdoo.signIn(context);
        SharedData.setCurrency(context, "€");
        SharedData.setCurrencyPOS(context, "before");
        // The same DbHelper instance is written by store and read by the assertions.
        dbHelper = DbHelper.getInstance(context, "demo2");
    }

    @Test
    public void listsTheStoredProductsAndSearchesAndSwitchesToTheGrid() {
        store("Espresso", "COF-1", "2.5");
        store("Green tea", "TEA-1", "1.8");
        Dashboard host = openProducts();
        RecyclerView rows = host.findViewById(R.id.rvProducts);
        // The list fills asynchronously, so the test polls for two items instead of checking right
        // after opening.
        TestOdoo.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, host.findViewById(R.id.empty_View).getVisibility());
        // Position 0 is expected to be Espresso, the product stored first.
        assertRow(rows, 0, "Espresso", "COF-1", "€ 2.5");

        ((EditText) host.findViewById(R.id.edSearch)).setText("TEA");
        // Typing "TEA" filters at once, leaving only the row whose reference is TEA-1; clearing
        // the text brings both back.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertRow(rows, 0, "Green tea", "TEA-1", "€ 1.8");
        ((EditText) host.findViewById(R.id.edSearch)).setText("");
        assertEquals(2, rows.getAdapter().getItemCount());

        Toolbar toolbar = host.findViewById(R.id.toolbar);
        // The toolbar's search action view is a second search path. "espr" must match "Espresso",
        // so that search is expected to ignore case.
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search_customer).getActionView();
        searchView.setQuery("espr", false);
        assertEquals(1, rows.getAdapter().getItemCount());
        searchView.setQuery("", false);
        assertEquals(2, rows.getAdapter().getItemCount());

        // The first tap on the switch shows the grid, the second the list again.
        host.findViewById(R.id.ivGrid).performClick();
        assertTrue(rows.getLayoutManager() instanceof GridLayoutManager);
        host.findViewById(R.id.ivGrid).performClick();
        assertFalse(rows.getLayoutManager() instanceof GridLayoutManager);
        // The menu action toggles the same layout state as ivGrid. After two taps the list is
        // linear again, so this third toggle makes it a grid.
        toolbar.getMenu().performIdentifierAction(R.id.action_switch_customer_layout, 0);
        assertTrue(rows.getLayoutManager() instanceof GridLayoutManager);
        // assertRow looks rows up by adapter position, so Green tea is still found at position 1
        // when the rows sit in grid columns.
        assertRow(rows, 1, "Green tea", "TEA-1", "€ 1.8");
    }

    @Test
    public void showsTheEmptyStateUntilAPullToRefreshFindsAProduct() throws Exception {
        // "after" puts the currency symbol behind the amount, which gives the "1.8 €" checked at
        // the end.
        SharedData.setCurrencyPOS(context, "after");
        Dashboard host = openProducts();
        RecyclerView rows = host.findViewById(R.id.rvProducts);
        // No product is stored yet, so the load should end with the empty view shown and the "No
        // Products found" title.
        TestOdoo.waitFor(() -> host.findViewById(R.id.empty_View).getVisibility() == View.VISIBLE);
        assertEquals("No Products found", ((TextView) host.findViewById(R.id.title)).getText().toString());

        store("Green tea", "TEA-1", "1.8");
        SwipeRefreshLayout swipe = host.findViewById(R.id.swipeToRefresh);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection and onRefresh is called as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Moves the main looper clock two seconds so delayed work posted by the refresh runs
        // before the poll for the new row.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        TestOdoo.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, host.findViewById(R.id.empty_View).getVisibility());
        assertRow(rows, 0, "Green tea", "TEA-1", "1.8 €");
    }

    @Test
    public void opensAStoredProductAndSavesItsEdit() {
        store("Espresso", "COF-1", "2.5");
        // Asks for the row with local _id 1 and server id 0; _id 1 is expected to be the row that
        // store just wrote.
        Intent open = new Intent(context, ProductDetails_New.class).putExtra("id", 0).putExtra("_id", 1);
        ProductDetails_New details = Robolectric.buildActivity(ProductDetails_New.class, open).setup().get();
        // The screen opens in view mode: read-only layout shown, edit layout hidden, save action
        // invisible until editing starts.
        assertEquals(View.VISIBLE, details.findViewById(R.id.customer_view_layout).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.customer_edit_layout).getVisibility());
        assertEquals("COF-1", text(details, R.id.tvInternalRef));
        assertEquals("2.5", text(details, R.id.tvSalePrice));
        assertEquals("5400000000999", text(details, R.id.tvBarcode));
        assertEquals("Consumable", text(details, R.id.tvProductType));
        Toolbar toolbar = details.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.action_save).isVisible());

        // action_update switches to edit mode, and the edit fields are expected to hold the stored
        // values.
        toolbar.getMenu().performIdentifierAction(R.id.action_update, 0);
        assertEquals(View.VISIBLE, details.findViewById(R.id.customer_edit_layout).getVisibility());
        assertEquals("Espresso", text(details, R.id.edProductName));
        ((EditText) details.findViewById(R.id.edSalePrice)).setText("2.8");
        ((Spinner) details.findViewById(R.id.spProductType)).setSelection(0);
        // Spinner position 0 is expected to save as "service" and position 1, in the create test,
        // as "consu". The row is then read back by local id "1".
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);

        // A successful save finishes the activity with RESULT_OK.
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        ProductDetailsItems_New saved = dbHelper.getProductDetails_New("1").get(0);
        assertEquals("2.8", saved.getSale_price());
        assertEquals("service", saved.getProductType());
    }

    @Test
    public void createsAProductWithAPictureFromThePlusButtonAndListsIt() throws Exception {
        Dashboard host = openProducts();
        RecyclerView rows = host.findViewById(R.id.rvProducts);
        TestOdoo.waitFor(() -> host.findViewById(R.id.empty_View).getVisibility() == View.VISIBLE);
        // The plus button starts ProductDetails_New for result. Robolectric only records that
        // intent, so the test builds the activity from it by hand.
        host.findViewById(R.id.fabCreateNew).performClick();
        Intent create = shadowOf(host).getNextStartedActivityForResult().intent;
        ProductDetails_New details = Robolectric.buildActivity(ProductDetails_New.class, create).setup().get();
        assertEquals(View.VISIBLE, details.findViewById(R.id.customer_edit_layout).getVisibility());
        Toolbar toolbar = details.findViewById(R.id.toolbar);

        // Saving with an empty name must set an error on the name field and leave the activity
        // open.
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        assertNotNull(((EditText) details.findViewById(R.id.edProductName)).getError());
        assertFalse(details.isFinishing());

        // captureImage asks for content with ACTION_GET_CONTENT. The answer is a file Uri to a
        // three-byte temp file, and the created product should store that file's absolute path as
        // its image.
        details.findViewById(R.id.captureImage).performClick();
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Delivers the picked file to the details activity as the result of the pick request.
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ((EditText) details.findViewById(R.id.edProductName)).setText("Muffin");
        ((EditText) details.findViewById(R.id.edInternalRef)).setText("FD-9");
        ((EditText) details.findViewById(R.id.edSalePrice)).setText("2.2");
        ((Spinner) details.findViewById(R.id.spProductType)).setSelection(1);
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        assertTrue(details.isFinishing());

        // Exactly one product made on the device is expected, with the type chosen at spinner
        // position 1.
        List<ProductDetailsUpdateItems> created = dbHelper.getLocalCreatedProduct();
        assertEquals(1, created.size());
        assertEquals("consu", created.get(0).getProductType());
        assertEquals(picture.getAbsolutePath(), created.get(0).getImage());
        // Returning RESULT_OK to the Dashboard for the create request should reload the list,
        // which then shows the new row in the "before" currency format.
        shadowOf(host).receiveResult(create, Activity.RESULT_OK, null);
        TestOdoo.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertRow(rows, 0, "Muffin", "FD-9", "€ 2.2");
    }

    @Test
    public void leavingWhileItLoadsDropsTheLoadAndItsWait() throws Exception {
        // The fragment is added and removed at once with commitNow, so its load starts and is
        // abandoned while still running.
        Dashboard host = Robolectric.buildActivity(Dashboard.class).setup().get();
        Product products = new Product();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, products).commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(products).commitNow();
        // The progress dialog shown for the load must be closed once the fragment is gone.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Had the load gone on, its end would now run without an activity.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes straight to the database with a fixed barcode, type "consu", an empty image and the
     * updated flag set. saveProducts_New must return true, so a failed write fails the test here.
     */
    private void store(String name, String reference, String price) {
        ProductDetailsUpdateItems product = new ProductDetailsUpdateItems();
        product.setName(name);
        product.setInternalRef(reference);
        product.setSalePrice(price);
        product.setBarcode("5400000000999");
        product.setProductType("consu");
        product.setImage("");
        product.setUpdated(true);
        assertTrue(dbHelper.saveProducts_New(product));
    }

    /**
     * commitNow attaches the fragment synchronously; idling then runs the work it posted to the
     * main looper.
     */
    private Dashboard openProducts() {
        Dashboard host = Robolectric.buildActivity(Dashboard.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Product()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /**
     * Measuring and laying out before each lookup binds the visible rows.
     * findViewHolderForAdapterPosition gives null for an unbound row, so reading itemView would
     * throw and fail the test.
     */
    private static void assertRow(RecyclerView rows, int position, String name, String reference, String price) {
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(name, ((TextView) row.findViewById(R.id.textViewContactListName)).getText().toString());
        assertEquals(reference, ((TextView) row.findViewById(R.id.tvReference)).getText().toString());
        assertEquals(price, ((TextView) row.findViewById(R.id.textViewPrice)).getText().toString());
    }

    /**
     * Works for EditText fields too, since EditText is a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

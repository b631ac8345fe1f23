/*
 * Walks the catalogue from the home list: its featured, trending and category rows, a swipe
 * reload, a category's subcategories, a product list and a product's details, plus the featured
 * and trending product lists. Each test starts MainActivity with startHome, which waits until the
 * home list has loaded. Later screens are found through the intents that taps start.
 */
package com.torlevel.picsati.activities;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torlevel.picsati.R;
import com.torlevel.picsati.ScreenTest;
import com.torlevel.picsati.fragments.SubCategoriesFragment;
import com.torlevel.picsati.helpers.PicsatiSharedClass;
import com.torlevel.picsati.models.CategoryListItem;
import com.torlevel.picsati.models.CategoryListItemType;
import com.torlevel.picsati.models.Product;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CatalogueTest extends ScreenTest {

    private MainActivity startHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // The home rows arrive after setup, so tests would otherwise see an empty list.
        waitFor("the home list", () -> list.getAdapter().getCount() > 0);
        return activity;
    }

    @Test
    public void homeShowsTheCatalogueRowsAndSwipeReloadsThem() throws Exception {
        MainActivity activity = startHome();
        ListView list = activity.findViewById(R.id.listView);

        assertEquals(5, list.getAdapter().getCount());
        assertEquals(CategoryListItemType.CategoryListItemTypeFeatured, ((CategoryListItem) list.getAdapter().getItem(0)).categoryListItemType);
        assertEquals(CategoryListItemType.CategoryListItemTypeTrending, ((CategoryListItem) list.getAdapter().getItem(1)).categoryListItemType);
        assertEquals(CategoryListItemType.CategoryListItemTypeRegularBook, ((CategoryListItem) list.getAdapter().getItem(2)).categoryListItemType);
        String screen = text(list);
        // Rows are read as the text of their visible views, one per line, so the order of these
        // lines matters.
        assertTrue(screen, screen.contains("Featured Items\nShop Now\nGlossy Print\nA glossy photo print\nFrom $2"));
        assertTrue(screen, screen.contains("Trending Items\nShop Now\nMatte Print"));
        assertTrue(screen, screen.contains("Albums & Photo Books"));
        assertTrue(screen, screen.contains("Photo Prints\nSee more from Photo Prints"));
        assertEquals("Mugs and Gifts", ((CategoryListItem) list.getAdapter().getItem(4)).name);

        // A swipe runs the fragment's refresh listener, which MainActivity registered.
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swiperefresh);
        // SwipeRefreshLayout has no public getter for its listener, so the test reads the private
        // field to call it directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Clearing the rows first means a count of 5 below can only come from a fresh load.
        activity.categoriesFragment.categoryListItems.clear();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitFor("the reload", () -> list.getAdapter().getCount() == 5);

        // All those requests went through one queue and its four request threads.
        long requestThreads = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof com.android.volley.NetworkDispatcher && thread.isAlive()).count();
        // A second queue would bring its own dispatchers and push the count past 4.
        assertTrue(requestThreads + " request threads", requestThreads <= 4);
    }

    @Test
    public void categoryLeadsToSubcategoriesProductsAndDetails() {
        // Debug mode with app event logging makes the Facebook SDK write its events to the log,
        // where ShadowLog collects them.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        MainActivity activity = startHome();
        ListView list = activity.findViewById(R.id.listView);
        shadowOf(list).performItemClick(3);
        // Runs the posted fragment switch before the fragment is looked up.
        Robolectric.flushForegroundThreadScheduler();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(shown instanceof SubCategoriesFragment);
        GridView subcategories = activity.findViewById(R.id.gridview);
        waitFor("the subcategories", () -> subcategories.getAdapter().getCount() == 2);
        assertEquals("Classic Prints\nCanvas\n", text(subcategories));
        // Inside a category, the toolbar shows its home item.
        assertTrue(homeItemShown(activity));

        // Back leads home, which hides its home item again; the category opens once more.
        activity.onBackPressed();
        // list(activity) looks the list up again, since the home view is rebuilt after back and
        // the old reference may be stale.
        waitFor("home", () -> !homeItemShown(activity) && list(activity).getAdapter().getCount() == 5);
        shadowOf(list(activity)).performItemClick(3);
        Robolectric.flushForegroundThreadScheduler();
        // Found afresh for the same reason as the home list.
        GridView again = activity.findViewById(R.id.gridview);
        waitFor("the subcategories again", () -> again.getAdapter().getCount() == 2);

        shadowOf(again).performItemClick(0);
        ProductsActivity products = follow(activity, ProductsActivity.class);
        GridView grid = products.findViewById(R.id.gridview);
        waitFor("the products", () -> grid.getAdapter().getCount() == 2);
        assertEquals("Glossy Print\nFrom $2\nMatte Print\nFrom $3\n", text(grid));

        shadowOf(grid).performItemClick(1);
        ProductDetailsActivity details = follow(products, ProductDetailsActivity.class);
        assertEquals("Matte Print", ((android.widget.TextView) details.findViewById(R.id.product_name)).getText().toString());
        // Its one variant has no images of its own, so the pager shows the product's image.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) details.findViewById(R.id.pager)).getAdapter().getCount());

        // Each screen logged its event to the Facebook logger.
        for (String event : new String[]{"Entered To Category", "Entered To Subcategory", "Entered To Product Details"}) {
            // Polls because events may reach the log after the screens open.
            waitFor(event, () -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(event)));
        }
    }

    @Test
    public void featuredRowOpensItsProducts() {
        MainActivity activity = startHome();
        shadowOf((ListView) activity.findViewById(R.id.listView)).performItemClick(0);

        // peek leaves the intent in place, so followController can still take it.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        assertEquals("Featured Items", intent.getStringExtra("categoryName"));
        ActivityController<ProductsActivity> controller = followController(activity, ProductsActivity.class);
        ProductsActivity products = controller.get();
        GridView grid = products.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Framed Canvas", ((Product) grid.getAdapter().getItem(2)).name);
        // The products screen holds the same featured list that the shared store keeps.
        assertEquals(PicsatiSharedClass.getInstance().getFeaturedProducts(), ((Object) getProducts(products)));

        // Each product, featured or trending, reaches its details screen in an intent that claims
        // no file descriptors.
        openEachProduct(controller);
        shadowOf((ListView) activity.findViewById(R.id.listView)).performItemClick(1);
        // Row 1, the trending row, opens its own products list, checked the same way.
        openEachProduct(followController(activity, ProductsActivity.class));
    }

    private static void openEachProduct(ActivityController<ProductsActivity> controller) {
        GridView grid = controller.get().findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shadowOf(grid).performItemClick(i);
            // getNextStartedActivity consumes each intent, so every tap is checked against its
            // own.
            assertFalse(shadowOf(controller.get()).getNextStartedActivity().hasFileDescriptors());
            // Pausing and resuming stands for leaving to the details screen and coming back before
            // the next tap.
            controller.pause().resume();
        }
    }

    private static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.listView);
    }

    private static boolean homeItemShown(MainActivity activity) {
        // Idles the main looper first so a pending menu rebuild has run before visibility is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_home).isVisible();
    }

    private static Object getProducts(ProductsActivity activity) {
        return activity.products;
    }
}

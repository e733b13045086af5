/*
 * Drives the city choice, the catalogue download, the offline search and the catalogue screens
 * through real activities under Robolectric, then checks results in views, preferences and the
 * local DAOs. Each test first calls signIn to sign in and store a city id, optionally reseeds the
 * server with moreCafes, then builds the screen under test. Robolectric only records activity
 * starts, so awaitStarted pulls the recorded intent and later steps build the next screen from it.
 * Results that depend on network replies are polled with Backend.await, and row text is read only
 * after idling the main looper, which is where binding runs.
 */
package ru.gallarex.discount.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ru.gallarex.discount.Backend;
import ru.gallarex.discount.R;
import ru.gallarex.discount.database.CompanyDao;
import ru.gallarex.discount.database.PlaceDao;
import ru.gallarex.discount.model.dto.FavoriteCompany;
import ru.gallarex.discount.model.dto.category.SimpleCategory;
import ru.gallarex.discount.model.dto.company.Company;
import ru.gallarex.discount.presenter.FavoritePresenter;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.view.fragments.CompanyListFragment;
import ru.gallarex.discount.view.fragments.UserCategoryFragment;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Catalogue jobs: the city, its local catalogue, the offline search and the catalogue screens, each through the app's
 * own screens and presenters against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {

    /**
     * Preference key for the timestamp of the stored catalogue; setting it to 0 makes any server
     * timestamp newer, so the city screen downloads again.
     */
    private static final String STAMP = "dev.zerooneonezero.COMP_PLACE_TIME_STAMP";

    /**
     * JUnit rule around every test; its server field is replaced by moreCafes, which restarts the
     * server with a larger seed.
     */
    @Rule
    public Backend backend = new Backend();

    private Context context;

    /**
     * Reads the context from Backend before each test, after the rule has run, so preferences and
     * DAOs all use the same application.
     */
    @Before
    public void context() {
        context = Backend.context();
    }

    /** The typed city is picked from the suggestions, stored, and its companies fill the local tables. */
    @Test
    public void typedCityIsChosenAndItsCatalogueDownloaded() {
        // City 0 leaves no stored city, so the screen waits for a choice instead of moving
        // straight on as it does with signIn(1).
        signIn(0);
        CityListActivity screen = Robolectric.buildActivity(CityListActivity.class).setup().get();

        chooseCity(screen, "Moscow");

        // awaitStarted drains every recorded start, so this is the only chance to read the
        // MainActivity intent.
        Intent next = awaitStarted(screen, MainActivity.class);
        assertEquals(0, next.getIntExtra("bottom.nav.fragment.companyId", -1));
        // Choosing "Moscow" stores id 1, the same id the other tests pass to signIn.
        assertEquals(1, PrefsHelper.getInt2(context, "CITY"));
        assertEquals("Moscow", PrefsHelper.getString2(context, "CITY_NAME"));
        CompanyDao dao = openDao();
        assertEquals(8, dao.findAll().size());
        assertEquals(1, dao.findByCompanyId(1).get(0).getBeaconsList().size());
        dao.close();
        // Places are kept apart from companies and are opened and closed on their own DAO.
        PlaceDao places = new PlaceDao(context);
        places.open();
        assertEquals(6, places.findPlaces(null, false).size());
        places.close();
    }

    /** The city by GPS: with location allowed, the fix is turned into a city name that fills the search. */
    @Test
    @Config(shadows = MoscowGeocoder.class)
    public void locationFixFillsTheCitySearch() {
        signIn(0);
        // Permission is granted before the screen is built, so onCreate can read the last known
        // location without asking.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.7558);
        fix.setLongitude(37.6173);
        // The shadow geocoder returns "Moscow" whatever coordinates it gets, so these values only
        // need to form a valid location.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        CityListActivity screen = Robolectric.buildActivity(CityListActivity.class).setup().get();

        assertEquals("Moscow", ((EditText) screen.findViewById(R.id.searchCityEditText)).getText().toString());
        ListView list = screen.findViewById(R.id.listView3);
        // Filling the search filters the suggestions down to the single matching city.
        Backend.await(() -> list.getAdapter().getCount() == 1);
    }

    /** The city by GPS for a first-time user: the screen asks for location, shows that it is locating once allowed, and
     *  the fix fills the city search. */
    @Test
    @Config(shadows = MoscowGeocoder.class)
    public void firstCityScreenAsksForLocationAndFillsTheCity() {
        signIn(0);
        CityListActivity screen = Robolectric.buildActivity(CityListActivity.class).setup().get();
        // With no permission granted, building the screen must have asked for location; the
        // request is read back from the shadow.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(111, asked.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not call back on its own, so the grant result is delivered by hand with
        // the request code the screen used.
        screen.onRequestPermissionsResult(111, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the work queued by the permission result, which shows the locating dialog checked
        // next.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog locating = ShadowDialog.getLatestDialog();
        assertTrue(locating.isShowing());
        // The dialog's text is found by searching every TextView in its window for an exact match.
        assertTrue(Backend.views(locating.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(t -> "Определяем ваше местоположение...".contentEquals(t.getText())));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.7558);
        fix.setLongitude(37.6173);
        // Unlike setLastKnownLocation above, this sends an update to listeners the screen
        // registered after the grant.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Moscow", ((EditText) screen.findViewById(R.id.searchCityEditText)).getText().toString());
        // The same dialog object is checked again, so the screen must dismiss it once the city is
        // filled, not just cover it with another.
        assertFalse(locating.isShowing());
    }

    /** With a stored city the catalogue is replaced only when the server's timestamp is newer than the stored one. */
    @Test
    public void storedCityRefreshesTheCatalogueOnlyWhenTheServerIsNewer() {
        signIn(1);
        // A stored stamp of 0 makes the server look newer on the first run, so the table is
        // replaced.
        PrefsHelper.putLong2(context, STAMP, 0);
        CompanyDao dao = openDao();
        // Company 99 is absent from the server data; it must be gone after the download, which
        // shows the table was cleared, not merged.
        dao.insertAll(Collections.singletonList(company(99, "Closed Shop")));

        CityListActivity screen = Robolectric.buildActivity(CityListActivity.class).setup().get();
        awaitStarted(screen, MainActivity.class);
        List<Integer> ids = new ArrayList<>();
        for (Company c : dao.findAll()) ids.add(c.getId());
        Collections.sort(ids);
        // Sorted because DAO order is not asserted; the eight ids come from the server seed.
        assertEquals(Arrays.asList(1, 2, 3, 4, 1176, 1177, 1178, 1179), ids);
        // After a download the stamp becomes the server's value, which is what stops the second
        // run below.
        assertTrue(PrefsHelper.getLong2(context, STAMP) > 0);

        // Emptying the table without touching the stamp lets the second run show whether it
        // downloads: with equal stamps nothing may be written.
        dao.clear();
        CityListActivity again = Robolectric.buildActivity(CityListActivity.class).setup().get();
        // Gives delayed work two seconds of looper time, so a late download would be seen by the
        // emptiness check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitStarted(again, MainActivity.class);
        assertTrue(dao.findAll().isEmpty());
        dao.close();
    }

    /** The catalogue comes page by page until a page is shorter than the page size, and every page is kept. */
    @Test
    public void catalogueOfSeveralPagesIsDownloadedWhole() throws Exception {
        // Reseeding must come before sign-in and download, because the server is restarted.
        moreCafes();
        signIn(1);
        download();

        CompanyDao dao = openDao();
        // 8 seeded companies plus the 58 added by moreCafes (ids 101 to 158) gives 66; fewer means
        // a later page was dropped.
        assertEquals(66, dao.findAll().size());
        // Cafe 158 is the last added and so sits on the final page; finding it shows paging went
        // to the end.
        assertEquals(1, dao.search("Cafe 158").size());
        dao.close();
    }

    /** A new city from the profile ("giveMeCity"): the stored city is ignored, the new one stored, and the screen only closes. */
    @Test
    public void cityChangedFromProfileClosesTheScreen() {
        signIn(2);
        // This action is what tells the screen to ignore stored city 2 and only close once a city
        // is chosen.
        Intent intent = new Intent(context, CityListActivity.class).setAction("giveMeCity");
        CityListActivity screen = Robolectric.buildActivity(CityListActivity.class, intent).setup().get();

        chooseCity(screen, "Moscow");

        // The wait ends once the screen has called finish, after the new city is stored.
        Backend.await(screen::isFinishing);
        assertEquals(1, PrefsHelper.getInt2(context, "CITY"));
        // Drains every recorded start; none may be MainActivity, since this flow only returns to
        // the caller.
        for (Intent i = shadowOf(screen).getNextStartedActivity(); i != null; i = shadowOf(screen).getNextStartedActivity()) {
            assertNotEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        }
    }

    /** The toolbar search finds downloaded companies by name and by keyword without the network, and opens one. */
    @Test
    public void searchFindsDownloadedCompaniesOffline() {
        signIn(1);
        // The catalogue is downloaded while the server is up; stopping it next leaves only the
        // local tables for the search.
        download();
        backend.server.stop();
        MainActivity main = home();

        // The toolbar's right button opens the search dialog; the latest dialog is then taken as
        // that one.
        main.findViewById(R.id.ToolbarRightImageBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView results = dialog.findViewById(R.id.SearchListView);
        // An empty query lists every downloaded company, the same 8 the city download stores.
        assertEquals(8, results.getAdapter().getCount());
        ((EditText) dialog.findViewById(R.id.SearchEditText)).setText("roma");
        // The adapter filters as the text changes, so the count can be read right after setText.
        assertEquals(1, results.getAdapter().getCount());
        ((EditText) dialog.findViewById(R.id.SearchEditText)).setText("breakfast");
        // "breakfast" appears in no company name, so this single result can only come from keyword
        // matching.
        assertEquals(1, results.getAdapter().getCount());
        // The row view is built straight from the adapter and clicked, since the dialog's list is
        // not laid out under Robolectric.
        results.getAdapter().getView(0, null, results).performClick();

        Intent card = awaitStarted(main, AcCompany.class);
        assertEquals(1, card.getIntExtra("company.companyId", 0));
        assertEquals("Coffee Point", card.getStringExtra("company.name"));
    }

    /** The home list shows the city's categories with companies, an "Акции" row counted from the discounts, the
     *  new-companies link, and keeps the id/name pairs for the map filter. */
    @Test
    public void homeShowsTheCityCategories() {
        signIn(1);
        MainActivity main = home();
        // Position 1 is the categories tab; homeList finds it by the fragment's "position.key"
        // argument.
        RecyclerView list = homeList(main, 1);

        // Five rows: the "Акции" row plus the categories that have companies.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        // The discounts count arrives after the rows, so it gets its own wait before the row name
        // is checked.
        Backend.await(() -> text(list, 0, R.id.GridViewCompanyCount).contains("4"));
        assertEquals("Акции", text(list, 0, R.id.GridViewCompanyName));
        assertEquals("Beauty", text(list, 1, R.id.GridViewCompanyName));
        // The screen stores the category id/name pairs as JSON in preferences; they are read back
        // with Gson's list type token.
        List<SimpleCategory> cached = new Gson().fromJson(PrefsHelper.getString2(context, "category.simple_category.json"),
                new TypeToken<List<SimpleCategory>>() { }.getType());
        assertEquals(5, cached.size());
        // Index 1 is Beauty, which matches the second row, so the cache keeps the order shown.
        assertEquals(2, cached.get(1).getCategoryId());

        // Clicks must hit the row's base layout, which carries the listener, not the holder's root
        // view.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.GridViewBaseLayout).performClick();
        Intent category = awaitStarted(main, AcCompanyListFromCategory.class);
        assertEquals(2, category.getIntExtra("CATEGORY_ID_KEY", 0));
        assertEquals("Beauty", category.getStringExtra("CATEGORY_NAME"));
    }

    /** A category opened from the home list and a company card opened from it are reported to /stat with their ids. */
    @Test
    public void openedCategoryAndCompanyAreReported() {
        signIn(1);
        MainActivity main = home();
        RecyclerView list = homeList(main, 1);
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        // Drains pending binding so the holder at position 1 exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.GridViewBaseLayout).performClick();
        // Robolectric only records the start, so the category screen is built from that intent for
        // its creation to report.
        AcCompanyListFromCategory beauty = Robolectric.buildActivity(AcCompanyListFromCategory.class,
                awaitStarted(main, AcCompanyListFromCategory.class)).setup().get();
        companyList(beauty, 0).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.ListItemCompanyFromCategoryBaseLayout).performClick();
        // Building the card from its intent runs its creation, which sends the company report
        // checked next.
        Robolectric.buildActivity(AcCompany.class, awaitStarted(beauty, AcCompany.class)).setup();

        // Both reports go out asynchronously, so the server log is polled until both lines appear;
        // each line carries the opened object's id.
        Backend.await(() -> backend.log().contains("stat Open Category flag 2 ")
                && backend.log().contains("stat Open CompanyWithPlaces View flag 3 "));
    }

    /** A category's companies in three tabs, sorted by rating, name and discount. */
    @Test
    public void categoryListIsSortedByItsTab() {
        signIn(1);
        AcCompanyListFromCategory screen = Robolectric.buildActivity(AcCompanyListFromCategory.class,
                AcCompanyListFromCategory.createIntent(context, 0, 1, "Food and drinks", "")).setup().get();
        android.support.v4.view.ViewPager pager = screen.findViewById(R.id.CompanyListFragmentPager);
        // Moves to the third tab before any list is read.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        // Tabs 0 to 2 sort by rating, name and discount, so only the discount tab puts Pizza Roma
        // first.
        assertEquals("[Coffee Point, Pizza Roma]", names(companyList(screen, 0)));
        assertEquals("[Coffee Point, Pizza Roma]", names(companyList(screen, 1)));
        assertEquals("[Pizza Roma, Coffee Point]", names(companyList(screen, 2)));
    }

    /** Scrolling to the end of a full page of a category asks for the next page and appends it. */
    @Test
    public void categoryListLoadsTheNextPageAtTheEnd() throws Exception {
        moreCafes();
        signIn(1);
        AcCompanyListFromCategory screen = Robolectric.buildActivity(AcCompanyListFromCategory.class,
                AcCompanyListFromCategory.createIntent(context, 0, 1, "Food and drinks", "")).setup().get();
        RecyclerView list = companyList(screen, 1);
        // The first page holds 50 rows; category 1 has 2 seeded companies plus 58 added cafés, 60
        // in all.
        assertEquals(50, list.getAdapter().getItemCount());

        // Scrolling to the last row of a full page is what makes the list ask for the next one.
        list.scrollToPosition(49);
        shadowOf(Looper.getMainLooper()).idle();
        // 50 plus the 10 left on the second page gives 60.
        Backend.await(() -> list.getAdapter().getItemCount() == 60);
        list.scrollToPosition(59);
        // A holder exists only for laid-out rows, so the list is scrolled to row 59 before its
        // text is read.
        assertEquals("Pizza Roma", text(list, 59, R.id.ListItemCompanyFromCategoryCompanyName));
    }

    /** The "Акции" row opens one list of the city's discounts; a discount opens its company on that event. */
    @Test
    public void discountsRowListsTheCityDiscounts() {
        signIn(1);
        AcCompanyListFromCategory screen = Robolectric.buildActivity(AcCompanyListFromCategory.class,
                AcCompanyListFromCategory.createIntent(context, 0, 0, "Акции", "")).setup().get();
        // The discounts list lives in one container rather than in tabs, so it is found directly
        // instead of through companyList.
        RecyclerView list = screen.findViewById(R.id.CompanyListFragmentContainer).findViewById(R.id.AcCompanyFromCategoryRecyclerView);

        Backend.await(() -> list.getAdapter().getItemCount() == 4);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 2 is a discount row, read from its discount field rather than a company name.
        assertEquals("Pizza of the day", text(list, 2, R.id.ListItemCompanyFromCategoryDiscount));
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ItemDiscountItemBaseLayout).performClick();

        Intent card = awaitStarted(screen, AcCompany.class);
        // The card receives both ids: the company it opens, and the discount in its
        // "discount.companyId" extra.
        assertEquals(2, card.getIntExtra("company.companyId", 0));
        assertEquals(3, card.getIntExtra("discount.companyId", 0));
    }

    /** Without the network the "Акции" list stops its spinner. */
    @Test
    public void discountsListStopsSpinningWithoutNetwork() {
        signIn(1);
        // Stopping the server before the screen is built makes the first request fail.
        backend.server.stop();
        AcCompanyListFromCategory screen = Robolectric.buildActivity(AcCompanyListFromCategory.class,
                AcCompanyListFromCategory.createIntent(context, 0, 0, "Акции", "")).setup().get();
        View progress = screen.findViewById(R.id.CompanyListFragmentContainer).findViewById(R.id.progressBar);

        // Passes only if the failure path hides the spinner; with no reply the wait would never
        // end.
        Backend.await(() -> progress.getVisibility() == View.GONE);
    }

    /** The user's favourite companies, on the profile screen, in the drawer section and on the home tab. */
    @Test
    public void favouriteCompaniesAreListed() {
        signIn(1);
        // Adds company 3 through the presenter before any screen is opened, so every list below
        // has exactly one favourite.
        favour(3);

        ActivityController<AcFavoritesCompany> controller = Robolectric.buildActivity(AcFavoritesCompany.class).setup();
        AcFavoritesCompany screen = controller.get();
        ListView list = screen.findViewById(R.id.AcFavoritesListView);
        Backend.await(() -> list.getAdapter().getCount() == 1);
        // performItemClick runs the ListView's item listener, which opens the card.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent card = awaitStarted(screen, AcCompany.class);
        assertEquals(3, card.getIntExtra("company.companyId", 0));
        assertEquals("Style Salon", card.getStringExtra("company.name"));

        // back from the card: the list is loaded again and still holds each favourite once
        boolean[] reloaded = new boolean[1];
        // The flag is set when the adapter reports a change, which shows the list was reloaded
        // rather than kept.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        // Replays the lifecycle of returning from the card: pause, stop, restart, start, resume.
        controller.pause().stop().restart().start().resume();
        Backend.await(() -> reloaded[0]);
        // Still one row after the reload, so reloading replaced the items instead of adding to
        // them.
        assertEquals(1, list.getAdapter().getCount());

        // Argument 7 opens the favourites section inside the drawer container instead of the home
        // tabs.
        MainActivity section = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(context, 7)).setup().get();
        ListView sectionList = section.findViewById(R.id.drawer_container).findViewById(R.id.AcFavoritesListView);
        Backend.await(() -> sectionList.getAdapter().getCount() == 1);

        // Position 0 is the favourites tab of the home screen.
        RecyclerView tab = homeList(home(), 0);
        Backend.await(() -> tab.getAdapter() != null && tab.getAdapter().getItemCount() == 1);
        assertEquals("Style Salon", text(tab, 0, R.id.ListItemCompanyFromCategoryCompanyName));
    }

    /** Without the network the favourites tab stops its spinner. */
    @Test
    public void favouritesTabStopsSpinningWithoutNetwork() {
        signIn(1);
        backend.server.stop();
        // Walks up two parents from the list to the tab's layout, where the progress bar is found.
        View tab = (View) homeList(home(), 0).getParent().getParent();

        Backend.await(() -> tab.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /** The home tab of new companies lists the city's newest companies first. */
    @Test
    public void newCompaniesTabListsNewestFirst() {
        signIn(1);
        MainActivity main = home();
        // Position 2 is the new-companies tab.
        RecyclerView list = homeList(main, 2);

        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8);
        shadowOf(Looper.getMainLooper()).idle();
        // Urban Wear is company 4, the highest seeded id, and comes first; Coffee Point, id 1, is
        // fourth.
        assertEquals("Urban Wear", text(list, 0, R.id.ListItemCompanyFromCategoryCompanyName));
        assertEquals("Coffee Point", text(list, 3, R.id.ListItemCompanyFromCategoryCompanyName));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ListItemCompanyFromCategoryBaseLayout).performClick();

        Intent card = awaitStarted(main, AcCompany.class);
        assertEquals(4, card.getIntExtra("company.companyId", 0));
        // The card also receives the company's category name.
        assertEquals("Clothes", card.getStringExtra("company.category.name"));
        assertEquals("Urban Wear", card.getStringExtra("company.name"));
    }

    // helpers

    @Implements(Geocoder.class)
    public static class MoscowGeocoder {
        /**
         * Replaces Geocoder.getFromLocation in tests that list this class as a shadow; it ignores
         * the coordinates and maxResults and always returns one address with locality "Moscow".
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setLocality("Moscow");
            return Collections.singletonList(address);
        }
    }

    /** Restarts the backend stand-in with 58 more cafés in Moscow ("Cafe 101" to "Cafe 158", category 1). */
    private void moreCafes() throws Exception {
        JsonObject seed;
        // Reads the seed file the server uses, relative to the working directory the tests run in.
        try (Reader in = new FileReader("stubs/server/seed.json")) {
            seed = new JsonParser().parse(in).getAsJsonObject();
        }
        // Each new café is a deep copy of the first seeded company, so it keeps that company's
        // other fields (category 1 per the method comment) with only id and name changed.
        JsonObject model = seed.getAsJsonArray("companies").get(0).getAsJsonObject();
        // Ids 101 to 158 inclusive: 58 cafés.
        for (int id = 101; id <= 158; id++) {
            JsonObject company = model.deepCopy();
            company.addProperty("id", id);
            company.addProperty("name", "Cafe " + id);
            seed.getAsJsonArray("companies").add(company);
        }
        File file = File.createTempFile("seed", ".json");
        // The temporary seed is removed when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The old port is kept so the restarted server answers at the same address.
        int port = backend.server.port();
        backend.server.stop();
        // The server picks the seed path from this property only while it starts; clearing it in
        // finally keeps later starts on the default seed even if this start throws.
        System.setProperty("stubserver.seed", file.getPath());
        try {
            backend.server = StubServer.start(port);
        } finally {
            System.clearProperty("stubserver.seed");
        }
    }

    /**
     * Signs in the fixed test account, then stores the city id; 0 leaves the city unset, so the
     * city screen asks for one.
     */
    private void signIn(int city) {
        Backend.signIn("+70000000002", "client1");
        PrefsHelper.putInt2(context, "CITY", city);
    }

    /** Marks the company as a favourite of the signed-in user, as the card's favourite button does. */
    private void favour(int companyId) {
        // A bare Activity is enough to host the progress dialog the presenter needs.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog progress = new ProgressDialog(host);
        // The dialog is shown so that its dismissal can signal the request finished; waiting on it
        // below makes the call synchronous.
        progress.show();
        FavoriteCompany favorite = new FavoriteCompany();
        favorite.companyId = companyId;
        favorite.value = true;
        FavoriteCompany.FavoriteCompanyRequest request = new FavoriteCompany.FavoriteCompanyRequest();
        request.favoriteCompany = favorite;
        new FavoritePresenter().addFavoriteCompany(host, progress, request);
        Backend.await(() -> !progress.isShowing());
    }

    /**
     * Opens a CompanyDao on the test context; callers must close it.
     */
    private CompanyDao openDao() {
        CompanyDao dao = new CompanyDao(context);
        dao.open();
        return dao;
    }

    /** The catalogue of the stored city, downloaded as the city screen does it. */
    private void download() {
        // Resets the stamp so the stored city's catalogue is downloaded again, even after an
        // earlier download.
        PrefsHelper.putLong2(context, STAMP, 0);
        CityListActivity screen = Robolectric.buildActivity(CityListActivity.class).setup().get();
        // The city screen moves on only after the download, so waiting for MainActivity waits for
        // the tables to be filled.
        awaitStarted(screen, MainActivity.class);
    }

    private MainActivity home() {
        // Passes -1 to createIntent, where the favourites test passes 7 to open a drawer section;
        // with -1 the home tabs are found.
        return Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(context, -1)).setup().get();
    }

    /**
     * Picks the home tab whose "position.key" argument matches; fails the test if no such fragment
     * is attached.
     */
    private static RecyclerView homeList(MainActivity main, int position) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserCategoryFragment && f.getArguments().getInt("position.key") == position) {
                return f.getView().findViewById(R.id.AcUserCategoryRecyclerView);
            }
        }
        throw new AssertionError("no home tab " + position);
    }

    /**
     * Picks the category tab by its "fragment.position.key" argument and waits until it shows at
     * least one row, so it cannot be used on an empty tab.
     */
    private static RecyclerView companyList(AcCompanyListFromCategory screen, int position) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof CompanyListFragment && f.getArguments().getInt("fragment.position.key") == position) {
                RecyclerView list = f.getView().findViewById(R.id.AcCompanyFromCategoryRecyclerView);
                Backend.await(() -> list.getAdapter().getItemCount() > 0);
                // Idles so the rows are bound before callers read them through text.
                shadowOf(Looper.getMainLooper()).idle();
                return list;
            }
        }
        throw new AssertionError("no tab " + position);
    }

    /**
     * Renders the rows' company names as a list string, such as "[Coffee Point, Pizza Roma]", for
     * one equality check.
     */
    private static String names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads every adapter item, so every row must be laid out; longer lists make text throw on
        // a null holder.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(list, i, R.id.ListItemCompanyFromCategoryCompanyName));
        }
        return names.toString();
    }

    private static String text(RecyclerView list, int position, int id) {
        // Idles first so pending layout and binding have run; findViewHolderForAdapterPosition
        // returns null for rows not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Types the city name, waits until the suggestions show only that city, clicks it, then
     * confirms in the dialog with the "choose" button.
     */
    private static void chooseCity(CityListActivity screen, String name) {
        ((EditText) screen.findViewById(R.id.searchCityEditText)).setText(name);
        ListView list = screen.findViewById(R.id.listView3);
        Backend.await(() -> list.getAdapter().getCount() == 1);
        // The row is built from the adapter and its root is clicked, since the list is not laid
        // out.
        list.getAdapter().getView(0, null, list).findViewById(R.id.itemRootView).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.choose));
    }

    /**
     * Builds a minimal company for the DAO with an empty image URL and an empty beacons list.
     */
    private static Company company(int id, String name) {
        Company company = new Company();
        company.setId(id);
        company.setName(name);
        company.setImageUrl("");
        company.setBeaconsList(new ArrayList<>());
        return company;
    }

    /** Clicks the one view under root that shows exactly the text. */
    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the search text, ignoring
        // case, so it can return more than the exact one.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Keeps only views whose text equals it exactly.
        found.removeIf(v -> !text.contentEquals(((TextView) v).getText()));
        // Exactly one match is required; the assertion message is the text itself.
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
    }

    /**
     * Polls the recorded starts of from until one targets target, and returns the last such intent
     * seen.
     */
    private static Intent awaitStarted(Activity from, Class<?> target) {
        Intent[] found = new Intent[1];
        Backend.await(() -> {
            // Each call removes the intent it returns, so starts for other targets are drained as
            // well and later calls will not see them.
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                // Intents without a component cannot be matched by class name and are skipped.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        // Catches the case where the wait returns without finding a start, instead of returning
        // null.
        assertNotNull(found[0]);
        return found[0];
    }
}

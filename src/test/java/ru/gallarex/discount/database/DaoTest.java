/*
 * Exercises the app's SQLite DAOs on Robolectric's application context. Each DAO is opened, used
 * and closed, and the helpers at the bottom supply transactions, companies with one beacon and one
 * keyword, places and categories. The tests cover reads in insertion order, search by name or
 * keyword, beacon lookup by UUID, major and minor, which places an insert skips, and a failing
 * company that leaves nothing of its batch stored.
 */
package ru.gallarex.discount.database;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.gallarex.discount.model.dto.IBeacon;
import ru.gallarex.discount.model.dto.Transaction;
import ru.gallarex.discount.model.dto.category.Category;
import ru.gallarex.discount.model.dto.company.Company;
import ru.gallarex.discount.model.dto.company.Place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    /**
     * Every beacon fixture carries this upper-case UUID. Transaction codes are built as an id, a
     * colon and this UUID.
     */
    private static final String UUID = "F7826DA6-4FA2-4E98-8024-BC5B71E0893E";

    /**
     * Robolectric gives each test a new application, so every test starts with empty tables.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void offlineTransactionsStayForResendingUntilDeleted() {
        TransactionDao dao = new TransactionDao(context);
        dao.open();
        assertTrue(dao.insert(transaction("7:" + UUID)));
        assertTrue(dao.insert(transaction("8:" + UUID)));
        // A Transaction with no fields set is refused, and insert reports it with false.
        assertFalse(dao.insert(new Transaction()));

        // findAll returns rows in insertion order, so index 0 is the "7:" transaction. Its id
        // comes from the database and is what deleteById needs.
        List<Transaction> pending = dao.findAll();
        assertEquals(2, pending.size());
        assertEquals("7:" + UUID, pending.get(0).getCode());
        assertEquals(1087, pending.get(0).getCompanyId());

        dao.deleteById(pending.get(0).getId());
        pending = dao.findAll();
        assertEquals(1, pending.size());
        assertEquals("8:" + UUID, pending.get(0).getCode());
        dao.close();
    }

    @Test
    public void savedCompaniesAreFoundByTermAndByTheirBeacon() {
        CompanyDao companies = new CompanyDao(context);
        companies.open();
        companies.insertAll(Arrays.asList(
                company(1087, "Coffee Breeze", 65, beacon(7, 5, 1087)),
                company(1088, "Pizza House", 24, beacon(8, 50, 1088))));

        // The lower-case "breeze" finds "Coffee Breeze", so the name match ignores case.
        List<Company> found = companies.search("breeze");
        assertEquals(1, found.size());
        assertEquals(1087, found.get(0).getId());
        // "margherita" appears only in Pizza House's keywords, never in a name, so search also
        // looks at keywords.
        assertEquals(1088, companies.search("margherita").get(0).getId());
        assertTrue(companies.search("sushi").isEmpty());
        // A company read back by id comes with its beacon list filled, here the single beacon with
        // id 7.
        assertEquals(7, companies.findByCompanyId(1087).get(0).getBeaconsList().get(0).getId());
        companies.close();

        BeaconDao beacons = new BeaconDao(context);
        beacons.open();
        // The query uses lower case while the fixture stores upper case, and the beacon is still
        // found. Major 5 and minor 1 belong to Coffee Breeze's beacon; getCompanyId returns a
        // boxed Integer.
        List<IBeacon> matches = beacons.findByUuidMajorMinor(UUID.toLowerCase(), 5, 1);
        assertEquals(1, matches.size());
        assertEquals(1087, matches.get(0).getCompanyId().intValue());
        beacons.close();
    }

    @Test
    public void placesWithoutCoordinatesOrAlreadyStoredAreSkipped() {
        Company cafe = company(1087, "Coffee Breeze", 65, beacon(7, 5, 1087));
        // Place 1 and place 3 have a latitude. Place 2 has latitude 0 and is skipped. Place 3 is
        // the only one of kind 100.
        cafe.setPlaces(Arrays.asList(place(1, 55.75, 0), place(2, 0, 0), place(3, 55.76, 100)));
        Company pizza = company(1088, "Pizza House", 24, beacon(8, 50, 1088));
        // This place reuses id 1, which Coffee Breeze's place already holds, so it is skipped as
        // already stored.
        pizza.setPlaces(Collections.singletonList(place(1, 59.93, 0)));
        CompanyDao companies = new CompanyDao(context);
        companies.open();
        companies.insertAll(Arrays.asList(cafe, pizza));
        companies.close();

        PlaceDao places = new PlaceDao(context);
        places.open();
        // The category is passed as a string. Category 65 yields places 1 and 3, each carrying its
        // company's name.
        List<Place> cafePlaces = places.findPlaces("65", false);
        assertEquals(2, cafePlaces.size());
        assertEquals(55.75, cafePlaces.get(0).getLat(), 0);
        assertEquals("Coffee Breeze", cafePlaces.get(0).getCompanyName());
        // Pizza House, category 24, has no stored place because its only place had a duplicate id.
        assertTrue(places.findPlaces("24", false).isEmpty());
        // With no category and true, only place 3 comes back, the one of kind 100.
        List<Place> pcoinPlaces = places.findPlaces(null, true);
        assertEquals(1, pcoinPlaces.size());
        assertEquals(3, pcoinPlaces.get(0).getId());
        places.close();
    }

    @Test
    public void aCompanyThatCannotBeSavedFailsItsWholePageAloud() {
        Company withoutBeacons = company(1088, "Pizza House", 24, null);
        // Replaces the helper's list, which would hold one null beacon, with no list at all.
        // insertAll then throws a NullPointerException on this company.
        withoutBeacons.setBeaconsList(null);
        CompanyDao companies = new CompanyDao(context);
        companies.open();
        assertThrows(NullPointerException.class, () -> companies.insertAll(Arrays.asList(
                company(1087, "Coffee Breeze", 65, beacon(7, 5, 1087)), withoutBeacons)));
        // Coffee Breeze came first in the batch and saved without error, yet it is gone too, so
        // the whole list is written or none of it.
        assertTrue(companies.findAll().isEmpty());
        companies.close();
    }

    @Test
    public void interestsAreCountedAndRemovedByName() {
        CategoryDao dao = new CategoryDao(context);
        dao.open();
        dao.insert(category(65, "Еда"));
        dao.insert(category(24, "Одежда"));
        assertEquals(2, dao.count());

        // deleteByName reports true when a row was removed and false when no row had that name.
        assertTrue(dao.deleteByName("Еда"));
        assertFalse(dao.deleteByName("Еда"));
        assertEquals(1, dao.count());
        // Only the category with id 24 remains.
        assertEquals(24, dao.findAll().get(0).getId());
        dao.close();
    }

    /**
     * Every transaction belongs to company 1087, so only the code tells two of them apart.
     */
    private static Transaction transaction(String code) {
        Transaction transaction = new Transaction();
        transaction.setType("beacon");
        transaction.setDevice("device-1");
        transaction.setCompanyId(1087);
        transaction.setSumm("500");
        transaction.setClientId("42");
        transaction.setCode(code);
        return transaction;
    }

    private static IBeacon beacon(int id, int major, int companyId) {
        IBeacon beacon = new IBeacon();
        beacon.setId(id);
        beacon.setUuid(UUID);
        beacon.setMajor(major);
        beacon.setMinor(1);
        beacon.setCompanyId(companyId);
        return beacon;
    }

    private static Company company(int id, String name, int categoryId, IBeacon beacon) {
        Company company = new Company();
        company.setId(id);
        company.setName(name);
        company.setImageUrl("/logo/" + id + ".png");
        company.setCategoryId(categoryId);
        // Company 1088 gets the keyword "margherita" and any other id gets "espresso", so keyword
        // searches can single out one company.
        company.setKeywords(Arrays.asList(id == 1088 ? "margherita" : "espresso"));
        // Wrapped in an ArrayList so the list can be changed later. Passing a null beacon gives a
        // one-element list holding null.
        company.setBeaconsList(new ArrayList<>(Collections.singletonList(beacon)));
        return company;
    }

    /**
     * Longitude is always 37.61; only latitude and kind vary between fixtures.
     */
    private static Place place(long id, double lat, int kindOfPlaces) {
        Place place = new Place();
        place.setId(id);
        place.setLat(lat);
        place.setLon(37.61);
        place.setKindOfPlaces(kindOfPlaces);
        return place;
    }

    private static Category category(long id, String name) {
        Category category = new Category();
        category.setId(id);
        category.setName(name);
        return category;
    }
}

/*
 * Drives the company card (AcCompany), the review list (ReviewListActivity), the full-screen photo
 * viewer and the special-deals list under Robolectric, with the Backend rule serving the data and
 * Backend.await polling until asynchronous loads show up in views. Most tests open a screen
 * through a helper that builds the activity from its intent, waits for the first data and empties
 * the queues of started activities, so each later nextStarted call returns only the intent caused
 * by the click just made. Tests that call Backend.signIn act as a client; the rest stay signed
 * out. Whether a change was stored is checked by opening a fresh card or list afterwards and
 * reading what the backend returns.
 */
package ru.gallarex.discount.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.GoogleMap;

import ru.gallarex.discount.Backend;
import ru.gallarex.discount.R;
import ru.gallarex.discount.utils.DiyDialog;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.view.fragments.CompanyFragment;
import ru.gallarex.discount.view.fragments.MySupportMapFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Company card jobs: the company card, favourites, sharing, reviews and ratings, the company's
 * events and special deals, each through the app's own screens against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyCardJobsTest {

    /**
     * A fresh Backend per test; offlineReviewListAndReviewReportTheirFailure reaches its server
     * field to stop it, so every request after that fails.
     */
    @Rule
    public Backend backend = new Backend();

    /** Opens the card as the lists do and waits until the company (or the events tab) has loaded. */
    private static AcCompany openCard(int companyId, String category, int eventId, String name) {
        // setup() runs onCreate through onResume in one call, so the city has to be in preferences
        // before the activity is built; every card in this class is opened for city 1.
        PrefsHelper.putInt2(Backend.context(), "CITY", 1);
        // A non-zero eventId opens the card on that discount or deal, as
        // eventsTabListsDiscountsAndShowsOne checks with pager page 1.
        Intent intent = AcCompany.newIntent(Backend.context(), companyId, category, eventId, name, 0L);
        AcCompany card = Robolectric.buildActivity(AcCompany.class, intent).setup().get();
        TextView companyName = card.findViewById(R.id.AcCompanyCompanyName);
        // The company name stays empty until the backend answer is bound, so a non-empty name
        // marks the load as done for tests that read the card right after.
        Backend.await(() -> companyName.getText().length() > 0);
        // Anything the card started while loading is thrown away, so it cannot be taken for the
        // result of a later click.
        drainStarted(card);
        return card;
    }

    /**
     * Pops the oldest queued plain start and fails with a readable message, rather than a later
     * NullPointerException, when the click started nothing.
     */
    private static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return intent;
    }

    /**
     * Both Robolectric queues, plain starts and starts for result, are emptied by popping until
     * null; the loop bodies are empty because the pop itself does the work.
     */
    private static void drainStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
    }

    /**
     * Reads which drawable resource the favourite button shows now, so tests compare it with
     * R.drawable.star_blank or star_filled instead of comparing drawables.
     */
    private static int starOf(AcCompany card) {
        ImageButton star = card.findViewById(R.id.fab_2);
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    /**
     * Opens the list as an intent carrying only EXTRA_ID, and returns once at least one review is
     * in it; a company without reviews would never end this wait, which is why the offline test
     * builds the screen itself.
     */
    private static ReviewListActivity openReviews(int companyId) {
        Intent intent = new Intent(Backend.context(), ReviewListActivity.class).putExtra("EXTRA_ID", companyId);
        ReviewListActivity reviews = Robolectric.buildActivity(ReviewListActivity.class, intent).setup().get();
        ListView list = reviews.findViewById(R.id.listView);
        Backend.await(() -> list.getAdapter().getCount() > 0);
        drainStarted(reviews);
        return reviews;
    }

    // The card shows the company from the backend, its places on the map, and hands phone,
    // e-mail and links to the system.
    @Test
    public void companyCardShowsCompanyAndOpensItsContacts() {
        // Signed in as a client; the name, address and hours asserted below are what the backend
        // holds for company 1.
        Backend.signIn("+70000000002", "client1");
        AcCompany card = openCard(1, "Food and drinks", 0, "Coffee Point");

        assertEquals("Coffee Point", ((TextView) card.findViewById(R.id.AcCompanyCompanyName)).getText().toString());
        assertEquals("Tverskaya st. 7", ((TextView) card.findViewById(R.id.AcCategoryAddressTextView)).getText().toString());
        assertEquals("08:00 - 22:00", ((TextView) card.findViewById(R.id.workingTimeTextView)).getText().toString());
        CompanyFragment about = (CompanyFragment) card.getSupportFragmentManager().getFragments().get(0);
        GoogleMap[] map = new GoogleMap[1];
        ((MySupportMapFragment) about.getChildFragmentManager().findFragmentById(R.id.CompanyMap)).getMapAsync(m -> map[0] = m);
        // Two markers for company 1; polling is needed because both the map callback and the
        // marker drawing come after setup returns.
        Backend.await(() -> map[0] != null && map[0].markers.size() == 2);

        card.findViewById(R.id.phoneView).performClick();
        // The phone button opens a dialog listing numbers; its first row is clicked as a list item
        // click at position 0.
        ListView phones = ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.infoDialogList);
        phones.performItemClick(null, 0, 0);
        Intent dial = nextStarted(card);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The leading plus of the number is percent-encoded as %2B in the data string, so the
        // expected value spells it that way.
        assertEquals("tel:%2B74950000001", dial.getDataString());

        card.findViewById(R.id.emailView).performClick();
        // The e-mail goes out through a chooser, so the SEND intent is the one wrapped in the
        // chooser's EXTRA_INTENT.
        Intent mail = nextStarted(card).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("hello@coffee.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        card.findViewById(R.id.AcCategoryNetworkPageBtn).performClick();
        assertEquals("http://coffee.example", nextStarted(card).getDataString());
        card.findViewById(R.id.AcCategoryVkBtn).performClick();
        assertEquals("http://vk.com/coffeepoint", nextStarted(card).getDataString());
        // Coffee Point's card keeps this link button hidden, while the site and VK buttons above
        // start the browser.
        assertEquals(View.GONE, card.findViewById(R.id.AcCategoryFbBtn).getVisibility());
    }

    // A gallery photo opens the full-screen viewer with every photo of the company.
    @Test
    public void galleryPhotoOpensFullScreenViewer() {
        AcCompany card = openCard(1, "Food and drinks", 0, "Coffee Point");
        ViewPager gallery = card.findViewById(R.id.CompanyViewPager);
        // The pager has no child views until its pages are made from the loaded photos.
        Backend.await(() -> gallery.getChildCount() > 0);

        // The first page is tapped, and the started intent is then used to build the viewer
        // itself, so the viewer reads exactly the extras the card sent.
        gallery.getChildAt(0).performClick();
        Intent photos = nextStarted(card);
        assertEquals(AcImageFullScreenNd.class.getName(), photos.getComponent().getClassName());

        AcImageFullScreenNd viewer = Robolectric.buildActivity(AcImageFullScreenNd.class, photos).setup().get();
        ViewPager pager = viewer.findViewById(R.id.ViewPager);
        // Two photos for company 1, and page 0 because the first photo was the one tapped.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }

    // The star adds the company to the favourites on the backend; the card opened again shows it.
    @Test
    public void starAddsCompanyToFavourites() {
        Backend.signIn("+70000000002", "client1");
        AcCompany card = openCard(2, "Food and drinks", 0, "Pizza Roma");
        // Company 2 starts out of this user's favourites, so a filled star later can only come
        // from this click.
        assertEquals(R.drawable.star_blank, starOf(card));

        card.findViewById(R.id.fab_2).performClick();
        // The star is already filled when performClick returns, with no wait.
        assertEquals(R.drawable.star_filled, starOf(card));
        // The card is reopened only after the dialog shown by the click has closed, so the new
        // card reads the favourites after the click's request.
        Backend.await(() -> !((Dialog) ShadowDialog.getLatestDialog()).isShowing());

        // A new card for the same company reads the favourite state from the backend, which shows
        // the change was stored and not only drawn.
        assertEquals(R.drawable.star_filled, starOf(openCard(2, "Food and drinks", 0, "Pizza Roma")));
    }

    // A tap while signed out only asks to sign in, so once signed in one tap adds the company.
    @Test
    public void starAfterSignInAddsWithOneTap() {
        AcCompany card = openCard(2, "Food and drinks", 0, "Pizza Roma");
        // This tap is made while signed out; the assertions below show that, whatever it did, a
        // single tap after signing in is enough.
        card.findViewById(R.id.fab_2).performClick();
        Backend.signIn("+70000000002", "client1");

        card.findViewById(R.id.fab_2).performClick();
        assertEquals(R.drawable.star_filled, starOf(card));
        Backend.await(() -> !((Dialog) ShadowDialog.getLatestDialog()).isShowing());
        assertEquals(R.drawable.star_filled, starOf(openCard(2, "Food and drinks", 0, "Pizza Roma")));
    }

    // A token the backend no longer knows is dropped when the star is pressed.
    @Test
    public void favouriteWithStaleTokenDropsIt() {
        AcCompany card = openCard(2, "Food and drinks", 0, "Pizza Roma");
        // The token is replaced only after the card has loaded, so only the star's request carries
        // it.
        PrefsHelper.putString2(Backend.context(), "AUTH_TOKEN", "stale");

        card.findViewById(R.id.fab_2).performClick();

        Backend.await(() -> PrefsHelper.getString2(Backend.context(), "AUTH_TOKEN") == null);
    }

    // Signed out, the star and the review button ask to sign in first.
    @Test
    public void signedOutStarAndReviewAskForSignIn() {
        AcCompany card = openCard(2, "Food and drinks", 0, "Pizza Roma");
        card.findViewById(R.id.fab_2).performClick();
        // Signed out, the star shows an alert; its positive button leads to sign-in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so work the button posted runs before the queue of starts for
        // result is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult signIn = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(AcAuthentication.class.getName(), signIn.intent.getComponent().getClassName());
        // Request code 2 is the value the card passes with startActivityForResult for this
        // sign-in.
        assertEquals(2, signIn.requestCode);

        ReviewListActivity reviews = openReviews(2);
        // In the review list the button shows a dialog whose description button starts sign-in as
        // a plain start, not one for result, so nextStarted finds it.
        reviews.findViewById(R.id.AcReviewFAB).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.DialogDescriptionBtn).performClick();
        assertEquals(AcAuthentication.class.getName(), nextStarted(reviews).getComponent().getClassName());
    }

    // The share button sends the company, its discount and the invitation text to a chooser.
    @Test
    public void shareButtonSharesCompanyDiscount() {
        AcCompany card = openCard(1, "Food and drinks", 0, "Coffee Point");

        card.findViewById(R.id.shareButton).performClick();

        // The only start after loading is the chooser; the SEND intent is inside its EXTRA_INTENT.
        Intent chooser = nextStarted(card);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is the company name, a space and its discount, then a newline and the
        // i_found_discount string; for company 1 that begins with "Coffee Point 10%".
        assertEquals("Coffee Point 10%\n" + card.getString(R.string.i_found_discount), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // The reviews of a company, with the signed-in user's own review shown apart.
    @Test
    public void reviewListShowsRatingsAndOwnReview() {
        // Signed in as client2, whose own review of company 1 is the one shown apart below.
        Backend.signIn("+70000000003", "client2");

        ReviewListActivity reviews = openReviews(1);

        // One review for company 1 in the list.
        assertEquals(1, ((ListView) reviews.findViewById(R.id.listView)).getAdapter().getCount());
        // A non-empty list does not mean the own-review block is shown yet, so it gets its own
        // wait.
        Backend.await(() -> reviews.findViewById(R.id.userRatingLayout).getVisibility() == View.VISIBLE);
        assertEquals("Great coffee!", ((TextView) reviews.findViewById(R.id.reviewText)).getText().toString());
    }

    // The review dialog sends the stars and text; the list opened again shows them as the user's own.
    @Test
    public void reviewDialogSendsRating() {
        Backend.signIn("+70000000002", "client1");
        ReviewListActivity reviews = openReviews(2);
        // client1 has no own review of company 2 yet, so a visible block later can only come from
        // this send.
        assertEquals(View.GONE, reviews.findViewById(R.id.userRatingLayout).getVisibility());

        reviews.findViewById(R.id.AcReviewFAB).performClick();
        // The review dialog opened by the button; stars and text are set before its send button is
        // clicked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.rating)).setRating(4);
        ((EditText) dialog.findViewById(R.id.textView)).setText("Good pizza");
        dialog.findViewById(R.id.dialogReviewSentBtn).performClick();
        // The closing dialog marks the end of the send; the list is then opened anew to read what
        // the backend kept.
        Backend.await(() -> !((Dialog) ShadowDialog.getLatestDialog()).isShowing());

        ReviewListActivity again = openReviews(2);
        Backend.await(() -> again.findViewById(R.id.userRatingLayout).getVisibility() == View.VISIBLE);
        assertEquals("Good pizza", ((TextView) again.findViewById(R.id.reviewText)).getText().toString());
    }

    // Without the network the list reports its failure, and so does a review sent from it.
    @Test
    public void offlineReviewListAndReviewReportTheirFailure() {
        Backend.signIn("+70000000002", "client1");
        // With the server stopped every request fails, and the list is built here without
        // openReviews, whose wait for a non-empty list would never end.
        backend.server.stop();
        Intent intent = new Intent(Backend.context(), ReviewListActivity.class).putExtra("EXTRA_ID", 2);
        ReviewListActivity reviews = Robolectric.buildActivity(ReviewListActivity.class, intent).setup().get();
        // The failed load is reported as a toast holding the error string.
        Backend.await(() -> reviews.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));

        reviews.findViewById(R.id.AcReviewFAB).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.rating)).setRating(4);
        dialog.findViewById(R.id.dialogReviewSentBtn).performClick();
        // A failed send ends in a DiyDialog whose DiyTextView holds operations_error.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof DiyDialog);
        assertEquals(reviews.getString(R.string.operations_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.DiyTextView)).getText().toString());
    }

    // The events tab lists the company's discounts; a card opened for one discount shows it and
    // leads to its coupon.
    @Test
    public void eventsTabListsDiscountsAndShowsOne() {
        AcCompany card = openCard(1, "Food and drinks", 0, "Coffee Point");
        RecyclerView list = card.findViewById(R.id.DiscountRecyclerView);
        // Company 1 has two discounts on its events tab.
        Backend.await(() -> list.getAdapter().getItemCount() == 2);

        AcCompany event = openCard(1, "Food and drinks", 1, "Coffee Point");
        // Event id 1 opens the card on page 1 of its pager, where the discount is shown.
        assertEquals(1, ((ViewPager) event.findViewById(R.id.AcCompanyPager)).getCurrentItem());
        TextView title = event.findViewById(R.id.discountTitleTextView);
        Backend.await(() -> "Second coffee free".equals(title.getText().toString()));
        // Only a 31 is looked for in the dates text, not the whole formatted line.
        assertTrue(((TextView) event.findViewById(R.id.datesTextView)).getText().toString().contains("31"));
        event.findViewById(R.id.DiscountToCouponBtn).performClick();
        Intent coupon = nextStarted(event);
        assertEquals(GlobalDiscountActivity.class.getName(), coupon.getComponent().getClassName());
        // The coupon is told it is for a discount, with the discount id 1 under DISCOUNT_ID_KEY.
        assertEquals("TYPE_DISCOUNT", coupon.getStringExtra("EXTRA_TYPE"));
        assertEquals(1, coupon.getIntExtra("DISCOUNT_ID_KEY", 0));
    }

    // A company without discounts says so on its events tab.
    @Test
    public void eventsTabOfCompanyWithoutDiscountsSaysSo() {
        // Company 4 has no discounts, so the RecyclerView stays empty and NoDiscountTxt is shown.
        AcCompany card = openCard(4, "Clothes", 0, "Urban Wear");

        Backend.await(() -> card.findViewById(R.id.NoDiscountTxt).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) card.findViewById(R.id.DiscountRecyclerView)).getAdapter().getItemCount());
    }

    // A card opened for a special deal shows the offer and leads to the special-deal coupon.
    @Test
    public void specialDealCardShowsOffer() {
        // The category "special_deal" with event id 2 opens the card on that deal rather than on a
        // discount.
        AcCompany card = openCard(2, "special_deal", 2, "Pizza Roma");
        TextView title = card.findViewById(R.id.discountTitleTextView);
        Backend.await(() -> "Free dessert".equals(title.getText().toString()));
        // Unlike a discount, the special deal keeps its dates line hidden.
        assertEquals(View.GONE, card.findViewById(R.id.datesTextView).getVisibility());

        card.findViewById(R.id.DiscountToCouponBtn).performClick();

        Intent coupon = nextStarted(card);
        // The same coupon screen as for a discount, but with TYPE_SPECIAL_DEAL and the deal id 2.
        assertEquals("TYPE_SPECIAL_DEAL", coupon.getStringExtra("EXTRA_TYPE"));
        assertEquals(2, coupon.getIntExtra("DISCOUNT_ID_KEY", 0));
    }

    // The special deals section lists the offers; a tap opens the company card on that offer.
    @Test
    public void specialDealsListOpensOfferCard() {
        Backend.signIn("+70000000002", "client1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(Backend.context(), 8)).setup().get();
        RecyclerView offers = main.findViewById(R.id.SpecDealRecView);
        // Both counts are needed: three offers in the adapter and at least one bound row, since
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        Backend.await(() -> offers.getAdapter().getItemCount() == 3 && offers.getChildCount() > 0);
        // Starts made while the section loaded are dropped before the tap.
        drainStarted(main);

        // The click goes to the base layout of the row at position 1, the second offer.
        offers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ListItemCompanyFromCategoryBaseLayout).performClick();

        Intent card = nextStarted(main);
        assertEquals(AcCompany.class.getName(), card.getComponent().getClassName());
        // The card intent carries company 2, the category "special_deal" and the deal id 2 under
        // the key discount.companyId.
        assertEquals(2, card.getIntExtra("company.companyId", 0));
        assertEquals("special_deal", card.getStringExtra("company.category.name"));
        assertEquals(2, card.getIntExtra("discount.companyId", 0));
    }

    // The location-settings answer (request 99) comes to the card and reaches its about tab,
    // which then starts the P-coins search.
    @Test
    public void locationSettingsResultReachesAboutTab() {
        AcCompany card = openCard(4, "Clothes", 0, "Urban Wear");
        // No dialog exists before the result, so the one found after it comes from the result.
        assertNull(ShadowDialog.getLatestDialog());

        // callOnActivityResult calls the activity's onActivityResult right away, here with no
        // Intent data.
        shadowOf(card).callOnActivityResult(99, Activity.RESULT_OK, null);

        Dialog search = ShadowDialog.getLatestDialog();
        assertTrue(search != null && search.isShowing());
    }
}

/*
 * Declares the application's Dagger object graph: one @Singleton-scoped component whose bindings
 * come from ProviderModule and ContextModule. Each inject method takes an object that already
 * exists, such as an activity, fragment, presenter, adapter or controller, and fills its @Inject
 * fields and methods from those bindings. The caller keeps one built component and calls the
 * overload for its own type.
 */
package ru.gallarex.discount.di;

import javax.inject.Singleton;

import dagger.Component;
import ru.gallarex.discount.company.FavoriteButtonController;
import ru.gallarex.discount.company.RatingDialogController;
import ru.gallarex.discount.fcm.MyInstanceIDListenerService;
import ru.gallarex.discount.model.ModelImpl;
import ru.gallarex.discount.presenter.BasePresenter;
import ru.gallarex.discount.presenter.TicketsPresenter;
import ru.gallarex.discount.services.ForSendTransaction;
import ru.gallarex.discount.view.activity.AcAuthentication;
import ru.gallarex.discount.view.activity.AcChooseInterests;
import ru.gallarex.discount.view.activity.AcDiscountNear;
import ru.gallarex.discount.view.activity.AcDiscountOffline;
import ru.gallarex.discount.view.activity.AcFavoritesCompany;
import ru.gallarex.discount.view.activity.AcRafflePrizes;
import ru.gallarex.discount.view.activity.AcRegistration;
import ru.gallarex.discount.view.activity.AcRestorePassword;
import ru.gallarex.discount.view.activity.CityListActivity;
import ru.gallarex.discount.view.activity.FbActivity;
import ru.gallarex.discount.view.activity.GlobalDiscountActivity;
import ru.gallarex.discount.view.activity.GlobalDiscountOfflineActivity;
import ru.gallarex.discount.view.activity.MainActivity;
import ru.gallarex.discount.view.activity.ReviewListActivity;
import ru.gallarex.discount.view.activity.VkActivity;
import ru.gallarex.discount.view.activity.seller_activities.AcSellerMain;
import ru.gallarex.discount.view.activity.seller_activities.AcSellerOperationHistory;
import ru.gallarex.discount.view.activity.seller_activities.AcSellerPinCode;
import ru.gallarex.discount.view.adapters.CategoriesAdapter;
import ru.gallarex.discount.view.fragments.AskQuestionFragment;
import ru.gallarex.discount.view.fragments.CompanyFragment;
import ru.gallarex.discount.view.fragments.CompanyListFragment;
import ru.gallarex.discount.view.fragments.DiscountFragment;
import ru.gallarex.discount.view.fragments.DrawsFragment;
import ru.gallarex.discount.view.fragments.FavoritesFragment;
import ru.gallarex.discount.view.fragments.HelpFragment;
import ru.gallarex.discount.view.fragments.FriendListFragment;
import ru.gallarex.discount.view.fragments.InviteFriendFragment;
import ru.gallarex.discount.view.fragments.MyQuestionsFragment;
import ru.gallarex.discount.view.fragments.OfferCompanyFragment;
import ru.gallarex.discount.view.fragments.SpecialDealFragment;
import ru.gallarex.discount.view.fragments.SupportFragment;
import ru.gallarex.discount.view.fragments.UserCategoryFragment;
import ru.gallarex.discount.view.fragments.UserProfileFragment;
import ru.gallarex.discount.view.fragments.WalletFragment;
import ru.gallarex.discount.views.drawer.DrawerController;

@Singleton
@Component(modules = {ProviderModule.class, ContextModule.class})
public interface AppComponent {

    // Members injection is chosen by the declared parameter type: passing a subclass fills only
    // the @Inject members of the declared type and its superclasses, so each class that needs
    // injection gets its own overload.
    void inject(MyInstanceIDListenerService myInstanceIDListenerService);

    // Injected fields are null until the matching inject call has run, so each activity must make
    // it before reading any of them.
    void inject(MainActivity mainActivity);
    void inject(AcRegistration acRegistration);
    void inject(AcRestorePassword acRestorePassword);
    void inject(FbActivity fbActivity);
    void inject(AcAuthentication acAuthentication);
    void inject(AcChooseInterests acChooseInterests);
    void inject(VkActivity vkActivity);
    void inject(CityListActivity cityListActivity);
    void inject(AcDiscountNear acDiscountNear);
    void inject(AcDiscountOffline acDiscountOffline);
    void inject(GlobalDiscountActivity globalDiscountActivity);
    void inject(GlobalDiscountOfflineActivity globalDiscountOfflineActivity);
    void inject(AcSellerPinCode acSellerPinCode);
    void inject(AcRafflePrizes acRafflePrizes);
    void inject(AcFavoritesCompany acFavoritesCompany);
    void inject(ReviewListActivity activity);
    void inject(AcSellerOperationHistory acSellerOperationHistory);
    void inject(AcSellerMain acSellerMain);

    // Fragments follow the same rule: the inject call must come before any injected field is read.
    void inject(FriendListFragment friendListFragment);
    void inject(CompanyListFragment companyListFragment);
    void inject(DrawsFragment drawsFragment);
    void inject(HelpFragment helpFragment);
    void inject(InviteFriendFragment inviteFriendFragment);
    void inject(WalletFragment walletFragment);
    void inject(UserProfileFragment userProfileFragment);
    void inject(FavoritesFragment favoritesFragment);
    void inject(UserCategoryFragment userCategoryFragment);
    void inject(DiscountFragment discountFragment);
    void inject(CompanyFragment companyFragment);
    void inject(OfferCompanyFragment offerCompanyFragment);
    void inject(SpecialDealFragment specialDealFragment);
    void inject(AskQuestionFragment askQuestionFragment);
    void inject(MyQuestionsFragment myQuestionsFragment);
    void inject(SupportFragment supportFragment);

    // Passing a subclass instance here fills only the fields declared in BasePresenter and its
    // superclasses; TicketsPresenter has its own overload so its own fields are filled as well.
    void inject(BasePresenter basePresenter);
    void inject(TicketsPresenter ticketsPresenter);

    void inject(DrawerController drawerController);
    void inject(ModelImpl model);

    // The nested adapter is named through its outer class and needs its own overload, because
    // Dagger matches the exact declared type.
    void inject(DrawsFragment.DrawsAdapter drawsAdapter);
    void inject(CategoriesAdapter categoriesAdapter);
    void inject(FavoriteButtonController favoriteButtonController);
    void inject(RatingDialogController ratingDialogController);
    // A class needing injection must get another overload here. A type whose @Inject members need
    // a binding that neither module supplies fails at compile time, not at run time.
    void inject(ForSendTransaction forSendTransaction);

}

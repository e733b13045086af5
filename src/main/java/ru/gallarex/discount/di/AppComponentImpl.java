/*
 * Builds the application's object graph and fills injectable classes with their dependencies.
 * Builder collects the modules, build() supplies defaults and calls the private constructor, which
 * runs initialize() once. initialize() turns each module method into a Provider, wraps the
 * Context, ApiInterface, both Schedulers and Model in DoubleCheck so one instance lives per
 * component, and then builds a MembersInjector for each target type from those providers. Every
 * inject overload passes its argument to the matching injector, which reads the providers at that
 * moment. Fields must be assigned in dependency order, because a provider field is read when its
 * consumer is created and a later assignment is not seen.
 */
package ru.gallarex.discount.di;

import android.content.Context;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;
import rx.Scheduler;
import ru.gallarex.discount.company.FavoriteButtonController;
import ru.gallarex.discount.company.FavoriteButtonControllerInjector;
import ru.gallarex.discount.company.RatingDialogController;
import ru.gallarex.discount.company.RatingDialogControllerInjector;
import ru.gallarex.discount.fcm.MyInstanceIDListenerService;
import ru.gallarex.discount.fcm.MyInstanceIDListenerServiceMembersInjector;
import ru.gallarex.discount.model.Model;
import ru.gallarex.discount.model.ModelImpl;
import ru.gallarex.discount.model.ModelImpl_MembersInjector;
import ru.gallarex.discount.model.api.ApiInterface;
import ru.gallarex.discount.presenter.BasePresenter;
import ru.gallarex.discount.presenter.BasePresenterMembersInjector;
import ru.gallarex.discount.presenter.BonusPresenter;
import ru.gallarex.discount.presenter.CategoriesPresenter;
import ru.gallarex.discount.presenter.CategoryPresenter;
import ru.gallarex.discount.presenter.CompaniesPresenter;
import ru.gallarex.discount.presenter.CompaniesPresenter2;
import ru.gallarex.discount.presenter.CompanyPresenter;
import ru.gallarex.discount.presenter.CompanyPresenter2;
import ru.gallarex.discount.presenter.CouponPresenter;
import ru.gallarex.discount.presenter.DiscountPresenter;
import ru.gallarex.discount.presenter.DiscountPresenter2;
import ru.gallarex.discount.presenter.DrawPresenter;
import ru.gallarex.discount.presenter.DrawerPresenter;
import ru.gallarex.discount.presenter.DrawsPresenter;
import ru.gallarex.discount.presenter.FaqPresenter;
import ru.gallarex.discount.presenter.FavoriteCompaniesPresenter;
import ru.gallarex.discount.presenter.FavoritePresenter;
import ru.gallarex.discount.presenter.FriendsPresenter;
import ru.gallarex.discount.presenter.NewCompaniesPresenter;
import ru.gallarex.discount.presenter.OffersPresenter;
import ru.gallarex.discount.presenter.OperationHistoryPresenter;
import ru.gallarex.discount.presenter.PCoinsPresenter;
import ru.gallarex.discount.presenter.PinPresenter;
import ru.gallarex.discount.presenter.ProfilePresenter;
import ru.gallarex.discount.presenter.ProfilePresenter2;
import ru.gallarex.discount.presenter.PushTokenPresenter;
import ru.gallarex.discount.presenter.QuestionPresenter;
import ru.gallarex.discount.presenter.QuestionsPresenter;
import ru.gallarex.discount.presenter.RatingsListPresenter;
import ru.gallarex.discount.presenter.RegistrationPresenter;
import ru.gallarex.discount.presenter.RestorePasswordPresenter;
import ru.gallarex.discount.presenter.SignInPresenter;
import ru.gallarex.discount.presenter.SocialAuthPresenter;
import ru.gallarex.discount.presenter.SupportPresenter;
import ru.gallarex.discount.presenter.TicketsPresenter;
import ru.gallarex.discount.presenter.TicketsPresenterMembersInjector;
import ru.gallarex.discount.presenter.TransactionPresenter;
import ru.gallarex.discount.presenter.TransactionPresenter2;
import ru.gallarex.discount.presenter.UserInfoPresenter;
import ru.gallarex.discount.presenter.WalletPresenter;
import ru.gallarex.discount.services.ForSendTransaction;
import ru.gallarex.discount.services.ForSendTransactionMembersInjector;
import ru.gallarex.discount.view.activity.AcAuthentication;
import ru.gallarex.discount.view.activity.AcAuthenticationMembersInjector;
import ru.gallarex.discount.view.activity.AcChooseInterests;
import ru.gallarex.discount.view.activity.AcChooseInterestsMembersInjector;
import ru.gallarex.discount.view.activity.AcDiscountNear;
import ru.gallarex.discount.view.activity.AcDiscountNearMembersInjector;
import ru.gallarex.discount.view.activity.AcDiscountOffline;
import ru.gallarex.discount.view.activity.AcDiscountOfflineMembersInjector;
import ru.gallarex.discount.view.activity.AcFavoritesCompany;
import ru.gallarex.discount.view.activity.AcFavoritesCompanyMembersInjector;
import ru.gallarex.discount.view.activity.AcRafflePrizes;
import ru.gallarex.discount.view.activity.AcRegistration;
import ru.gallarex.discount.view.activity.AcRestorePassword;
import ru.gallarex.discount.view.activity.AcRestorePasswordMembersInjector;
import ru.gallarex.discount.view.activity.CityListActivity;
import ru.gallarex.discount.view.activity.FbActivity;
import ru.gallarex.discount.view.activity.GlobalDiscountActivity;
import ru.gallarex.discount.view.activity.GlobalDiscountOfflineActivity;
import ru.gallarex.discount.view.activity.MainActivity;
import ru.gallarex.discount.view.activity.ReviewListActivity;
import ru.gallarex.discount.view.activity.VkActivity;
import ru.gallarex.discount.view.activity.AcRafflePrizesMembersInjector;
import ru.gallarex.discount.view.activity.AcRegistrationMembersInjector;
import ru.gallarex.discount.view.activity.CityListActivityMembersInjector;
import ru.gallarex.discount.view.activity.FbActivityMembersInjector;
import ru.gallarex.discount.view.activity.GlobalDiscountActivityMembersInjector;
import ru.gallarex.discount.view.activity.GlobalDiscountOfflineActivityMembersInjector;
import ru.gallarex.discount.view.activity.MainActivityMembersInjector;
import ru.gallarex.discount.view.activity.ReviewListActivityMembersInjector;
import ru.gallarex.discount.view.activity.VkActivityMembersInjector;
import ru.gallarex.discount.view.activity.seller_activities.AcSellerMain;
import ru.gallarex.discount.view.activity.seller_activities.AcSellerMainMembersInjector;
import ru.gallarex.discount.view.activity.seller_activities.AcSellerOperationHistory;
import ru.gallarex.discount.view.activity.seller_activities.AcSellerOperationHistoryMembersInjector;
import ru.gallarex.discount.view.activity.seller_activities.AcSellerPinCode;
import ru.gallarex.discount.view.activity.seller_activities.SellerPinCodeInjector;
import ru.gallarex.discount.view.adapters.CategoriesAdapter;
import ru.gallarex.discount.view.adapters.FriendAdapter;
import ru.gallarex.discount.view.adapters.FriendAdapterFactory;
import ru.gallarex.discount.view.fragments.AskQuestionFragment;
import ru.gallarex.discount.view.fragments.PresenterFragmentMembersInjector;
import ru.gallarex.discount.view.fragments.CompanyFragment;
import ru.gallarex.discount.view.fragments.DualProviderInjector;
import ru.gallarex.discount.view.fragments.CompanyListFragment;
import ru.gallarex.discount.view.fragments.CompanyListFragmentInjector;
import ru.gallarex.discount.view.fragments.DiscountFragment;
import ru.gallarex.discount.view.fragments.DiscountFragmentInjector;
import ru.gallarex.discount.view.fragments.DrawsFragment;
import ru.gallarex.discount.view.fragments.DrawsAdapterInjector;
import ru.gallarex.discount.view.fragments.DrawsFragmentInjector;
import ru.gallarex.discount.view.fragments.FavoritesFragment;
import ru.gallarex.discount.view.fragments.FavoritesFragmentMembersInjector;
import ru.gallarex.discount.view.fragments.WalletFragment;
import ru.gallarex.discount.view.fragments.ProviderMembersInjector;
import ru.gallarex.discount.view.fragments.HelpFragment;
import ru.gallarex.discount.view.fragments.HelpFragmentMembersInjector;
import ru.gallarex.discount.view.fragments.FriendListFragment;
import ru.gallarex.discount.view.fragments.FriendListFragmentMembersInjector;
import ru.gallarex.discount.view.fragments.InviteFriendFragment;
import ru.gallarex.discount.view.fragments.InviteFriendFragmentMembersInjector;
import ru.gallarex.discount.view.fragments.MyQuestionsFragment;
import ru.gallarex.discount.view.fragments.MyQuestionsFragmentMembersInjector;
import ru.gallarex.discount.view.fragments.OfferCompanyFragment;
import ru.gallarex.discount.view.fragments.OfferCompanyFragmentMembersInjector;
import ru.gallarex.discount.view.fragments.SpecialDealFragment;
import ru.gallarex.discount.view.fragments.SpecialDealFragmentMembersInjector;
import ru.gallarex.discount.view.fragments.SupportFragment;
import ru.gallarex.discount.view.fragments.SupportFragmentMembersInjector;
import ru.gallarex.discount.view.fragments.UserCategoryFragment;
import ru.gallarex.discount.view.fragments.UserCategoryFragmentMembersInjector;
import ru.gallarex.discount.view.fragments.UserProfileFragment;
import ru.gallarex.discount.view.fragments.FragmentWithPresenterMembersInjector;
import ru.gallarex.discount.views.drawer.DrawerController;
import ru.gallarex.discount.views.drawer.DrawerController_MembersInjector;

/**
 * Implements AppComponent and can only be obtained through builder().build(), since the
 * constructor is private. All providers and injectors are assigned once in initialize() and never
 * reassigned, so one component serves every later inject call.
 */
public final class AppComponentImpl implements AppComponent {
  private MembersInjector<AcSellerMain> sellerMainMembersInjector;

  private MembersInjector<CityListActivity> cityListMembersInjector;

  private MembersInjector<AcDiscountNear> discountNearMembersInjector;

  private MembersInjector<AcFavoritesCompany> favoritesCompanyMembersInjector;

  private MembersInjector<WalletFragment> walletFragmentMembersInjector;

  private MembersInjector<GlobalDiscountActivity> globalDiscountMembersInjector;

  private MembersInjector<AcChooseInterests> chooseInterestsMembersInjector;

  private MembersInjector<UserProfileFragment> userProfileFragmentMembersInjector;

  private MembersInjector<HelpFragment> helpFragmentMembersInjector;

  private MembersInjector<AcRegistration> registrationMembersInjector;

  private Provider<FaqPresenter> faqPresenterProvider;

  private MembersInjector<FriendListFragment> friendListFragmentMembersInjector;

  private MembersInjector<AcRestorePassword> restorePasswordMembersInjector;

  private Provider<QuestionPresenter> questionPresenterProvider;

  private Provider<FriendsPresenter> friendsPresenterProvider;

  private Provider<RestorePasswordPresenter> restorePasswordPresenterProvider;

  private MembersInjector<ForSendTransaction> forSendTransactionMembersInjector;

  private Provider<DiscountPresenter2> discountPresenter2Provider;

  private Provider<CouponPresenter> couponPresenterProvider;

  private Provider<SupportPresenter> supportPresenterProvider;

  /**
   * Shared by four injectors: GlobalDiscountOfflineActivity, CompanyFragment,
   * GlobalDiscountActivity and AcDiscountOffline. It is not wrapped in DoubleCheck, so each
   * injection asks TransactionPresenter2Factory again.
   */
  private Provider<TransactionPresenter2> transactionPresenter2Provider;

  private MembersInjector<AcRafflePrizes> rafflePrizesMembersInjector;

  private Provider<DiscountPresenter> discountPresenterProvider;

  private MembersInjector<DrawsFragment.DrawsAdapter> drawsAdapterMembersInjector;

  private Provider<PinPresenter> pinPresenterProvider;

  private Provider<DrawsPresenter> drawsPresenterProvider;

  private MembersInjector<DrawsFragment> drawsFragmentMembersInjector;

  /**
   * DoubleCheck-wrapped in initialize(), so the first get() calls ModelModule.provideModel and
   * every later get() returns that same ModelImpl; BasePresenter and TicketsPresenter injections
   * therefore share one Model.
   */
  private Provider<Model> modelProvider;

  private MembersInjector<InviteFriendFragment> inviteFriendFragmentMembersInjector;

  private MembersInjector<CategoriesAdapter> categoriesAdapterMembersInjector;

  /**
   * Cached Context from ContextModule; feeds both the ApiInterface provider and
   * FriendAdapterFactory, so both see the same Context object.
   */
  private Provider<Context> contextProvider;

  private Provider<FriendAdapter> friendAdapterProvider;

  private MembersInjector<AcDiscountOffline> discountOfflineMembersInjector;

  private Provider<DrawerPresenter> drawerPresenterProvider;

  private MembersInjector<ReviewListActivity> reviewListMembersInjector;

  private Provider<CompanyPresenter> companyPresenterProvider;

  private Provider<CompaniesPresenter> companiesPresenterProvider;

  private Provider<QuestionsPresenter> questionsPresenterProvider;

  private MembersInjector<CompanyListFragment> companyListFragmentMembersInjector;

  private Provider<PCoinsPresenter> pCoinsPresenterProvider;

  private Provider<WalletPresenter> walletPresenter2Provider;

  /**
   * Read by the BasePresenter and TicketsPresenter injectors.
   */
  private Provider<rx.subscriptions.CompositeSubscription> modelHelperProvider;

  private MembersInjector<AcAuthentication> authenticationMembersInjector;

  private Provider<CompanyPresenter2> companyPresenter2Provider;

  /**
   * Cached: built from the Context on the first get() and then reused by every ModelImpl
   * injection.
   */
  private Provider<ApiInterface> apiInterfaceProvider;

  private MembersInjector<OfferCompanyFragment> offerCompanyFragmentMembersInjector;

  private Provider<FavoritePresenter> favoritePresenterProvider;

  private MembersInjector<AcSellerOperationHistory> sellerOperationHistoryMembersInjector;

  private MembersInjector<CompanyFragment> companyFragmentMembersInjector;

  private Provider<UserInfoPresenter> userInfoPresenterProvider;

  private MembersInjector<VkActivity> vkActivityMembersInjector;

  private Provider<OffersPresenter> offersPresenterProvider;

  private MembersInjector<ModelImpl> modelImplMembersInjector;

  private Provider<BonusPresenter> bonusPresenterProvider;

  /**
   * Serves both the FbActivity and the VkActivity injector.
   */
  private Provider<SocialAuthPresenter> socialAuthPresenterProvider;

  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private MembersInjector<BasePresenter> basePresenterMembersInjector;

  private Provider<RegistrationPresenter> registrationPresenterProvider;

  private Provider<ProfilePresenter> profilePresenterProvider;

  private Provider<DrawPresenter> drawPresenterProvider;

  private MembersInjector<GlobalDiscountOfflineActivity> globalDiscountOfflineMembersInjector;

  private Provider<ProfilePresenter2> profilePresenter2Provider;

  /**
   * Built from the same model and helper providers as basePresenterMembersInjector, so a
   * TicketsPresenter gets the shared Model and its own CompositeSubscription.
   */
  private MembersInjector<TicketsPresenter> ticketsPresenterMembersInjector;

  private Provider<PushTokenPresenter> pushTokenPresenterProvider;

  private MembersInjector<FavoritesFragment> favoritesFragmentMembersInjector;

  private Provider<NewCompaniesPresenter> newCompaniesPresenterProvider;

  private Provider<CompaniesPresenter2> companiesPresenter2Provider;

  private MembersInjector<AcSellerPinCode> sellerPinCodeMembersInjector;

  private Provider<SignInPresenter> signInPresenterProvider;

  private Provider<OperationHistoryPresenter> operationHistoryPresenterProvider;

  private MembersInjector<UserCategoryFragment> userCategoryFragmentMembersInjector;

  private Provider<TransactionPresenter> transactionPresenterProvider;

  private MembersInjector<AskQuestionFragment> askQuestionFragmentMembersInjector;

  private Provider<TicketsPresenter> ticketsPresenterProvider;

  private MembersInjector<FbActivity> fbActivityMembersInjector;

  /**
   * Private so that construction goes through Builder.build(), which leaves all four modules
   * non-null before this runs; initialize() then wires every field before the component is
   * returned.
   */
  private AppComponentImpl(Builder builder) {  
    // The assert only runs when JVM assertions are enabled; build() always passes its own non-null
    // Builder.
    assert builder != null;
    initialize(builder);
  }

  /**
   * Returns a fresh Builder on each call; appModule must be set on it before build().
   */
  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters: each create() call reads provider fields as they are at that moment, so a
   * dependency assigned later would be captured as null. For example, apiInterfaceProvider needs
   * contextProvider already set, and modelImplMembersInjector needs the ApiInterface and both
   * scheduler providers.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // DoubleCheck makes the provider lazy and caching: the module is not called here, only on the
    // first get(), and that Context is returned on every later get().
    this.contextProvider = dagger.internal.DoubleCheck.provider(ContextFactory.create(builder.appModule));
    // Built lazily from the cached Context and then reused; must stay after the contextProvider
    // assignment.
    this.apiInterfaceProvider = dagger.internal.DoubleCheck.provider(ApiInterfaceFactory.create(builder.serviceModule, contextProvider));
    this.uiSchedulerProvider = dagger.internal.DoubleCheck.provider(UiSchedulerFactory.create(builder.serviceModule));
    this.ioSchedulerProvider = dagger.internal.DoubleCheck.provider(IoSchedulerFactory.create(builder.serviceModule));
    // Reads the three providers assigned just above, so every ModelImpl injection gets the same
    // ApiInterface and the same two schedulers.
    this.modelImplMembersInjector = ModelImpl_MembersInjector.create(apiInterfaceProvider, uiSchedulerProvider, ioSchedulerProvider);
    // Cached Model: the first get() calls ModelModule.provideModel, which returns a new ModelImpl,
    // and later get() calls return that instance.
    this.modelProvider = dagger.internal.DoubleCheck.provider(ModelFactory.create(builder.modelModule));
    // Not passed through DoubleCheck.provider like modelProvider. Every get() reaches provideModelHelper,
    // which returns a new CompositeSubscription, so each injection target receives its own instance.
    this.modelHelperProvider = ModelHelperFactory.create(builder.modelModule);
    // Combines the shared Model with a per-call CompositeSubscription. Example: injecting two
    // presenters gives both the same Model object but two distinct CompositeSubscription objects.
    this.basePresenterMembersInjector = BasePresenterMembersInjector.create(modelProvider, modelHelperProvider);
    // From here on the presenter providers come from providerModule and are not wrapped in
    // DoubleCheck, so the component keeps no presenter instance; whether each get() creates one
    // depends on the individual factory.
    this.signInPresenterProvider = SignInPresenterFactory.create(builder.providerModule);
    this.authenticationMembersInjector = AcAuthenticationMembersInjector.create(signInPresenterProvider);
    this.restorePasswordPresenterProvider = RestorePasswordPresenterFactory.create(builder.providerModule);
    this.restorePasswordMembersInjector = AcRestorePasswordMembersInjector.create(restorePasswordPresenterProvider);
    this.favoritePresenterProvider = FavoritePresenterFactory.create(builder.providerModule);
    this.favoriteButtonControllerMembersInjector = FavoriteButtonControllerInjector.create(favoritePresenterProvider);
    this.registrationPresenterProvider = RegistrationPresenterFactory.create(builder.providerModule);
    this.registrationMembersInjector = AcRegistrationMembersInjector.create(registrationPresenterProvider);
    this.profilePresenter2Provider = ProfilePresenter2Factory.create(builder.providerModule);
    this.mainActivityMembersInjector = MainActivityMembersInjector.create(profilePresenter2Provider);
    this.socialAuthPresenterProvider = SocialAuthPresenterFactory.create(builder.providerModule);
    // FbActivity and VkActivity both receive presenters from socialAuthPresenterProvider.
    this.fbActivityMembersInjector = FbActivityMembersInjector.create(socialAuthPresenterProvider);
    this.vkActivityMembersInjector = VkActivityMembersInjector.create(socialAuthPresenterProvider);
    this.companiesPresenter2Provider = CompaniesPresenter2Factory.create(builder.providerModule);
    this.cityListMembersInjector = CityListActivityMembersInjector.create(companiesPresenter2Provider);
    this.ratingsListPresenterProvider = RatingsListPresenterFactory.create(builder.providerModule);
    this.reviewListMembersInjector = ReviewListActivityMembersInjector.create(ratingsListPresenterProvider);
    // The RatingPresenter provider is created inline and held only by this injector, not by a
    // field of the component.
    this.ratingDialogControllerMembersInjector = RatingDialogControllerInjector.create(RatingPresenterFactory.create(builder.providerModule));
    this.transactionPresenter2Provider = TransactionPresenter2Factory.create(builder.providerModule);
    // transactionPresenter2Provider, assigned on the line above, is reused later by the
    // CompanyFragment, GlobalDiscountActivity and AcDiscountOffline injectors, so it must stay
    // ahead of them.
    this.globalDiscountOfflineMembersInjector = GlobalDiscountOfflineActivityMembersInjector.create(transactionPresenter2Provider);
    this.companyPresenter2Provider = CompanyPresenter2Factory.create(builder.providerModule);
    this.walletPresenter2Provider = WalletPresenterFactory.create(builder.providerModule);
    // WalletFragment's injector takes two providers, CompanyPresenter2 and WalletPresenter, so
    // both must be assigned above.
    this.walletFragmentMembersInjector = ProviderMembersInjector.create(companyPresenter2Provider, walletPresenter2Provider);
    this.drawPresenterProvider = DrawPresenterFactory.create(builder.providerModule);
    this.rafflePrizesMembersInjector = AcRafflePrizesMembersInjector.create(drawPresenterProvider);
    this.favoriteCompaniesPresenterProvider = FavoriteCompaniesPresenterFactory.create(builder.providerModule);
    // One favoriteCompaniesPresenterProvider feeds both this activity injector and the
    // FavoritesFragment injector on the next line.
    this.favoritesCompanyMembersInjector = AcFavoritesCompanyMembersInjector.create(favoriteCompaniesPresenterProvider);
    this.favoritesFragmentMembersInjector = FavoritesFragmentMembersInjector.create(favoriteCompaniesPresenterProvider);
    this.pCoinsPresenterProvider = PCoinsPresenterFactory.create(builder.providerModule);
    this.discountNearMembersInjector = AcDiscountNearMembersInjector.create(pCoinsPresenterProvider);
    this.categoriesPresenterProvider = CategoriesPresenterFactory.create(builder.providerModule);
    this.chooseInterestsMembersInjector = AcChooseInterestsMembersInjector.create(categoriesPresenterProvider);
    this.pinPresenterProvider = PinPresenterFactory.create(builder.providerModule);
    this.sellerPinCodeMembersInjector = SellerPinCodeInjector.create(pinPresenterProvider);
    this.operationHistoryPresenterProvider = OperationHistoryPresenterFactory.create(builder.providerModule);
    this.sellerOperationHistoryMembersInjector = AcSellerOperationHistoryMembersInjector.create(operationHistoryPresenterProvider);
    this.bonusPresenterProvider = BonusPresenterFactory.create(builder.providerModule);
    this.sellerMainMembersInjector = AcSellerMainMembersInjector.create(bonusPresenterProvider);
    this.profilePresenterProvider = ProfilePresenterFactory.create(builder.providerModule);
    // UserProfileFragment uses profilePresenterProvider, which is separate from the
    // profilePresenter2Provider given to MainActivity.
    this.userProfileFragmentMembersInjector = FragmentWithPresenterMembersInjector.create(profilePresenterProvider);
    this.companiesPresenterProvider = CompaniesPresenterFactory.create(builder.providerModule);
    this.userCategoryFragmentMembersInjector = UserCategoryFragmentMembersInjector.create(companiesPresenterProvider);
    this.discountPresenterProvider = DiscountPresenterFactory.create(builder.providerModule);
    // Fully qualified because the view.fragments ProviderMembersInjector imported above has the
    // same simple name; this one is the class from the adapters package.
    this.categoriesAdapterMembersInjector = ru.gallarex.discount.view.adapters.ProviderMembersInjector.create(discountPresenterProvider);
    this.offersPresenterProvider = OffersPresenterFactory.create(builder.providerModule);
    this.specialDealFragmentMembersInjector = SpecialDealFragmentMembersInjector.create(offersPresenterProvider);
    this.newCompaniesPresenterProvider = NewCompaniesPresenterFactory.create(builder.providerModule);
    this.offerCompanyFragmentMembersInjector = OfferCompanyFragmentMembersInjector.create(newCompaniesPresenterProvider);
    this.questionsPresenterProvider = QuestionsPresenterFactory.create(builder.providerModule);
    this.myQuestionsFragmentMembersInjector = MyQuestionsFragmentMembersInjector.create(questionsPresenterProvider);
    this.userInfoPresenterProvider = UserInfoPresenterFactory.create(builder.providerModule);
    this.inviteFriendFragmentMembersInjector = InviteFriendFragmentMembersInjector.create(userInfoPresenterProvider);
    this.faqPresenterProvider = FaqPresenterFactory.create(builder.providerModule);
    this.helpFragmentMembersInjector = HelpFragmentMembersInjector.create(faqPresenterProvider);
    // Uses the same modelProvider and modelHelperProvider as basePresenterMembersInjector, both
    // already assigned.
    this.ticketsPresenterMembersInjector = TicketsPresenterMembersInjector.create(modelProvider, modelHelperProvider);
    this.ticketsPresenterProvider = TicketsPresenterFactory.create(builder.providerModule);
    // DrawsAdapter receives presenters from the providerModule-based ticketsPresenterProvider
    // assigned on the line above.
    this.drawsAdapterMembersInjector = DrawsAdapterInjector.create(ticketsPresenterProvider);
    this.discountPresenter2Provider = DiscountPresenter2Factory.create(builder.providerModule);
    this.discountFragmentMembersInjector = DiscountFragmentInjector.create(discountPresenter2Provider);
    this.categoryPresenterProvider = CategoryPresenterFactory.create(builder.providerModule);
    this.companyListFragmentMembersInjector = CompanyListFragmentInjector.create(categoryPresenterProvider);
    this.questionPresenterProvider = QuestionPresenterFactory.create(builder.providerModule);
    this.askQuestionFragmentMembersInjector = PresenterFragmentMembersInjector.create(questionPresenterProvider);
    this.companyPresenterProvider = CompanyPresenterFactory.create(builder.providerModule);
    // CompanyFragment takes two providers: transactionPresenter2Provider, assigned earlier, and
    // companyPresenterProvider from the line above.
    this.companyFragmentMembersInjector = DualProviderInjector.create(transactionPresenter2Provider, companyPresenterProvider);
    this.transactionPresenterProvider = TransactionPresenterFactory.create(builder.providerModule);
    // ForSendTransaction gets TransactionPresenter, not the TransactionPresenter2 shared by the
    // activities and CompanyFragment.
    this.forSendTransactionMembersInjector = ForSendTransactionMembersInjector.create(transactionPresenterProvider);
    this.couponPresenterProvider = CouponPresenterFactory.create(builder.providerModule);
    // GlobalDiscountActivity reuses transactionPresenter2Provider together with
    // couponPresenterProvider from the previous line.
    this.globalDiscountMembersInjector = GlobalDiscountActivityMembersInjector.create(transactionPresenter2Provider, couponPresenterProvider);
    this.drawerPresenterProvider = DrawerPresenterFactory.create(builder.providerModule);
    this.drawerControllerMembersInjector = DrawerController_MembersInjector.create(drawerPresenterProvider);
    this.pushTokenPresenterProvider = PushTokenPresenterFactory.create(builder.providerModule);
    this.myInstanceIDListenerServiceMembersInjector = MyInstanceIDListenerServiceMembersInjector.create(pushTokenPresenterProvider);
    this.drawsPresenterProvider = DrawsPresenterFactory.create(builder.providerModule);
    this.drawsFragmentMembersInjector = DrawsFragmentInjector.create(drawsPresenterProvider);
    this.supportPresenterProvider = SupportPresenterFactory.create(builder.providerModule);
    this.supportFragmentMembersInjector = SupportFragmentMembersInjector.create(supportPresenterProvider);
    this.friendsPresenterProvider = FriendsPresenterFactory.create(builder.providerModule);
    // The adapter's Context comes from the cached contextProvider; MembersInjectors.noOp() is an
    // injector that does nothing, so no fields are filled into the FriendAdapter after it is
    // built.
    this.friendAdapterProvider = FriendAdapterFactory.create(MembersInjectors.<FriendAdapter>noOp(), contextProvider);
    // Needs friendAdapterProvider from the line above; that provider is not cached here, so each
    // FriendListFragment injection asks the factory for an adapter.
    this.friendListFragmentMembersInjector = FriendListFragmentMembersInjector.create(friendsPresenterProvider, friendAdapterProvider);
    // The last of the four injectors fed by transactionPresenter2Provider.
    this.discountOfflineMembersInjector = AcDiscountOfflineMembersInjector.create(transactionPresenter2Provider);
  }

  @Override
  public void inject(CategoriesAdapter categoriesAdapter) {
    // Fills the adapter through the adapters-package injector, which draws on
    // discountPresenterProvider.
    categoriesAdapterMembersInjector.injectMembers(categoriesAdapter);
  }

  @Override
  public void inject(FavoriteButtonController favoriteButtonController) {
    // Draws on favoritePresenterProvider.
    favoriteButtonControllerMembersInjector.injectMembers(favoriteButtonController);
  }

  @Override
  public void inject(RatingDialogController ratingDialogController) {
    // The presenter comes from a RatingPresenterFactory provider that exists only inside this
    // injector.
    ratingDialogControllerMembersInjector.injectMembers(ratingDialogController);
  }

  @Override
  public void inject(AcSellerPinCode acSellerPinCode) {
    // Draws on pinPresenterProvider.
    sellerPinCodeMembersInjector.injectMembers(acSellerPinCode);
  }

  /**
   * Fills model and helper. A new CompositeSubscription is created on each call.
   */
  @Override
  public void inject(TicketsPresenter ticketsPresenter) {
    ticketsPresenterMembersInjector.injectMembers(ticketsPresenter);
  }

  @Override
  public void inject(AcSellerOperationHistory acSellerOperationHistory) {
    // Draws on operationHistoryPresenterProvider.
    sellerOperationHistoryMembersInjector.injectMembers(acSellerOperationHistory);
  }

  @Override
  public void inject(AcRafflePrizes acRafflePrizes) {
    // Draws on drawPresenterProvider.
    rafflePrizesMembersInjector.injectMembers(acRafflePrizes);
  }

  @Override
  public void inject(UserCategoryFragment userCategoryFragment) {
    // Draws on companiesPresenterProvider, not the companiesPresenter2Provider used by
    // CityListActivity.
    userCategoryFragmentMembersInjector.injectMembers(userCategoryFragment);
  }

  @Override
  public void inject(FriendListFragment friendListFragment) {
    // Receives a FriendsPresenter and a FriendAdapter; the adapter is built with the same Context
    // object that the ApiInterface provider uses.
    friendListFragmentMembersInjector.injectMembers(friendListFragment);
  }

  @Override
  public void inject(GlobalDiscountOfflineActivity globalDiscountOfflineActivity) {
    // Receives presenters from the shared transactionPresenter2Provider.
    globalDiscountOfflineMembersInjector.injectMembers(globalDiscountOfflineActivity);
  }

  @Override
  public void inject(InviteFriendFragment inviteFriendFragment) {
    // Draws on userInfoPresenterProvider.
    inviteFriendFragmentMembersInjector.injectMembers(inviteFriendFragment);
  }

  @Override
  public void inject(AcSellerMain acSellerMain) {
    // Draws on bonusPresenterProvider.
    sellerMainMembersInjector.injectMembers(acSellerMain);
  }

  @Override
  public void inject(AcDiscountNear acDiscountNear) {
    // Draws on pCoinsPresenterProvider.
    discountNearMembersInjector.injectMembers(acDiscountNear);
  }

  @Override
  public void inject(AcDiscountOffline acDiscountOffline) {
    // Receives presenters from the shared transactionPresenter2Provider, like
    // GlobalDiscountOfflineActivity.
    discountOfflineMembersInjector.injectMembers(acDiscountOffline);
  }

  @Override
  public void inject(ReviewListActivity reviewListActivity) {
    // Draws on ratingsListPresenterProvider.
    reviewListMembersInjector.injectMembers(reviewListActivity);
  }

  @Override
  public void inject(CompanyListFragment companyListFragment) {
    // Draws on categoryPresenterProvider.
    companyListFragmentMembersInjector.injectMembers(companyListFragment);
  }

  /**
   * Receives both CompanyPresenter2 and WalletPresenter.
   */
  @Override
  public void inject(WalletFragment walletFragment) {
    walletFragmentMembersInjector.injectMembers(walletFragment);
  }

  @Override
  public void inject(AcAuthentication acAuthentication) {
    // Draws on signInPresenterProvider.
    authenticationMembersInjector.injectMembers(acAuthentication);
  }

  @Override
  public void inject(OfferCompanyFragment offerCompanyFragment) {
    // Draws on newCompaniesPresenterProvider.
    offerCompanyFragmentMembersInjector.injectMembers(offerCompanyFragment);
  }

  @Override
  public void inject(CompanyFragment companyFragment) {
    // Receives TransactionPresenter2 and CompanyPresenter from two providers, passed to
    // DualProviderInjector in that order.
    companyFragmentMembersInjector.injectMembers(companyFragment);
  }

  @Override
  public void inject(VkActivity vkActivity) {
    // Uses the same socialAuthPresenterProvider as inject(FbActivity).
    vkActivityMembersInjector.injectMembers(vkActivity);
  }

  @Override
  public void inject(ModelImpl modelImpl) {
    // Receives the cached ApiInterface and the main-thread and I/O schedulers; repeated calls hand
    // over the same three objects.
    modelImplMembersInjector.injectMembers(modelImpl);
  }

  @Override
  public void inject(BasePresenter basePresenter) {
    // Each call receives the shared Model and a newly created CompositeSubscription.
    basePresenterMembersInjector.injectMembers(basePresenter);
  }

  @Override
  public void inject(FavoritesFragment favoritesFragment) {
    // Shares favoriteCompaniesPresenterProvider with inject(AcFavoritesCompany).
    favoritesFragmentMembersInjector.injectMembers(favoritesFragment);
  }

  @Override
  public void inject(GlobalDiscountActivity globalDiscountActivity) {
    // Receives both TransactionPresenter2 and CouponPresenter.
    globalDiscountMembersInjector.injectMembers(globalDiscountActivity);
  }

  @Override
  public void inject(UserProfileFragment userProfileFragment) {
    // Draws on profilePresenterProvider.
    userProfileFragmentMembersInjector.injectMembers(userProfileFragment);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    // Draws on profilePresenter2Provider.
    mainActivityMembersInjector.injectMembers(mainActivity);
  }

  @Override
  public void inject(AskQuestionFragment askQuestionFragment) {
    // Draws on questionPresenterProvider through PresenterFragmentMembersInjector.
    askQuestionFragmentMembersInjector.injectMembers(askQuestionFragment);
  }

  @Override
  public void inject(DrawsFragment.DrawsAdapter drawsAdapter) {
    // Draws on ticketsPresenterProvider, not on the TicketsPresenter members injector.
    drawsAdapterMembersInjector.injectMembers(drawsAdapter);
  }

  @Override
  public void inject(DrawsFragment drawsFragment) {
    // Draws on drawsPresenterProvider.
    drawsFragmentMembersInjector.injectMembers(drawsFragment);
  }

  @Override
  public void inject(AcChooseInterests acChooseInterests) {
    // Draws on categoriesPresenterProvider.
    chooseInterestsMembersInjector.injectMembers(acChooseInterests);
  }

  @Override
  public void inject(HelpFragment helpFragment) {
    // Draws on faqPresenterProvider.
    helpFragmentMembersInjector.injectMembers(helpFragment);
  }

  @Override
  public void inject(CityListActivity cityListActivity) {
    // Draws on companiesPresenter2Provider.
    cityListMembersInjector.injectMembers(cityListActivity);
  }

  @Override
  public void inject(FbActivity fbActivity) {
    // Uses the same socialAuthPresenterProvider as inject(VkActivity).
    fbActivityMembersInjector.injectMembers(fbActivity);
  }

  @Override
  public void inject(AcFavoritesCompany acFavoritesCompany) {
    // Shares favoriteCompaniesPresenterProvider with inject(FavoritesFragment).
    favoritesCompanyMembersInjector.injectMembers(acFavoritesCompany);
  }

  @Override
  public void inject(DiscountFragment discountFragment) {
    // Draws on discountPresenter2Provider.
    discountFragmentMembersInjector.injectMembers(discountFragment);
  }

  @Override
  public void inject(DrawerController drawerController) {
    // Draws on drawerPresenterProvider.
    drawerControllerMembersInjector.injectMembers(drawerController);
  }

  @Override
  public void inject(MyQuestionsFragment myQuestionsFragment) {
    // Draws on questionsPresenterProvider.
    myQuestionsFragmentMembersInjector.injectMembers(myQuestionsFragment);
  }

  @Override
  public void inject(MyInstanceIDListenerService myInstanceIDListenerService) {
    // Draws on pushTokenPresenterProvider.
    myInstanceIDListenerServiceMembersInjector.injectMembers(myInstanceIDListenerService);
  }

  @Override
  public void inject(SupportFragment supportFragment) {
    // Draws on supportPresenterProvider.
    supportFragmentMembersInjector.injectMembers(supportFragment);
  }

  @Override
  public void inject(SpecialDealFragment specialDealFragment) {
    // Draws on offersPresenterProvider.
    specialDealFragmentMembersInjector.injectMembers(specialDealFragment);
  }

  @Override
  public void inject(AcRegistration acRegistration) {
    // Draws on registrationPresenterProvider.
    registrationMembersInjector.injectMembers(acRegistration);
  }

  @Override
  public void inject(ForSendTransaction forSendTransaction) {
    // Draws on transactionPresenterProvider.
    forSendTransactionMembersInjector.injectMembers(forSendTransaction);
  }

  @Override
  public void inject(AcRestorePassword acRestorePassword) {
    // Draws on restorePasswordPresenterProvider.
    restorePasswordMembersInjector.injectMembers(acRestorePassword);
  }

  /**
   * Collects modules for the component. Only ContextModule is mandatory; the other three fall back
   * to new instances in build().
   */
  public static final class Builder {
    /**
     * The Builder has no setter for this field, so build() always creates a default
     * ProviderModule.
     */
    private ProviderModule providerModule;

    private ServiceModule serviceModule;

    /**
     * The only module that build() requires; it backs the cached Context.
     */
    private ContextModule appModule;

    private ModelModule modelModule;

    private Builder() {  
    }

    /**
     * Example: builder().appModule(m).build() leaves serviceModule, modelModule and providerModule
     * null, so each gets a new default instance before the component is created. Without appModule
     * it throws IllegalStateException naming ContextModule. Calling build() twice on one Builder
     * yields two components with separate DoubleCheck caches but the same module objects, since
     * the defaults are stored back into the Builder.
     */
    public ru.gallarex.discount.di.AppComponent build() {  
      if (appModule == null) {
        throw new IllegalStateException(ContextModule.class.getCanonicalName() + " must be set");
      }
      if (serviceModule == null) {
        this.serviceModule = new ServiceModule();
      }
      if (modelModule == null) {
        this.modelModule = new ModelModule();
      }
      if (providerModule == null) {
        this.providerModule = new ProviderModule();
      }
      return new ru.gallarex.discount.di.AppComponentImpl(this);
    }

    public Builder appModule(ContextModule appModule) {  
      // checkNotNull throws NullPointerException on null, so a null is rejected here instead of
      // reaching the mandatory check in build().
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder serviceModule(ServiceModule serviceModule) {  
      // Replaces the default ServiceModule that build() would otherwise create; a null argument is
      // rejected immediately.
      this.serviceModule = Preconditions.checkNotNull(serviceModule);
      return this;
    }

    public Builder modelModule(ModelModule modelModule) {  
      // Replaces the default ModelModule that build() would otherwise create; a null argument is
      // rejected immediately.
      this.modelModule = Preconditions.checkNotNull(modelModule);
      return this;
    }
  }

  /**
   * Declared after Builder but assigned early in initialize(), before modelImplMembersInjector
   * reads it; cached, so it always yields the same main-thread Scheduler.
   */
  private Provider<Scheduler> uiSchedulerProvider;

  /**
   * Cached in the same way as the UI scheduler and assigned just after it.
   */
  private Provider<Scheduler> ioSchedulerProvider;

  private Provider<RatingsListPresenter> ratingsListPresenterProvider;

  /**
   * Serves both the AcFavoritesCompany and the FavoritesFragment injector.
   */
  private Provider<FavoriteCompaniesPresenter> favoriteCompaniesPresenterProvider;

  private Provider<CategoriesPresenter> categoriesPresenterProvider;

  private Provider<CategoryPresenter> categoryPresenterProvider;

  private MembersInjector<FavoriteButtonController> favoriteButtonControllerMembersInjector;

  /**
   * Its presenter provider comes from RatingPresenterFactory and lives only inside this injector.
   */
  private MembersInjector<RatingDialogController> ratingDialogControllerMembersInjector;

  private MembersInjector<MyInstanceIDListenerService> myInstanceIDListenerServiceMembersInjector;

  private MembersInjector<DiscountFragment> discountFragmentMembersInjector;

  private MembersInjector<MyQuestionsFragment> myQuestionsFragmentMembersInjector;

  private MembersInjector<SpecialDealFragment> specialDealFragmentMembersInjector;

  private MembersInjector<SupportFragment> supportFragmentMembersInjector;

  private MembersInjector<DrawerController> drawerControllerMembersInjector;
}

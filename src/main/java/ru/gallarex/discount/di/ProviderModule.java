/*
 * Supplies presenters for injection. Each @Provides method builds a new presenter with its no-arg
 * constructor and returns it. Factory classes in this package, such as FavoritePresenterFactory,
 * call these package-private methods on every get(). No method or the class carries a scope
 * annotation, so this module hands out a separate object for each request.
 */
package ru.gallarex.discount.di;

import dagger.Provides;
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
import ru.gallarex.discount.presenter.RatingPresenter;
import ru.gallarex.discount.presenter.RatingsListPresenter;
import ru.gallarex.discount.presenter.RegistrationPresenter;
import ru.gallarex.discount.presenter.RestorePasswordPresenter;
import ru.gallarex.discount.presenter.SignInPresenter;
import ru.gallarex.discount.presenter.SocialAuthPresenter;
import ru.gallarex.discount.presenter.SupportPresenter;
import ru.gallarex.discount.presenter.TicketsPresenter;
import ru.gallarex.discount.presenter.TransactionPresenter;
import ru.gallarex.discount.presenter.TransactionPresenter2;
import ru.gallarex.discount.presenter.UserInfoPresenter;
import ru.gallarex.discount.presenter.WalletPresenter;

@dagger.Module
public class ProviderModule {

    /**
     * CompaniesPresenter2 and CompaniesPresenter, provided further down, are distinct types, so
     * each injection point receives the type its field declares.
     */
    @Provides
    CompaniesPresenter2 provideCompaniesPresenter2(){
        // The presenters take no constructor arguments, so this module requires no other bindings
        // to build them.
        return new CompaniesPresenter2();
    }

    @Provides
    FavoritePresenter provideFavoritePresenter(){
        return new FavoritePresenter();
    }

    @Provides
    FavoriteCompaniesPresenter provideFavoriteCompaniesPresenter(){
        return new FavoriteCompaniesPresenter();
    }

    @Provides
    SocialAuthPresenter provideSocialAuthPresenter(){
        return new SocialAuthPresenter();
    }

    @Provides
    NewCompaniesPresenter provideNewCompaniesPresenter(){
        return new NewCompaniesPresenter();
    }

    @Provides
    QuestionPresenter provideQuestionPresenter(){
        return new QuestionPresenter();
    }

    @Provides
    QuestionsPresenter provideQuestionsPresenter(){
        return new QuestionsPresenter();
    }

    @Provides
    UserInfoPresenter provideUserInfoPresenter(){
        return new UserInfoPresenter();
    }

    /**
     * No method here may return null: the factories pass each result through
     * Preconditions.checkNotNull, which throws.
     */
    @Provides
    PCoinsPresenter providePCoinsPresenter(){
        return new PCoinsPresenter();
    }

    @Provides
    CategoriesPresenter provideCategoriesPresenter(){
        return new CategoriesPresenter();
    }

    @Provides
    FaqPresenter provideFaqPresenter(){
        return new FaqPresenter();
    }

    @Provides
    DrawerPresenter provideDrawerPresenter(){
        return new DrawerPresenter();
    }

    /**
     * PushTokenPresenterFactory calls this on each get(), so two requests produce two separate
     * PushTokenPresenter objects.
     */
    @Provides
    PushTokenPresenter providePushTokenPresenter(){
        return new PushTokenPresenter();
    }

    @Provides
    DrawsPresenter provideDrawsPresenter(){
        return new DrawsPresenter();
    }

    /**
     * CompanyPresenter and CompanyPresenter2 each have their own method and factory, so changing
     * one binding leaves the other untouched.
     */
    @Provides
    CompanyPresenter provideCompanyPresenter(){
        return new CompanyPresenter();
    }

    @Provides
    CompanyPresenter2 provideCompanyPresenter2(){
        return new CompanyPresenter2();
    }

    @Provides
    SignInPresenter provideSignInPresenter() {
        return new SignInPresenter();
    }

    @Provides
    SupportPresenter provideSupportPresenter() {
        return new SupportPresenter();
    }

    @Provides
    FriendsPresenter provideFriendsPresenter() {
        return new FriendsPresenter();
    }

    @Provides
    RegistrationPresenter provideRegistrationPresenter() {
        return new RegistrationPresenter();
    }

    @Provides
    RestorePasswordPresenter provideRestorePasswordPresenter() {
        return new RestorePasswordPresenter();
    }

    @Provides
    DiscountPresenter2 provideDiscountPresenter2(){
        return new DiscountPresenter2();
    }

    /**
     * CategoryPresenterFactory.get calls this and returns the new presenter once it passes the
     * null check.
     */
    @Provides
    CategoryPresenter provideCategoryPresenter(){
        return new CategoryPresenter();
    }

    @Provides
    ProfilePresenter2 provideProfilePresenter2() {
        return new ProfilePresenter2();
    }

    @Provides
    CouponPresenter provideCouponPresenter() {
        return new CouponPresenter();
    }

    @Provides
    TransactionPresenter provideTransactionPresenter() {
        return new TransactionPresenter();
    }

    @Provides
    TransactionPresenter2 provideTransactionPresenter2(){
        return new TransactionPresenter2();
    }

    @Provides
    WalletPresenter provideWalletPresenter(){
        return new WalletPresenter();
    }

    @Provides
    DrawPresenter provideDrawPresenter() {
        return new DrawPresenter();
    }

    /**
     * Like every method here, this builds a new object and ignores earlier ones, so any state
     * inside a PinPresenter lasts only as long as the object that received it.
     */
    @Provides
    PinPresenter providePinPresenter() {
        return new PinPresenter();
    }

    @Provides
    TicketsPresenter provideTicketsPresenter(){
        return new TicketsPresenter();
    }

    @Provides
    OperationHistoryPresenter provideOperationHistoryPresenter() {
        return new OperationHistoryPresenter();
    }

    @Provides
    RatingsListPresenter provideRatingsListPresenter() {
        return new RatingsListPresenter();
    }

    @Provides
    RatingPresenter provideRatingPresenter() {
        return new RatingPresenter();
    }

    @Provides
    BonusPresenter provideBonusPresenter() {
        return new BonusPresenter();
    }

    @Provides
    ProfilePresenter provideProfilePresenter() {
        return new ProfilePresenter();
    }

    /**
     * Method order has no effect on Dagger's bindings, so the unnumbered and numbered presenter
     * variants can sit anywhere in the class.
     */
    @Provides
    CompaniesPresenter provideCompaniesPresenter() {
        return new CompaniesPresenter();
    }

    @Provides
    DiscountPresenter provideDiscountPresenter() {
        return new DiscountPresenter();
    }

    @Provides
    OffersPresenter provideOffersPresenter() {
        return new OffersPresenter();
    }

}

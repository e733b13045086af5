/*
 * Loads the categories of one city from the model and hands them to a CategoriesView. setView must
 * run before loadCityCategories, because each callback reads the view field. Unlike most
 * presenters here, every Throwable is passed on as it is, with no HttpException check.
 */
package ru.gallarex.discount.presenter;

import rx.Subscriber;

import ru.gallarex.discount.model.dto.category.Categories;
import ru.gallarex.discount.view.CategoriesView;

public class CategoriesPresenter extends BasePresenter {

    private static final String TAG = CategoriesPresenter.class.getSimpleName();

    public CategoriesView view;

    public void setView(CategoriesView view) {
        this.view = view;
    }

    /**
     * Failures go to onError.
     */
    public void loadCityCategories(int cityId) {
        addSubscription(model.getCityCategories(cityId)
                .subscribe(new Subscriber<Categories>() {
                    @Override
                    public void onError(Throwable throwable) {
                        view.onError(throwable);
                    }

                    @Override
                    public void onNext(Categories categories) {
                        // Called once for each emitted Categories value; onCompleted is empty, so
                        // the view learns of results only through this call.
                        view.onCategories(categories);
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

}

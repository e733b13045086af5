/*
 * Has a single request method that subscribes to the model's history call and reports to the view
 * stored by setView. setView must be set before the result arrives.
 */
package ru.gallarex.discount.presenter;

import rx.Subscriber;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.OperationHistoryList;
import ru.gallarex.discount.view.HistoryCallback;

/**
 * Loads a manager's operation history for a company and forwards the list to a
 * HistoryCallback.
 */
public class OperationHistoryPresenter extends BasePresenter {

    private static final String TAG = OperationHistoryPresenter.class.getSimpleName();
    private HistoryCallback view;


    /**
     * Both ids are passed through unchanged, and the returned list goes to onHistory.
     */
    public void loadOperationsHistory(String managerId, String companyId){
        addSubscription(model.getOperationsHistory(managerId, companyId).subscribe(new Subscriber<OperationHistoryList>() {
                    @Override
                    public void onNext(OperationHistoryList operationHistoryList) {
                        view.onHistory(operationHistoryList);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Only HttpException failures are forwarded. Anything else ends here with
                        // no report to the view.
                        if (error instanceof HttpException) {
                            view.onError((HttpException) error);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                })
        );

    }

    /**
     * Only stores the callback, with no component injection here.
     */
    public void setView(HistoryCallback view) {
        this.view = view;
    }
}

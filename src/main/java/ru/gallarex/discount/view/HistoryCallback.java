/*
 * Delivers a parsed operation history list, or the Retrofit HttpException on failure.
 */
package ru.gallarex.discount.view;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.OperationHistoryList;

public interface HistoryCallback {
    void onHistory(OperationHistoryList history);

    void onError(HttpException e);
}

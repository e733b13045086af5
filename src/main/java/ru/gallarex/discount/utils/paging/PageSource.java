/*
 * Abstracts a paged data source: given an offset, it returns an Observable of T for that page.
 */
package ru.gallarex.discount.utils.paging;

import rx.Observable;

public interface PageSource<T> {
  Observable<T> loadPage(int offset);
}

package ru.gallarex.discount.utils.paging;

import g.d_2;

/**
 * Loads one page of T for the given offset.
 */
public interface PageSource<T> {
  d_2<T> loadPage(int offset);
}

package ru.gallarex.discount.utils.paging;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import rx.Observable;
import rx.subscriptions.Subscriptions;

/**
 * Loads pages of limit items as a RecyclerView (with a LinearLayoutManager) is scrolled. Offset 0
 * is requested on subscribe; the next offset is requested when the last visible row comes within
 * half a page of the end and the list holds at least that many rows. A page that leaves the list
 * short of the next multiple of limit is therefore the last one.
 */
public class RecyclerPaging<T> {
    private final RecyclerView recyclerView;
    private final PageSource<T> source;
    private final int limit;

    private RecyclerPaging(Builder<T> builder) {
        recyclerView = builder.recyclerView;
        source = builder.source;
        limit = builder.limit;
    }

    public static <T> Builder<T> builder(RecyclerView recyclerView, PageSource<T> source) {
        return new Builder<>(recyclerView, source);
    }

    public Observable<T> getPagingObservable() {
        return Observable.create((Observable.OnSubscribe<Integer>) subscriber -> {
            RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    int count = view.getAdapter().getItemCount();
                    int last = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
                    if (last >= count - 1 - limit / 2) {
                        subscriber.onNext(count / limit * limit);
                    }
                }
            };
            recyclerView.addOnScrollListener(listener);
            subscriber.add(Subscriptions.create(() -> recyclerView.removeOnScrollListener(listener)));
            subscriber.onNext(0);
        }).distinctUntilChanged().concatMap(source::loadPage);
    }

    public static class Builder<T> {
        private final RecyclerView recyclerView;
        private final PageSource<T> source;
        private int limit = 20;

        private Builder(RecyclerView recyclerView, PageSource<T> source) {
            this.recyclerView = recyclerView;
            this.source = source;
        }

        public Builder<T> setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public RecyclerPaging<T> build() {
            return new RecyclerPaging<>(this);
        }
    }
}

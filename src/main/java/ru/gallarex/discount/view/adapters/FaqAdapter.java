/*
 * Lists FAQ entries as numbered questions in a RecyclerView. When an entry is tapped, it reports
 * the entry's id and whether it is the last one to an OnFaqClickListener. Entries come from
 * setFaqs. Each bind stores the id and the last-position flag in the holder, and the click handler
 * set at creation reads them.
 */
package ru.gallarex.discount.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.gallarex.discount.R;
import ru.gallarex.discount.model.dto.faq.Faq;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {

    private List<Faq> faqs;
    private OnFaqClickListener listener;
    private Context context;

    public FaqAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return faqs != null ? faqs.size() : 0;
    }

    public FaqViewHolder createHolder(ViewGroup parent, int viewType) {
        final FaqViewHolder holder;
        View view;
        // Inflates from the adapter's own context rather than the parent's. The parent is used
        // only for layout parameters, because attachToRoot is false.
        view = LayoutInflater.from(context)
                .inflate(R.layout.item_text_view, parent, false);
        holder = new FaqViewHolder(view);
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's fields at click time, so a reused holder reports its latest
                // bound entry. Nothing happens while no listener is set.
                if (listener != null) listener.onFaqClick(holder.faqId, holder.last);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(FaqViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void setFaqs(List<Faq> faqs) {
        this.faqs = faqs;
    }

    public void setListener(OnFaqClickListener listener) {
        this.listener = listener;
    }

    public void bindHolder(FaqViewHolder holder, int position) {
        Faq faq = faqs.get(position);
        // Numbering is one-based: position 0 with title X shows "1. X".
        holder.questionView.setText(String.valueOf(position + 1) + ". " + faq.getTitle());
        holder.faqId = faq.getId();
        // Recomputed on every bind because holders are reused. For three entries, only position 2
        // sets it to true.
        holder.last = position == (faqs.size() - 1);
    }

    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnFaqClickListener {
        void onFaqClick(long id, boolean isLast);
    }

    /**
     * Static, so it holds no reference to the adapter. Its private fields are still reachable from
     * the enclosing adapter under Java's nested-class access rules.
     */
    public static class FaqViewHolder extends RecyclerView.ViewHolder {
        private TextView questionView;
        private LinearLayout rootLayout;
        private long faqId;
        private boolean last = false;

        public FaqViewHolder(View view) {
            super(view);
            questionView = (TextView) view.findViewById(R.id.textView);
            rootLayout = (LinearLayout) view.findViewById(R.id.itemRootView);
        }
    }
}

/*
 * Backs an animated expandable list of submitted feedback entries. Each entry is a group row
 * showing a status color and text, the creation date and time, and the question. An entry has one
 * child row holding the response, but only when the response is non-empty. setFaqs supplies the
 * list, and all counts are zero while it is null. getGroupView reads isExpanded each time it
 * builds a row, so the show-answer button and divider follow both the expanded state and whether a
 * response exists. Ids are positions, reported as stable.
 */
package ru.gallarex.discount.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.gallarex.discount.R;
import ru.gallarex.discount.model.dto.feedback.Faq;
import ru.gallarex.discount.views.AnimatedExpandableListView;

public class FeedbackAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private Context context;
    private List<Faq> faqs;

    public FeedbackAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Each group has at most one child. getResponse must return a non-null string, because
        // isEmpty is called on it directly.
        if (faqs != null) {
            if (!faqs.get(groupPosition).getResponse().isEmpty()) return 1;
            else return 0;
        } else return 0;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Reuses the recycled child row when there is one, and otherwise inflates a new row
        // without a parent.
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.item_child_feedback, null);
        }
        TextView textView = view.findViewById(R.id.answer);
        // The response is inserted into the feedback_response string resource as a format
        // argument.
        textView.setText(context.getString(R.string.feedback_response, faqs.get(groupPosition).
                getResponse()));
        return view;
    }

    public void setFaqs(List<Faq> faqsList) {
        faqs = faqsList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the response text or an empty string. The child position is ignored because
        // there is at most one child.
        if (faqs != null) {
            if (!faqs.get(groupPosition).getResponse().isEmpty())
                return faqs.get(groupPosition).getResponse();
            else return "";
        } else return "";
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return faqs.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return faqs != null ? faqs.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.item_group_feedback, null);
        }
        // Views are looked up on every call, because no holder is kept on the row.
        View colorStatus = view.findViewById(R.id.colorStatus);
        TextView textStatus = view.findViewById(R.id.textStatus);
        TextView feedbackDate = view.findViewById(R.id.feedbackDate);
        TextView feedbackTime = view.findViewById(R.id.feedbackTime);
        TextView question = view.findViewById(R.id.question);
        TextView showAnswerBtn = view.findViewById(R.id.showAnswerBtn);
        View dividerView = view.findViewById(R.id.dividerView);
        Faq f = faqs.get(groupPosition);
        // When expanded, the show-answer button is always hidden, and so is the divider when a
        // response exists, because the response child follows. When collapsed, the button and
        // divider show only when there is a response to reveal.
        if (isExpanded) {
            showAnswerBtn.setVisibility(View.GONE);
            if (!f.getResponse().isEmpty()) dividerView.setVisibility(View.GONE);
        } else {
            if (f.getResponse().isEmpty()) {
                showAnswerBtn.setVisibility(View.GONE);
            } else {
                showAnswerBtn.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
            }
        }
        // Status 0, 1 and 2 select red, yellow and green backgrounds. Any other value leaves
        // whatever background the row already had.
        switch (f.getStatus()) {
            case 0:
                colorStatus.setBackgroundResource(R.drawable.feedback_red);
                break;
            case 1:
                colorStatus.setBackgroundResource(R.drawable.feedback_yellow);
                break;
            case 2:
                colorStatus.setBackgroundResource(R.drawable.feedback_green);
                break;
        }
        textStatus.setText(context.getString(R.string.feedback_status, f.getStatusText()));
        // getCreatedAt is cast to long and read as milliseconds since the epoch.
        Date d = new Date((long) f.getCreatedAt());
        // Day, month and four-digit year separated by dots, formatted with a Russian locale.
        String date = new SimpleDateFormat("dd.MM.yyyy", new Locale("ru")).format(d);
        // "H:mm:ss" pads the minute but not the hour, so 9:05:07 appears as "9:05:07".
        String time = new SimpleDateFormat("H:mm:ss", new Locale("ru")).format(d);
        feedbackDate.setText(date);
        feedbackTime.setText(time);
        question.setText(context.getString(R.string.your_question, f.getQuestionText()));
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are group and child positions, so they identify the same entry only while the list
        // order is unchanged.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

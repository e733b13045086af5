/*
 * Lists the user's questions in an animated expandable list. onCreate injects the presenter, and
 * onCreateView registers this fragment as the presenter's view and asks it to load the questions.
 * The presenter answers through onQuestion or onError, and either callback hides the progress bar.
 * The empty text is shown when there is nothing to list or loading failed, and onDestroy tells the
 * presenter to stop.
 */
package ru.gallarex.discount.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import javax.inject.Inject;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.presenter.QuestionsPresenter;
import ru.gallarex.discount.model.dto.feedback.Question;
import ru.gallarex.discount.view.adapters.FeedbackAdapter;
import ru.gallarex.discount.view.QuestionCallback;
import ru.gallarex.discount.views.AnimatedExpandableListView;

public class MyQuestionsFragment extends Fragment implements QuestionCallback {
    private static final String logTag = MyQuestionsFragment.class.getSimpleName();
    private AnimatedExpandableListView questionsList;
    private FeedbackAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyView;

    /**
     * Set by the members injector, so it cannot be private; it is null until onCreate has run.
     */
    @Inject
    QuestionsPresenter presenter;

    public static MyQuestionsFragment newInstance() {
        MyQuestionsFragment fragment = new MyQuestionsFragment();

        // The bundle is empty; it is attached only so that getArguments() returns a non-null
        // value.
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_my_questions, container, false);
        presenter.setView(this);
        questionsList = (AnimatedExpandableListView) v.findViewById(R.id.myQuestionsExpList);
        progressBar = (ProgressBar) v.findViewById(R.id.myQuestionsProgress);
        emptyView = (TextView) v.findViewById(R.id.feedbackEmpty);

        adapter = new FeedbackAdapter(getActivity());
        questionsList.setAdapter(adapter);

        // Toggle the group with animation and consume the click
        questionsList.setOnGroupClickListener((parent, view, groupPosition, l) -> {

            if (questionsList.isGroupExpanded(groupPosition)) {
                questionsList.collapseGroupAnimated(groupPosition);
            } else {
                questionsList.expandGroupAnimated(groupPosition);
            }
            // Returning true consumes the click, so the list does not also run its own
            // non-animated toggle on the same group.
            return true;
        });

        // Tapping a child row collapses its group with animation; returning false leaves the click
        // unconsumed.
        questionsList.setOnChildClickListener((expandableListView, view, groupPosition, childPosition, l) -> {
            questionsList.collapseGroupAnimated(groupPosition);
            return false;
        });

        presenter.loadUserQuestions();
        return v;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs first so that presenter is set before onCreateView calls
        // presenter.setView.
        DsPlusApp.getComponent().inject(this);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onError(Throwable error) {
        progressBar.setVisibility(View.GONE);
        emptyView.setText(R.string.operations_error);
        emptyView.setVisibility(View.VISIBLE);
        error.printStackTrace();
    }

    @Override
    public void onQuestion(Question q) {

        progressBar.setVisibility(View.GONE);
        // A null result and an empty FAQ list both lead to the empty state; a non-null result is
        // expected to return a non-null FAQ list.
        if (q != null && !q.getFaq().isEmpty()) {
            Log2.verbose(logTag, "FEEDBACK SIZE: " + q.getFaq().size());
            adapter.setFaqs(q.getFaq());
            adapter.notifyDataSetChanged();
        } else emptyView.setVisibility(View.VISIBLE);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onStop();
        }
    }
}

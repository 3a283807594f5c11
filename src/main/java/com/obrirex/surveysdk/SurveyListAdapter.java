/*
 * Binds each Survey in the given list to a freshly inflated row_survey_list view for a list
 * widget. Registration entries are labelled as such, and the other entries show their category and
 * length of interview in minutes.
 */
package com.obrirex.surveysdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

class SurveyListAdapter extends BaseAdapter {
    private List<Survey> surveys;
    private Context context;

    public SurveyListAdapter(Context context, List<Survey> surveys) {
        this.surveys = surveys;
        this.context = context;
    }

    @Override
    public int getCount() {
        return surveys.size();
    }

    @Override
    public Object getItem(int position) {
        return surveys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call and convertView is not reused, so no row view is
        // recycled between calls.
        View row = inflater.inflate(R.layout.row_survey_list, null);
        Survey survey = surveys.get(position);
        // Registration rows set only the category text, so the loi view keeps whatever text the
        // layout gives it.
        if (survey.isRegister()) {
            ((TextView) row.findViewById(R.id.survey_category)).setText("Survey Category : Registration");
        } else {
            ((TextView) row.findViewById(R.id.survey_category)).setText("Survey Category : " + survey.getSurveyCategory());
            ((TextView) row.findViewById(R.id.loi)).setText("Length of Interview : " + survey.getLoi() + " Minutes");
        }
        return row;
    }
}

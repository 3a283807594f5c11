package coders.hub.daily_status.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import coders.hub.daily_status.R;

import com.obrirex.surveysdk.ResultCallback;
import com.obrirex.surveysdk.Survey;
import com.obrirex.surveysdk.SurveySdk;
import com.obrirex.surveysdk.SurveyResponse;
import com.obrirex.surveysdk.ScreenStyle;

import java.util.ArrayList;
import java.util.List;

public class PayoutAdapter extends RecyclerView.Adapter<PayoutAdapter.PayoutHolder>{
    /**
     * The constructor always replaces this empty list with its argument.
     */
    private List<Survey> surveys = new ArrayList<Survey>();
    private Context context;
    private SurveySdk surveyClient;

    static class PayoutHolder extends RecyclerView.ViewHolder {
        final TextView accountView;
        final TextView nameView;
        final TextView methodView;
        final TextView pointsView;

        PayoutHolder(View v) {
            super(v);
            this.accountView = (TextView) v.findViewById(R.id.text_view_item_payout_account);
            this.nameView = (TextView) v.findViewById(R.id.text_view_item_payout_name);
            this.methodView = (TextView) v.findViewById(R.id.text_view_item_payout_method);
            this.pointsView = (TextView) v.findViewById(R.id.text_view_item_payout_points);
        }
    }

    public PayoutAdapter(List<Survey> surveys, Context context) {
        this.context = context;
        this.surveys = surveys;
        // One client is built for each adapter, from the given context with ScreenStyle.FULL_SCREEN.
        this.surveyClient = new SurveySdk.SurveySdkBuilder(context, "YOUR_SURVEY_SDK_KEY")
                .setScreenStyle(ScreenStyle.FULL_SCREEN).build();
    }

    @Override
    public PayoutAdapter.PayoutHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The null root drops the XML layout params, so the row is given full width and wrapped
        // height here instead.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_survey, null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.FILL_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new PayoutHolder(view);
    }

    @Override
    public void onBindViewHolder(final PayoutAdapter.PayoutHolder holder, int position) {
        // When getSurveyCategory() is null, the three text views are not set, so a recycled holder keeps the text
        // it showed before.
        if (surveys.get(position).getSurveyCategory() != null) {
            holder.nameView.setText(surveys.get(position).getSurveyCategory());
            // If getLoi() gives 15, this reads "Duration: 15 mins".
            holder.accountView.setText("Duration: " + surveys.get(position).getLoi() + " mins");
            holder.methodView.setText("Paytm Cash");
        }

        // The click finds its row through holder.getAdapterPosition() when tapped, not through the position that
        // was bound.
        holder.pointsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the clicked survey; the result is not handled.
                surveyClient.openSurvey(surveys.get(holder.getAdapterPosition()).getSurveyId(), new ResultCallback<SurveyResponse>() {
                    @Override
                    public void onResult(SurveyResponse response) {

                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return surveys.size();
    }
}

package com.obrirex.surveysdk;

/**
 * The resource ids the SDK reads, kept in one place.
 */
class AppResources {

    static final class Layout {
        static final int survey_web = R.layout.survey_web;
        static final int row_survey_list = R.layout.row_survey_list;
    }

    static final class Id {
        static final int close = R.id.close;
        static final int dialog_border = R.id.dialog_border;
        static final int loi = R.id.loi;
        static final int main_webview = R.id.main_webview;
        static final int survey_avilable_txt = R.id.survey_avilable_txt;
        static final int survey_category = R.id.survey_category;
        static final int survey_list = R.id.survey_list;
        static final int survey_view = R.id.survey_view;
        static final int unsubscribe_webview = R.id.unsubscribe_webview;
    }

    static final class Style {
        static final int customDiloganimation = R.style.customDiloganimation;
        static final int Theme_AppCompat_NoActionBar = R.style.Theme_AppCompat_NoActionBar;
    }
}

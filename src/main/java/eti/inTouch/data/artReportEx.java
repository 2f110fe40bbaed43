package eti.inTouch.data;

/**
 * artReport for an action with a single question (action.OneQuestionID): the same search, menu,
 * filters, row tap and Back guard, on dbHelper.getArtReportEx, whose rows also show that
 * question's answer.
 */
public class artReportEx extends artReport {

    public artReportEx() {
        layout = R.layout.activity_art_report_ex;
        list = R.id.lvArtReportEx;
    }

    @Override
    void load() {
        dbHelper.getArtReportEx(this, query);
    }
}

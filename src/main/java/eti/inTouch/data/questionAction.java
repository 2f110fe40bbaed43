package eti.inTouch.data;

import android.view.Menu;
import android.view.MenuItem;

/**
 * questionPromo for a COMBO form (IsQuestion and IsArtQuestion): the form's own questions, the
 * slave questions their answers open and the form's products, on dbHelper.getQuestionActionList,
 * with the answered filter in the options menu and without the promo photo button.
 */
public class questionAction extends questionPromo {

    public questionAction() {
        layout = R.layout.activity_question_action;
        list = R.id.lvQuestionAction;
        promo = false;
    }

    @Override
    void load() {
        dbHelper.getQuestionActionList(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.question_action, menu);
        return true;
    }

    /**
     * "1" lists only answered rows, "0" only unanswered ones, "" all, as getQuestionActionList
     * reads the key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_answer_def:
                Helper.setSession("questionAction.answered", "");
                break;
            case R.id.action_answer:
                Helper.setSession("questionAction.answered", "1");
                break;
            case R.id.action_no_answer:
                Helper.setSession("questionAction.answered", "0");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        load();
        return true;
    }

    /**
     * Puts the check mark on the active filter, as artReport does.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        String answer = Helper.getSession("questionAction.answered");
        menu.findItem(R.id.action_answer_def).setTitle((answer.equals("") ? "\u2713 " : "") + getString(R.string.show_all_sku));
        menu.findItem(R.id.action_answer).setTitle((answer.equals("1") ? "\u2713 " : "") + getString(R.string.only_answer));
        menu.findItem(R.id.action_no_answer).setTitle((answer.equals("0") ? "\u2713 " : "") + getString(R.string.only_no_answer));
        return super.onPrepareOptionsMenu(menu);
    }
}
